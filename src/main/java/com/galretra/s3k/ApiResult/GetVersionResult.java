/*
 * Maps a version response into three strings, msg, success and appversion, read by the JSON keys
 * in the annotations and exposed only through getters.
 */
package com.galretra.s3k.ApiResult;

import com.google.gson.annotations.SerializedName;

public class GetVersionResult {

    @SerializedName("msg")
    String msg;

    @SerializedName("success")
    String success;

    @SerializedName("appversion")
    String appversion;

    public GetVersionResult(String msg, String success, String appversion) {
        this.msg = msg;
        this.success = success;
        this.appversion = appversion;
    }

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }

    public String getAppversion() {
        return appversion;
    }
}
