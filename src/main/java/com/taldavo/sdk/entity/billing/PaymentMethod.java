/*
 * Stored card summary giving its type, last digits and expiry month and year; no full card number
 * is exposed.
 */
package com.taldavo.sdk.entity.billing;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>A consumer's stored payment method (a credit card).</p>
 */
public interface PaymentMethod extends SDKEntity {

    String getType();

    String getLastDigits();

    int getExpirationMonth();

    int getExpirationYear();
}
