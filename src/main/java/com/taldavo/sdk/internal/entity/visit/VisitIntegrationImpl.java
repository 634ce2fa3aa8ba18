/*
 * A parcelable entity that has no fields of its own: all it holds comes from AbsSDKEntity, and
 * CREATOR rebuilds it from a Parcel.
 */
package com.taldavo.sdk.internal.entity.visit;

import com.taldavo.sdk.entity.visit.VisitIntegration;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

/**
 * <p>A visit's integration with an outside system, reached through its links.</p>
 */
public class VisitIntegrationImpl extends AbsSDKEntity implements VisitIntegration {

    public static final AbsParcelableEntity.Creator<VisitIntegrationImpl> CREATOR = new AbsParcelableEntity.Creator<>(VisitIntegrationImpl.class);
}
