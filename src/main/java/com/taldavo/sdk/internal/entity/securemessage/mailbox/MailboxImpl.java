/*
 * Holds a mailbox's messages, its timestamp and the ids of removed messages, as Gson reads them.
 * Subclasses supply only the type string. Call prepare before reading the messages, because it
 * creates a missing list and stamps each message with the mailbox type. applyChanges merges a
 * delta MailboxImpl into this one, replacing, adding and dropping messages by Id.
 */
package com.taldavo.sdk.internal.entity.securemessage.mailbox;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.securemessage.mailbox.Inbox;
import com.taldavo.sdk.entity.securemessage.mailbox.InboxMessage;
import com.taldavo.sdk.entity.securemessage.mailbox.SentMessages;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.Id;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>A mailbox as of its server timestamp. A delta from the "changes" link has the same shape: the
 * new or changed messages, and the ids of the removed ones.</p>
 */
public abstract class MailboxImpl extends AbsSDKEntity implements Inbox, SentMessages {

    /**
     * A boxed Long, so it is null when the server sent none; applyChanges copies the delta's value
     * even when null.
     */
    @SerializedName("timestamp")
    private Long timestamp;

    @SerializedName("messages")
    private List<MailboxMessageImpl> messages;

    @SerializedName("removedMessageIds")
    private List<Id> removedMessageIds;

    /**
     * The wire value of this mailbox's type, as sent with its messages.
     */
    protected abstract String getMailboxType();

    @Override
    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public List<InboxMessage> getMessages() {
        // A read-only view over the current list, which is non-null once prepare has run.
        // applyChanges swaps in a new list, so a view taken earlier keeps showing the old
        // messages.
        return Collections.unmodifiableList(messages);
    }

    /**
     * Makes the message list present and tells every message which mailbox it is in.
     */
    public void prepare() {
        // Gives a missing "messages" key an empty list, so the loop below and applyChanges can
        // iterate without a null check.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        for (final MailboxMessageImpl message : messages) {
            message.setType(getMailboxType());
        }
    }

    /**
     * Merges a delta: changed messages replace theirs in place, new ones go first, removed ones go,
     * and the delta's timestamp and links become this mailbox's.
     */
    public void applyChanges(final MailboxImpl changes) {
        // Preparing both sides makes both lists non-null and stamps the incoming messages with
        // this mailbox's type before they are merged.
        prepare();
        changes.prepare();
        // Keyed by Id through Id's equals and hashCode; LinkedHashMap keeps the delta's order for
        // the new messages put at the front.
        final Map<Id, MailboxMessageImpl> changed = new LinkedHashMap<>();
        for (final MailboxMessageImpl message : changes.messages) {
            changed.put(message.getId(), message);
        }
        final Set<Id> removed = changes.removedMessageIds == null ? new HashSet<>() : new HashSet<>(changes.removedMessageIds);
        final List<MailboxMessageImpl> merged = new ArrayList<>();
        for (final MailboxMessageImpl message : messages) {
            if (!removed.contains(message.getId())) {
                // A changed message takes the old one's place and leaves the map, so only messages
                // not already present remain to be added. A removed id is skipped before the map
                // is checked, so a message that is both changed and removed stays in the map and
                // is still added at the front.
                merged.add(changed.containsKey(message.getId()) ? changed.remove(message.getId()) : message);
            }
        }
        // Example: current [A, B, C], delta messages [B', D], removed [C]. The loop gives [A, B'],
        // and this line gives [D, A, B'].
        merged.addAll(0, changed.values());
        messages = merged;
        timestamp = changes.timestamp;
        // The inherited links are replaced only when the delta has some, so a delta without links
        // keeps the current ones.
        if (changes.links != null) {
            links = changes.links;
        }
    }
}
