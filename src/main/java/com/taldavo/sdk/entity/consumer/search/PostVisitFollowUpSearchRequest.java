package com.taldavo.sdk.entity.consumer.search;

import androidx.annotation.Nullable;

/**
 * <p>Defines search criteria for consumer follow up actions.</p>
 */
public interface PostVisitFollowUpSearchRequest extends BasePageRequest {

    /**
     * <p>Determines if the follow up actions have been resolved or not.</p>
     *
     * @return true if resolved should be filtered; false otherwise.
     */
    boolean getResolved();

    /**
     * <p>Returns the record type filter if any.</p>
     *
     * @return the record type filter; null if not filtering by record type
     */
    @Nullable
    String getRecordType();

    /**
     * <p>Builds a {@link PostVisitFollowUpSearchRequest} object.</p>
     */
    interface Builder extends BasePageRequest.Builder<PostVisitFollowUpSearchRequest> {

        /**
         * <p>Sets the resolved status of the follow up action records.</p>
         *
         * @param resolved true to search post visit follow up actions that have been resolved
         * @return This request {@code Builder}
         */
        Builder setResolved(final boolean resolved);

        /**
         * <p>Sets the type of follow up actions that should be returned.</p>
         *
         * @param type the type of follow up actions
         * @return this request {@code Builder}
         */
        Builder setType(final String type);
    }

}
