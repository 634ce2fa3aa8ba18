/*
 * Receives the JSON answer to a consumer login. Unlike the entities, it is not Parcelable and has
 * no links, and only Gson sets its values.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.internal.entity.consumer.ConsumerImpl;

/**
 * <p>The answer to a consumer's authentication: the consumer and the consumer's token.</p>
 */
public class Authentication {

    /**
     * The token string exactly as the server sent it; null if the JSON left it out.
     */
    @SerializedName("authToken")
    private String authToken;

    @SerializedName("consumer")
    private ConsumerImpl consumer;

    public String getAuthToken() {
        return authToken;
    }

    public ConsumerImpl getConsumer() {
        return consumer;
    }
}
