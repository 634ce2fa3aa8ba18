/*
 * An id-bearing parcelable entity that adds nothing to AbsIdEntity beyond the CREATOR used to
 * rebuild it from a Parcel.
 */
package com.taldavo.sdk.internal.entity.visit;

import com.taldavo.sdk.entity.visit.VisitSummary;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsIdEntity;

/**
 * <p>A visit's wrap-up.</p>
 */
public class VisitSummaryImpl extends AbsIdEntity implements VisitSummary {

    public static final AbsParcelableEntity.Creator<VisitSummaryImpl> CREATOR = new AbsParcelableEntity.Creator<>(VisitSummaryImpl.class);
}
