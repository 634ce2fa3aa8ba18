/*
 * Pairs a provider with a quick flag. Both can be set after construction, so an offer can be
 * filled in field by field. The fields map to JSON through their @SerializedName names, and
 * CREATOR rebuilds an offer from a Parcel.
 */
package com.taldavo.sdk.internal.entity.visit;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.visit.VisitTransfer;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.provider.ProviderImpl;

/**
 * <p>A transfer offer, built from the provider fields of a polled visit.</p>
 */
public class VisitTransferImpl extends AbsParcelableEntity implements VisitTransfer {

    public static final AbsParcelableEntity.Creator<VisitTransferImpl> CREATOR = new AbsParcelableEntity.Creator<>(VisitTransferImpl.class);

    @SerializedName("provider")
    private ProviderImpl provider;

    /**
     * False when absent from the JSON or when it was never set.
     */
    @SerializedName("quick")
    private boolean quick;

    @Override
    public ProviderImpl getProvider() {
        return provider;
    }

    /**
     * Accepts null, which leaves the offer with no provider.
     */
    public void setProvider(final ProviderImpl provider) {
        this.provider = provider;
    }

    @Override
    public boolean isQuick() {
        return quick;
    }

    public void setQuick(final boolean quick) {
        this.quick = quick;
    }
}
