package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.pharmacy.PharmacyImpl;

import java.util.List;

/**
 * <p>The body of a pharmacy search.</p>
 */
public class PharmaciesWrapper extends Wrapper<List<PharmacyImpl>> {
}
