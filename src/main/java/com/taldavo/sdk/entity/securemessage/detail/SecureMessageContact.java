/*
 * Contact entity telling whether it accepts secure messages.
 */
package com.taldavo.sdk.entity.securemessage.detail;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>Someone a consumer can write a secure message to.</p>
 */
public interface SecureMessageContact extends SDKEntity {

    boolean acceptsSecureMessage();
}
