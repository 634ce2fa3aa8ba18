/*
 * Gives getWrapped a name that fits this payload: getData returns the inbox or the delta.
 */
package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.securemessage.mailbox.InboxImpl;

/**
 * <p>The consumer's inbox, or a delta of it.</p>
 */
public class InboxWrapper extends Wrapper<InboxImpl> {

    public InboxImpl getData() {
        return getWrapped();
    }
}
