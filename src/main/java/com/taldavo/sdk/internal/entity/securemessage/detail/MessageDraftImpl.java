/*
 * Collects a secure message to send: the settings given at construction (original message, draft
 * type, allowed MIME types, size limit, health-summary flag) and what the caller sets later
 * (subject, body, one attachment). When built from an original message, the constructor prefixes
 * its subject and addresses the draft to its sender. Subclasses change the recipient and topic
 * type through the protected fields. setAttachment reads the file through the Context given at
 * construction, checks its type and size, and only then stores it; the plain getters expose
 * everything for sending.
 */
package com.taldavo.sdk.internal.entity.securemessage.detail;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.securemessage.TopicType;
import com.taldavo.sdk.entity.securemessage.detail.MessageDraft;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.securemessage.TopicTypeImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;

/**
 * <p>A draft and everything sent with it. A draft built from a message (a reply, or a forward
 * through the subclass) keeps that message, takes its subject and is addressed to its sender.</p>
 */
public class MessageDraftImpl extends AbsParcelableEntity implements MessageDraft {

    public static final AbsParcelableEntity.Creator<MessageDraftImpl> CREATOR = new AbsParcelableEntity.Creator<>(MessageDraftImpl.class);

    // used to read attachments; not parcelled
    private transient Context context;

    @SerializedName("originalMessage")
    private MessageDetailImpl originalMessage;

    @SerializedName("draftType")
    private String draftType;

    @SerializedName("mimeTypeAllowedList")
    private List<String> mimeTypeAllowedList;

    @SerializedName("maxSizeKB")
    private int maxSizeKB;

    /**
     * Protected so AddressableMessageDraftImpl can clear it and set a contact the caller picks.
     * The plain reply path keeps the original sender set by the constructor.
     */
    @SerializedName("recipient")
    protected SecureMessageContactImpl recipient;

    @SerializedName("subject")
    private String subject;

    @SerializedName("body")
    private String body;

    /**
     * Only NewMessageDraftImpl sets this; other drafts leave it null.
     */
    @SerializedName("topicType")
    protected TopicTypeImpl topicType;

    /**
     * Content, name and type hold a single attachment together; hasAttachment goes by the content
     * alone.
     */
    @SerializedName("attachmentContent")
    private byte[] attachmentContent;

    @SerializedName("attachmentName")
    private String attachmentName;

    @SerializedName("attachmentType")
    private String attachmentType;

    @SerializedName("attachHealthSummary")
    private boolean attachHealthSummary;

    /**
     * A null originalMessage leaves subject and recipient unset for the caller to fill.
     */
    public MessageDraftImpl(final Context context, @Nullable final MessageDetailImpl originalMessage, final String draftType,
                            final List<String> mimeTypeAllowedList, final int maxSizeKB, final boolean attachHealthSummary) {
        this.context = context;
        this.originalMessage = originalMessage;
        this.draftType = draftType;
        this.mimeTypeAllowedList = mimeTypeAllowedList;
        this.maxSizeKB = maxSizeKB;
        this.attachHealthSummary = attachHealthSummary;
        if (originalMessage != null) {
            // Only a draftType of exactly "Reply" gets "Re: "; every other type gets "Fwd: ". For
            // example, a "Reply" to subject "Lab results" gives "Re: Lab results", and any other
            // draftType gives "Fwd: Lab results".
            subject = ("Reply".equals(draftType) ? "Re: " : "Fwd: ") + originalMessage.getSubject();
            recipient = originalMessage.getSender();
        }
    }

    @Override
    public void setSubject(@Nullable final String subject) {
        this.subject = subject;
    }

    @Override
    public void setBody(@Nullable final String body) {
        this.body = body;
    }

    @Override
    public void setAttachment(@NonNull final Uri uri) throws IOException {
        // The file name is the URI's last path segment, which also feeds the MIME-type guess
        // below.
        final String name = uri.getLastPathSegment();
        // Asks the content resolver first, and falls back to guessing from the file name's
        // extension only when the resolver has no type.
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(name);
        }
        // A null allowed list lets every type through; otherwise the type must be in the list, or
        // the method throws before reading any bytes.
        if (mimeTypeAllowedList != null && !mimeTypeAllowedList.contains(type)) {
            throw new IllegalArgumentException("attachment type not allowed: " + type);
        }
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        // try-with-resources closes the stream even when a read throws the IOException this method
        // declares.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            final byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream, so the whole file is
            // held in memory before its size is checked.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                content.write(buffer, 0, n);
            }
        }
        // The 1024L makes the product a long, so a large maxSizeKB can't overflow int. Example:
        // with maxSizeKB 5 the limit is 5120 bytes; 5120 bytes pass and 5121 throw.
        if (content.size() > maxSizeKB * 1024L) {
            throw new IllegalArgumentException("attachment larger than " + maxSizeKB + " KB");
        }
        // Set only after both checks pass, so a rejected attachment leaves any earlier one in
        // place. An accepted one replaces it entirely.
        attachmentContent = content.toByteArray();
        attachmentName = name;
        attachmentType = type;
    }

    @Override
    public void setAttachHealthSummary(final boolean attachHealthSummary) {
        this.attachHealthSummary = attachHealthSummary;
    }

    @Nullable
    public MessageDetailImpl getOriginalMessage() {
        return originalMessage;
    }

    public String getDraftType() {
        return draftType;
    }

    public String getRecipientId() {
        // Null when no recipient is set, as for a new or addressable draft before
        // setRecipientContact. Otherwise it is the encrypted id from the recipient's Id.
        return recipient == null ? null : recipient.getId().getEncryptedId();
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public TopicType getTopicType() {
        return topicType;
    }

    public boolean hasAttachment() {
        return attachmentContent != null;
    }

    public byte[] getAttachmentContent() {
        return attachmentContent;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public boolean isAttachHealthSummary() {
        return attachHealthSummary;
    }
}
