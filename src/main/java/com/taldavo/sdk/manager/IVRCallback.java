/*
 * Extends SDKCallback with status updates that carry a retry count, and with a channel for failed
 * polls.
 */
package com.taldavo.sdk.manager;

import androidx.annotation.NonNull;

import com.taldavo.sdk.entity.SDKError;

/**
 * <p>Follows a consumer-initiated IVR call: each new status, and polls that failed.</p>
 */
public interface IVRCallback extends SDKCallback<Void, SDKError> {

    void onUpdate(@NonNull String ivrStatus, int retryCount);

    void onPollFailure(@NonNull Throwable throwable);
}
