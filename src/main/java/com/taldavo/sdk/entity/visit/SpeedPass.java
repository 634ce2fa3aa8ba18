package com.taldavo.sdk.entity.visit;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>An engagement a consumer may reuse to build a visit quickly.</p>
 */
public interface SpeedPass extends SDKEntity {
}
