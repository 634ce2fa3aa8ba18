/*
 * Error with a reason, a message and an HTTP status code; it is not parcelable.
 */
package com.taldavo.sdk.entity;

/**
 * <p>An error reported by the SDK or the server.</p>
 */
public interface SDKError {

    String getErrorReason();

    String getMessage();

    int getHttpResponseCode();
}
