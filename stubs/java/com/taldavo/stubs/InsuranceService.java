package com.taldavo.stubs;

import com.google.gson.JsonObject;

/**
 * STAND-IN for the telehealth back end's insurance subscriptions, eligibility checks and health plan card images (S5), seeded from standin-data.json ("insurance").
 */
public final class InsuranceService {

    private final StandInServer server;
    private final JsonObject data;

    InsuranceService(StandInServer server) {
        this.server = server;
        this.data = server.data.getAsJsonObject("insurance");
    }
}
