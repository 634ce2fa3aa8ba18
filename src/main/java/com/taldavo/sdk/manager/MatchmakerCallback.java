/*
 * Adds three outcome hooks to SDKCallback's Void result: a matched Provider, an exhausted list, or
 * a request that is gone.
 */
package com.taldavo.sdk.manager;

import androidx.annotation.NonNull;

import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.provider.Provider;

/**
 * <p>Follows a first-available search: a provider found, the list exhausted, or the request gone.</p>
 */
public interface MatchmakerCallback extends SDKCallback<Void, SDKError> {

    void onProviderFound(@NonNull Provider provider);

    void onProviderListExhausted();

    void onRequestGone();
}
