package com.taldavo.sdk.internal.api;

import com.taldavo.sdk.internal.entity.wrapper.AuthenticationWrapper;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * <p>Represents the present authentication operations available via the web services API.
 */
public interface AuthenticationAPI {
    /**
     * <p>Executes the request to authenticate a consumer against the backend endpoint.</p>
     *
     * @param key the SDK API key
     * @param username the consumer's username
     * @param password the consumer's password
     * @param authKey the SDK user auth key
     * @param deviceToken push notification token
     * @param deviceName push notification device name
     */
    @FormUrlEncoded
    @POST
    @Headers("Accept: application/json")
    Call<AuthenticationWrapper> authenticate(@Url String urlBase, @Field("sdkApiKey") String key,
                                             @Field("username") String username,
                                             @Field("password") String password,
                                             @Field("sdkUserAuthKey") String authKey,
                                             @Field("deviceToken") String deviceToken,
                                             @Field("deviceName") String deviceName);

    /**
     * <p>Executes the request to authenticate a consumer against the backend endpoint using an
     * external auth token.</p>
     *
     * @param key the SDK API key
     * @param token external auth token
     * @param deviceToken push notification token
     * @param deviceName push notification device name
     */
    @FormUrlEncoded
    @POST
    @Headers("Accept: application/json")
    Call<AuthenticationWrapper> authenticateMutual(@Url String urlBase, @Field("sdkApiKey") String key,
                                                   @Field("externalAuthToken") String token,
                                                   @Field("deviceToken") String deviceToken,
                                                   @Field("deviceName") String deviceName);

}
