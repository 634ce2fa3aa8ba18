/*
 * Received messages with the server timestamp they were read at; the boxed Long may be null.
 */
package com.taldavo.sdk.entity.securemessage.mailbox;

import com.taldavo.sdk.entity.SDKEntity;

import java.util.List;

/**
 * <p>The consumer's received messages, as of a server timestamp.</p>
 */
public interface Inbox extends SDKEntity {

    Long getTimestamp();

    List<InboxMessage> getMessages();
}
