package com.galretra.s3k.ApiResult;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills this from the change-password response; "success" is the string "true" or "false".
 */
public class ChangePasswordResult {

    @SerializedName("msg")
    String msg;

    /**
     * Kept as a string, so callers compare it with "true" rather than read a boolean.
     */
    @SerializedName("success")
    String success;

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }
}
