/*
 * Maps an events response with Gson: msg and success strings plus an "eventlist" array of events,
 * each holding id, name, decsription, date and venue strings and its own nested "eventlist" array
 * of images. The three levels are non-static inner classes, so creating an event or an image with
 * new outside its enclosing class needs an enclosing instance, as in result.new
 * EventInfoListResult(...).
 */
package com.galretra.s3k.ApiResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EventInfoResult {

    @SerializedName("msg")
    String msg;

    @SerializedName("success")
    String success;

    /**
     * Starts empty for objects built through the constructor; the getter returns this list itself,
     * so changes made through it alter the result.
     */
    @SerializedName("eventlist")
    private List<EventInfoListResult> eventInfoListResults = new ArrayList<>();

    public EventInfoResult(String msg, String success) {
        this.msg = msg;
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }

    public List<EventInfoListResult> getEventInfoListResults() {
        return eventInfoListResults;
    }

    public class EventInfoListResult{

        @SerializedName("id")
        private String id;

        @SerializedName("event_name")
        private String event_name;

        @SerializedName("decsription")
        private String decsription;

        @SerializedName("date")
        private String date;

        @SerializedName("event_venue")
        private String event_venue;

        /**
         * Same "eventlist" key as the outer level, but here each entry is an image holding id and
         * image strings rather than an event.
         */
        @SerializedName("eventlist")
        private List<EventListImageResult> eventListImageResults = new ArrayList<>();

        /**
         * Sets id, event_name and decsription only; date and event_venue stay null until Gson
         * assigns them.
         */
        public EventInfoListResult(String id, String event_name, String decsription) {
            this.id = id;
            this.event_name = event_name;
            this.decsription = decsription;
        }

        public String getId() {
            return id;
        }

        public String getEvent_name() {
            return event_name;
        }

        public String getDecsription() {
            return decsription;
        }

        public String getDate() {
            return date;
        }

        public String getEvent_venue() {
            return event_venue;
        }

        public List<EventListImageResult> getEventListImageResults() {
            return eventListImageResults;
        }

        public class EventListImageResult{

            @SerializedName("id")
            private String id;

            @SerializedName("image")
            private String image;

            public EventListImageResult(String id, String image) {
                this.id = id;
                this.image = image;
            }

            public String getId() {
                return id;
            }

            public String getImage() {
                return image;
            }
        }
    }
}
