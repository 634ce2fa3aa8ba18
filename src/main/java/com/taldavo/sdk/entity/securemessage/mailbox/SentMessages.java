/*
 * Sent messages with their server timestamp; the list element type is any MailboxMessage subtype.
 */
package com.taldavo.sdk.entity.securemessage.mailbox;

import com.taldavo.sdk.entity.SDKEntity;

import java.util.List;

/**
 * <p>The consumer's sent messages, as of a server timestamp.</p>
 */
public interface SentMessages extends SDKEntity {

    Long getTimestamp();

    List<? extends MailboxMessage> getMessages();
}
