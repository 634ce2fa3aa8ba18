/*
 * Provider search result with a full name and a visibility string.
 */
package com.taldavo.sdk.entity.provider;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>A provider as found by a search.</p>
 */
public interface ProviderInfo extends SDKEntity {

    String getFullName();

    /**
     * @return the provider's visibility, e.g. WEB_AVAILABLE
     */
    String getVisibility();
}
