/*
 * Holds a member's EntityId, fixed at construction; Dependent builds on it and parcels that id.
 */
package com.taldavo.android.member.entities.member;

import com.taldavo.android.member.entities.EntityId;

/**
 * A member of the service.
 */
public class Member {

    private final EntityId id;

    public Member(EntityId id) {
        this.id = id;
    }

    public EntityId getId() {
        return id;
    }
}
