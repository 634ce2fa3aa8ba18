/*
 * Holds a secure-messaging contact read by Gson: whether it accepts secure messages, and a
 * consumer Id that internal code can set after reading. Drafts store it as their recipient and
 * send its encrypted id.
 */
package com.taldavo.sdk.internal.entity.securemessage.detail;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.securemessage.detail.SecureMessageContact;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.Id;

/**
 * <p>A contact, tagged with the id of the consumer whose contact list it came from.</p>
 */
public class SecureMessageContactImpl extends AbsIdEntity implements SecureMessageContact {

    public static final AbsParcelableEntity.Creator<SecureMessageContactImpl> CREATOR = new AbsParcelableEntity.Creator<>(SecureMessageContactImpl.class);

    @SerializedName("acceptsSecureMessage")
    private boolean acceptsSecureMessage;

    /**
     * Has a setter, unlike the other fields, so internal code can attach the consumer Id after the
     * contact is read.
     */
    @SerializedName("consumerId")
    private Id consumerId;

    @Override
    public boolean acceptsSecureMessage() {
        return acceptsSecureMessage;
    }

    public Id getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(final Id consumerId) {
        this.consumerId = consumerId;
    }
}
