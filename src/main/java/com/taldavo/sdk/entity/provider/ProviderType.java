/*
 * Named provider type; ApiFactory writes its implementation's code into query strings.
 */
package com.taldavo.sdk.entity.provider;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>A type of provider (e.g. a physician).</p>
 */
public interface ProviderType extends SDKEntity {

    String getName();
}
