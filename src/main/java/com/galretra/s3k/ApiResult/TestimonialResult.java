/*
 * Maps a testimonial response: msg and success strings and, under the "list" key, entries each
 * holding an id, the testimonial text, a name, a create date and a photo string.
 * TestimonialListResult is a non-static inner class, so creating one with new from outside needs
 * an enclosing TestimonialResult.
 */
package com.galretra.s3k.ApiResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TestimonialResult {

    @SerializedName("msg")
    String msg;

    @SerializedName("success")
    String success;

    /**
     * Starts empty for constructor-built objects; the getter returns this list itself, not a copy.
     */
    @SerializedName("list")
    private List<TestimonialListResult> testimonialList = new ArrayList<>();

    public TestimonialResult(String msg, String success) {
        this.msg = msg;
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }

    public List<TestimonialListResult> getTestimonialList() {
        return testimonialList;
    }

    public class TestimonialListResult{

        @SerializedName("id")
        private String id;

        @SerializedName("testimonial")
        private String testimonial;

        @SerializedName("name")
        private String name;

        @SerializedName("createDate")
        private String createDate;

        @SerializedName("photo")
        private String photo;

        /**
         * Parameter order puts photo before createDate, unlike the field order, so callers must
         * pass them in this order.
         */
        public TestimonialListResult(String id, String testimonial, String name, String photo, String createDate) {
            this.id = id;
            this.testimonial = testimonial;
            this.name = name;
            this.photo = photo;
            this.createDate = createDate;
        }

        public String getId() {
            return id;
        }

        public String getTestimonial() {
            return testimonial;
        }

        public String getName() {
            return name;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
