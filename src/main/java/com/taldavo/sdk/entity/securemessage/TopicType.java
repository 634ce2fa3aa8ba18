package com.taldavo.sdk.entity.securemessage;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>A topic a new secure message can be filed under.</p>
 */
public interface TopicType extends SDKEntity {
}
