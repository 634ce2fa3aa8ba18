/*
 * A message draft whose recipient is set by the caller rather than taken from the message it is
 * based on. It reuses MessageDraftImpl's setup and then clears the recipient that setup may have
 * copied from the original sender. NewMessageDraftImpl builds on it with no original message.
 */
package com.taldavo.sdk.internal.entity.securemessage.detail;

import android.content.Context;

import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.securemessage.detail.AddressableMessageDraft;
import com.taldavo.sdk.entity.securemessage.detail.SecureMessageContact;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;

import java.util.List;

/**
 * <p>A draft whose recipient the caller picks among the consumer's contacts: a forward, or a new
 * message through the subclass.</p>
 */
public class AddressableMessageDraftImpl extends MessageDraftImpl implements AddressableMessageDraft {

    public static final AbsParcelableEntity.Creator<AddressableMessageDraftImpl> CREATOR = new AbsParcelableEntity.Creator<>(AddressableMessageDraftImpl.class);

    public AddressableMessageDraftImpl(final Context context, @Nullable final MessageDetailImpl originalMessage, final String draftType,
                                       final List<String> mimeTypeAllowedList, final int maxSizeKB) {
        // Passes false for attachHealthSummary, so these drafts start without a health summary;
        // setAttachHealthSummary can still turn it on.
        super(context, originalMessage, draftType, mimeTypeAllowedList, maxSizeKB, false);
        // not addressed to the original sender: the caller chooses the recipient
        recipient = null;
    }

    @Override
    @Nullable
    public SecureMessageContact getRecipientContact() {
        return recipient;
    }

    @Override
    public void setRecipientContact(@Nullable final SecureMessageContact recipientContact) {
        // The cast means only a SecureMessageContactImpl is accepted; any other
        // SecureMessageContact throws ClassCastException. Null clears the recipient.
        recipient = (SecureMessageContactImpl) recipientContact;
    }
}
