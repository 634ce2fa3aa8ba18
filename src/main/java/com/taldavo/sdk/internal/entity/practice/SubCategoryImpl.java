/*
 * Holds a practice subcategory's name and, through AbsIdEntity, its id. It has no public interface
 * and reaches callers only through CategoryImpl's subcategory list.
 */
package com.taldavo.sdk.internal.entity.practice;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;

/**
 * <p>A subcategory of practices; practices list the ids of their subcategories.</p>
 */
public class SubCategoryImpl extends AbsIdEntity {

    public static final AbsParcelableEntity.Creator<SubCategoryImpl> CREATOR = new AbsParcelableEntity.Creator<>(SubCategoryImpl.class);

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
