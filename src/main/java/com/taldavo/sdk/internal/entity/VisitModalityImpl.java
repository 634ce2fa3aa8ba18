/*
 * Holds one modality type string read from "modalityType". Nothing here limits it to the listed
 * values, so any string the server sends is returned as it came.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.VisitModality;

/**
 * <p>A visit modality: VIDEO, CHAT or PHONE.</p>
 */
public class VisitModalityImpl extends AbsSDKEntity implements VisitModality {

    public static final AbsParcelableEntity.Creator<VisitModalityImpl> CREATOR = new AbsParcelableEntity.Creator<>(VisitModalityImpl.class);

    @SerializedName("modalityType")
    private String modalityType;

    @Override
    public String getModalityType() {
        return modalityType;
    }
}
