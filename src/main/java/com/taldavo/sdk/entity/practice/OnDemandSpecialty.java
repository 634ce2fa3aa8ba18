/*
 * On-demand specialty entity exposing only its display name.
 */
package com.taldavo.sdk.entity.practice;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>A specialty that can be seen on demand.</p>
 */
public interface OnDemandSpecialty extends SDKEntity {

    String getName();
}
