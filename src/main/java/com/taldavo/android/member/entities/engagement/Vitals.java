/*
 * Parcels four vitals readings, any of which may be null. writeToParcel uses writeValue, so each
 * boxed value carries its own type marker and a null stays null. CREATOR reads the values back in
 * the same order (systolic, diastolic, temperature, weight) and casts each one to its boxed type.
 */
package com.taldavo.android.member.entities.engagement;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member's vitals; each value may be absent.
 */
public class Vitals implements Parcelable {

    public static final Creator<Vitals> CREATOR = new Creator<Vitals>() {
        @Override
        public Vitals createFromParcel(Parcel in) {
            // The casts hold only while the write order matches: reading temperature's slot as an
            // Integer would throw a ClassCastException. A null class loader is enough because only
            // boxed platform types are read.
            return new Vitals((Integer) in.readValue(null), (Integer) in.readValue(null),
                    (Double) in.readValue(null), (Double) in.readValue(null));
        }

        @Override
        public Vitals[] newArray(int size) {
            return new Vitals[size];
        }
    };

    private final Integer systolic;
    private final Integer diastolic;
    private final Double temperature;
    private final Double weight;

    public Vitals(Integer systolic, Integer diastolic, Double temperature, Double weight) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.temperature = temperature;
        this.weight = weight;
    }

    public Integer getSystolic() {
        return systolic;
    }

    public Integer getDiastolic() {
        return diastolic;
    }

    public Double getTemperature() {
        return temperature;
    }

    public Double getWeight() {
        return weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(systolic);
        dest.writeValue(diastolic);
        dest.writeValue(temperature);
        dest.writeValue(weight);
    }
}
