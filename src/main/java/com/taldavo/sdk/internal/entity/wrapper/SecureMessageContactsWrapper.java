/*
 * Gives getWrapped a name that fits this payload: getData returns the list of secure-message
 * contacts.
 */
package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.securemessage.detail.SecureMessageContactImpl;

import java.util.List;

/**
 * <p>The consumer's secure-message contacts.</p>
 */
public class SecureMessageContactsWrapper extends Wrapper<List<SecureMessageContactImpl>> {

    public List<SecureMessageContactImpl> getData() {
        return getWrapped();
    }
}
