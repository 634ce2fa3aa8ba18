/*
 * Gson-mapped legal text entry with a title and two flags, required and accepted, plus the id and
 * links from AbsIdEntity. Only accepted can change after parsing, through setAccepted. CREATOR
 * rebuilds it from a parcel.
 */
package com.taldavo.sdk.internal.entity.legal;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.legal.LegalText;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;

/**
 * <p>A legal text; its body is fetched separately through its links.</p>
 */
public class LegalTextImpl extends AbsIdEntity implements LegalText {

    public static final AbsParcelableEntity.Creator<LegalTextImpl> CREATOR = new AbsParcelableEntity.Creator<>(LegalTextImpl.class);

    @SerializedName("title")
    private String title;

    @SerializedName("required")
    private boolean required;

    /**
     * A primitive, so a text the server sends without "accepted" reads as not accepted (false).
     */
    @SerializedName("accepted")
    private boolean accepted;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public void setAccepted(final boolean accepted) {
        this.accepted = accepted;
    }
}
