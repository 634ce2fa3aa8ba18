/*
 * Keeps a SpeedPass's visit request in step with the entities it was looked up for. Setting the
 * specialty or the provider also writes that entity's encrypted id into the request, which is
 * created on first use. The setters must therefore run before the request is read, or the ids will
 * not be in it.
 */
package com.taldavo.sdk.internal.entity.visit;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.visit.SpeedPass;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.practice.OnDemandSpecialtyImpl;
import com.taldavo.sdk.internal.entity.provider.ProviderImpl;

/**
 * <p>An eligible engagement: the visit request to build it with, and the specialty and saved
 * provider it was looked up for, whose ids go into that request.</p>
 */
public class SpeedPassImpl extends AbsSDKEntity implements SpeedPass {

    public static final AbsParcelableEntity.Creator<SpeedPassImpl> CREATOR = new AbsParcelableEntity.Creator<>(SpeedPassImpl.class);

    @SerializedName("visitRequest")
    private VisitRequest visitRequest;

    @SerializedName("onDemandSpecialty")
    private OnDemandSpecialtyImpl onDemandSpecialty;

    @SerializedName("provider")
    private ProviderImpl provider;

    /**
     * Created on demand so callers never get null, even when the parsed response had no
     * visitRequest. Later calls return that same instance, so ids written into it by the setters
     * stay there.
     */
    public VisitRequest getVisitRequest() {
        if (visitRequest == null) {
            visitRequest = new VisitRequest();
        }
        return visitRequest;
    }

    public void setOnDemandSpecialty(final OnDemandSpecialtyImpl onDemandSpecialty) {
        this.onDemandSpecialty = onDemandSpecialty;
        // A null argument only clears the field here. Any id already written into the request is
        // left as it was.
        if (onDemandSpecialty != null) {
            // getId() must not return null here, since getEncryptedId is called on it without a
            // check.
            getVisitRequest().setOnDemandSpecialtyId(onDemandSpecialty.getId().getEncryptedId());
        }
    }

    public void setProvider(final ProviderImpl provider) {
        this.provider = provider;
        if (provider != null) {
            getVisitRequest().setProviderId(provider.getId().getEncryptedId());
        }
    }
}
