/*
 * Holds a pharmacy read from JSON by Gson: its name and its address. The address is kept as the
 * internal AddressImpl type and handed out as the public Address interface.
 */
package com.taldavo.sdk.internal.entity.pharmacy;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.Address;
import com.taldavo.sdk.entity.pharmacy.Pharmacy;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AddressImpl;

/**
 * <p>A pharmacy, sent to the server as its encrypted id.</p>
 */
public class PharmacyImpl extends AbsIdEntity implements Pharmacy {

    public static final AbsParcelableEntity.Creator<PharmacyImpl> CREATOR = new AbsParcelableEntity.Creator<>(PharmacyImpl.class);

    @SerializedName("name")
    private String name;

    /**
     * Stays null when the JSON has no "address" key, and getAddress then returns null.
     */
    @SerializedName("address")
    private AddressImpl address;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Address getAddress() {
        return address;
    }
}
