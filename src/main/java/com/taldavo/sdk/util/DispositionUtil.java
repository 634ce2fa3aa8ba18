/*
 * Tells whether a visit disposition string is one of the two in-progress values; the comparisons
 * are written so that a null disposition yields false.
 */
package com.taldavo.sdk.util;

import androidx.annotation.Nullable;

/**
 * <p>Reads a visit's disposition.</p>
 */
public final class DispositionUtil {

    private DispositionUtil() {
    }

    /**
     * A visit that has started and not ended: in the waiting room ("PreVisit") or with the
     * provider ("InProgress").
     */
    public static boolean isInProgress(@Nullable final String disposition) {
        return "PreVisit".equals(disposition) || "InProgress".equals(disposition);
    }
}
