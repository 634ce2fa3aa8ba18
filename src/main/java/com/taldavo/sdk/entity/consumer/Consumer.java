/*
 * Read-only consumer profile in which the middle initial and phone may be null.
 */
package com.taldavo.sdk.entity.consumer;

import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.SDKEntity;
import com.taldavo.sdk.entity.SDKLocalDate;

/**
 * <p>A consumer (a member or a dependent) of the telehealth service.</p>
 */
public interface Consumer extends SDKEntity {

    String getFirstName();

    String getLastName();

    @Nullable
    String getMiddleInitial();

    String getGender();

    /**
     * The birth date is an SDKLocalDate, with no time or zone.
     */
    SDKLocalDate getDob();

    @Nullable
    String getPhone();
}
