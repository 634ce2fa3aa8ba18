/*
 * Adds an id read from the JSON "id" field and bases equality on it. Two copies of one server
 * entity, such as an entity that was parcelled and read back, therefore compare equal.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>An entity with an id.</p>
 */
public abstract class AbsIdEntity extends AbsSDKEntity {

    @SerializedName("id")
    protected Id id;

    public Id getId() {
        return id;
    }

    /**
     * Entities of one class with the same id are equal; with no id, only the same object is.
     */
    @Override
    public boolean equals(final Object o) {
        // Comparing getClass() rather than using instanceof keeps entities of different subclasses
        // apart even when their ids match.
        return this == o || (o != null && o.getClass() == getClass() && id != null && id.equals(((AbsIdEntity) o).id));
    }

    @Override
    public int hashCode() {
        // The id's hash keeps equal entities hashing alike; with no id, the identity hash matches
        // the identity-only equality.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
