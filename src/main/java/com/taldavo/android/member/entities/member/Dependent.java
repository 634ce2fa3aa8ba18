/*
 * Lets a Dependent cross component boundaries as a Parcelable. Only the id inherited from Member
 * is written, as a nested EntityId parcelable, and CREATOR rebuilds the Dependent from it.
 */
package com.taldavo.android.member.entities.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.taldavo.android.member.entities.EntityId;

/**
 * A dependent of the member, such as a child.
 */
public class Dependent extends Member implements Parcelable {

    public static final Creator<Dependent> CREATOR = new Creator<Dependent>() {
        @Override
        public Dependent createFromParcel(Parcel in) {
            // readParcelable needs EntityId's class loader to find the class that writeParcelable
            // named in its header.
            return new Dependent(in.<EntityId>readParcelable(EntityId.class.getClassLoader()));
        }

        @Override
        public Dependent[] newArray(int size) {
            return new Dependent[size];
        }
    };

    public Dependent(EntityId id) {
        super(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getId(), flags);
    }
}
