/*
 * Callback that VisitManager.startGuestConference reports to: besides the inherited Void/SDKError
 * result, it receives the conference's start Intent, its end or cancellation, and a Throwable
 * through onPollFailure.
 */
package com.taldavo.sdk.manager;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.taldavo.sdk.entity.SDKError;

/**
 * <p>Follows a guest conference: started (with the intent to open it), ended or canceled.</p>
 */
public interface StartConferenceCallback extends SDKCallback<Void, SDKError> {

    void onConferenceStarted(@NonNull Intent intent);

    void onConferenceEnded();

    void onConferenceCanceled();

    void onPollFailure(@NonNull Throwable throwable);
}
