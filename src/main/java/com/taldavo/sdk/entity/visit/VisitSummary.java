package com.taldavo.sdk.entity.visit;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>The wrap-up of a finished visit.</p>
 */
public interface VisitSummary extends SDKEntity {
}
