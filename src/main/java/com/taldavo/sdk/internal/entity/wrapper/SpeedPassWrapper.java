/*
 * Gives a SpeedPass response a typed getter over the payload that Wrapper reads from "data".
 */
package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.visit.SpeedPassImpl;

/**
 * <p>A SpeedPass-eligible engagement.</p>
 */
public class SpeedPassWrapper extends Wrapper<SpeedPassImpl> {

    public SpeedPassImpl getSpeedPass() {
        return getWrapped();
    }
}
