/*
 * Declares the app's server endpoints as a Retrofit interface; Retrofit builds the implementation,
 * as EasyBuzsPaymentGateway does with ApiUrl.BASE_URL. Each method returns a Call that sends an
 * HTTP POST to its relative path, resolved against the base URL. Thirteen methods are
 * @FormUrlEncoded, so each @Field argument becomes a name=value pair in the form body, and
 * Retrofit leaves a pair out when its value is null. eventInfo, testimonialList and getVersion
 * post with no body fields. Response bodies are turned into the ApiResult classes by the converter
 * that the Retrofit instance was built with.
 */
package com.galretra.s3k;

import com.galretra.s3k.ApiResult.AddTransactionResult;
import com.galretra.s3k.ApiResult.ChangePasswordResult;
import com.galretra.s3k.ApiResult.EventInfoResult;
import com.galretra.s3k.ApiResult.GetForgotPassword;
import com.galretra.s3k.ApiResult.GetMemberShipCardListResult;
import com.galretra.s3k.ApiResult.GetProfileResult;
import com.galretra.s3k.ApiResult.GetVersionResult;
import com.galretra.s3k.ApiResult.MemberShipCardResult;
import com.galretra.s3k.ApiResult.MembershipRegistrationResult;
import com.galretra.s3k.ApiResult.NotificationListResult;
import com.galretra.s3k.ApiResult.TestimonialResult;
import com.galretra.s3k.ApiResult.UpdateProfileResult;
import com.galretra.s3k.ApiResult.UserLoginResult;
import com.galretra.s3k.ApiResult.UserRegistrationResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiServices {

    //UserRegistrationResult
    @FormUrlEncoded
    @POST("UserReg")
    Call<UserRegistrationResult> userRegistartion(
            @Field("fName") String fname,
            @Field("mName") String mname,
            @Field("lName") String lname,
            @Field("mobileNo") String mobileno,
            @Field("emailId") String emailid,
            @Field("password") String password,
            @Field("device_id") String device_id);


    //UserLoginResult
    @FormUrlEncoded
    @POST("Login")
    Call<UserLoginResult> userLogin(
            @Field("mobileNo") String mobile,
            @Field("password") String password,
            @Field("device_id") String device_id);


    //GetProfileResult
    @FormUrlEncoded
    @POST("Profile")
    Call<GetProfileResult> getProfile(
            @Field("id") String id);


    //UpdateProfileResult
    @FormUrlEncoded
    @POST("EditProfile")
    Call<UpdateProfileResult> updateProfile(
            @Field("fName") String fName,
            @Field("mName") String mName,
            @Field("lName") String lName,
            @Field("mobileNo") String mobileNo,
            @Field("emailId") String emailId,
            @Field("id") String id);


    //GetMemberShipCardListResult
    @FormUrlEncoded
    @POST("S3kMembership_Cardlist")
    Call<GetMemberShipCardListResult> getMemberShipCardListResult(
            @Field("androidadmin_id") String id);


    //MembershipRegistrationResult
    @FormUrlEncoded
    @POST("S3kMember_Reg")
    Call<MembershipRegistrationResult> membershipRegistrationResult(
            @Field("androidadmin_id") String androidadmin_id,
            @Field("fname") String fname,
            @Field("mname") String mname,
            @Field("lname") String lname,
            @Field("dob") String dob,
            @Field("age") String age,
            @Field("gender") String gender,
            @Field("address") String address,
            @Field("pincode") String pincode,
            @Field("mobile_no") String mobile_no,
            @Field("email_id") String email_id,
            @Field("altmobile_no") String altmobile_no,
            @Field("reg_year") String reg_year,
            @Field("receipt_year") String receipt_year,
            @Field("receipt_date") String receipt_date,
            @Field("reg_from_date") String reg_from_date,
            @Field("reg_to_date") String reg_to_date,
            @Field("name_on_card") String name_on_card,
            @Field("deduction_percentage") String deduction_percentage,
            @Field("net_amount_debit") String net_amount_debit,
            @Field("txtid") String txtid,
            @Field("issuing_bank") String issuing_bank,
            @Field("cardCategory") String cardCategory,
            @Field("unmappedstatus") String unmappedstatus,
            @Field("pg_type") String pg_type,
            @Field("addedon") String addedon,
            @Field("card_type") String card_type,
            @Field("error") String error,
            @Field("cash_back_percentage") String cash_back_percentage,
            @Field("amount") String amount,
            @Field("sahyadiAmt") String sahyadiAmt,
            @Field("sakalAmt") String sakalAmt,
            @Field("productinfo") String productinfo,
            @Field("email") String email,
            @Field("status") String status,
            @Field("bank_ref_num") String bank_ref_num,
            @Field("hash_key") String hash_key,
            @Field("firstname") String firstname,
            @Field("error_Message") String error_Message,
            @Field("phone") String phone,
            @Field("easepayid") String easepayid,
            @Field("cardnum") String cardnum,
            @Field("pay_key") String pay_key,
            @Field("bank_code") String bank_code,
            @Field("payment_mode") String payment_mode,
            @Field("flag") String flag);


    //MembershipRegistrationResult
    @FormUrlEncoded
    @POST("S3kMember_Renew")
    Call<MembershipRegistrationResult> membershipRenewalResult(
            @Field("androidadmin_id") String androidadmin_id,
            @Field("fname") String fname,
            @Field("mname") String mname,
            @Field("lname") String lname,
            @Field("dob") String dob,
            @Field("age") String age,
            @Field("gender") String gender,
            @Field("address") String address,
            @Field("pincode") String pincode,
            @Field("mobile_no") String mobile_no,
            @Field("email_id") String email_id,
            @Field("altmobile_no") String altmobile_no,
            @Field("reg_year") String reg_year,
            @Field("receipt_year") String receipt_year,
            @Field("receipt_date") String receipt_date,
            @Field("reg_from_date") String reg_from_date,
            @Field("name_on_card") String name_on_card,
            @Field("deduction_percentage") String deduction_percentage,
            @Field("net_amount_debit") String net_amount_debit,
            @Field("txtid") String txtid,
            @Field("issuing_bank") String issuing_bank,
            @Field("cardCategory") String cardCategory,
            @Field("unmappedstatus") String unmappedstatus,
            @Field("pg_type") String pg_type,
            @Field("addedon") String addedon,
            @Field("card_type") String card_type,
            @Field("error") String error,
            @Field("cash_back_percentage") String cash_back_percentage,
            @Field("amount") String amount,
            @Field("sahyadiAmt") String sahyadiAmt,
            @Field("sakalAmt") String sakalAmt,
            @Field("productinfo") String productinfo,
            @Field("status") String status,
            @Field("bank_ref_num") String bank_ref_num,
            @Field("hash_key") String hash_key,
            @Field("firstname") String firstname,
            @Field("error_Message") String error_Message,
            @Field("phone") String phone,
            @Field("easepayid") String easepayid,
            @Field("cardnum") String cardnum,
            @Field("pay_key") String pay_key,
            @Field("bank_code") String bank_code,
            @Field("payment_mode") String payment_mode,
            @Field("flag") String flag,
            @Field("reg_no") String reg_no);

    //ChangePasswordResult
    @FormUrlEncoded
    @POST("ChangePsw")
    Call<ChangePasswordResult> changePassword(
            @Field("id") String id,
            @Field("password") String password);


    //MemberShipCardResult
    @FormUrlEncoded
    @POST("Check_Cardno")
    Call<MemberShipCardResult> getMemberShipCardResult(
            @Field("MM_REG_YEAR") String MM_REG_YEAR,
            @Field("MM_REG_NO") String MM_REG_NO);



    //Add Transaction for Registration
    @FormUrlEncoded
    @POST("S3kMember_Reg")
    Call<AddTransactionResult> addTransactionResult(
            @Field("member_id") String member_id,
            @Field("reg_year") String reg_year,
            @Field("card_no") String card_no,
            @Field("receipt_year") String receipt_year,
            @Field("receipt_no") String receipt_no,
            @Field("receipt_date") String receipt_date,
            @Field("reg_from_date") String reg_from_date,
            @Field("reg_to_date") String reg_to_date,
            @Field("receipt_status") String receipt_status,
            @Field("name_on_card") String name_on_card,
            @Field("deduction_percentage") String deduction_percentage,
            @Field("net_amount_debit") String net_amount_debit,
            @Field("txtid") String txtid,
            @Field("issuing_bank") String issuing_bank,
            @Field("cardCategory") String cardCategory,
            @Field("unmappedstatus") String unmappedstatus,
            @Field("pg_type") String pg_type,
            @Field("addedon") String addedon,
            @Field("card_type") String card_type,
            @Field("error") String error,
            @Field("cash_back_percentage") String cash_back_percentage,
            @Field("amount") String amount,
            @Field("productinfo") String productinfo,
            @Field("email") String email,
            @Field("status") String status,
            @Field("bank_ref_num") String bank_ref_num,
            @Field("hash_key") String hash_key,
            @Field("firstname") String firstname,
            @Field("error_Message") String error_Message,
            @Field("phone") String phone,
            @Field("easepayid") String easepayid,
            @Field("cardnum") String cardnum,
            @Field("pay_key") String pay_key,
            @Field("bank_code") String bank_code,
            @Field("payment_mode") String payment_mode,
            @Field("flag") String flag);


    //Add Transaction for Renewal
    @FormUrlEncoded
    @POST("S3kMember_Renew")
    Call<AddTransactionResult> addRenewalTransactionResult(
            @Field("member_id") String member_id,
            @Field("reg_year") String reg_year,
            @Field("card_no") String card_no,
            @Field("receipt_year") String receipt_year,
            @Field("receipt_no") String receipt_no,
            @Field("receipt_date") String receipt_date,
            @Field("reg_from_date") String reg_from_date,
            @Field("reg_to_date") String reg_to_date,
            @Field("receipt_status") String receipt_status,
            @Field("name_on_card") String name_on_card,
            @Field("deduction_percentage") String deduction_percentage,
            @Field("net_amount_debit") String net_amount_debit,
            @Field("txtid") String txtid,
            @Field("issuing_bank") String issuing_bank,
            @Field("cardCategory") String cardCategory,
            @Field("unmappedstatus") String unmappedstatus,
            @Field("pg_type") String pg_type,
            @Field("addedon") String addedon,
            @Field("card_type") String card_type,
            @Field("error") String error,
            @Field("cash_back_percentage") String cash_back_percentage,
            @Field("amount") String amount,
            @Field("productinfo") String productinfo,
            @Field("email") String email,
            @Field("status") String status,
            @Field("bank_ref_num") String bank_ref_num,
            @Field("hash_key") String hash_key,
            @Field("firstname") String firstname,
            @Field("error_Message") String error_Message,
            @Field("phone") String phone,
            @Field("easepayid") String easepayid,
            @Field("cardnum") String cardnum,
            @Field("pay_key") String pay_key,
            @Field("bank_code") String bank_code,
            @Field("payment_mode") String payment_mode,
            @Field("flag") String flag);



    //NotificationListResult
    @FormUrlEncoded
    @POST("NotificationList")
    Call<NotificationListResult> notificationListResultCall(
            @Field("from_range") String from_range,
            @Field("to_range") String to_range);


    //GetForgotPassword
    @FormUrlEncoded
    @POST("ForgotPass")
    Call<GetForgotPassword> getForgotPassword(
            @Field("mobileNo") String mobileNo);

    //EventInfoResult
    @POST("EventList")
    Call<EventInfoResult> eventInfo();

    //TestimonialResult
    @POST("Testimonials")
    Call<TestimonialResult> testimonialList();

    //GetVersionResult
    @POST("App_Version")
    Call<GetVersionResult> getVersion();

}
