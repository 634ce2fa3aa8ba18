/*
 * Holds the search-level view of a provider: full name and a visibility string, with the id kept
 * by AbsIdEntity. ProviderImpl extends it with the full profile, and AvailableProvidersImpl stores
 * such full objects while exposing them through this type.
 */
package com.taldavo.sdk.internal.entity.provider;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.provider.ProviderInfo;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;

/**
 * <p>A provider as found by a search; its photo is behind the "logo" link.</p>
 */
public class ProviderInfoImpl extends AbsIdEntity implements ProviderInfo {

    public static final AbsParcelableEntity.Creator<ProviderInfoImpl> CREATOR = new AbsParcelableEntity.Creator<>(ProviderInfoImpl.class);

    @SerializedName("fullName")
    private String fullName;

    /**
     * Kept as a raw string, so any value the server sends is passed through unchecked.
     */
    @SerializedName("visibility")
    private String visibility;

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public String getVisibility() {
        return visibility;
    }
}
