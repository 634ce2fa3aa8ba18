/*
 * Wraps the list of provider search results that have future availability.
 */
package com.taldavo.sdk.entity.provider;

import com.taldavo.sdk.entity.SDKEntity;

import java.util.List;

/**
 * <p>The providers of a practice with future availability.</p>
 */
public interface AvailableProviders extends SDKEntity {

    List<ProviderInfo> getProviders();
}
