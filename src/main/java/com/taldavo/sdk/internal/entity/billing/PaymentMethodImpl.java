/*
 * Read-only view of a stored card as the server describes it: card type, last digits, and expiry
 * month and year. Gson fills all of them, and there are no setters.
 */
package com.taldavo.sdk.internal.entity.billing;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.billing.PaymentMethod;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

/**
 * <p>A stored payment method (a credit card).</p>
 */
public class PaymentMethodImpl extends AbsSDKEntity implements PaymentMethod {

    public static final AbsParcelableEntity.Creator<PaymentMethodImpl> CREATOR = new AbsParcelableEntity.Creator<>(PaymentMethodImpl.class);

    @SerializedName("type")
    private String type;

    @SerializedName("lastDigits")
    private String lastDigits;

    /**
     * Expiry month and year are primitive ints, so a response missing those keys yields 0 for them
     * rather than null.
     */
    @SerializedName("expirationMonth")
    private int expirationMonth;

    @SerializedName("expirationYear")
    private int expirationYear;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getLastDigits() {
        return lastDigits;
    }

    @Override
    public int getExpirationMonth() {
        return expirationMonth;
    }

    @Override
    public int getExpirationYear() {
        return expirationYear;
    }
}
