/*
 * Maps the reply to a profile update into eight strings with the same keys and shape as the
 * profile fetch: msg, success, three name parts, mobile number, email and password. The getters
 * getfName, getmName and getlName keep the lower-case letter after get, matching the field names.
 */
package com.galretra.s3k.ApiResult;

import com.google.gson.annotations.SerializedName;

public class UpdateProfileResult {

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
     * Order matters because all eight parameters are strings: msg, success, fName, mName, lName,
     * mobileNo, emailId, password.
     */
    public UpdateProfileResult(String msg, String success, String fName, String mName, String lName, String mobileNo, String emailId, String password) {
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
