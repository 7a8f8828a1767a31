/*
 * Maps a membership-card lookup response with Gson into four parts: an OutputResult holding a
 * message, a Boolean result flag and a value string; an Output wrapping a list of Table rows; and
 * top-level MM_REG_YEAR and MM_REG_NO strings. Each Table row carries one member record with
 * registration, name, birth, address, phone, referral and spouse fields. Every field is tagged
 * @Expose, so it is kept even when Gson is built to exclude fields lacking that annotation. Table,
 * OutputResult and Output are non-static inner classes, so creating one with new outside this
 * class needs an enclosing instance, as in card.new Table().
 */
package com.galretra.s3k.ApiResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberShipCardResult
{

    /**
     * Status block of the response; stays null when the JSON has no "outputResult" object, since
     * nothing here supplies a default.
     */
    @SerializedName("outputResult")
    @Expose
    private OutputResult outputResult;
    /**
     * Wrapper around the member rows; likewise null when the JSON has no "output" key, so reaching
     * a row takes two null checks.
     */
    @SerializedName("output")
    @Expose
    private Output output;
    /**
     * Read from the top level of the response under the same key that each Table row also carries;
     * nothing in this class keeps the two copies equal.
     */
    @SerializedName("MM_REG_YEAR")
    @Expose
    private String mMREGYEAR;
    /**
     * Top-level registration number string, kept apart from the per-row MM_REG_NO in Table in the
     * same way as the year.
     */
    @SerializedName("MM_REG_NO")
    @Expose
    private String mMREGNO;

    /**
     * Leaves all four fields null; with this constructor present Gson can instantiate the class
     * and then fill each field by key.
     */
    public MemberShipCardResult() {
    }

    /**
     * Stores the given references directly, so the nested objects are shared with the caller
     * rather than copied.
     */
    public MemberShipCardResult(OutputResult outputResult, Output output, String mMREGYEAR, String mMREGNO) {
        this.outputResult = outputResult;
        this.output = output;
        this.mMREGYEAR = mMREGYEAR;
        this.mMREGNO = mMREGNO;
    }

    /**
     * 
     * @return
     *     The outputResult
     */
    public OutputResult getOutputResult() {
        // Callers check this for null before reading the message or result flag from it.
        return outputResult;
    }

    /**
     * 
     * @param outputResult
     *     The outputResult
     */
    public void setOutputResult(OutputResult outputResult) {
        // Swaps in the whole status object; passing null makes getOutputResult return null
        // afterwards.
        this.outputResult = outputResult;
    }

    /**
     * 
     * @return
     *     The output
     */
    public Output getOutput() {
        // Rows are reached through getOutput().getTable(), and either call may return null.
        return output;
    }

    /**
     * 
     * @param output
     *     The output
     */
    public void setOutput(Output output) {
        // Replaces the row wrapper by reference; the previous Output is no longer reachable from
        // this object.
        this.output = output;
    }

    /**
     * 
     * @return
     *     The mMREGYEAR
     */
    public String getMMREGYEAR() {
        // Returned as the raw string from the JSON; no parsing into a number happens here.
        return mMREGYEAR;
    }

    /**
     * 
     * @param mMREGYEAR
     *     The MM_REG_YEAR
     */
    public void setMMREGYEAR(String mMREGYEAR) {
        this.mMREGYEAR = mMREGYEAR;
    }

    /**
     * 
     * @return
     *     The mMREGNO
     */
    public String getMMREGNO() {
        // Raw string, kept as text so any leading zeros or non-digit characters survive.
        return mMREGNO;
    }

    /**
     * 
     * @param mMREGNO
     *     The MM_REG_NO
     */
    public void setMMREGNO(String mMREGNO) {
        this.mMREGNO = mMREGNO;
    }

    /**
     * One member record from the "Table" array: 26 fields, 16 typed String and 10 typed Object,
     * each read from the upper-case JSON key in its annotation.
     */
    public class Table
    {

        /**
         * Per-row registration year, separate from the outer MM_REG_YEAR field of the enclosing
         * result.
         */
        @SerializedName("MM_REG_YEAR")
        @Expose
        private String mMREGYEAR;
        @SerializedName("MM_REG_NO")
        @Expose
        private String mMREGNO;
        /**
         * Declared Object rather than String: under Gson's default mapping it receives a String, a
         * Double, a map, a list or null according to the JSON value, so callers test with
         * instanceof before casting.
         */
        @SerializedName("MM_ADD_LINE1")
        @Expose
        private Object mMADDLINE1;
        /**
         * Same Object typing as MM_ADD_LINE1, with the same need for a type check before use.
         */
        @SerializedName("MM_ADD_LINE2")
        @Expose
        private Object mMADDLINE2;
        @SerializedName("MM_REG_TYPE")
        @Expose
        private String mMREGTYPE;
        @SerializedName("MM_TITLE")
        @Expose
        private String mMTITLE;
        @SerializedName("MM_FIRST_NAME")
        @Expose
        private String mMFIRSTNAME;
        @SerializedName("MM_MIDDLE_NAME")
        @Expose
        private String mMMIDDLENAME;
        @SerializedName("MM_LAST_NAME")
        @Expose
        private String mMLASTNAME;
        /**
         * Birth date kept as the raw string; this class neither parses it nor checks it against
         * MM_AGE.
         */
        @SerializedName("MM_BIRTH_DATE")
        @Expose
        private String mMBIRTHDATE;
        @SerializedName("MM_SEX")
        @Expose
        private String mMSEX;
        /**
         * Age held as a string, not a number, so arithmetic needs an explicit parse that can throw
         * NumberFormatException on non-numeric text.
         */
        @SerializedName("MM_AGE")
        @Expose
        private String mMAGE;
        /**
         * Single address string, held alongside the two Object-typed address lines with no link
         * between them.
         */
        @SerializedName("MM_ADDRESS")
        @Expose
        private String mMADDRESS;
        /**
         * Text rather than a number, so a pin code with leading zeros keeps them.
         */
        @SerializedName("MM_PIN_CODE")
        @Expose
        private String mMPINCODE;
        @SerializedName("MM_PHONE_NO")
        @Expose
        private String mMPHONENO;
        @SerializedName("MM_PHONE_NO2")
        @Expose
        private String mMPHONENO2;
        /**
         * The third and fourth phone numbers are Object-typed, unlike the first two, so they need
         * a type check before being read as text.
         */
        @SerializedName("MM_PHONE_NO3")
        @Expose
        private Object mMPHONENO3;
        @SerializedName("MM_PHONE_NO4")
        @Expose
        private Object mMPHONENO4;
        /**
         * The referral name, area and date are all Object-typed; the date arrives in whatever form
         * Gson produced and is not parsed.
         */
        @SerializedName("MM_REFERRED_BY")
        @Expose
        private Object mMREFERREDBY;
        @SerializedName("MM_REF_AREA")
        @Expose
        private Object mMREFAREA;
        @SerializedName("MM_REF_DATE")
        @Expose
        private Object mMREFDATE;
        @SerializedName("MM_APPLICANT_TYPE")
        @Expose
        private String mMAPPLICANTTYPE;
        /**
         * Spouse or husband registration number and year, both Object-typed, so a numeric JSON
         * value comes back as a Double, not a String.
         */
        @SerializedName("MM_SPOUSE_HUSBAND_REGNO")
        @Expose
        private Object mMSPOUSEHUSBANDREGNO;
        @SerializedName("MM_SPOUSE_HUSBAND_REGYEAR")
        @Expose
        private Object mMSPOUSEHUSBANDREGYEAR;
        /**
         * Full name string read as sent; nothing here builds it from or checks it against the
         * first, middle and last name fields.
         */
        @SerializedName("MM_NAME")
        @Expose
        private String mMNAME;
        /**
         * Email is Object-typed, so an instanceof String check is needed before treating it as
         * text.
         */
        @SerializedName("MM_EMAIL_ID")
        @Expose
        private Object mMEMAILID;

        /**
         * Leaves every field null; Gson can use it and then assign the fields present in the JSON,
         * so absent keys stay null.
         */
        public Table() {
        }

        /**
         * Takes all 26 values in field order; the String parameters can be swapped without a
         * compile error and the Object ones accept any type, so each argument must be checked by
         * position.
         */
        public Table(String mMREGYEAR, String mMREGNO, Object mMADDLINE1, Object mMADDLINE2, String mMREGTYPE, String mMTITLE, String mMFIRSTNAME, String mMMIDDLENAME, String mMLASTNAME, String mMBIRTHDATE, String mMSEX, String mMAGE, String mMADDRESS, String mMPINCODE, String mMPHONENO, String mMPHONENO2, Object mMPHONENO3, Object mMPHONENO4, Object mMREFERREDBY, Object mMREFAREA, Object mMREFDATE, String mMAPPLICANTTYPE, Object mMSPOUSEHUSBANDREGNO, Object mMSPOUSEHUSBANDREGYEAR, String mMNAME, Object mMEMAILID) {
            this.mMREGYEAR = mMREGYEAR;
            this.mMREGNO = mMREGNO;
            this.mMADDLINE1 = mMADDLINE1;
            this.mMADDLINE2 = mMADDLINE2;
            this.mMREGTYPE = mMREGTYPE;
            this.mMTITLE = mMTITLE;
            this.mMFIRSTNAME = mMFIRSTNAME;
            this.mMMIDDLENAME = mMMIDDLENAME;
            this.mMLASTNAME = mMLASTNAME;
            this.mMBIRTHDATE = mMBIRTHDATE;
            this.mMSEX = mMSEX;
            this.mMAGE = mMAGE;
            this.mMADDRESS = mMADDRESS;
            this.mMPINCODE = mMPINCODE;
            this.mMPHONENO = mMPHONENO;
            this.mMPHONENO2 = mMPHONENO2;
            this.mMPHONENO3 = mMPHONENO3;
            this.mMPHONENO4 = mMPHONENO4;
            this.mMREFERREDBY = mMREFERREDBY;
            this.mMREFAREA = mMREFAREA;
            this.mMREFDATE = mMREFDATE;
            this.mMAPPLICANTTYPE = mMAPPLICANTTYPE;
            this.mMSPOUSEHUSBANDREGNO = mMSPOUSEHUSBANDREGNO;
            this.mMSPOUSEHUSBANDREGYEAR = mMSPOUSEHUSBANDREGYEAR;
            this.mMNAME = mMNAME;
            this.mMEMAILID = mMEMAILID;
        }

        /**
         * 
         * @return
         *     The mMREGYEAR
         */
        public String getMMREGYEAR() {
            // Per-row year string, which may differ from the enclosing result's own MM_REG_YEAR.
            return mMREGYEAR;
        }

        /**
         * 
         * @param mMREGYEAR
         *     The MM_REG_YEAR
         */
        public void setMMREGYEAR(String mMREGYEAR) {
            this.mMREGYEAR = mMREGYEAR;
        }

        /**
         * 
         * @return
         *     The mMREGNO
         */
        public String getMMREGNO() {
            return mMREGNO;
        }

        /**
         * 
         * @param mMREGNO
         *     The MM_REG_NO
         */
        public void setMMREGNO(String mMREGNO) {
            this.mMREGNO = mMREGNO;
        }

        /**
         * 
         * @return
         *     The mMADDLINE1
         */
        public Object getMMADDLINE1() {
            // Returns whatever type was stored, possibly null; the caller decides how to render
            // it.
            return mMADDLINE1;
        }

        /**
         * 
         * @param mMADDLINE1
         *     The MM_ADD_LINE1
         */
        public void setMMADDLINE1(Object mMADDLINE1) {
            // Accepts any object, so nothing stops a non-string value from being stored here.
            this.mMADDLINE1 = mMADDLINE1;
        }

        /**
         * 
         * @return
         *     The mMADDLINE2
         */
        public Object getMMADDLINE2() {
            return mMADDLINE2;
        }

        /**
         * 
         * @param mMADDLINE2
         *     The MM_ADD_LINE2
         */
        public void setMMADDLINE2(Object mMADDLINE2) {
            this.mMADDLINE2 = mMADDLINE2;
        }

        /**
         * 
         * @return
         *     The mMREGTYPE
         */
        public String getMMREGTYPE() {
            return mMREGTYPE;
        }

        /**
         * 
         * @param mMREGTYPE
         *     The MM_REG_TYPE
         */
        public void setMMREGTYPE(String mMREGTYPE) {
            this.mMREGTYPE = mMREGTYPE;
        }

        /**
         * 
         * @return
         *     The mMTITLE
         */
        public String getMMTITLE() {
            return mMTITLE;
        }

        /**
         * 
         * @param mMTITLE
         *     The MM_TITLE
         */
        public void setMMTITLE(String mMTITLE) {
            this.mMTITLE = mMTITLE;
        }

        /**
         * 
         * @return
         *     The mMFIRSTNAME
         */
        public String getMMFIRSTNAME() {
            return mMFIRSTNAME;
        }

        /**
         * 
         * @param mMFIRSTNAME
         *     The MM_FIRST_NAME
         */
        public void setMMFIRSTNAME(String mMFIRSTNAME) {
            this.mMFIRSTNAME = mMFIRSTNAME;
        }

        /**
         * 
         * @return
         *     The mMMIDDLENAME
         */
        public String getMMMIDDLENAME() {
            return mMMIDDLENAME;
        }

        /**
         * 
         * @param mMMIDDLENAME
         *     The MM_MIDDLE_NAME
         */
        public void setMMMIDDLENAME(String mMMIDDLENAME) {
            this.mMMIDDLENAME = mMMIDDLENAME;
        }

        /**
         * 
         * @return
         *     The mMLASTNAME
         */
        public String getMMLASTNAME() {
            return mMLASTNAME;
        }

        /**
         * 
         * @param mMLASTNAME
         *     The MM_LAST_NAME
         */
        public void setMMLASTNAME(String mMLASTNAME) {
            this.mMLASTNAME = mMLASTNAME;
        }

        /**
         * 
         * @return
         *     The mMBIRTHDATE
         */
        public String getMMBIRTHDATE() {
            return mMBIRTHDATE;
        }

        /**
         * 
         * @param mMBIRTHDATE
         *     The MM_BIRTH_DATE
         */
        public void setMMBIRTHDATE(String mMBIRTHDATE) {
            this.mMBIRTHDATE = mMBIRTHDATE;
        }

        /**
         * 
         * @return
         *     The mMSEX
         */
        public String getMMSEX() {
            return mMSEX;
        }

        /**
         * 
         * @param mMSEX
         *     The MM_SEX
         */
        public void setMMSEX(String mMSEX) {
            this.mMSEX = mMSEX;
        }

        /**
         * 
         * @return
         *     The mMAGE
         */
        public String getMMAGE() {
            return mMAGE;
        }

        /**
         * 
         * @param mMAGE
         *     The MM_AGE
         */
        public void setMMAGE(String mMAGE) {
            this.mMAGE = mMAGE;
        }

        /**
         * 
         * @return
         *     The mMADDRESS
         */
        public String getMMADDRESS() {
            return mMADDRESS;
        }

        /**
         * 
         * @param mMADDRESS
         *     The MM_ADDRESS
         */
        public void setMMADDRESS(String mMADDRESS) {
            this.mMADDRESS = mMADDRESS;
        }

        /**
         * 
         * @return
         *     The mMPINCODE
         */
        public String getMMPINCODE() {
            return mMPINCODE;
        }

        /**
         * 
         * @param mMPINCODE
         *     The MM_PIN_CODE
         */
        public void setMMPINCODE(String mMPINCODE) {
            this.mMPINCODE = mMPINCODE;
        }

        /**
         * 
         * @return
         *     The mMPHONENO
         */
        public String getMMPHONENO() {
            return mMPHONENO;
        }

        /**
         * 
         * @param mMPHONENO
         *     The MM_PHONE_NO
         */
        public void setMMPHONENO(String mMPHONENO) {
            this.mMPHONENO = mMPHONENO;
        }

        /**
         * 
         * @return
         *     The mMPHONENO2
         */
        public String getMMPHONENO2() {
            return mMPHONENO2;
        }

        /**
         * 
         * @param mMPHONENO2
         *     The MM_PHONE_NO2
         */
        public void setMMPHONENO2(String mMPHONENO2) {
            this.mMPHONENO2 = mMPHONENO2;
        }

        /**
         * 
         * @return
         *     The mMPHONENO3
         */
        public Object getMMPHONENO3() {
            return mMPHONENO3;
        }

        /**
         * 
         * @param mMPHONENO3
         *     The MM_PHONE_NO3
         */
        public void setMMPHONENO3(Object mMPHONENO3) {
            this.mMPHONENO3 = mMPHONENO3;
        }

        /**
         * 
         * @return
         *     The mMPHONENO4
         */
        public Object getMMPHONENO4() {
            return mMPHONENO4;
        }

        /**
         * 
         * @param mMPHONENO4
         *     The MM_PHONE_NO4
         */
        public void setMMPHONENO4(Object mMPHONENO4) {
            this.mMPHONENO4 = mMPHONENO4;
        }

        /**
         * 
         * @return
         *     The mMREFERREDBY
         */
        public Object getMMREFERREDBY() {
            return mMREFERREDBY;
        }

        /**
         * 
         * @param mMREFERREDBY
         *     The MM_REFERRED_BY
         */
        public void setMMREFERREDBY(Object mMREFERREDBY) {
            this.mMREFERREDBY = mMREFERREDBY;
        }

        /**
         * 
         * @return
         *     The mMREFAREA
         */
        public Object getMMREFAREA() {
            return mMREFAREA;
        }

        /**
         * 
         * @param mMREFAREA
         *     The MM_REF_AREA
         */
        public void setMMREFAREA(Object mMREFAREA) {
            this.mMREFAREA = mMREFAREA;
        }

        /**
         * 
         * @return
         *     The mMREFDATE
         */
        public Object getMMREFDATE() {
            return mMREFDATE;
        }

        /**
         * 
         * @param mMREFDATE
         *     The MM_REF_DATE
         */
        public void setMMREFDATE(Object mMREFDATE) {
            this.mMREFDATE = mMREFDATE;
        }

        /**
         * 
         * @return
         *     The mMAPPLICANTTYPE
         */
        public String getMMAPPLICANTTYPE() {
            return mMAPPLICANTTYPE;
        }

        /**
         * 
         * @param mMAPPLICANTTYPE
         *     The MM_APPLICANT_TYPE
         */
        public void setMMAPPLICANTTYPE(String mMAPPLICANTTYPE) {
            this.mMAPPLICANTTYPE = mMAPPLICANTTYPE;
        }

        /**
         * 
         * @return
         *     The mMSPOUSEHUSBANDREGNO
         */
        public Object getMMSPOUSEHUSBANDREGNO() {
            return mMSPOUSEHUSBANDREGNO;
        }

        /**
         * 
         * @param mMSPOUSEHUSBANDREGNO
         *     The MM_SPOUSE_HUSBAND_REGNO
         */
        public void setMMSPOUSEHUSBANDREGNO(Object mMSPOUSEHUSBANDREGNO) {
            this.mMSPOUSEHUSBANDREGNO = mMSPOUSEHUSBANDREGNO;
        }

        /**
         * 
         * @return
         *     The mMSPOUSEHUSBANDREGYEAR
         */
        public Object getMMSPOUSEHUSBANDREGYEAR() {
            return mMSPOUSEHUSBANDREGYEAR;
        }

        /**
         * 
         * @param mMSPOUSEHUSBANDREGYEAR
         *     The MM_SPOUSE_HUSBAND_REGYEAR
         */
        public void setMMSPOUSEHUSBANDREGYEAR(Object mMSPOUSEHUSBANDREGYEAR) {
            this.mMSPOUSEHUSBANDREGYEAR = mMSPOUSEHUSBANDREGYEAR;
        }

        /**
         * 
         * @return
         *     The mMNAME
         */
        public String getMMNAME() {
            return mMNAME;
        }

        /**
         * 
         * @param mMNAME
         *     The MM_NAME
         */
        public void setMMNAME(String mMNAME) {
            this.mMNAME = mMNAME;
        }

        /**
         * 
         * @return
         *     The mMEMAILID
         */
        public Object getMMEMAILID() {
            return mMEMAILID;
        }

        /**
         * 
         * @param mMEMAILID
         *     The MM_EMAIL_ID
         */
        public void setMMEMAILID(Object mMEMAILID) {
            this.mMEMAILID = mMEMAILID;
        }

    }

    /**
     * Status block: a message, a Boolean result flag and a value string, all null until set.
     */
    public class OutputResult
    {

        @SerializedName("Message")
        @Expose
        private String message;
        /**
         * Boxed Boolean, so it is null when the key is absent; an if on getResult() would unbox
         * and throw NullPointerException then, while Boolean.TRUE.equals(getResult()) treats null
         * as false.
         */
        @SerializedName("Result")
        @Expose
        private Boolean result;
        @SerializedName("Value")
        @Expose
        private String value;

        /**
         * Leaves message, result and value null so Gson can fill whichever keys the JSON holds.
         */
        public OutputResult() {
        }

        public OutputResult(String message, Boolean result, String value) {
            this.message = message;
            this.result = result;
            this.value = value;
        }

        /**
         * 
         * @return
         *     The message
         */
        public String getMessage() {
            return message;
        }

        /**
         * 
         * @param message
         *     The Message
         */
        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * 
         * @return
         *     The result
         */
        public Boolean getResult() {
            // Returns the boxed flag unchanged, never turning null into false.
            return result;
        }

        /**
         * 
         * @param result
         *     The Result
         */
        public void setResult(Boolean result) {
            // Passing null clears the flag back to its unset state.
            this.result = result;
        }

        /**
         * 
         * @return
         *     The value
         */
        public String getValue() {
            // Value string returned as received; nothing here ties it to the result flag.
            return value;
        }

        /**
         * 
         * @param value
         *     The Value
         */
        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * Wraps the "Table" array so that the JSON nesting output.Table maps to
     * getOutput().getTable().
     */
    public class Output
    {

        /**
         * Starts null rather than empty, so a response without a "Table" key leaves getTable
         * returning null and a for-each over it throws NullPointerException.
         */
        @SerializedName("Table")
        @Expose
        private List<Table> table = null;

        public Output() {
        }

        /**
         * Keeps the caller's list itself, not a copy.
         */
        public Output(List<Table> table) {
            this.table = table;
        }

        /**
         * 
         * @return
         *     The table
         */
        public List<Table> getTable() {
            // Hands out the stored list, so adding or removing rows through it changes this
            // Output.
            return table;
        }

        /**
         * 
         * @param table
         *     The Table
         */
        public void setTable(List<Table> table) {
            // Stores the reference as given; later changes the caller makes to that list show
            // through getTable.
            this.table = table;
        }

    }
}
