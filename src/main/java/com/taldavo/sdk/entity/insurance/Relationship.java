/*
 * Relationship to the primary subscriber, as a numeric value and a display name.
 */
package com.taldavo.sdk.entity.insurance;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>The consumer's relationship to the primary subscriber (value 1 is the subscriber self).</p>
 */
public interface Relationship extends SDKEntity {

    int getValue();

    String getName();
}
