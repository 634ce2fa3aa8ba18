package com.taldavo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * STAND-IN for the telehealth back end's insurance subscriptions, eligibility checks and health plan card images.
 * The plans and relationships are the initialization's (standin-data.json "sdk"); "insurance" names the plans
 * whose payer checks eligibility (a subscriber id is eligible when it is on the payer's roster), and how many status
 * polls a check takes to complete. A subscription to such a plan is stored only by an update that carries the id
 * of a passed check of the same subscription.
 */
public final class InsuranceService {

    private final StandInServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> subscriptions = new HashMap<>();
    /** Eligibility checks by request id: consumer, subscription, polls, error. */
    private final Map<String, JsonObject> checks = new HashMap<>();
    /** Status polls answered, all checks together. */
    public volatile int polls;

    InsuranceService(StandInServer server) {
        this.server = server;
        this.data = server.data.getAsJsonObject("insurance");
        server.consumerLinks.put("insurance", "/restws/api/consumers/{consumer}/insurance");
        server.route("GET", "/restws/api/consumers/([^/]+)/insurance", this::subscription);
        server.route("PUT", "/restws/api/consumers/([^/]+)/insurance", this::update);
        server.route("GET", "/restws/api/eligibility/([^/]+)/status", this::status);
        server.route("GET", "/restws/api/healthPlans/([^/]+)/cardImage", this::cardImage);
    }

    /** The entry of an initialization list that is wanted, or null. */
    private JsonObject find(String list, Predicate<JsonObject> wanted) {
        for (JsonElement each : server.data.getAsJsonObject("sdk").getAsJsonObject("initialization").getAsJsonArray(list)) {
            if (wanted.test(each.getAsJsonObject())) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject plan(String id) {
        return find("healthPlans", plan -> plan.getAsJsonObject("id").get("encryptedId").getAsString().equals(id));
    }

    private void subscription(StandInServer.Exchange exchange) throws IOException {
        String consumer = server.session.owner(exchange, null);
        if (consumer != null) {
            exchange.json(200, StandInServer.wrap(subscriptions.get(consumer)));
        }
    }

    private void update(StandInServer.Exchange exchange) throws IOException {
        String consumer = server.session.owner(exchange, null);
        if (consumer == null) {
            return;
        }
        Map<String, String> form = exchange.params();
        JsonObject healthPlan = plan(form.get("healthPlanId"));
        JsonObject relationship = find("relationships", each -> each.get("value").getAsString().equals(form.get("relationshipType")));
        String id = form.getOrDefault("subscriberId", "");
        if (!consumer.equals(form.get("consumerId")) || healthPlan == null || relationship == null) {
            exchange.error(400, "VALIDATION_REQ_PARAM_INVALID", "Unknown consumer, health plan or relationship.");
            return;
        }
        String pattern = healthPlan.getAsJsonObject("payerInfo").get("subscriberIdPattern").getAsString();
        String suffix = form.getOrDefault("subscriberSuffix", "");
        boolean self = relationship.get("value").getAsInt() == 1;
        if (id.isEmpty() || suffix.isEmpty() && healthPlan.get("usesSuffix").getAsBoolean()
                || !self && (form.getOrDefault("primarySubscriberFirstName", "").isEmpty()
                || form.getOrDefault("primarySubscriberLastName", "").isEmpty())) {
            exchange.error(400, "VALIDATION_REQ_PARAM_MISSING", "Subscriber id, suffix or primary subscriber missing.");
            return;
        }
        if (!Pattern.matches(pattern, id)) {
            exchange.error(400, "VALIDATION_REQ_PARAM_INVALID", "Subscriber id " + id + " does not match " + pattern + ".");
            return;
        }
        JsonObject subscription = new JsonObject();
        subscription.add("healthPlan", healthPlan);
        subscription.add("relationship", relationship);
        for (String field : new String[] {"subscriberId", "subscriberSuffix", "primarySubscriberFirstName", "primarySubscriberLastName"}) {
            subscription.addProperty(field, form.get(field));
        }
        String dob = form.getOrDefault("primarySubscriberDateOfBirth", "");
        if (!dob.isEmpty()) {
            String[] parts = dob.split("-");
            subscription.add("primarySubscriberDateOfBirth", StandInServer.GSON.toJsonTree(
                    Map.of("year", Integer.valueOf(parts[0]), "month", Integer.valueOf(parts[1]), "day", Integer.valueOf(parts[2]))));
        }
        JsonObject payer = data.getAsJsonObject("eligibilityChecks").getAsJsonObject(form.get("healthPlanId"));
        String requestId = form.get("eligibilityRequestId");
        if (payer != null && !"true".equals(form.get("ignoreEligibilityChecks"))) {
            if (requestId == null) {
                startCheck(exchange, consumer, subscription, payer);
                return;
            }
            JsonObject check = checks.get(requestId);
            if (check == null || !check.get("consumer").getAsString().equals(consumer) || !check.get("subscription").equals(subscription)
                    || check.get("polls").getAsInt() < data.get("pollsToComplete").getAsInt() || check.has("eligibilityError")) {
                exchange.error(400, "VALIDATION_BAD_ELIG_REQUEST_ID", "No passed eligibility check " + requestId + " of this subscription.");
                return;
            }
        }
        subscriptions.put(consumer, subscription);
        exchange.json(200, StandInServer.wrap(subscription));
    }

    private void startCheck(StandInServer.Exchange exchange, String consumer, JsonObject subscription, JsonObject payer) throws IOException {
        String requestId = "eligibility-" + (checks.size() + 1);
        JsonObject check = new JsonObject();
        check.addProperty("consumer", consumer);
        check.add("subscription", subscription);
        check.addProperty("polls", 0);
        String id = subscription.get("subscriberId").getAsString();
        if (!payer.getAsJsonArray("enrolled").contains(new JsonPrimitive(id))) {
            check.addProperty("eligibilityError", "VALIDATION_BAD_ELIG_INFO");
            check.addProperty("message", "The payer has no member " + id + ".");
        }
        checks.put(requestId, check);
        JsonObject response = new JsonObject();
        response.addProperty("eligibilityRequestId", requestId);
        JsonArray links = new JsonArray();
        links.add(server.link("status", "/restws/api/eligibility/" + requestId + "/status"));
        response.add("links", links);
        JsonObject answer = new JsonObject();
        answer.add("eligibilityResponse", response);
        exchange.json(200, StandInServer.wrap(answer));
    }

    /** The check's state; it completes on the configured poll. */
    private void status(StandInServer.Exchange exchange) throws IOException {
        String consumer = server.session.consumerOf(exchange);
        if (consumer == null) {
            return;
        }
        JsonObject check = checks.get(exchange.path.group(1));
        if (check == null || !check.get("consumer").getAsString().equals(consumer)) {
            exchange.error(404, "VALIDATION_BAD_ELIG_REQUEST_ID", "No such eligibility check.");
            return;
        }
        polls++;
        int count = check.get("polls").getAsInt() + 1;
        check.addProperty("polls", count);
        JsonObject state = new JsonObject();
        state.addProperty("completed", count >= data.get("pollsToComplete").getAsInt());
        if (state.get("completed").getAsBoolean() && check.has("eligibilityError")) {
            state.add("eligibilityError", check.get("eligibilityError"));
            state.add("message", check.get("message"));
        }
        exchange.json(200, StandInServer.wrap(state));
    }

    /** A plan's card: a plain placeholder, one colour, card-shaped. */
    private void cardImage(StandInServer.Exchange exchange) throws IOException {
        if (!server.session.authorized(exchange)) {
            return;
        }
        if (plan(exchange.path.group(1)) == null) {
            exchange.error(404, "HEALTH_PLAN_NOT_FOUND", "No such health plan.");
            return;
        }
        exchange.bytes(200, "image/png", StandInServer.png(86, 54));
    }
}
