/*
 * Holds the links array from the server's JSON and looks links up by rel. Callers can follow the
 * self link or any named link without checking for a missing list or a missing entry.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.SDKEntity;

import java.util.List;

/**
 * <p>Base of the server's entities: the links they carry, looked up by relation name.</p>
 */
public abstract class AbsSDKEntity extends AbsParcelableEntity implements SDKEntity {

    @SerializedName("links")
    protected List<Link> links;

    /**
     * Never null: a Link with a null url when the relation is absent.
     */
    public Link getLink(final String rel) {
        // The first link with a matching rel wins. Null links and links without a rel are skipped,
        // and a null rel never matches.
        if (links != null) {
            for (final Link link : links) {
                if (link != null && link.getRel() != null && link.getRel().equals(rel)) {
                    return link;
                }
            }
        }
        // A new Link on each call, which is not added to links.
        return new Link(rel, null);
    }

    public boolean hasLink(final String rel) {
        final String url = getLink(rel).getUrl();
        // An empty url counts as absent, so hasLink gives false even when a link with that rel
        // exists.
        return url != null && !url.isEmpty();
    }

    public String getHref() {
        // Null when there is no "self" link.
        return getLink("self").getUrl();
    }
}
