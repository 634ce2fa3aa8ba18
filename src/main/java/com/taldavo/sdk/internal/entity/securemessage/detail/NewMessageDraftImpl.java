/*
 * A draft of a brand-new message: no original message and draft type "New". The recipient comes
 * from the caller through AddressableMessageDraftImpl, and the topic type through this class.
 */
package com.taldavo.sdk.internal.entity.securemessage.detail;

import android.content.Context;

import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.securemessage.TopicType;
import com.taldavo.sdk.entity.securemessage.detail.NewMessageDraft;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.securemessage.TopicTypeImpl;

import java.util.List;

/**
 * <p>A draft of a new message: addressed by the caller and filed under a topic type.</p>
 */
public class NewMessageDraftImpl extends AddressableMessageDraftImpl implements NewMessageDraft {

    public static final AbsParcelableEntity.Creator<NewMessageDraftImpl> CREATOR = new AbsParcelableEntity.Creator<>(NewMessageDraftImpl.class);

    public NewMessageDraftImpl(final Context context, final List<String> mimeTypeAllowedList, final int maxSizeKB) {
        // With no original message, MessageDraftImpl sets neither subject nor recipient, so both
        // start null.
        super(context, null, "New", mimeTypeAllowedList, maxSizeKB);
    }

    @Override
    public void setTopicType(@Nullable final TopicType topicType) {
        // Only a TopicTypeImpl is accepted; any other TopicType throws ClassCastException, and
        // null clears the topic.
        this.topicType = (TopicTypeImpl) topicType;
    }
}
