/*
 * Holds a provider type's code and display name, mapped by Gson. Only the name is part of the
 * public ProviderType interface.
 */
package com.taldavo.sdk.internal.entity.provider;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.provider.ProviderType;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

/**
 * <p>A provider type, sent to the server as its code.</p>
 */
public class ProviderTypeImpl extends AbsSDKEntity implements ProviderType {

    public static final AbsParcelableEntity.Creator<ProviderTypeImpl> CREATOR = new AbsParcelableEntity.Creator<>(ProviderTypeImpl.class);

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    /**
     * Not on the public interface, so only internal code holding a ProviderTypeImpl can read the
     * code.
     */
    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }
}
