/*
 * Mutable set of optional filters for a search of past visits. Each getter and setter pair accepts
 * null to leave that filter unset.
 */
package com.taldavo.sdk.entity.consumer;

import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.SDKEntity;
import com.taldavo.sdk.entity.SDKLocalDate;

import java.util.Set;

/**
 * <p>The criteria of a search for a consumer's past visits; every one may be left unset.</p>
 */
public interface VisitSearchRequest extends SDKEntity {

    @Nullable
    SDKLocalDate getStartDate();

    void setStartDate(@Nullable SDKLocalDate startDate);

    @Nullable
    SDKLocalDate getEndDate();

    void setEndDate(@Nullable SDKLocalDate endDate);

    @Nullable
    String getSourceId();

    void setSourceId(@Nullable String sourceId);

    @Nullable
    Set<String> getDispositions();

    void setDispositions(@Nullable Set<String> dispositions);

    /**
     * A boxed Integer, so that null can mean no page size was chosen.
     */
    @Nullable
    Integer getPageSize();

    void setPageSize(@Nullable Integer pageSize);
}
