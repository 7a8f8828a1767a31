/*
 * Maps a profile response into eight strings, msg and success beside the three name parts, mobile
 * number, email and password, each read from the JSON key named in its annotation. The fields have
 * package access and only getters, so after construction they change only through code in this
 * package.
 */
package com.galretra.s3k.ApiResult;

import com.google.gson.annotations.SerializedName;

public class GetProfileResult {

    @SerializedName("msg")
    String msg;

    @SerializedName("success")
    String success;

    @SerializedName("fName")
    String fName;

    @SerializedName("mName")
    String mName;

    @SerializedName("lName")
    String lName;

    @SerializedName("mobileNo")
    String mobileNo;

    @SerializedName("emailId")
    String emailId;

    @SerializedName("password")
    String password;

    /**
     * Arguments follow field order: msg, success, then first, middle and last name, mobile, email
     * and password.
     */
    public GetProfileResult(String msg, String success, String fName, String mName, String lName, String mobileNo, String emailId, String password) {
        this.msg = msg;
        this.success = success;
        this.fName = fName;
        this.mName = mName;
        this.lName = lName;
        this.mobileNo = mobileNo;
        this.emailId = emailId;
        this.password = password;
    }

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }

    public String getfName() {
        return fName;
    }

    public String getmName() {
        return mName;
    }

    public String getlName() {
        return lName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getPassword() {
        return password;
    }
}
