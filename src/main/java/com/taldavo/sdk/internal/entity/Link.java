/*
 * Plain pair of a relation name and a URL, either filled by Gson from "rel" and "href" or built
 * directly. getUrl returns the href value under another name.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>A link of an entity: a relation name and its URL.</p>
 */
public class Link {

    @SerializedName("rel")
    private String rel;

    @SerializedName("href")
    private String href;

    public Link() {
    }

    public Link(final String rel, final String href) {
        this.rel = rel;
        this.href = href;
    }

    public String getRel() {
        return rel;
    }

    public String getUrl() {
        return href;
    }
}
