/*
 * Retrofit interface for the consumer's account endpoints. Every method takes the Authorization
 * header value and the full endpoint URL through @Url, so the base URL set by ApiFactory only
 * picks the server. Most methods return a Call that the caller executes or enqueues.
 * checkEligibilityStatus alone returns an RxJava Observable. Gson reads responses into wrapper
 * types such as DataWrapper, PharmaciesWrapper and SubscriptionWrapper.
 */
package com.taldavo.sdk.internal.api;

import com.taldavo.sdk.internal.entity.AddressImpl;
import com.taldavo.sdk.internal.entity.billing.CreatePaymentRequestImpl;
import com.taldavo.sdk.internal.entity.billing.PaymentMethodImpl;
import com.taldavo.sdk.internal.entity.pharmacy.PharmacyImpl;
import com.taldavo.sdk.internal.entity.securemessage.detail.MessageDetailImpl;
import com.taldavo.sdk.internal.entity.wrapper.DataWrapper;
import com.taldavo.sdk.internal.entity.wrapper.EligibilityCheckWrapper;
import com.taldavo.sdk.internal.entity.wrapper.PharmaciesWrapper;
import com.taldavo.sdk.internal.entity.wrapper.SubscriptionWrapper;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * <p>The consumer's own data via the web services API: payment method, pharmacies, shipping
 * address, insurance subscription and a message by id.</p>
 */
public interface ConsumerAPI {

    /**
     * The card request goes as a JSON body serialized by Gson, unlike the form-encoded updates
     * below, and the stored method comes back wrapped in DataWrapper.
     */
    @PUT
    Call<DataWrapper<PaymentMethodImpl>> updatePaymentMethod(@Header("Authorization") String authToken, @Url String url,
                                                             @Body CreatePaymentRequestImpl createPaymentRequest);

    /**
     * Plain GET; the consumer is identified by the URL and the token alone.
     */
    @GET
    Call<DataWrapper<PaymentMethodImpl>> getPaymentMethod(@Header("Authorization") String authToken, @Url String url);

    /**
     * The pharmacy list arrives in its own PharmaciesWrapper rather than a DataWrapper.
     */
    @GET
    Call<PharmaciesWrapper> getConsumerPharmacies(@Header("Authorization") String authToken, @Url String url);

    /**
     * Returns the single pharmacy currently set for the consumer, wrapped in DataWrapper.
     */
    @GET
    Call<DataWrapper<PharmacyImpl>> getConsumerPharmacy(@Header("Authorization") String authToken, @Url String url);

    /**
     * Form-encoded PUT carrying only the pharmacy id. The Void type means the response body is
     * discarded, so only the HTTP status tells success.
     */
    @FormUrlEncoded
    @PUT
    Call<Void> updateConsumerPharmacy(@Header("Authorization") String authToken, @Url String url, @Field("pharmacyId") String pharmacyId);

    /**
     * Reads the shipping address; the matching update below returns the address as stored.
     */
    @GET
    Call<DataWrapper<AddressImpl>> getShippingAddress(@Header("Authorization") String authToken, @Url String url);

    @FormUrlEncoded
    @PUT
    Call<DataWrapper<AddressImpl>> updateShippingAddress(@Header("Authorization") String authToken, @Url String url,
                                                         @Field("address1") String address1, @Field("address2") String address2,
                                                         @Field("city") String city, @Field("state") String stateCode,
                                                         @Field("zipCode") String zipCode);

    /**
     * Reads the subscription in the same SubscriptionWrapper shape that the update returns.
     */
    @GET
    Call<SubscriptionWrapper> getInsuranceSubscription(@Header("Authorization") String authToken, @Url String url);

    /**
     * Every value is a String, so the caller converts the boolean flag, the relationship value and
     * the dates first; SDKLocalDate.toString gives yyyy-MM-dd. Any null argument is omitted from
     * the form, so unset subscription or consumer fields are not sent at all.
     */
    @FormUrlEncoded
    @PUT
    Call<SubscriptionWrapper> updateInsuranceSubscription(@Header("Authorization") String authToken, @Url String url,
                                                          @Field("consumerId") String consumerId,
                                                          @Field("healthPlanId") String healthPlanId,
                                                          @Field("subscriberId") String subscriberId,
                                                          @Field("subscriberSuffix") String subscriberSuffix,
                                                          @Field("primarySubscriberFirstName") String primarySubscriberFirstName,
                                                          @Field("primarySubscriberLastName") String primarySubscriberLastName,
                                                          @Field("primarySubscriberDateOfBirth") String primarySubscriberDateOfBirth,
                                                          @Field("relationshipType") String relationshipType,
                                                          @Field("eligibilityRequestId") String eligibilityRequestId,
                                                          @Field("ignoreEligibilityChecks") String ignoreEligibilityChecks,
                                                          @Field("firstName") String firstName,
                                                          @Field("lastName") String lastName,
                                                          @Field("middleInitial") String middleInitial,
                                                          @Field("gender") String gender,
                                                          @Field("dob") String dob);

    /**
     * Returns an Observable rather than a Call, so nothing is sent until it is subscribed. It is
     * built by the RxJava 2 adapter that ApiFactory installs.
     */
    @GET
    Observable<EligibilityCheckWrapper> checkEligibilityStatus(@Header("Authorization") String authToken, @Url String url);

    /**
     * messageId and mailbox go into the query string, and Retrofit leaves out either one when it
     * is null.
     */
    @GET
    Call<DataWrapper<MessageDetailImpl>> getMessageDetail(@Header("Authorization") String authToken, @Url String url,
                                                          @Query("messageId") String messageId, @Query("mailbox") String mailbox);
}
