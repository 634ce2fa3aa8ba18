/*
 * Holds a practice category and its subcategories, mapped from JSON by Gson. The subcategory list
 * is handed out directly, or as an empty list when the JSON had none.
 */
package com.taldavo.sdk.internal.entity.practice;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.practice.Category;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A category of practices and its subcategories.</p>
 */
public class CategoryImpl extends AbsSDKEntity implements Category {

    public static final AbsParcelableEntity.Creator<CategoryImpl> CREATOR = new AbsParcelableEntity.Creator<>(CategoryImpl.class);

    @SerializedName("name")
    private String name;

    @SerializedName("subCategories")
    private List<SubCategoryImpl> subCategories;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<SubCategoryImpl> getSubCategories() {
        // An absent list gives a new empty list on every call, so adding to it leaves the category
        // unchanged. A present list is the stored one itself, so changes made through it show up
        // in this category.
        return subCategories != null ? subCategories : new ArrayList<SubCategoryImpl>();
    }
}
