package com.taldavo.stubs;

import com.google.gson.JsonObject;

/**
 * STAND-IN for the telehealth back end's visits: context, build, cost, start, status, chat, IVR, matchmaking, transfers, guest conference (S8, S9), seeded from standin-data.json ("visits").
 */
public final class VisitService {

    private final StandInServer server;
    private final JsonObject data;

    VisitService(StandInServer server) {
        this.server = server;
        this.data = server.data.getAsJsonObject("visits");
    }
}
