/*
 * Holds the consumer's practices and the categories to filter them by, as Gson reads them. Both
 * getters widen the internal element types to the public interfaces by copying, and give an empty
 * list when the JSON lacked the key.
 */
package com.taldavo.sdk.internal.entity.practice;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.PracticesCategories;
import com.taldavo.sdk.entity.practice.Category;
import com.taldavo.sdk.entity.practice.Practice;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>The consumer's practices and the categories to filter them by.</p>
 */
public class PracticesCategoriesImpl extends AbsSDKEntity implements PracticesCategories {

    public static final AbsParcelableEntity.Creator<PracticesCategoriesImpl> CREATOR = new AbsParcelableEntity.Creator<>(PracticesCategoriesImpl.class);

    @SerializedName("practices")
    private List<PracticeImpl> practices;

    @SerializedName("categories")
    private List<CategoryImpl> categories;

    @Override
    public List<Practice> getPractices() {
        // A List<PracticeImpl> can't be returned as a List<Practice>, because Java generics are
        // invariant, so the elements are copied into a new list. Changes to the copy never reach
        // the stored list.
        return practices != null ? new ArrayList<Practice>(practices) : new ArrayList<Practice>();
    }

    @Override
    public List<Category> getCategories() {
        // Copies for the same reason as the practices: callers get a separate list, empty when
        // "categories" was absent.
        return categories != null ? new ArrayList<Category>(categories) : new ArrayList<Category>();
    }
}
