/*
 * Gson-mapped country subdivision with a code and a name, each null when its JSON key is missing.
 * CREATOR rebuilds it from a parcel through the shared AbsParcelableEntity.Creator.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.State;

/**
 * <p>A state of a country.</p>
 */
public class StateImpl extends AbsSDKEntity implements State {

    public static final AbsParcelableEntity.Creator<StateImpl> CREATOR = new AbsParcelableEntity.Creator<>(StateImpl.class);

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }
}
