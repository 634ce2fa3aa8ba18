/*
 * Holds one poll of a visit's chat: the chat items and the last ordinal value sent with them. Each
 * item carries only its message text.
 */
package com.taldavo.sdk.internal.entity.visit;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.visit.ChatReport;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A visit's chat as of a poll.</p>
 */
public class ChatReportImpl extends AbsParcelableEntity implements ChatReport {

    public static final AbsParcelableEntity.Creator<ChatReportImpl> CREATOR = new AbsParcelableEntity.Creator<>(ChatReportImpl.class);

    @SerializedName("chatItems")
    private List<ChatItemImpl> chatItems;

    /**
     * A boxed Long, null when the poll result has no "lastOrdinal".
     */
    @SerializedName("lastOrdinal")
    private Long lastOrdinal;

    @Override
    public List<ChatItemImpl> getChatItems() {
        // A missing list gives a new empty list each call; a present one is the stored list, so
        // edits to it change this report.
        return chatItems == null ? new ArrayList<>() : chatItems;
    }

    @Override
    public Long getLastOrdinal() {
        return lastOrdinal;
    }

    /**
     * <p>One chat message.</p>
     */
    public static class ChatItemImpl implements ChatItem {

        @SerializedName("message")
        private String message;

        @Override
        public String getMessage() {
            return message;
        }
    }
}
