package com.taldavo.sdk.entity.securemessage.mailbox;

/**
 * <p>A message as listed in the inbox.</p>
 */
public interface InboxMessage extends MailboxMessage {
}
