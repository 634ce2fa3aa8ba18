/*
 * Addressable draft that also takes a topic type, which may be cleared with null.
 */
package com.taldavo.sdk.entity.securemessage.detail;

import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.securemessage.TopicType;

/**
 * <p>A draft of a new message, which needs a topic type.</p>
 */
public interface NewMessageDraft extends AddressableMessageDraft {

    void setTopicType(@Nullable TopicType topicType);
}
