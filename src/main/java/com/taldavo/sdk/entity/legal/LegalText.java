/*
 * Legal text with a title and a required flag; the accepted flag is its one writable field.
 */
package com.taldavo.sdk.entity.legal;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>A legal text (e.g. terms) a consumer may have to accept.</p>
 */
public interface LegalText extends SDKEntity {

    String getTitle();

    boolean isRequired();

    boolean isAccepted();

    void setAccepted(boolean accepted);
}
