/*
 * Moves a host and encoded credentials between components as a Parcelable. writeToParcel writes
 * the host and then the credentials, and CREATOR reads two strings in that order straight into the
 * constructor, whose parameters come in the same order. Changing one of these orders without the
 * others swaps the two values.
 */
package com.taldavo.android.member.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the app needs to sign onto the Vidyo portal: its host (with scheme) and the Base64 of "user:password".
 */
public class VidyoInfo implements Parcelable {

    public static final Creator<VidyoInfo> CREATOR = new Creator<VidyoInfo>() {
        @Override
        public VidyoInfo createFromParcel(Parcel in) {
            return new VidyoInfo(in.readString(), in.readString());
        }

        @Override
        public VidyoInfo[] newArray(int size) {
            return new VidyoInfo[size];
        }
    };

    private final String vidyoHost;
    /**
     * Kept exactly as given; nothing here encodes or decodes it.
     */
    private final String encodedUsernamePassword;

    public VidyoInfo(String vidyoHost, String encodedUsernamePassword) {
        this.vidyoHost = vidyoHost;
        this.encodedUsernamePassword = encodedUsernamePassword;
    }

    public String getVidyoHost() {
        return vidyoHost;
    }

    public String getEncodedUsernamePassword() {
        return encodedUsernamePassword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vidyoHost);
        dest.writeString(encodedUsernamePassword);
    }
}
