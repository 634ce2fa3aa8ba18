/*
 * Holds the providers returned for a practice. They are read as full ProviderImpl objects and
 * exposed as a list of ProviderInfo.
 */
package com.taldavo.sdk.internal.entity.provider;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.provider.AvailableProviders;
import com.taldavo.sdk.entity.provider.ProviderInfo;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>The providers of a practice with future availability.</p>
 */
public class AvailableProvidersImpl extends AbsSDKEntity implements AvailableProviders {

    public static final AbsParcelableEntity.Creator<AvailableProvidersImpl> CREATOR = new AbsParcelableEntity.Creator<>(AvailableProvidersImpl.class);

    @SerializedName("providers")
    private List<ProviderImpl> providers;

    @Override
    public List<ProviderInfo> getProviders() {
        // ProviderImpl extends ProviderInfoImpl, so each element fits ProviderInfo, but the list
        // type still needs a copy. That copy is new on every call, and empty when the JSON had no
        // "providers".
        return providers != null ? new ArrayList<ProviderInfo>(providers) : new ArrayList<ProviderInfo>();
    }
}
