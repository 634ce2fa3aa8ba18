/*
 * Gives getWrapped a name that fits this payload: getData returns the sent messages or their
 * delta.
 */
package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.securemessage.mailbox.SentMessagesImpl;

/**
 * <p>The consumer's sent messages, or a delta of them.</p>
 */
public class SentMessagesWrapper extends Wrapper<SentMessagesImpl> {

    public SentMessagesImpl getData() {
        return getWrapped();
    }
}
