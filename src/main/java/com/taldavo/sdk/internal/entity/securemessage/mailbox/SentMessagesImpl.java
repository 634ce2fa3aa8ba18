/*
 * The sent-messages mailbox; it adds only its type value to MailboxImpl.
 */
package com.taldavo.sdk.internal.entity.securemessage.mailbox;

import com.taldavo.sdk.internal.entity.AbsParcelableEntity;

/**
 * <p>The consumer's sent messages.</p>
 */
public class SentMessagesImpl extends MailboxImpl {

    public static final AbsParcelableEntity.Creator<SentMessagesImpl> CREATOR = new AbsParcelableEntity.Creator<>(SentMessagesImpl.class);

    @Override
    protected String getMailboxType() {
        // prepare stamps this value on each sent message.
        return "Sent";
    }
}
