/*
 * Country code plus its list of states, as a parcelable entity.
 */
package com.taldavo.sdk.entity;

import java.util.List;

/**
 * <p>A country and, when known, its states.</p>
 */
public interface Country extends SDKEntity {

    String getCode();

    List<State> getStates();
}
