/*
 * Context for building a visit: whether an appointment backs it, a nullable proposed coupon code,
 * and a non-null list of legal texts to accept.
 */
package com.taldavo.sdk.entity.visit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.SDKEntity;
import com.taldavo.sdk.entity.legal.LegalText;

import java.util.List;

/**
 * <p>What a visit is built from: the request to send and the legal texts to accept.</p>
 */
public interface VisitContext extends SDKEntity {

    boolean hasAppointment();

    @Nullable
    String getProposedCouponCode();

    @NonNull
    List<LegalText> getLegalTexts();
}
