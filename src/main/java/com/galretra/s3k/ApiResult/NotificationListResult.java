/*
 * Gson fills this from the notification list response; the outer object holds the message, the
 * success text and the list, and each element becomes a NotificationList holding one entry's
 * fields as strings.
 */
package com.galretra.s3k.ApiResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson fills this from the notification list response; "notificationlist" holds one page of
 * entries.
 */
public class NotificationListResult {

    @SerializedName("msg")
    String msg;

    @SerializedName("success")
    String success;

    /**
     * Starts as an empty list, so it stays empty rather than null when the response has no
     * "notificationlist" key.
     */
    @SerializedName("notificationlist")
    private List<NotificationList> notificationLists = new ArrayList<>();

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }

    /**
     * Returns the list Gson filled, without copying it.
     */
    public List<NotificationList> notificationLists() {
        return notificationLists;
    }

    /**
     * An inner, non-static class; Gson creates its instances itself while reading the list.
     */
    public class NotificationList {

        @SerializedName("id")
        private String id;

        @SerializedName("date")
        private String date;

        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        /**
         * Read through getTimening.
         */
        @SerializedName("timening")
        private String timening;

        @SerializedName("photo")
        private String photo;

        public String getId() {
            return id;
        }

        public String getDate() {
            return date;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getTimening() {
            return timening;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
