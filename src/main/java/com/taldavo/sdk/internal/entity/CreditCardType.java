/*
 * Holds, as Gson reads them, a card type's number pattern as text and its security code length,
 * which is 0 when the JSON leaves it out. It is neither parcelable nor linked.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>A card type the service accepts: the pattern of its numbers and its security code length.</p>
 */
public class CreditCardType {

    @SerializedName("pattern")
    private String pattern;

    @SerializedName("securityCodeLength")
    private int securityCodeLength;

    public String getPattern() {
        return pattern;
    }

    public int getSecurityCodeLength() {
        return securityCodeLength;
    }
}
