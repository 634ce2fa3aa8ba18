/*
 * Holds a practice: its name and a list of Id values read from the JSON "ids" key. Callers always
 * get a non-null list of ids.
 */
package com.taldavo.sdk.internal.entity.practice;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.practice.Practice;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A practice (also what practice searches return). It is filed under the ids of the
 * subcategories it belongs to.</p>
 */
public class PracticeImpl extends AbsIdEntity implements Practice {

    public static final AbsParcelableEntity.Creator<PracticeImpl> CREATOR = new AbsParcelableEntity.Creator<>(PracticeImpl.class);

    @SerializedName("name")
    private String name;

    @SerializedName("ids")
    private List<Id> ids;

    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the subcategory ids of this practice; empty when it has none
     */
    public List<Id> getIds() {
        // A missing list turns into a fresh empty list on each call, so nothing added to it is
        // kept. A present list is returned as stored, and edits to it change this practice.
        return ids != null ? ids : new ArrayList<Id>();
    }
}
