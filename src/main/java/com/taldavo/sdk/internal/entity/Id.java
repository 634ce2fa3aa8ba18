/*
 * Holds one server id string, read from the "encryptedId" JSON key, so that it can serve as a map
 * key and print plainly.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>An entity id, as the server's encrypted id.</p>
 */
public class Id {

    @SerializedName("encryptedId")
    private String encryptedId;

    public Id() {
    }

    public Id(final String encryptedId) {
        this.encryptedId = encryptedId;
    }

    public String getEncryptedId() {
        return encryptedId;
    }

    @Override
    public boolean equals(final Object o) {
        // Equal only to another Id whose string is equal. Two null strings also count as equal,
        // which matches hashCode returning 0 for null.
        return o instanceof Id && (encryptedId == null ? ((Id) o).encryptedId == null : encryptedId.equals(((Id) o).encryptedId));
    }

    @Override
    public int hashCode() {
        return encryptedId == null ? 0 : encryptedId.hashCode();
    }

    @Override
    public String toString() {
        // Returns null, not the text "null", when no id was set.
        return encryptedId;
    }
}
