package com.taldavo.stubs;

import com.google.gson.JsonObject;

/**
 * STAND-IN for the telehealth back end's practices, providers, specialties, availability, costs and their images (S6), seeded from standin-data.json ("practices").
 */
public final class PracticeService {

    private final StandInServer server;
    private final JsonObject data;

    PracticeService(StandInServer server) {
        this.server = server;
        this.data = server.data.getAsJsonObject("practices");
    }
}
