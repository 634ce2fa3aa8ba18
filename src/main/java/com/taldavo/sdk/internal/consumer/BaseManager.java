/*
 * Gives each manager subclass what it needs to issue requests: the SDK object and its ApiFactory,
 * the Authorization value for a link, and that link turned into an @Url path through Endpoints. A
 * request built on this class passes an entity's link url to both getAuthHeader and
 * getEndpointPath and hands both results to an API interface method. The class also builds
 * multipart parts that are null for absent values, logs validation errors and creates image loader
 * builders. Several methods are further names that return exactly what getAuthHeader,
 * getDefaultAuthHeader, getEndpointPath or logValidationMessages return.
 */
package com.taldavo.sdk.internal.consumer;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.taldavo.sdk.AWSDK;
import com.taldavo.sdk.AWSDKAmWell;
import com.taldavo.sdk.internal.api.ApiFactory;
import com.taldavo.sdk.internal.util.Logger;
import com.taldavo.sdk.manager.helper.SdkImageLoader;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * <p>Base of the managers: the SDK object, the API proxies, and for a link url the credential
 * (the consumer's token for that url's server) and the {@code @Url} part of the request.</p>
 */
public abstract class BaseManager {

    private final AWSDK sdk;

    /**
     * Taken once in the constructor and final, so a factory the SDK holds later is not seen here.
     */
    protected final ApiFactory apiFactory;

    protected BaseManager(final AWSDK sdk) {
        this.sdk = sdk;
        this.apiFactory = sdk.getApiFactory();
    }

    protected AWSDK getSdk() {
        return sdk;
    }

    protected AWSDK getAwsdk() {
        return getSdk();
    }

    protected AWSDK getEntryPoint() {
        return getSdk();
    }

    /**
     * The consumer's token for the server of the url; null before the consumer authenticated there.
     */
    @Nullable
    protected String getAuthHeader(final String url) {
        // The url, not this manager's own SDK object, is what the token is looked up by.
        return AWSDKAmWell.getAuthToken(url);
    }

    /**
     * getUrlToken, getToken and getAuthorization all return getAuthHeader(url) unchanged, null
     * included.
     */
    protected String getUrlToken(final String url) {
        return getAuthHeader(url);
    }

    protected String getToken(final String url) {
        return getAuthHeader(url);
    }

    protected String getAuthorization(final String url) {
        return getAuthHeader(url);
    }

    /**
     * The SDK's own token, from its validation with the server.
     */
    protected String getDefaultAuthHeader() {
        return sdk.getSdkAuthToken();
    }

    /**
     * Returns the same value as getDefaultAuthHeader.
     */
    protected String getDefaultAuthorization() {
        return getDefaultAuthHeader();
    }

    protected String getEndpointPath(final String url) {
        // Like Endpoints.getEndpoint, it gives null for null and throws for text that is not an
        // http or https url.
        return Endpoints.getEndpoint(url);
    }

    /**
     * getUrlPath and getRequestUrl both return getEndpointPath(url) unchanged.
     */
    protected String getUrlPath(final String url) {
        return getEndpointPath(url);
    }

    protected String getRequestUrl(final String url) {
        return getEndpointPath(url);
    }

    /**
     * Logs the validation errors of a check, if any; the map is left as it is.
     */
    protected void logValidationMessages(final String context, final Map<String, String> errors) {
        // An empty map logs nothing. The log tag is the runtime subclass's name, because
        // getClass() is used.
        if (!errors.isEmpty()) {
            Logger.debug(getClass().getName(), context + " validation errors: " + errors);
        }
    }

    /**
     * reportValidationErrors and handleValidationErrors only log, as logValidationMessages does;
     * neither of them throws.
     */
    protected void reportValidationErrors(final String context, final Map<String, String> errors) {
        logValidationMessages(context, errors);
    }

    protected void handleValidationErrors(final String context, final Map<String, String> errors) {
        logValidationMessages(context, errors);
    }

    protected SdkImageLoader.Builder createImageLoader(final String url, final ImageView target) {
        return new SdkImageLoader.Builder(url, target);
    }

    /**
     * A text part of a multipart request; null (no part) for null.
     */
    @Nullable
    protected RequestBody toPart(@Nullable final String value) {
        // OkHttp encodes the text as UTF-8 and adds charset=utf-8 to the text/plain type.
        // Returning null is what makes sendMessage leave that part out.
        return value == null ? null : RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * The bytes are sent as application/octet-stream whatever the file's real type; sendMessage
     * can carry that type in its separate attachmentType part.
     */
    @Nullable
    protected RequestBody toAttachmentPart(@Nullable final byte[] content) {
        return content == null ? null : RequestBody.create(MediaType.parse("application/octet-stream"), content);
    }
}
