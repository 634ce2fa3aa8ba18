/*
 * Chat transcript of a visit. It holds items carrying message text and the ordinal of the last
 * item, which is a boxed Long and may be null.
 */
package com.taldavo.sdk.entity.visit;

import com.taldavo.sdk.entity.SDKEntity;

import java.util.List;

/**
 * <p>The chat of a visit: its items and the ordinal of the last one.</p>
 */
public interface ChatReport extends SDKEntity {

    List<? extends ChatItem> getChatItems();

    Long getLastOrdinal();

    /**
     * <p>One message of a visit's chat.</p>
     */
    interface ChatItem {

        String getMessage();
    }
}
