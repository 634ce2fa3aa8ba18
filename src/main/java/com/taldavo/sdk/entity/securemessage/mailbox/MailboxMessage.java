package com.taldavo.sdk.entity.securemessage.mailbox;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>A message as listed in a mailbox.</p>
 */
public interface MailboxMessage extends SDKEntity {
}
