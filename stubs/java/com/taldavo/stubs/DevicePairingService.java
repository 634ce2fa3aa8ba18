package com.taldavo.stubs;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the telehealth back end's device pairing: a fresh pairing code for a consumer, the consumer's
 * pairing status, and the one call a live-stream device makes with the code it read from the QR code (runs and
 * tests make it in the device's place). Only a consumer's latest code pairs, once; the status is PAIRED while the
 * device paired with the latest code, PREVIOUSLY_PAIRED once a newer code was issued after a pairing.
 */
public final class DevicePairingService {

    private final SecureRandom random = new SecureRandom();
    /** Codes issued, to their consumer. */
    private final Map<String, String> codes = new HashMap<>();
    /** By consumer: the latest code issued, and the code a device last paired with. */
    private final Map<String, String> latest = new HashMap<>();
    private final Map<String, String> paired = new HashMap<>();

    DevicePairingService(StandInServer server) {
        server.consumerLinks.put("deviceLiveStreamPairingRequest", "/restws/api/consumers/{consumer}/devicePairing/code");
        server.consumerLinks.put("deviceLiveStreamPairingStatus", "/restws/api/consumers/{consumer}/devicePairing/status");
        server.route("POST", "/restws/api/consumers/([^/]+)/devicePairing/code", exchange -> {
            String consumer = server.session.consumerOf(exchange);
            if (consumer == null) {
                return;
            }
            JsonObject request = StandInServer.GSON.fromJson(exchange.body(), JsonObject.class);
            if (!consumer.equals(exchange.path.group(1)) || request == null || !request.has("consumerId")
                    || !consumer.equals(request.get("consumerId").getAsString())) {
                exchange.error(403, "AUTH_ACCESS_DENIED", "A code is issued only for the signed-in consumer.");
                return;
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(code, consumer);
            latest.put(consumer, code);
            JsonObject answer = new JsonObject();
            answer.addProperty("pairingCode", code);
            answer.addProperty("applicationServerUrl", exchange.base + "/restws/api/devicePairing");
            exchange.json(200, StandInServer.wrap(answer));
        });
        server.route("GET", "/restws/api/consumers/([^/]+)/devicePairing/status", exchange -> {
            String consumer = server.session.consumerOf(exchange);
            if (consumer == null) {
                return;
            }
            if (!consumer.equals(exchange.path.group(1))) {
                exchange.error(403, "AUTH_ACCESS_DENIED", "Not this consumer's device.");
                return;
            }
            String code = paired.get(consumer);
            boolean online = code != null && code.equals(latest.get(consumer));
            JsonObject answer = new JsonObject();
            answer.addProperty("devicePairingStatus", code == null ? "NOT_PAIRED" : online ? "PAIRED" : "PREVIOUSLY_PAIRED");
            answer.addProperty("isDeviceOnline", online);
            exchange.json(200, StandInServer.wrap(answer));
        });
        // The device's call: the code is its only credential.
        server.route("POST", "/restws/api/devicePairing", exchange -> {
            String code = exchange.params().get("pairingCode");
            String consumer = codes.get(code);
            if (consumer == null) {
                exchange.error(404, "PAIR_INCORRECT_CODE", "No such pairing code.");
            } else if (!code.equals(latest.get(consumer)) || code.equals(paired.get(consumer))) {
                exchange.error(410, "PAIR_CODE_EXPIRED", "The pairing code was used or replaced.");
            } else {
                paired.put(consumer, code);
                exchange.reply(204, "application/json", null);
            }
        });
    }
}
