/*
 * Receives the result of VisitManager's three accept-transfer calls, on top of the inherited
 * validated Void/SDKError result. The result arrives as one of two Visit events, a VisitContext,
 * or a provider-unavailable notice that carries no data.
 */
package com.taldavo.sdk.manager;

import androidx.annotation.NonNull;

import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.visit.Visit;
import com.taldavo.sdk.entity.visit.VisitContext;

/**
 * <p>Follows an accepted transfer: a new visit to start, a context to complete, the transferred
 * visit after a conflict, or no provider left.</p>
 */
public interface VisitTransferCallback extends SDKValidatedCallback<Void, SDKError> {

    void onVisitTransfer(@NonNull Visit visit);

    void onProviderUnavailable();

    void onStartNewVisit(@NonNull Visit visit);

    void onNewVisitContext(@NonNull VisitContext visitContext);
}
