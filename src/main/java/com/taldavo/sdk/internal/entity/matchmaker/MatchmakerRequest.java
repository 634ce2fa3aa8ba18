/*
 * Mutable request body holding a specialty id, an optional practice id and an optional set of
 * provider types. Each is set through a setter and serialized by Gson under the annotated names.
 */
package com.taldavo.sdk.internal.entity.matchmaker;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.provider.ProviderType;

import java.util.Set;

/**
 * <p>The body of a first-available matchmaking request: the specialty, and optionally a
 * preferred practice and provider types.</p>
 */
public class MatchmakerRequest {

    /**
     * Nothing here requires the specialty id; if it is never set, it stays null.
     */
    @SerializedName("onDemandSpecialtyId")
    private String onDemandSpecialtyId;

    @SerializedName("practiceId")
    private String practiceId;

    /**
     * The set is stored and returned as the same instance, not copied, so changes made through
     * either the setter's argument or the getter's result show up in the request.
     */
    @SerializedName("providerTypes")
    private Set<ProviderType> providerTypes;

    public String getOnDemandSpecialtyId() {
        return onDemandSpecialtyId;
    }

    public void setOnDemandSpecialtyId(final String onDemandSpecialtyId) {
        this.onDemandSpecialtyId = onDemandSpecialtyId;
    }

    public String getPracticeId() {
        return practiceId;
    }

    public void setPracticeId(final String practiceId) {
        this.practiceId = practiceId;
    }

    public Set<ProviderType> getProviderTypes() {
        return providerTypes;
    }

    public void setProviderTypes(final Set<ProviderType> providerTypes) {
        this.providerTypes = providerTypes;
    }
}
