/*
 * Callback that VisitManager.startVisit reports to, beyond the inherited validated Void/SDKError
 * result. The Intent on provider entry, the end reason and the patients-ahead count may each
 * arrive as null. Chat reports and poll failures are always non-null.
 */
package com.taldavo.sdk.manager;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.visit.ChatReport;

/**
 * <p>Follows a started visit: the waiting room, transfer and first-available prompts, chat, the
 * provider entering and the end of the visit.</p>
 */
public interface StartVisitCallback extends SDKValidatedCallback<Void, SDKError> {

    void onProviderEntered(@Nullable Intent intent);

    void onStartVisitEnded(@Nullable String endReason);

    void onPatientsAheadOfYouCountChanged(@Nullable Integer count);

    void onSuggestedTransfer();

    void onSuggestFindFirstAvailable();

    void onChat(@NonNull ChatReport chatReport);

    void onPollFailure(@NonNull Throwable throwable);
}
