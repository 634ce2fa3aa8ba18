/*
 * Holds optional visit search filters set by the caller: a date range, a source id, a set of
 * dispositions and a page size. Gson serializes them under the annotated names. Every field starts
 * null, and nothing here fills in defaults, so unset criteria stay null.
 */
package com.taldavo.sdk.internal.entity.consumer;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.SDKLocalDate;
import com.taldavo.sdk.entity.consumer.VisitSearchRequest;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

import java.util.Set;

/**
 * <p>The criteria of a visit search; all unset at first.</p>
 */
public class VisitSearchRequestImpl extends AbsSDKEntity implements VisitSearchRequest {

    public static final AbsParcelableEntity.Creator<VisitSearchRequestImpl> CREATOR = new AbsParcelableEntity.Creator<>(VisitSearchRequestImpl.class);

    /**
     * No check ties startDate to endDate; a start after the end is kept exactly as set.
     */
    @SerializedName("startDate")
    private SDKLocalDate startDate;

    @SerializedName("endDate")
    private SDKLocalDate endDate;

    @SerializedName("sourceId")
    private String sourceId;

    /**
     * The set is stored as passed in, not copied, so the caller's later edits to it change this
     * request.
     */
    @SerializedName("dispositions")
    private Set<String> dispositions;

    /**
     * An Integer rather than an int, so an unset page size stays null and can be told apart from
     * 0.
     */
    @SerializedName("pageSize")
    private Integer pageSize;

    @Override
    public SDKLocalDate getStartDate() {
        return startDate;
    }

    @Override
    public void setStartDate(final SDKLocalDate startDate) {
        this.startDate = startDate;
    }

    @Override
    public SDKLocalDate getEndDate() {
        return endDate;
    }

    @Override
    public void setEndDate(final SDKLocalDate endDate) {
        this.endDate = endDate;
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    @Override
    public void setSourceId(final String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public Set<String> getDispositions() {
        return dispositions;
    }

    @Override
    public void setDispositions(final Set<String> dispositions) {
        this.dispositions = dispositions;
    }

    @Override
    public Integer getPageSize() {
        return pageSize;
    }

    @Override
    public void setPageSize(final Integer pageSize) {
        this.pageSize = pageSize;
    }
}
