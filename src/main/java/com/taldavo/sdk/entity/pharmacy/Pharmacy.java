/*
 * Pharmacy entity with a display name and its postal address.
 */
package com.taldavo.sdk.entity.pharmacy;

import com.taldavo.sdk.entity.Address;
import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>A pharmacy.</p>
 */
public interface Pharmacy extends SDKEntity {

    String getName();

    Address getAddress();
}
