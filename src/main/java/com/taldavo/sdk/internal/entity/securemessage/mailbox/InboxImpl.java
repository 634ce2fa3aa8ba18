/*
 * The inbox mailbox; the only thing it adds to MailboxImpl is its type value.
 */
package com.taldavo.sdk.internal.entity.securemessage.mailbox;

import com.taldavo.sdk.internal.entity.AbsParcelableEntity;

/**
 * <p>The consumer's inbox.</p>
 */
public class InboxImpl extends MailboxImpl {

    public static final AbsParcelableEntity.Creator<InboxImpl> CREATOR = new AbsParcelableEntity.Creator<>(InboxImpl.class);

    @Override
    protected String getMailboxType() {
        // prepare stamps this value on every message in the inbox.
        return "Inbox";
    }
}
