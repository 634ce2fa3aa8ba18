package com.taldavo.stubs;

import com.google.gson.JsonObject;

/**
 * STAND-IN for the telehealth back end's device pairing codes and pairing status (S4), seeded from standin-data.json ("devicePairing").
 */
public final class DevicePairingService {

    private final StandInServer server;
    private final JsonObject data;

    DevicePairingService(StandInServer server) {
        this.server = server;
        this.data = server.data.getAsJsonObject("devicePairing");
    }
}
