package com.taldavo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the telehealth back end's SDK session: SDK validation by API key, the initialization data,
 * consumer authentication (password and external token), the remote log, medications, platform types and legal
 * text bodies. Consumers come from standin-data.json ("sdk"); one SDK token serves
 * every validation of this server, and each login issues a consumer token.
 */
public final class SdkSessionService {

    private final StandInServer server;
    private final JsonObject sdk;
    private final String sdkToken = "sdk-" + UUID.randomUUID();
    /** Consumer tokens issued at login, to the consumer's id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The lines the SDK logged remotely. */
    public final List<String> remoteLog = new ArrayList<>();

    SdkSessionService(StandInServer server) {
        this.server = server;
        this.sdk = server.data.getAsJsonObject("sdk");
        server.route("POST", "/restws/api/sdk/", this::validateSdk);
        server.route("GET", "/restws/api/sdk/initialization", this::initialization);
        server.route("POST", "/restws/api/authenticate", this::authenticate);
        server.route("POST", "/restws/api/authenticateMutual", this::authenticate);
        server.route("POST", "/restws/api/sdk/logMessage", this::logMessage);
        server.route("GET", "/restws/api/medications", this::medications);
        server.route("GET", "/restws/api/platformTypes", this::platformTypes);
        server.route("GET", "/restws/api/legalText/([^/]+)/body", this::legalTextBody);
    }

    /**
     * The consumer id of the request's Authorization token, or null after answering 401.
     */
    String consumerOf(StandInServer.Exchange exchange) throws IOException {
        String consumer = sessions.get(String.valueOf(exchange.header("Authorization")));
        if (consumer == null) {
            exchange.error(401, "AUTH_REQUIRED", "Sign in first.");
        }
        return consumer;
    }

    /**
     * The token's consumer when it is the given one (the path's when none is given); null after answering 401 or 403.
     */
    String owner(StandInServer.Exchange exchange, String consumerId) throws IOException {
        String consumer = consumerOf(exchange);
        if (consumer != null && !consumer.equals(consumerId != null ? consumerId : exchange.path.group(1))) {
            exchange.error(403, "CONSUMER_MISMATCH", "The token is another consumer's.");
            return null;
        }
        return consumer;
    }

    /**
     * Whether the request carries the SDK's token or a consumer's; answers 401 when it carries neither.
     */
    boolean authorized(StandInServer.Exchange exchange) throws IOException {
        if (sdkToken.equals(exchange.header("Authorization")) || sessions.containsKey(String.valueOf(exchange.header("Authorization")))) {
            return true;
        }
        exchange.error(401, "AUTH_REQUIRED", "No valid token.");
        return false;
    }

    /** The consumer as the SDK reads it: the seed data and a link for every relation the services offer. */
    JsonObject consumer(String id) {
        JsonObject consumer = sdk.getAsJsonObject("consumers").getAsJsonObject(id).deepCopy();
        consumer.remove("password");
        consumer.remove("externalToken");
        JsonObject encryptedId = new JsonObject();
        encryptedId.addProperty("encryptedId", id);
        consumer.add("id", encryptedId);
        JsonArray links = new JsonArray();
        links.add(server.link("self", "/restws/api/consumers/" + id));
        server.consumerLinks.forEach((rel, path) -> links.add(server.link(rel, path.replace("{consumer}", id))));
        consumer.add("links", links);
        return consumer;
    }

    private void validateSdk(StandInServer.Exchange exchange) throws IOException {
        if (!sdk.getAsJsonArray("apiKeys").contains(new com.google.gson.JsonPrimitive(
                String.valueOf(exchange.params().get("sdkApiKey"))))) {
            exchange.error(401, "SDK_KEY_INVALID", "Unknown API key.");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("authToken", sdkToken);
        JsonArray links = new JsonArray();
        links.add(server.link("initialization", "/restws/api/sdk/initialization"));
        answer.add("links", links);
        exchange.json(200, StandInServer.wrap(answer));
    }

    private void initialization(StandInServer.Exchange exchange) throws IOException {
        if (!sdkToken.equals(exchange.header("Authorization"))) {
            exchange.error(401, "AUTH_REQUIRED", "Validate the SDK first.");
            return;
        }
        JsonObject initialization = sdk.getAsJsonObject("initialization").deepCopy();
        JsonArray links = new JsonArray();
        links.add(server.link("authenticate", "/restws/api/authenticate"));
        links.add(server.link("authenticateMutual", "/restws/api/authenticateMutual"));
        links.add(server.link("logMessage", "/restws/api/sdk/logMessage"));
        server.baseLinks.forEach((rel, path) -> links.add(server.link(rel, path)));
        initialization.add("links", links);
        exchange.json(200, StandInServer.wrap(initialization));
    }

    private void authenticate(StandInServer.Exchange exchange) throws IOException {
        Map<String, String> form = exchange.params();
        String found = null;
        for (Map.Entry<String, JsonElement> each : sdk.getAsJsonObject("consumers").entrySet()) {
            JsonObject consumer = each.getValue().getAsJsonObject();
            boolean byPassword = consumer.get("username").getAsString().equals(form.get("username"))
                    && consumer.get("password").getAsString().equals(form.get("password"));
            boolean byToken = form.get("externalAuthToken") != null
                    && consumer.get("externalToken").getAsString().equals(form.get("externalAuthToken"));
            if (byPassword || byToken) {
                found = each.getKey();
            }
        }
        if (!sdkToken.equals(form.get("sdkUserAuthKey")) && form.get("externalAuthToken") == null) {
            exchange.error(401, "AUTH_REQUIRED", "Validate the SDK first.");
        } else if (found == null) {
            exchange.error(401, "AUTH_ACCESS_DENIED", "Wrong user name, password or token.");
        } else {
            String token = "consumer-" + UUID.randomUUID();
            sessions.put(token, found);
            JsonObject answer = new JsonObject();
            answer.addProperty("authToken", token);
            answer.add("consumer", consumer(found));
            exchange.json(200, StandInServer.wrap(answer));
        }
    }

    private void logMessage(StandInServer.Exchange exchange) throws IOException {
        if (authorized(exchange)) {
            synchronized (remoteLog) {
                remoteLog.add(exchange.body());
            }
            exchange.reply(204, "application/json", null);
        }
    }

    private void medications(StandInServer.Exchange exchange) throws IOException {
        if (authorized(exchange)) {
            String wanted = String.valueOf(exchange.params().get("medication")).toLowerCase();
            List<String> found = new ArrayList<>();
            for (JsonElement medication : sdk.getAsJsonArray("medications")) {
                if (medication.getAsString().toLowerCase().contains(wanted)) {
                    found.add(medication.getAsString());
                }
            }
            exchange.json(200, StandInServer.wrap(found));
        }
    }

    private void platformTypes(StandInServer.Exchange exchange) throws IOException {
        if (authorized(exchange)) {
            exchange.json(200, StandInServer.wrap(sdk.get("platformTypes")));
        }
    }

    private void legalTextBody(StandInServer.Exchange exchange) throws IOException {
        JsonElement body = sdk.getAsJsonObject("legalTexts").get(exchange.path.group(1));
        if (!authorized(exchange)) {
            return;
        }
        if (body == null) {
            exchange.error(404, "LEGAL_TEXT_NOT_FOUND", "No such legal text.");
        } else {
            exchange.json(200, StandInServer.wrap(body));
        }
    }
}
