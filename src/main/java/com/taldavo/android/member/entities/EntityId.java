/*
 * Carries one server id string between components by parceling it. writeToParcel writes the single
 * string, and CREATOR reads it back through the constructor, so a null id comes back as null.
 */
package com.taldavo.android.member.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's id of an entity, in the encrypted form that requests carry.
 */
public class EntityId implements Parcelable {

    public static final Creator<EntityId> CREATOR = new Creator<EntityId>() {
        @Override
        public EntityId createFromParcel(Parcel in) {
            return new EntityId(in.readString());
        }

        @Override
        public EntityId[] newArray(int size) {
            return new EntityId[size];
        }
    };

    /**
     * Final, so an EntityId never changes once built.
     */
    private final String encryptedId;

    public EntityId(String encryptedId) {
        this.encryptedId = encryptedId;
    }

    public String getEncryptedId() {
        return encryptedId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(encryptedId);
    }
}
