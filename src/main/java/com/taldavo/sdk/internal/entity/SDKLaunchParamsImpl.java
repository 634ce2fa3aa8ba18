/*
 * Carries an invitation id and a set of feature names, filled either by Gson or by the
 * two-argument constructor. Feature checks are answered by set membership.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.SDKLaunchParams;

import java.util.Set;

/**
 * <p>Launch parameters: a guest invitation id and the features it enables (e.g. VIDEO_INVITATION).</p>
 */
public class SDKLaunchParamsImpl extends AbsSDKEntity implements SDKLaunchParams {

    public static final AbsParcelableEntity.Creator<SDKLaunchParamsImpl> CREATOR = new AbsParcelableEntity.Creator<>(SDKLaunchParamsImpl.class);

    @SerializedName("invitationId")
    private String invitationId;

    /**
     * The set is kept as passed in, not copied. Later changes the caller makes to that set change
     * what hasFeature reports.
     */
    @SerializedName("features")
    private Set<String> features;

    public SDKLaunchParamsImpl() {
    }

    public SDKLaunchParamsImpl(final String invitationId, final Set<String> features) {
        this.invitationId = invitationId;
        this.features = features;
    }

    public String getInvitationId() {
        return invitationId;
    }

    @Override
    public boolean hasFeature(final String feature) {
        // A null set means no features, so hasFeature returns false instead of throwing.
        return features != null && features.contains(feature);
    }
}
