/*
 * Unwraps a visit response; the getter returns the payload Gson put in "data".
 */
package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.visit.VisitImpl;

/**
 * <p>A visit.</p>
 */
public class VisitWrapper extends Wrapper<VisitImpl> {

    public VisitImpl getVisit() {
        return getWrapped();
    }
}
