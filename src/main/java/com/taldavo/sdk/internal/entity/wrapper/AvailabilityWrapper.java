/*
 * Gives getWrapped a name that fits this payload, the list of date strings.
 */
package com.taldavo.sdk.internal.entity.wrapper;

import java.util.List;

/**
 * <p>The future dates with availability, as the server's date strings.</p>
 */
public class AvailabilityWrapper extends Wrapper<List<String>> {

    public List<String> getDates() {
        return getWrapped();
    }
}
