/*
 * Maps the reply to a membership registration into seven strings: msg, success, card number, first
 * name, creation date, receipt number and gender.
 */
package com.galretra.s3k.ApiResult;

import com.google.gson.annotations.SerializedName;

public class MembershipRegistrationResult {

    @SerializedName("msg")
    String msg;

    @SerializedName("success")
    String success;

    @SerializedName("card_no")
    String card_no;

    @SerializedName("firstname")
    String firstname;

    /**
     * The Java name differs from the JSON key "addedon"; Gson matches by the annotation, so
     * renaming the field does not change parsing.
     */
    @SerializedName("addedon")
    String CreatedDate;

    @SerializedName("receipt_no")
    String receipt_no;

    @SerializedName("gender")
    String gender;

    public MembershipRegistrationResult(String msg, String success, String card_no, String firstname, String createdDate, String receipt_no, String gender) {
        this.msg = msg;
        this.success = success;
        this.card_no = card_no;
        this.firstname = firstname;
        // No this prefix is needed here because the parameter createdDate differs from the field
        // CreatedDate in case.
        CreatedDate = createdDate;
        this.receipt_no = receipt_no;
        this.gender = gender;
    }

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getReceipt_no() {
        return receipt_no;
    }

    public String getGender() {
        return gender;
    }
}
