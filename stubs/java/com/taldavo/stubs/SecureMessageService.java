package com.taldavo.stubs;

import com.google.gson.JsonObject;

/**
 * STAND-IN for the telehealth back end's secure messages, contacts, mailboxes and attachments (S7), seeded from standin-data.json ("messages").
 */
public final class SecureMessageService {

    private final StandInServer server;
    private final JsonObject data;

    SecureMessageService(StandInServer server) {
        this.server = server;
        this.data = server.data.getAsJsonObject("messages");
    }
}
