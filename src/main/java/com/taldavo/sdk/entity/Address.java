/*
 * Read-only postal address whose second line and state may be absent.
 */
package com.taldavo.sdk.entity;

import androidx.annotation.Nullable;

/**
 * <p>A postal address.</p>
 */
public interface Address extends SDKEntity {

    String getAddress1();

    @Nullable
    String getAddress2();

    String getCity();

    @Nullable
    State getState();

    String getZipCode();
}
