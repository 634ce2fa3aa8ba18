/*
 * Marks requests that are read page by page, each made by a typed Builder whose build returns it.
 */
package com.taldavo.sdk.entity.consumer.search;

/**
 * <p>A search request that is read page by page.</p>
 */
public interface BasePageRequest {

    /**
     * <p>Builds a page request.</p>
     */
    interface Builder<T extends BasePageRequest> {

        T build();
    }
}
