/*
 * Unwraps a visit context response; the getter returns Wrapper's "data" payload, or null when the
 * key was absent.
 */
package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.visit.VisitContextImpl;

/**
 * <p>A visit context.</p>
 */
public class VisitContextWrapper extends Wrapper<VisitContextImpl> {

    public VisitContextImpl getVisitContext() {
        return getWrapped();
    }
}
