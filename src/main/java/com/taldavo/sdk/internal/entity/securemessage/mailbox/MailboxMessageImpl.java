/*
 * A message as listed in a mailbox, with its id from AbsIdEntity and a type string.
 * MailboxImpl.prepare sets the type to the containing mailbox's value, overwriting any value Gson
 * read.
 */
package com.taldavo.sdk.internal.entity.securemessage.mailbox;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.securemessage.mailbox.InboxMessage;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;

/**
 * <p>A listed message, which knows the type of the mailbox it was listed in.</p>
 */
public class MailboxMessageImpl extends AbsIdEntity implements InboxMessage {

    public static final AbsParcelableEntity.Creator<MailboxMessageImpl> CREATOR = new AbsParcelableEntity.Creator<>(MailboxMessageImpl.class);

    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }

    /**
     * Package-private, so only mailbox code in this package, MailboxImpl.prepare, can set it.
     */
    void setType(final String type) {
        this.type = type;
    }
}
