/*
 * Immutable triple of message, id and category, set once by the constructor. It has no getters, so
 * its values are read only when Gson serializes it under the annotated keys.
 */
package com.taldavo.sdk.internal.entity.logging;

import com.google.gson.annotations.SerializedName;

/**
 * <p>A line for the server's log: the message, the id it is about and its category.</p>
 */
public class LogMessageEntity {

    @SerializedName("message")
    private final String message;

    @SerializedName("id")
    private final String id;

    @SerializedName("category")
    private final String category;

    public LogMessageEntity(final String message, final String id, final String category) {
        this.message = message;
        this.id = id;
        this.category = category;
    }
}
