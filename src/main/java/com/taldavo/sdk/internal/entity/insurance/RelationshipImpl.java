/*
 * Relationship option with an integer value and a display name, both read by Gson, and rebuilt
 * from a parcel through CREATOR.
 */
package com.taldavo.sdk.internal.entity.insurance;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.insurance.Relationship;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

/**
 * <p>A relationship to the primary subscriber, sent as its integer value (1 = self).</p>
 */
public class RelationshipImpl extends AbsSDKEntity implements Relationship {

    public static final AbsParcelableEntity.Creator<RelationshipImpl> CREATOR = new AbsParcelableEntity.Creator<>(RelationshipImpl.class);

    /**
     * A primitive, so a missing "value" key reads as 0, not null, and that 0 is what a later
     * serialization writes back.
     */
    @SerializedName("value")
    private int value;

    @SerializedName("name")
    private String name;

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return name;
    }
}
