/*
 * Holds a country's code, name and states as parsed from JSON, and is parcelled through that JSON.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.Country;
import com.taldavo.sdk.entity.State;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A country with its states (an empty list when the server sent none).</p>
 */
public class CountryImpl extends AbsSDKEntity implements Country {

    public static final AbsParcelableEntity.Creator<CountryImpl> CREATOR = new AbsParcelableEntity.Creator<>(CountryImpl.class);

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    /**
     * Declared with StateImpl so that Gson knows which concrete class to build for each element.
     */
    @SerializedName("states")
    private List<StateImpl> states;

    @Override
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public List<State> getStates() {
        // A new list on each call, so callers may change it without touching the entity. A
        // List<StateImpl> cannot be returned as a List<State> without copying, because Java
        // generics are invariant.
        return states != null ? new ArrayList<State>(states) : new ArrayList<State>();
    }
}
