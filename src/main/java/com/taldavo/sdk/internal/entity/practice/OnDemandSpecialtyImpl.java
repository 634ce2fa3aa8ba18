/*
 * Holds an on-demand specialty's name, mapped from the JSON "name" key by Gson, with its id kept
 * by the AbsIdEntity base.
 */
package com.taldavo.sdk.internal.entity.practice;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.practice.OnDemandSpecialty;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;

/**
 * <p>An on-demand specialty; its image is behind the "logo" link.</p>
 */
public class OnDemandSpecialtyImpl extends AbsIdEntity implements OnDemandSpecialty {

    public static final AbsParcelableEntity.Creator<OnDemandSpecialtyImpl> CREATOR = new AbsParcelableEntity.Creator<>(OnDemandSpecialtyImpl.class);

    @SerializedName("name")
    private String name;

    /**
     * Returns null when the JSON carried no name.
     */
    @Override
    public String getName() {
        return name;
    }
}
