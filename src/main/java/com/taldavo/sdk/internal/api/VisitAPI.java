/*
 * Declares the Retrofit requests that carry a visit through its course: device pairing, context
 * and eligibility checks, creating and costing the visit, then starting, polling, cancelling and
 * ending it, and after that chat, call-backs, matchmaking, transfers, video participants, the
 * summary and ratings. As in the other API interfaces, each method takes the Authorization value
 * and the request path through @Url. Most methods return a Call that is run once. The Observable
 * ones issue a new request on each subscription when Retrofit's RxJava adapter is used, which
 * suits repeated polling. Form-encoded methods send their @Field values as a form body, leaving
 * out null objects and always sending primitives.
 */
package com.taldavo.sdk.internal.api;

import com.taldavo.sdk.entity.provider.ProviderType;
import com.taldavo.sdk.internal.entity.matchmaker.MatchmakerRequest;
import com.taldavo.sdk.internal.entity.tytoLiveStream.DevicePairingCodeRequest;
import com.taldavo.sdk.internal.entity.tytoLiveStream.DevicePairingResponse;
import com.taldavo.sdk.internal.entity.visit.ChatReportImpl;
import com.taldavo.sdk.internal.entity.visit.VisitImpl;
import com.taldavo.sdk.internal.entity.visit.VisitRequest;
import com.taldavo.sdk.internal.entity.visit.VisitSummaryImpl;
import com.taldavo.sdk.internal.entity.wrapper.DataWrapper;
import com.taldavo.sdk.internal.entity.wrapper.MatchmakingStatusWrapper;
import com.taldavo.sdk.internal.entity.wrapper.SpeedPassWrapper;
import com.taldavo.sdk.internal.entity.wrapper.VideoParticipantWrapper;
import com.taldavo.sdk.internal.entity.wrapper.VisitContextWrapper;
import com.taldavo.sdk.internal.entity.wrapper.VisitCostWrapper;
import com.taldavo.sdk.internal.entity.wrapper.VisitWrapper;

import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * <p>Visits via the web services API: context, building, costs, starting and polling, chat, IVR,
 * matchmaking, transfers, guest conferences, the visit's end and device pairing.</p>
 */
public interface VisitAPI {

    /**
     * The request object is serialized by the Retrofit instance's converter and sent as the POST
     * body.
     */
    @POST
    Call<DataWrapper<DevicePairingResponse>> getDevicePairingCode(@Header("Authorization") String authToken, @Url String url,
                                                                 @Body DevicePairingCodeRequest request);

    /**
     * A GET on the pairing link that returns the same response type as getDevicePairingCode.
     */
    @GET
    Call<DataWrapper<DevicePairingResponse>> getDevicePairingStatus(@Header("Authorization") String authToken, @Url String url);

    /**
     * ignorePropagation is a primitive, so it is always sent as "true" or "false". Each of the
     * four id values is left off when null. The name matches Configuration.isIgnorePropagation.
     */
    @GET
    Call<VisitContextWrapper> getVisitContext(@Header("Authorization") String authToken, @Url String url,
                                              @Query("consumerId") String consumerId, @Query("providerId") String providerId,
                                              @Query("onDemandSpecialtyId") String onDemandSpecialtyId,
                                              @Query("appointmentId") String appointmentId,
                                              @Query("ignorePropagation") boolean ignorePropagation);

    /**
     * The Java parameter savedProviderId goes out under the query name providerId, and both values
     * are left off when null.
     */
    @GET
    Call<SpeedPassWrapper> getSpeedPassEligibleEngagement(@Header("Authorization") String authToken, @Url String url,
                                                          @Query("onDemandSpecialtyId") String onDemandSpecialtyId,
                                                          @Query("providerId") String savedProviderId);

    /**
     * createVisit uses POST and updateVisit uses PUT. Both send the same VisitRequest body to
     * their links and both answer with a VisitWrapper.
     */
    @POST
    Call<VisitWrapper> createVisit(@Header("Authorization") String authToken, @Url String url, @Body VisitRequest request);

    /**
     * Same body and answer as createVisit, sent with PUT.
     */
    @PUT
    Call<VisitWrapper> updateVisit(@Header("Authorization") String authToken, @Url String url, @Body VisitRequest request);

    /**
     * An Observable rather than a Call: the request is made on subscription and made again on each
     * new subscription.
     */
    @GET
    Observable<VisitCostWrapper> getVisitCost(@Header("Authorization") String authToken, @Url String url);

    @FormUrlEncoded
    @PUT
    Call<VisitCostWrapper> applyCouponCode(@Header("Authorization") String authToken, @Url String url, @Field("couponCode") String couponCode);

    /**
     * No parameters beyond the link; the answer is a VisitWrapper.
     */
    @GET
    Call<VisitWrapper> findActiveVisit(@Header("Authorization") String authToken, @Url String url);

    /**
     * Each element of dispositions becomes its own parameter, e.g. {"A", "B"} gives
     * disposition=A&disposition=B, and a null set sends none. pageSize is an int, so it is always
     * sent, even as 0.
     */
    @GET
    Call<DataWrapper<List<VisitImpl>>> searchVisits(@Header("Authorization") String authToken, @Url String url,
                                                    @Query("startDate") String startDate, @Query("endDate") String endDate,
                                                    @Query("sourceId") String sourceId, @Query("pageSize") int pageSize,
                                                    @Query("disposition") Set<String> dispositions);

    /**
     * A null lastChatOrdinal leaves the parameter off. getVisitRx is the Observable form of the
     * same GET.
     */
    @GET
    Call<VisitWrapper> getVisit(@Header("Authorization") String authToken, @Url String url, @Query("lastChatOrdinal") Long lastChatOrdinal);

    /**
     * The visit as polled; with summaryOnly the chat and transfers are left out.
     */
    @GET
    Observable<VisitWrapper> getVisitRx(@Header("Authorization") String authToken, @Url String url,
                                        @Query("lastChatOrdinal") Long lastChatOrdinal, @Query("summaryOnly") boolean summaryOnly);

    /**
     * Each invite address and each visit option becomes its own inviteEmail or visitOption field,
     * and a null set sends none. firstAvailable is always sent, while any null String, such as
     * address2, is left out. The Java parameter stateCode goes out under the field name state.
     */
    @FormUrlEncoded
    @POST
    Call<Void> startVisit(@Header("Authorization") String authToken, @Url String url,
                          @Field("consumerId") String consumerId, @Field("visitId") String visitId,
                          @Field("address1") String address1, @Field("address2") String address2,
                          @Field("city") String city, @Field("state") String stateCode, @Field("zipCode") String zipCode,
                          @Field("deviceModel") String deviceModel, @Field("osVersion") String osVersion,
                          @Field("appVersion") String appVersion, @Field("sdkVersion") String sdkVersion,
                          @Field("firstAvailable") boolean firstAvailable, @Field("inviteEmail") Set<String> inviteEmails,
                          @Field("assignedProviderId") String assignedProviderId,
                          @Field("firstAvailableSearchStart") String firstAvailableSearchStart,
                          @Field("firstAvailableSearchEnd") String firstAvailableSearchEnd,
                          @Field("visitOption") Set<String> visitOptions, @Field("videoPlatform") String videoPlatform);

    /**
     * With providerCancelled false the consumer cancels.
     */
    @FormUrlEncoded
    @POST
    Call<Void> cancelVisit(@Header("Authorization") String authToken, @Url String url, @Field("providerCancelled") boolean providerCancelled);

    /**
     * A POST with no body or fields; Retrofit sends an empty body and the link alone names the
     * visit.
     */
    @POST
    Call<Void> endVisit(@Header("Authorization") String authToken, @Url String url);

    /**
     * The summary arrives inside a DataWrapper.
     */
    @GET
    Call<DataWrapper<VisitSummaryImpl>> getVisitSummary(@Header("Authorization") String authToken, @Url String url);

    /**
     * Every address becomes its own toAddress or ccAddress field, e.g. two recipients give two
     * toAddress fields. The cc flag is always sent.
     */
    @FormUrlEncoded
    @POST
    Call<Void> sendVisitSummaryReport(@Header("Authorization") String authToken, @Url String url,
                                      @Field("toAddress") Set<String> toAddresses, @Field("ccAddress") Set<String> ccAddresses,
                                      @Field("cc") boolean cc);

    /**
     * Sends one question and its answer per call; either one is left out when null.
     */
    @FormUrlEncoded
    @POST
    Call<Void> sendVisitFeedback(@Header("Authorization") String authToken, @Url String url,
                                 @Field("questionText") String questionText, @Field("answer") String answer);

    /**
     * Both ratings are Integers, so either may be null and is then left out of the form.
     */
    @FormUrlEncoded
    @POST
    Call<Void> applyConsumerRatings(@Header("Authorization") String authToken, @Url String url,
                                    @Field("providerRating") Integer providerRating, @Field("visitRating") Integer visitRating);

    /**
     * The answer is a chat report in a DataWrapper, not the whole visit; a null lastChatOrdinal is
     * not sent.
     */
    @FormUrlEncoded
    @POST
    Call<DataWrapper<ChatReportImpl>> addChatMessage(@Header("Authorization") String authToken, @Url String url,
                                                     @Field("message") String message, @Field("lastChatOrdinal") Long lastChatOrdinal);

    /**
     * consumerId, providerId and phoneNumber are form fields, and each is left out when null.
     */
    @FormUrlEncoded
    @POST
    Call<Void> initiateIVRRequestCall(@Header("Authorization") String authToken, @Url String url,
                                      @Field("consumerId") String consumerId, @Field("providerId") String providerId,
                                      @Field("phoneNumber") String phoneNumber);

    /**
     * A call-back for the visit; with cancel false it is requested, with retry it is asked again.
     */
    @FormUrlEncoded
    @POST
    Call<Void> initiateIVRInternal(@Header("Authorization") String authToken, @Url String url,
                                   @Field("cancel") boolean cancel, @Field("retry") boolean retry);

    /**
     * A DELETE with no parameters beyond the link; only the status matters.
     */
    @DELETE
    Call<Void> cancelIVR(@Header("Authorization") String authToken, @Url String url);

    /**
     * The MatchmakerRequest is the JSON body. The answer has the same wrapper type that
     * getMatchmakingStatus returns.
     */
    @POST
    Call<MatchmakingStatusWrapper> startMatchmaking(@Header("Authorization") String authToken, @Url String url, @Body MatchmakerRequest request);

    /**
     * Each String value is left off when null. Each providerTypes element becomes its own
     * providerType parameter, turned into text by the Retrofit instance's string converter, which
     * by default uses toString.
     */
    @GET
    Observable<MatchmakingStatusWrapper> getMatchmakingStatus(@Header("Authorization") String authToken, @Url String url,
                                                              @Query("lastStatus") String lastStatus, @Query("practiceId") String practiceId,
                                                              @Query("providerType") Set<ProviderType> providerTypes,
                                                              @Query("onDemandSpecialtyId") String onDemandSpecialtyId);

    /**
     * A DELETE with no body; a success reaches the callback as a null payload.
     */
    @DELETE
    Call<Void> cancelMatchmaking(@Header("Authorization") String authToken, @Url String url);

    /**
     * A POST with no body; the visit the transfer leads to comes back as a VisitWrapper.
     */
    @POST
    Call<VisitWrapper> acceptTransferVisitSuggestion(@Header("Authorization") String authToken, @Url String url);

    /**
     * declineAll is a primitive, so it is always sent as true or false.
     */
    @FormUrlEncoded
    @POST
    Call<Void> declineTransferVisitSuggestion(@Header("Authorization") String authToken, @Url String url, @Field("declineAll") boolean declineAll);

    /**
     * visitId is the only form field; Retrofit needs at least one field for a form-encoded
     * request.
     */
    @FormUrlEncoded
    @POST
    Call<Void> acceptFindFirstAvailableTransferVisitSuggestion(@Header("Authorization") String authToken, @Url String url,
                                                               @Field("visitId") String visitId);

    /**
     * invitationId, firstName and lastName are form fields, each left out when null.
     * getVideoParticipant returns the same wrapper type.
     */
    @FormUrlEncoded
    @POST
    Call<VideoParticipantWrapper> createVideoParticipant(@Header("Authorization") String authToken, @Url String url,
                                                         @Field("invitationId") String invitationId,
                                                         @Field("firstName") String firstName, @Field("lastName") String lastName);

    /**
     * An Observable, so each subscription fetches the participant again.
     */
    @GET
    Observable<VideoParticipantWrapper> getVideoParticipant(@Header("Authorization") String authToken, @Url String url);
}
