/*
 * Implements the consumer's secure messaging operations: listing contacts, reading inbox and sent
 * mailboxes and message details, building drafts, sending, marking messages read, removing them
 * and downloading attachments. Most network methods follow the same steps. They take a URL from a
 * named link on an entity, or from the entity's href, derive authorization for it and check both
 * with ApiUtil.validate. Then they enqueue a Retrofit call whose CallbackAdapter forwards the
 * result to the caller. Some adapters also change successful data: contacts are stamped with the
 * consumer id that sendMessage later checks, mailboxes are prepared, and update calls merge
 * changes into the caller's Inbox or SentMessages. Drafts are built locally from SDK configuration
 * and must pass validateMessageDraft before sendMessage issues its multipart request.
 */
package com.taldavo.sdk.internal.consumer;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.AWSDK;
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
import com.taldavo.sdk.internal.api.ConfigurationAPI;
import com.taldavo.sdk.internal.api.ConsumerAPI;
import com.taldavo.sdk.internal.api.SecureMessageAPI;
import com.taldavo.sdk.internal.callback.AttachmentCallback;
import com.taldavo.sdk.internal.callback.CallbackAdapter;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.SDKErrorImpl;
import com.taldavo.sdk.internal.entity.securemessage.TopicTypeImpl;
import com.taldavo.sdk.internal.entity.securemessage.detail.AddressableMessageDraftImpl;
import com.taldavo.sdk.internal.entity.securemessage.detail.MessageDetailImpl;
import com.taldavo.sdk.internal.entity.securemessage.detail.MessageDraftImpl;
import com.taldavo.sdk.internal.entity.securemessage.detail.NewMessageDraftImpl;
import com.taldavo.sdk.internal.entity.securemessage.detail.SecureMessageContactImpl;
import com.taldavo.sdk.internal.entity.securemessage.mailbox.InboxImpl;
import com.taldavo.sdk.internal.entity.securemessage.mailbox.MailboxImpl;
import com.taldavo.sdk.internal.entity.securemessage.mailbox.MailboxMessageImpl;
import com.taldavo.sdk.internal.entity.securemessage.mailbox.SentMessagesImpl;
import com.taldavo.sdk.internal.entity.wrapper.IdWrapper;
import com.taldavo.sdk.internal.entity.wrapper.InboxWrapper;
import com.taldavo.sdk.internal.entity.wrapper.SecureMessageContactsWrapper;
import com.taldavo.sdk.internal.entity.wrapper.SentMessagesWrapper;
import com.taldavo.sdk.internal.util.ApiUtil;
import com.taldavo.sdk.internal.util.Logger;
import com.taldavo.sdk.manager.SDKCallback;
import com.taldavo.sdk.manager.SDKValidatedCallback;
import com.taldavo.sdk.manager.SecureMessageManager;

import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * apiFactory, getSdk, getAuthorization, getRequestUrl, getDefaultAuthorization and
 * handleValidationErrors are not declared here, so they come from BaseManager; every request below
 * is built through them.
 */
public class SecureMessageManagerImpl extends BaseManager implements SecureMessageManager {
    /**
     * The tag is the interface's fully qualified name, not this implementation's, so log lines
     * from this class appear under the SecureMessageManager name.
     */
    private static final String TAG = SecureMessageManager.class.getName();

    // Fails when the draft's recipient contact was loaded for another consumer
    static class ConsumerContactValidator extends ApiUtil.ValidationCheck {
        @Override
        public String getErrorMessage() {
            return "contact is associated with a different consumer";
        }

        /**
         * A draft with no recipient contact passes this check and is left to validateMessageDraft.
         * Otherwise the consumer id stamped on the contact by getContacts must equal the id of the
         * consumer sending the draft.
         */
        ConsumerContactValidator(AddressableMessageDraft addressableMessageDraft, Consumer consumer) {
            super(addressableMessageDraft.getRecipientContact() == null || ((SecureMessageContactImpl) addressableMessageDraft.getRecipientContact()).getConsumerId().equals(((AbsIdEntity) consumer).getId()));
        }
    }

    /**
     * Takes an already computed boolean, so each caller states the maxResults rule itself; this
     * class only supplies the error message.
     */
    static class MaxResultsValidator extends ApiUtil.ValidationCheck {
        @Override
        public String getErrorMessage() {
            return "maxResults must be at least 1, or -1 for all";
        }

        /**
         * Example: maxResults 10 or -1 gives true, while 0 or -5 gives false and makes
         * ApiUtil.validate report the message above.
         */
        MaxResultsValidator(Boolean valid) {
            super(valid);
        }
    }

    public SecureMessageManagerImpl(AWSDK awsdk) {
        super(awsdk);
    }

    @Override
    public void getAttachment(@NonNull Consumer consumer, @NonNull AttachmentReference attachmentReference, @NonNull SDKCallback<FileAttachment, SDKError> sdkCallback) {
        Logger.log(TAG, "getAttachment starting");
        // The URL comes from the reference's "getAttachment" link, and the same link name is
        // passed to EntityLinkEvent so that the check matches the URL being called.
        String url = ((AbsSDKEntity) attachmentReference).getLink("getAttachment").getUrl();
        String authorization = getAuthorization(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authorization), new ApiUtil.EntityLinkEvent((AbsSDKEntity) attachmentReference, "getAttachment"));
        // The request goes through ConfigurationAPI rather than SecureMessageAPI, and
        // AttachmentCallback receives the reference's name along with the caller's callback to
        // build the FileAttachment.
        apiFactory.createApi(url, ConfigurationAPI.class).getAttachment(authorization, getRequestUrl(url)).enqueue(new AttachmentCallback(sdkCallback, attachmentReference.getName()));
    }

    @Override
    public void getContacts(@NonNull Consumer consumer, @NonNull SDKCallback<List<SecureMessageContact>, SDKError> sdkCallback) {
        Logger.log(TAG, "getContacts starting");
        String url = ((AbsSDKEntity) consumer).getLink("messageContacts").getUrl();
        String authorization = getAuthorization(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authorization), new ApiUtil.EntityLinkEvent((AbsSDKEntity) consumer, "messageContacts"));
        // The adapter is overridden so the contacts can be changed before the default handling
        // passes them on.
        apiFactory.createApi(url, SecureMessageAPI.class).getContacts(authorization, getRequestUrl(url)).enqueue(new CallbackAdapter<SecureMessageContactsWrapper, SDKErrorImpl>(sdkCallback) {
            @Override
            public void onResponse(Call<SecureMessageContactsWrapper> call, Response<SecureMessageContactsWrapper> response) {
                if (response.isSuccessful()) {
                    // remember which consumer each contact belongs to
                    for (SecureMessageContactImpl contact : response.body().getData()) {
                        // Each contact remembers its owning consumer's id; sendMessage's
                        // ConsumerContactValidator compares this id to catch a contact list reused
                        // for a different consumer.
                        contact.setConsumerId(((AbsIdEntity) consumer).getId());
                    }
                }
                // Called for success and failure alike, so the adapter delivers the stamped list
                // or the error in both cases.
                super.onResponse(call, response);
            }
        });
    }

    @Override
    @NonNull
    public AddressableMessageDraft getForwardDraft(@NonNull MessageDetail messageDetail) {
        // Forward drafts are addressable, since a recipient must be chosen. They carry the
        // original detail and the configured allowed MIME types and maximum attachment size in KB.
        return new AddressableMessageDraftImpl(getSdk().getApplicationContext(), (MessageDetailImpl) messageDetail, "Forward", getSdk().getConfiguration().getMimeTypeAllowedList(), getSdk().getConfiguration().getSecureMessageAttachmentMaxSizeKB());
    }

    @Override
    public void getInbox(@NonNull Consumer consumer, @Nullable Integer startIndex, @NonNull Integer maxResults, @Nullable Long since, @NonNull SDKCallback<Inbox, SDKError> sdkCallback) {
        Logger.log(TAG, "getInbox starting");
        String url = ((AbsSDKEntity) consumer).getLink("inbox").getUrl();
        String authorization = getAuthorization(url);
        // The null check makes a missing maxResults fail validation instead of failing on
        // unboxing. The range test accepts -1 or any positive value.
        ApiUtil.validate(new ApiUtil.LinkEvent(authorization), new ApiUtil.EntityLinkEvent((AbsSDKEntity) consumer, "inbox"), new MaxResultsValidator(maxResults != null && maxResults >= -1 && maxResults != 0));
        // The since timestamp is sent as its decimal string, or null when absent. startIndex is
        // forwarded as given, possibly null.
        apiFactory.createApi(url, SecureMessageAPI.class).getInboxMessages(authorization, getRequestUrl(url), startIndex, maxResults, since != null ? since.toString() : null).enqueue(new CallbackAdapter<InboxWrapper, SDKErrorImpl>(sdkCallback) {
            @Override
            public void onResponse(Call<InboxWrapper> call, Response<InboxWrapper> response) {
                if (response.isSuccessful()) {
                    MailboxImpl mailbox = response.body().getData();
                    // The mailbox is prepared before the caller sees it, and it is delivered
                    // directly rather than through the adapter. The return below stops
                    // super.onResponse from delivering it a second time.
                    mailbox.prepare();
                    sdkCallback.onResponse(mailbox, null);
                    return;
                }
                super.onResponse(call, response);
            }
        });
    }

    @Override
    public void getInboxMessageDetail(@NonNull Consumer consumer, @NonNull String messageId, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback) {
        Logger.log(TAG, "getInboxMessageDetail with ID started");
        // Deep-link lookup by raw message id uses the consumer's "secureMessageDeepLink" link
        // instead of a mailbox entry's href.
        String url = ((AbsSDKEntity) consumer).getLink("secureMessageDeepLink").getUrl();
        String authorization = getAuthorization(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authorization), new ApiUtil.EntityLinkEvent((AbsSDKEntity) consumer, "secureMessageDeepLink"));
        // The computed authorization is only used in validation; the request itself sends
        // getDefaultAuthorization() with the mailbox type fixed to "Inbox".
        apiFactory.createApi(url, ConsumerAPI.class).getMessageDetail(getDefaultAuthorization(), getRequestUrl(url), messageId, "Inbox").enqueue(new CallbackAdapter<>(sdkCallback));
    }

    @Override
    public void getMessageDetail(@NonNull Consumer consumer, @NonNull MailboxMessage mailboxMessage, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback) {
        Logger.log(TAG, "getMessageDetail starting");
        // The message's own href is the endpoint, so only the authorization is validated; there is
        // no named link to check.
        String href = ((AbsSDKEntity) mailboxMessage).getHref();
        String authorization = getAuthorization(href);
        ApiUtil.validate(new ApiUtil.LinkEvent(authorization));
        // The mailbox message's type is sent as a string so the server knows which mailbox the
        // message belongs to.
        apiFactory.createApi(href, SecureMessageAPI.class).getMessageDetail(authorization, getRequestUrl(href), ((MailboxMessageImpl) mailboxMessage).getType().toString()).enqueue(new CallbackAdapter<>(sdkCallback));
    }

    @Override
    @NonNull
    public NewMessageDraft getNewMessageDraft() {
        // A new draft has no original message, so it carries only the configured MIME type list
        // and maximum attachment size.
        return new NewMessageDraftImpl(getSdk().getApplicationContext(), getSdk().getConfiguration().getMimeTypeAllowedList(), getSdk().getConfiguration().getSecureMessageAttachmentMaxSizeKB());
    }

    @Override
    @NonNull
    public MessageDraft getReplyDraft(@NonNull MessageDetail messageDetail) throws MessageNotReplyableException {
        // Replying is allowed only when the detail reports canReply(). Otherwise no draft is built
        // and the method throws.
        if (messageDetail.canReply()) {
            return new MessageDraftImpl(getSdk().getApplicationContext(), (MessageDetailImpl) messageDetail, "Reply", getSdk().getConfiguration().getMimeTypeAllowedList(), getSdk().getConfiguration().getSecureMessageAttachmentMaxSizeKB(), false);
        }
        throw new MessageNotReplyableException();
    }

    @Override
    public void getSentMessages(@NonNull Consumer consumer, @Nullable Integer startIndex, @NonNull Integer maxResults, @Nullable Long since, @NonNull SDKCallback<SentMessages, SDKError> sdkCallback) {
        Logger.log(TAG, "getSentMessages starting");
        String url = ((AbsSDKEntity) consumer).getLink("sentMessages").getUrl();
        String authorization = getAuthorization(url);
        // Same maxResults rule as getInbox: -1 or any positive value is accepted, and 0 or below
        // -1 fails validation.
        ApiUtil.validate(new ApiUtil.LinkEvent(authorization), new ApiUtil.EntityLinkEvent((AbsSDKEntity) consumer, "sentMessages"), new MaxResultsValidator(maxResults >= -1 && maxResults != 0));
        apiFactory.createApi(url, SecureMessageAPI.class).getSentMessages(authorization, getRequestUrl(url), startIndex, maxResults, since != null ? since.toString() : null).enqueue(new CallbackAdapter<SentMessagesWrapper, SDKErrorImpl>(sdkCallback) {
            @Override
            public void onResponse(Call<SentMessagesWrapper> call, Response<SentMessagesWrapper> response) {
                if (response.isSuccessful()) {
                    MailboxImpl mailbox = response.body().getData();
                    // As in getInbox, the mailbox is prepared and delivered directly. The return
                    // prevents the adapter from delivering it again.
                    mailbox.prepare();
                    sdkCallback.onResponse(mailbox, null);
                    return;
                }
                super.onResponse(call, response);
            }
        });
    }

    @Override
    @NonNull
    public List<TopicType> getTopicTypes() {
        // Topic types come from SDK initialization data, not from a request. The raw List cast
        // only changes the element type the caller sees.
        return (List<TopicType>) (List) getSdk().getInitialization().getTopicTypes();
    }

    @Override
    public void removeMessage(@NonNull Consumer consumer, @NonNull MessageDetail messageDetail, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback) {
        Logger.log(TAG, "removeMessage (MessageDetail) starting");
        // Detail objects expose their mailbox through getMessageType(), whereas MailboxMessage
        // uses getType(). Both variants end in removeMessageInternal.
        removeMessageInternal(consumer, ((AbsSDKEntity) messageDetail).getHref(), ((MessageDetailImpl) messageDetail).getMessageType().toString(), sdkCallback);
    }

    @Override
    public void sendMessage(@NonNull Consumer consumer, @NonNull MessageDraft messageDraft, @NonNull SDKValidatedCallback<Void, SDKError> validatedCallback) {
        Logger.log(TAG, "sendMessage starting");
        // Sending uses the consumer's "compose" link, and the link and authorization are validated
        // first.
        String url = ((AbsSDKEntity) consumer).getLink("compose").getUrl();
        String authorization = getAuthorization(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authorization), new ApiUtil.EntityLinkEvent((AbsSDKEntity) consumer, "compose"));
        // Only addressable drafts (new or forward) have a chosen recipient contact whose ownership
        // needs checking.
        if (messageDraft instanceof AddressableMessageDraft) {
            ApiUtil.validate(new ConsumerContactValidator((AddressableMessageDraft) messageDraft, consumer));
        }
        // Collects field keys mapped to error codes. An empty map after validateMessageDraft is
        // the only path that sends a request.
        Map<String, String> validationErrors = new HashMap<>();
        validateMessageDraft(messageDraft, validationErrors);
        if (validationErrors.isEmpty()) {
            SecureMessageAPI secureMessageAPI = apiFactory.createApi(url, SecureMessageAPI.class);
            MessageDraftImpl messageDraftImpl = (MessageDraftImpl) messageDraft;
            MessageDetailImpl originalMessage = messageDraftImpl.getOriginalMessage();
            String recipientId = messageDraftImpl.getRecipientId();
            // each draft field becomes one part of the multipart request
            RequestBody recipientPart = toPart(recipientId);
            RequestBody subjectPart = toPart(messageDraftImpl.getSubject());
            // The topic is optional here: null when the draft has none, otherwise the topic type's
            // key.
            RequestBody topicPart = messageDraftImpl.getTopicType() != null ? toPart(((TopicTypeImpl) messageDraftImpl.getTopicType()).getKey()) : null;
            RequestBody bodyPart = toPart(messageDraftImpl.getBody());
            // Original-message id and type parts exist only for reply and forward drafts. For a
            // new draft, originalMessage is null and both parts are null.
            RequestBody originalIdPart = originalMessage != null ? toPart(originalMessage.getId().getEncryptedId()) : null;
            RequestBody draftTypePart = toPart(messageDraftImpl.getDraftType().toString());
            RequestBody messageTypePart = originalMessage != null ? toPart(originalMessage.getMessageType()) : null;
            // Attachment content, name and (below) type parts are all present only when the draft
            // has an attachment, and all null otherwise.
            RequestBody attachmentPart = messageDraftImpl.hasAttachment() ? toAttachmentPart(messageDraftImpl.getAttachmentContent()) : null;
            RequestBody attachmentNamePart = messageDraftImpl.hasAttachment() ? toPart(messageDraftImpl.getAttachmentName()) : null;
            // The health-summary flag is always sent, as the string "true" or "false".
            secureMessageAPI.sendMessage(authorization, getRequestUrl(url), recipientPart, subjectPart, topicPart, bodyPart, originalIdPart, draftTypePart, messageTypePart, attachmentPart, attachmentNamePart, messageDraftImpl.hasAttachment() ? toPart(messageDraftImpl.getAttachmentType()) : null, toPart(Boolean.toString(messageDraftImpl.isAttachHealthSummary()))).enqueue(new CallbackAdapter<IdWrapper, SDKErrorImpl>(validatedCallback) {
                @Override
                public void onResponse(Call<IdWrapper> call, Response<IdWrapper> response) {
                    if (response.isSuccessful()) {
                        // On success the caller gets null data; the returned IdWrapper body is not
                        // passed on, which matches the Void result type.
                        validatedCallback.onResponse(null, null);
                    } else {
                        super.onResponse(call, response);
                    }
                }
            });
            // Returning here keeps the validation-failure callback below from running after a
            // request was enqueued.
            return;
        }
        // Reached only when validation found errors. No request is made and the caller receives
        // the field-to-code map.
        validatedCallback.onValidationFailure(validationErrors);
    }

    @Override
    public void updateInbox(@NonNull Consumer consumer, @NonNull Inbox inbox, @NonNull SDKCallback<Inbox, SDKError> sdkCallback) {
        Logger.log(TAG, "updateInbox starting");
        // Changes are fetched from the inbox's own "changes" link, using the inbox's timestamp as
        // the point to fetch from.
        String url = ((AbsSDKEntity) inbox).getLink("changes").getUrl();
        String authorization = getAuthorization(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authorization), new ApiUtil.EntityLinkEvent((AbsSDKEntity) inbox, "changes"));
        apiFactory.createApi(url, SecureMessageAPI.class).getInboxMessagesChanges(authorization, getRequestUrl(url), inbox.getTimestamp().toString()).enqueue(new CallbackAdapter<InboxWrapper, SDKErrorImpl>(sdkCallback) {
            @Override
            public void onResponse(Call<InboxWrapper> call, Response<InboxWrapper> response) {
                if (response.isSuccessful()) {
                    InboxImpl changes = response.body().getData();
                    ((InboxImpl) inbox).applyChanges(changes);
                    sdkCallback.onResponse(inbox, null);
                    return;
                }
                super.onResponse(call, response);
            }
        });
    }

    @Override
    public void updateMessageRead(@NonNull MessageDetail messageDetail, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback) {
        Logger.log(TAG, "updateMessageRead (MessageDetail) starting");
        // Both updateMessageRead overloads reduce to the entity's href and share the internal
        // request.
        updateMessageReadInternal(((AbsSDKEntity) messageDetail).getHref(), sdkCallback);
    }

    @Override
    public void updateSentMessages(@NonNull Consumer consumer, @NonNull SentMessages sentMessages, @NonNull SDKCallback<SentMessages, SDKError> sdkCallback) {
        Logger.log(TAG, "updateSentMessages starting");
        // Mirrors updateInbox for the sent mailbox, using its "changes" link and timestamp.
        String url = ((AbsSDKEntity) sentMessages).getLink("changes").getUrl();
        String authorization = getAuthorization(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authorization), new ApiUtil.EntityLinkEvent((AbsSDKEntity) sentMessages, "changes"));
        apiFactory.createApi(url, SecureMessageAPI.class).getSentMessagesChanges(authorization, getRequestUrl(url), sentMessages.getTimestamp().toString()).enqueue(new CallbackAdapter<SentMessagesWrapper, SDKErrorImpl>(sdkCallback) {
            @Override
            public void onResponse(Call<SentMessagesWrapper> call, Response<SentMessagesWrapper> response) {
                if (response.isSuccessful()) {
                    SentMessagesImpl changes = response.body().getData();
                    ((MailboxImpl) sentMessages).applyChanges(changes);
                    sdkCallback.onResponse(sentMessages, null);
                    return;
                }
                super.onResponse(call, response);
            }
        });
    }

    @Override
    public void validateMessageDraft(@NonNull MessageDraft messageDraft, @NonNull Map<String, String> map) {
        MessageDraftImpl messageDraftImpl = (MessageDraftImpl) messageDraft;
        // An empty or null recipient id is reported as FIELD_REQUIRED, whatever the draft type.
        if (TextUtils.isEmpty(messageDraftImpl.getRecipientId())) {
            map.put("messageDraft.recipientContact", "FIELD_REQUIRED");
        } else if ((messageDraft instanceof AddressableMessageDraft) && !((AddressableMessageDraftImpl) messageDraft).getRecipientContact().acceptsSecureMessage()) {
            map.put("messageDraft.recipientContact", "FIELD_INVALID_SELECTION");
        }
        // Only new-message drafts require a topic; reply and forward drafts may leave it null.
        // Example: a new draft with no recipient and no topic adds two entries, recipientContact
        // and topicType.
        if ((messageDraft instanceof NewMessageDraftImpl) && messageDraftImpl.getTopicType() == null) {
            map.put("messageDraft.topicType", "FIELD_REQUIRED");
        }
        // Handling is called even when the map is empty, so callers such as sendMessage read the
        // map afterwards to decide whether to send.
        handleValidationErrors("messageDraft", map);
    }

    @Override
    public void updateMessageRead(@NonNull InboxMessage inboxMessage, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback) {
        Logger.log(TAG, "updateMessageRead (InboxMessage) starting");
        updateMessageReadInternal(((AbsSDKEntity) inboxMessage).getHref(), sdkCallback);
    }

    @Override
    public void removeMessage(@NonNull Consumer consumer, @NonNull MailboxMessage mailboxMessage, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback) {
        Logger.log(TAG, "removeMessage (MailboxMessage) starting");
        removeMessageInternal(consumer, ((AbsSDKEntity) mailboxMessage).getHref(), ((MailboxMessageImpl) mailboxMessage).getType().toString(), sdkCallback);
    }

    /**
     * Uses the href itself as the endpoint, so only the authorization is validated before the read
     * update is enqueued.
     */
    private void updateMessageReadInternal(String href, SDKCallback<MessageDetail, SDKError> sdkCallback) {
        Logger.log(TAG, "updateMessageRead (internal) starting");
        String authorization = getAuthorization(href);
        ApiUtil.validate(new ApiUtil.LinkEvent(authorization));
        apiFactory.createApi(href, SecureMessageAPI.class).updateMessageRead(authorization, getRequestUrl(href)).enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * The mailbox type string is passed in by each public overload and sent with the request,
     * since a detail and a mailbox entry expose it differently.
     */
    private void removeMessageInternal(@NonNull Consumer consumer, @NonNull String href, @NonNull String messageType, @NonNull SDKCallback<MessageDetail, SDKError> sdkCallback) {
        Logger.log(TAG, "removeMessage (internal) starting");
        String authorization = getAuthorization(href);
        ApiUtil.validate(new ApiUtil.LinkEvent(authorization));
        // The result, typed as MessageDetail, is passed to the caller's callback without changes.
        apiFactory.createApi(href, SecureMessageAPI.class).removeMessage(authorization, getRequestUrl(href), messageType).enqueue(new CallbackAdapter<>(sdkCallback));
    }
}
