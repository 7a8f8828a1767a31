/*
 * Maps a response whose msg and success strings sit beside a "cardlist" array, each element
 * becoming a MembershipCardListArray of eight strings. Every card field, age and the three date
 * fields included, is kept as the raw JSON string, so callers parse numbers or dates themselves.
 * MembershipCardListArray is a non-static inner class, so creating one outside this class needs an
 * enclosing result instance.
 */
package com.galretra.s3k.ApiResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetMemberShipCardListResult {

    @SerializedName("msg")
    String msg;

    @SerializedName("success")
    String success;

    /**
     * Starts empty for objects built by the constructor; the getter hands back this same list
     * rather than a copy.
     */
    @SerializedName("cardlist")
    private List<MembershipCardListArray> getMemberShipCardListResults = new ArrayList<MembershipCardListArray>();

    /**
     * Stores msg and success and leaves the card list as the empty list from the field
     * initializer.
     */
    public GetMemberShipCardListResult(String msg, String success, String card_no, String fname, String text1, String text2) {
        this.msg = msg;
        this.success = success;

    }

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }

    public List<MembershipCardListArray> getGetMemberShipCardListResults() {
        return getMemberShipCardListResults;
    }

    public class MembershipCardListArray {

        @SerializedName("id")
        String id;

        @SerializedName("card_no")
        String card_no;

        @SerializedName("fname")
        String fname;

        @SerializedName("age")
        String age;

        @SerializedName("schemeDate")
        String schemeDate;

        @SerializedName("newIpdDate")
        String newIpdDate;

        @SerializedName("renewIpdDate")
        String renewIpdDate;

        @SerializedName("reg_status")
        String reg_status;


        /**
         * Arguments go in field order; all eight are strings, so swapping two still compiles and
         * each must be checked by position.
         */
        public MembershipCardListArray(String id, String card_no, String fname, String age, String schemeDate, String newIpdDate, String renewIpdDate, String reg_status) {
            this.id = id;
            this.card_no = card_no;
            this.fname = fname;
            this.age = age;
            this.schemeDate = schemeDate;
            this.newIpdDate = newIpdDate;
            this.renewIpdDate = renewIpdDate;
            this.reg_status = reg_status;
        }

        public String getId() {
            return id;
        }

        public String getCard_no() {
            return card_no;
        }

        public String getFname() {
            return fname;
        }

        public String getAge() {
            return age;
        }

        public String getSchemeDate() {
            return schemeDate;
        }

        public String getNewIpdDate() {
            return newIpdDate;
        }

        public String getRenewIpdDate() {
            return renewIpdDate;
        }

        public String getReg_status() {
            return reg_status;
        }
    }

}
