/*
 * Only the name is a field of its own; where the content is fetched from comes from AbsSDKEntity's
 * links, read with getLink.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.AttachmentReference;

/**
 * <p>A message attachment: its file name, and its content behind the "getAttachment" link.</p>
 */
public class AttachmentReferenceImpl extends AbsSDKEntity implements AttachmentReference {

    /**
     * The CREATOR that Android needs to read this class back from a parcel.
     */
    public static final AbsParcelableEntity.Creator<AttachmentReferenceImpl> CREATOR = new AbsParcelableEntity.Creator<>(AttachmentReferenceImpl.class);

    @SerializedName("name")
    private String name;

    @Override
    public String getName() {
        return name;
    }
}
