/*
 * Gson-mapped language with a code and a display name. CREATOR lets it be rebuilt from a parcel
 * through the shared AbsParcelableEntity.Creator.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.Language;

/**
 * <p>A language, sent to the server as its code.</p>
 */
public class LanguageImpl extends AbsSDKEntity implements Language {

    /**
     * Android finds a parcel factory by reflection only under a public static final field named
     * CREATOR, so keep this name and these modifiers.
     */
    public static final AbsParcelableEntity.Creator<LanguageImpl> CREATOR = new AbsParcelableEntity.Creator<>(LanguageImpl.class);

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }
}
