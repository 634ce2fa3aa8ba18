package com.taldavo.sdk.internal.entity.wrapper;

import java.util.List;

/**
 * <p>The body of a medication search: the names found.</p>
 */
public class MedicationsWrapper extends Wrapper<List<String>> {
}
