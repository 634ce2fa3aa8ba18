package com.taldavo.sdk.entity.visit;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>An outside system a visit is integrated with.</p>
 */
public interface VisitIntegration extends SDKEntity {
}
