/*
 * Holds a full secure message read by Gson: mailbox type, reply permission, subject, sender
 * contact and attachment references. MessageDraftImpl reads its subject and sender to prefill a
 * reply or forward.
 */
package com.taldavo.sdk.internal.entity.securemessage.detail;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.AttachmentReference;
import com.taldavo.sdk.entity.securemessage.detail.MessageDetail;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AttachmentReferenceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A message in full: its mailbox type, subject, sender and attachments.</p>
 */
public class MessageDetailImpl extends AbsIdEntity implements MessageDetail {

    public static final AbsParcelableEntity.Creator<MessageDetailImpl> CREATOR = new AbsParcelableEntity.Creator<>(MessageDetailImpl.class);

    @SerializedName("messageType")
    private String messageType;

    /**
     * Reads false when "canReply" is missing.
     */
    @SerializedName("canReply")
    private boolean canReply;

    @SerializedName("subject")
    private String subject;

    /**
     * MessageDraftImpl's constructor copies this contact into a new draft's recipient.
     */
    @SerializedName("sender")
    private SecureMessageContactImpl sender;

    @SerializedName("attachments")
    private List<AttachmentReferenceImpl> attachments;

    @Override
    public boolean canReply() {
        return canReply;
    }

    @Override
    public List<AttachmentReference> getAttachments() {
        // Makes a new list on every call, empty when there are no attachments, so callers can
        // change it without touching this message. The copy also widens AttachmentReferenceImpl to
        // AttachmentReference.
        return attachments == null ? new ArrayList<>() : new ArrayList<AttachmentReference>(attachments);
    }

    public String getMessageType() {
        return messageType;
    }

    public String getSubject() {
        return subject;
    }

    public SecureMessageContactImpl getSender() {
        return sender;
    }
}
