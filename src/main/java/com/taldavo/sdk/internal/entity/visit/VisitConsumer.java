/*
 * Adapts a ConsumerImpl into an AbsIdEntity by forwarding id and link lookups to the wrapped
 * consumer, which is its only state.
 */
package com.taldavo.sdk.internal.entity.visit;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.Id;
import com.taldavo.sdk.internal.entity.Link;
import com.taldavo.sdk.internal.entity.consumer.ConsumerImpl;

/**
 * <p>The consumer a visit or a visit context is for, seen through that consumer's id and links.</p>
 */
public class VisitConsumer extends AbsIdEntity {

    public static final AbsParcelableEntity.Creator<VisitConsumer> CREATOR = new AbsParcelableEntity.Creator<>(VisitConsumer.class);

    @SerializedName("consumer")
    private ConsumerImpl consumer;

    /**
     * The consumer must be non-null, because getId and getLink dereference it without a check.
     */
    public VisitConsumer(final ConsumerImpl consumer) {
        this.consumer = consumer;
    }

    @Override
    public Id getId() {
        return consumer.getId();
    }

    @Override
    public Link getLink(final String rel) {
        return consumer.getLink(rel);
    }
}
