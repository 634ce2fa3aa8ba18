/*
 * Contract for secure messaging. Mailbox listings are paged by a start index, a required maximum
 * and an optional since value. Drafts for new messages, replies and forwards are built locally and
 * synchronously, and sending takes a validated callback. Several actions come in pairs, taking
 * either a full MessageDetail or a mailbox entry.
 */
package com.taldavo.sdk.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.AttachmentReference;
import com.taldavo.sdk.entity.FileAttachment;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.securemessage.TopicType;
import com.taldavo.sdk.entity.securemessage.detail.AddressableMessageDraft;
import com.taldavo.sdk.entity.securemessage.detail.MessageDetail;
import com.taldavo.sdk.entity.securemessage.detail.MessageDraft;
import com.taldavo.sdk.entity.securemessage.detail.NewMessageDraft;
import com.taldavo.sdk.entity.securemessage.detail.SecureMessageContact;
import com.taldavo.sdk.entity.securemessage.mailbox.Inbox;
import com.taldavo.sdk.entity.securemessage.mailbox.InboxMessage;
import com.taldavo.sdk.entity.securemessage.mailbox.MailboxMessage;
import com.taldavo.sdk.entity.securemessage.mailbox.SentMessages;
import com.taldavo.sdk.exception.MessageNotReplyableException;

import java.util.List;
import java.util.Map;

/**
 * <p>Secure messages: mailboxes, messages, drafts and contacts.</p>
 */
public interface SecureMessageManager {

    void getAttachment(@NonNull Consumer consumer, @NonNull AttachmentReference attachmentReference, @NonNull SDKCallback<FileAttachment, SDKError> sdkCallback);

    void getContacts(@NonNull Consumer consumer, @NonNull SDKCallback<List<SecureMessageContact>, SDKError> sdkCallback);

    @NonNull
    AddressableMessageDraft getForwardDraft(@NonNull MessageDetail messageDetail);

    void getInbox(@NonNull Consumer consumer, @Nullable Integer startIndex, @NonNull Integer maxResults, @Nullable Long since, @NonNull SDKCallback<Inbox, SDKError> sdkCallback);

    /**
     * Fetches by an id string, where getMessageDetail takes a MailboxMessage instead.
     */
    void getInboxMessageDetail(@NonNull Consumer consumer, @NonNull String messageId, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback);

    void getMessageDetail(@NonNull Consumer consumer, @NonNull MailboxMessage mailboxMessage, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback);

    @NonNull
    NewMessageDraft getNewMessageDraft();

    /**
     * The only draft builder that declares an exception, MessageNotReplyableException.
     */
    @NonNull
    MessageDraft getReplyDraft(@NonNull MessageDetail messageDetail) throws MessageNotReplyableException;

    void getSentMessages(@NonNull Consumer consumer, @Nullable Integer startIndex, @NonNull Integer maxResults, @Nullable Long since, @NonNull SDKCallback<SentMessages, SDKError> sdkCallback);

    @NonNull
    List<TopicType> getTopicTypes();

    /**
     * Removal has two overloads, by MessageDetail here and by MailboxMessage below; both answer
     * with a MessageDetail.
     */
    void removeMessage(@NonNull Consumer consumer, @NonNull MessageDetail messageDetail, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback);

    /**
     * Sending uses an SDKValidatedCallback with a Void result, so a bad draft can be reported
     * through onValidationFailure.
     */
    void sendMessage(@NonNull Consumer consumer, @NonNull MessageDraft messageDraft, @NonNull SDKValidatedCallback<Void, SDKError> validatedCallback);

    /**
     * Takes the mailbox object and answers with the same type.
     */
    void updateInbox(@NonNull Consumer consumer, @NonNull Inbox inbox, @NonNull SDKCallback<Inbox, SDKError> sdkCallback);

    /**
     * Unlike most calls here, neither updateMessageRead overload takes a Consumer.
     */
    void updateMessageRead(@NonNull MessageDetail messageDetail, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback);

    void updateSentMessages(@NonNull Consumer consumer, @NonNull SentMessages sentMessages, @NonNull SDKCallback<SentMessages, SDKError> sdkCallback);

    /**
     * Returns nothing; the map passed in is its only output.
     */
    void validateMessageDraft(@NonNull MessageDraft messageDraft, @NonNull Map<String, String> map);

    void updateMessageRead(@NonNull InboxMessage inboxMessage, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback);

    void removeMessage(@NonNull Consumer consumer, @NonNull MailboxMessage mailboxMessage, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback);
}
