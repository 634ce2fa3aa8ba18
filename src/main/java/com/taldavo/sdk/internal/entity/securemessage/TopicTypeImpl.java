/*
 * Holds a secure-message topic type's key from JSON. It is what NewMessageDraftImpl stores as a
 * draft's topic type.
 */
package com.taldavo.sdk.internal.entity.securemessage;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.securemessage.TopicType;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

/**
 * <p>A topic type, sent by its key.</p>
 */
public class TopicTypeImpl extends AbsSDKEntity implements TopicType {

    public static final AbsParcelableEntity.Creator<TopicTypeImpl> CREATOR = new AbsParcelableEntity.Creator<>(TopicTypeImpl.class);

    @SerializedName("key")
    private String key;

    public String getKey() {
        return key;
    }
}
