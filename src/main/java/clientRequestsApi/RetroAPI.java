/*
 * Declares the form-encoded POST calls to the payment server; Retrofit builds an implementation
 * from the interface. Each method returns an unstarted Call<String> that the caller enqueues, and
 * the body stays text only because the caller installs a string converter factory.
 */
package clientRequestsApi;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Payment server calls. Paths are relative to the base URL the caller builds: ".../webservice/"
 * or ".../upi/" (the UPI status and cancel calls). Every body comes back as raw JSON text.
 */
public interface RetroAPI {

    /**
     * Every map entry becomes one form field, so the caller alone decides which fields the session
     * request carries and with which names.
     */
    @FormUrlEncoded
    @POST("initiateTransaction")
    Call<String> initiateTransaction(
            @FieldMap Map<String, String> fields);


    /**
     * Cancels the session named by access_key, with an integer status and the reason text the user
     * chose.
     */
    @FormUrlEncoded
    @POST("userCancelRequest")
    Call<String> userCancelRequest(
            @Field("access_key") String access_key,
            @Field("status_cancel") int status_cancel,
            @Field("cancellation_reason") String cancellation_reason);


    /**
     * card_id is a saved card's saved_card_id from the stored saved-card list.
     */
    @FormUrlEncoded
    @POST("deleteSavedCard")
    Call<String> deleteSavedCard(
            @Field("access_key") String access_key,
            @Field("card_id") String card_id);


    /**
     * Starts a UPI collect request for the given virtual address; the device fields describe the
     * client that sent it.
     */
    @FormUrlEncoded
    @POST("submitInitiateUPI")
    Call<String> submitInitiateUPI(
            @Field("paymentoption") String paymentoption,
            @Field("upi_va") String upiVA,
            @Field("access_key") String access_key,
            @Field("selected_coupon") String selected_coupon,
            @Field("userAgent") String userAgent,
            @Field("device") String device,
            @Field("isMobile") String isMobile);


    /**
     * Takes the same fields as submitInitiateUPI except isMobile.
     */
    @FormUrlEncoded
    @POST("checkUpiTransactionStatus")
    Call<String> checkUpiTransactionStatus(
            @Field("paymentoption") String paymentoption,
            @Field("upi_va") String upiVA,
            @Field("access_key") String access_key,
            @Field("selected_coupon") String selected_coupon,
            @Field("userAgent") String userAgent,
            @Field("device") String device);


    /**
     * Needs only the session's access key, unlike the card calls.
     */
    @FormUrlEncoded
    @POST("cancelUPIRequest")
    Call<String> cancelUPIRequest(
            @Field("access_key") String access_key);
}
