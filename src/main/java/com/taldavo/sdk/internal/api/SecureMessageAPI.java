/*
 * Declares the Retrofit requests for secure messages: contacts, the inbox and sent mailboxes, one
 * message's detail, marking a message read, removing it and sending a new one. Every method takes
 * the Authorization value and the request path through @Url, so the path comes from a server link,
 * as BaseManager.getEndpointPath turns it, and is not fixed here. Each method returns a Retrofit
 * Call, which runs only when it is executed or enqueued. A CallbackAdapter then hands on either
 * the body, unwrapped when it is a Wrapper, or an SDKErrorImpl.
 */
package com.taldavo.sdk.internal.api;

import com.taldavo.sdk.internal.entity.securemessage.detail.MessageDetailImpl;
import com.taldavo.sdk.internal.entity.wrapper.DataWrapper;
import com.taldavo.sdk.internal.entity.wrapper.IdWrapper;
import com.taldavo.sdk.internal.entity.wrapper.InboxWrapper;
import com.taldavo.sdk.internal.entity.wrapper.SecureMessageContactsWrapper;
import com.taldavo.sdk.internal.entity.wrapper.SentMessagesWrapper;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * <p>Secure messages via the web services API: contacts, mailboxes, messages and sending.</p>
 */
public interface SecureMessageAPI {

    /**
     * Retrofit leaves out a header whose value is null, so a null authToken sends the request with
     * no Authorization header.
     */
    @GET
    Call<SecureMessageContactsWrapper> getContacts(@Header("Authorization") String authToken, @Url String url);

    /**
     * A null Integer or String leaves its query parameter off. If the url already has a query,
     * these values are appended to it, e.g. "/inbox?a=1" with startIndex 0 and the rest null gives
     * "/inbox?a=1&startIndex=0".
     */
    @GET
    Call<InboxWrapper> getInboxMessages(@Header("Authorization") String authToken, @Url String url, @Query("startIndex") Integer startIndex,
                                        @Query("maxResults") Integer maxResults, @Query("since") String since);

    /**
     * Same response type as getInboxMessages but with no paging values; since is the only query
     * value and is left off when null.
     */
    @GET
    Call<InboxWrapper> getInboxMessagesChanges(@Header("Authorization") String authToken, @Url String url, @Query("since") String since);

    /**
     * Sent-mailbox counterpart of getInboxMessages, with the same optional startIndex, maxResults
     * and since.
     */
    @GET
    Call<SentMessagesWrapper> getSentMessages(@Header("Authorization") String authToken, @Url String url, @Query("startIndex") Integer startIndex,
                                              @Query("maxResults") Integer maxResults, @Query("since") String since);

    /**
     * Sent-mailbox counterpart of getInboxMessagesChanges, with since as its only optional query
     * value.
     */
    @GET
    Call<SentMessagesWrapper> getSentMessagesChanges(@Header("Authorization") String authToken, @Url String url, @Query("since") String since);

    /**
     * messageType is the same query value that removeMessage takes. The DataWrapper is unwrapped
     * by CallbackAdapter only if it is a Wrapper.
     */
    @GET
    Call<DataWrapper<MessageDetailImpl>> getMessageDetail(@Header("Authorization") String authToken, @Url String url,
                                                          @Query("messageType") String messageType);

    @PUT
    Call<DataWrapper<MessageDetailImpl>> updateMessageRead(@Header("Authorization") String authToken, @Url String url);

    /**
     * A DELETE that still answers with the message detail in a DataWrapper; a null messageType
     * leaves the query parameter off.
     */
    @DELETE
    Call<DataWrapper<MessageDetailImpl>> removeMessage(@Header("Authorization") String authToken, @Url String url,
                                                       @Query("messageType") String messageType);

    /**
     * Absent (null) parts are not sent.
     */
    @Multipart
    @POST
    Call<IdWrapper> sendMessage(@Header("Authorization") String authToken, @Url String url,
                                @Part("recipientId") RequestBody recipientId,
                                @Part("subject") RequestBody subject,
                                @Part("topicKey") RequestBody topicKey,
                                @Part("body") RequestBody body,
                                @Part("originalMessageId") RequestBody originalMessageId,
                                @Part("draftType") RequestBody draftType,
                                @Part("originalMessageType") RequestBody originalMessageType,
                                @Part("attachment") RequestBody attachment,
                                @Part("attachmentName") RequestBody attachmentName,
                                @Part("attachmentType") RequestBody attachmentType,
                                @Part("attachHealthSummary") RequestBody attachHealthSummary);
}
