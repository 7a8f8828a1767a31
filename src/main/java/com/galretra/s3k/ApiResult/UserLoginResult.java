/*
 * Maps a login response into msg, success and id strings; success is a string rather than a
 * boolean, so callers compare its text.
 */
package com.galretra.s3k.ApiResult;

import com.google.gson.annotations.SerializedName;

public class UserLoginResult {

    @SerializedName("msg")
    String msg;

    @SerializedName("success")
    String success;

    @SerializedName("id")
    String id;

    public UserLoginResult(String msg, String success, String id) {
        this.msg = msg;
        this.success = success;
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }

    public String getId() {
        return id;
    }
}
