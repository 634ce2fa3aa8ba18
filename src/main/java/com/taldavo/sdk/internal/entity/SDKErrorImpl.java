/*
 * Holds a server error as a reason, a message and an HTTP status, filled by Gson or by the
 * setters, and exposes them through SDKError.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.SDKError;

/**
 * <p>An error, as the server's error body {"errorReason":"...","message":"..."}.</p>
 */
public class SDKErrorImpl implements SDKError {

    @SerializedName("errorReason")
    private String errorReason;

    @SerializedName("message")
    private String message;

    /**
     * This is a primitive, so a body without the key leaves it at 0 rather than null.
     * setHttpResponseCode can set the real status afterwards.
     */
    @SerializedName("httpResponseCode")
    private int httpResponseCode;

    @Override
    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(final String errorReason) {
        this.errorReason = errorReason;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    @Override
    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public void setHttpResponseCode(final int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    @Override
    public String toString() {
        // Null parts print as the word null, e.g. SDKError{null, Bad input, 400}.
        return "SDKError{" + errorReason + ", " + message + ", " + httpResponseCode + "}";
    }
}
