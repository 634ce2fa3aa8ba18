package com.taldavo.sdk.entity;

import android.os.Parcelable;

/**
 * <p>An entity handed out by the SDK.</p>
 */
public interface SDKEntity extends Parcelable {
}
