/*
 * Unwraps a visit cost response by returning Wrapper's "data" payload under a typed name.
 */
package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.visit.VisitCostImpl;

/**
 * <p>A visit's cost.</p>
 */
public class VisitCostWrapper extends Wrapper<VisitCostImpl> {

    public VisitCostImpl getVisitCost() {
        return getWrapped();
    }
}
