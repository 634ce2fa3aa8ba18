/*
 * Holds an address that Gson fills from the server's JSON field names, and that is parcelled
 * through its JSON like every entity. It has only getters, so callers cannot change it.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.Address;

/**
 * <p>A postal address.</p>
 */
public class AddressImpl extends AbsSDKEntity implements Address {

    /**
     * Android reads a Parcelable's public static CREATOR field to rebuild it. Passing
     * AddressImpl.class makes Gson build this class and not the base type.
     */
    public static final AbsParcelableEntity.Creator<AddressImpl> CREATOR = new AbsParcelableEntity.Creator<>(AddressImpl.class);

    @SerializedName("address1")
    private String address1;

    @SerializedName("address2")
    private String address2;

    @SerializedName("city")
    private String city;

    /**
     * A nested entity, so its own fields and links come along when the address is parsed or
     * parcelled.
     */
    @SerializedName("state")
    private StateImpl state;

    @SerializedName("zipCode")
    private String zipCode;

    @Override
    public String getAddress1() {
        return address1;
    }

    @Override
    public String getAddress2() {
        return address2;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public StateImpl getState() {
        return state;
    }

    @Override
    public String getZipCode() {
        return zipCode;
    }
}
