/*
 * Gives getWrapped a name that fits this payload, the matchmaking request's status.
 */
package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.matchmaker.MatchmakingStatus;

/**
 * <p>A matchmaking request's status.</p>
 */
public class MatchmakingStatusWrapper extends Wrapper<MatchmakingStatus> {

    public MatchmakingStatus getMatchmakingStatus() {
        return getWrapped();
    }
}
