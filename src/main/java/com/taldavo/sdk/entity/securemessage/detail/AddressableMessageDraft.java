/*
 * Adds a recipient contact to a message draft; the contact may be set, replaced or cleared with
 * null.
 */
package com.taldavo.sdk.entity.securemessage.detail;

import androidx.annotation.Nullable;

/**
 * <p>A draft whose recipient is chosen among the consumer's contacts.</p>
 */
public interface AddressableMessageDraft extends MessageDraft {

    @Nullable
    SecureMessageContact getRecipientContact();

    void setRecipientContact(@Nullable SecureMessageContact recipientContact);
}
