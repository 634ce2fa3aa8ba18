/*
 * Makes every entity Parcelable by turning it into one JSON string with Gson. writeToParcel writes
 * that string, and each subclass's static CREATOR, built as a Creator for its own class, reads it
 * back. Gson serializes every non-transient field, including inherited ones like links and id, so
 * a subclass needs no parcel code of its own, but all its fields must be ones Gson can handle.
 */
package com.taldavo.sdk.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * <p>Base of every parcelable entity: an entity is parcelled as its Gson JSON.</p>
 */
public abstract class AbsParcelableEntity implements Parcelable {

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Exactly one string is written, and createFromParcel must read back exactly one string. A
        // new Gson with default settings is used each time.
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * The entity as its JSON, the same text that is parcelled.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * <p>Reads an entity of the given type back from its parcelled JSON.</p>
     */
    public static class Creator<T> implements Parcelable.Creator<T> {

        private final Class<T> type;

        public Creator(final Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(final Parcel source) {
            // Gson builds an object of the Creator's type, not of whatever runtime class was
            // written, so each class needs its own CREATOR made with its own Class.
            return new Gson().fromJson(source.readString(), type);
        }

        @Override
        @SuppressWarnings("unchecked")
        public T[] newArray(final int size) {
            // A generic array cannot be made with new T[size], so reflection creates one of the
            // real element type.
            return (T[]) java.lang.reflect.Array.newInstance(type, size);
        }
    }
}
