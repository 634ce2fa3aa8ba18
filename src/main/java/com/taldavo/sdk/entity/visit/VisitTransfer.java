/*
 * Transfer offer during a visit, naming the non-null target provider and whether it is a quick
 * transfer.
 */
package com.taldavo.sdk.entity.visit;

import androidx.annotation.NonNull;

import com.taldavo.sdk.entity.SDKEntity;
import com.taldavo.sdk.entity.provider.Provider;

/**
 * <p>A transfer offered during a visit: the provider, and whether it is a quick transfer.</p>
 */
public interface VisitTransfer extends SDKEntity {

    @NonNull
    Provider getProvider();

    boolean isQuick();
}
