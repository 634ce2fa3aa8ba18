/*
 * A practice as returned by a search, exposing only its name.
 */
package com.taldavo.sdk.entity.practice;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>A practice as found by a search.</p>
 */
public interface PracticeInfo extends SDKEntity {

    String getName();
}
