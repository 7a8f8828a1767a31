/*
 * Maps a registration response to three strings, msg, success and id, each set once by the
 * constructor or by Gson and read through getters.
 */
package com.galretra.s3k.ApiResult;

import com.google.gson.annotations.SerializedName;

public class UserRegistrationResult {

    @SerializedName("msg")
    String msg;

    @SerializedName("success")
    String success;

    @SerializedName("id")
    String id;

    public UserRegistrationResult(String msg, String success, String id) {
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
