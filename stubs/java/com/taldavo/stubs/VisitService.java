/*
 * Serves the visit, call-back, matchmaking and video-guest routes that the constructor registers
 * on the shared StandInServer, together with the rel links the server hands out, and keeps every
 * visit, match and guest in public in-memory maps that other code can read. The constructor first
 * seeds one Scheduled visit per appointment and the already finished past visits. Handlers look up
 * the caller's visit through owned, started or over, which send the error reply themselves and
 * give null. A visit must be built, then have its cost polled until FINISHED, before it can be
 * started. After that it advances only when the visit itself is polled, since that GET is the one
 * caller of step.
 */
package com.taldavo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taldavo.stubs.StandInServer.Exchange;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.taldavo.stubs.StandInServer.GSON;
import static com.taldavo.stubs.StandInServer.text;
import static com.taldavo.stubs.StandInServer.wrap;

/**
 * STAND-IN for the telehealth back end's visits: context, build, cost, start, status, chat, IVR, matchmaking,
 * transfers, guest conference, seeded from standin-data.json ("visits", with the providers and specialties
 * of "practices" that searches hand out, each with its modality, cost and coupons). Each visit is a {@link Record}
 * that moves one step on each poll: its cost PENDING then FINISHED (FAILED without a price); once started, the
 * waiting room (each count on two polls, the provider's chat line on the third), then the provider entering; a
 * phone visit then ends by itself on the third poll. The provider's seed entry drives what its side offers while
 * the member waits (from the second poll, one at a time, and it won't enter while one is open): a transfer to each
 * provider it "suggests" in turn, then (once) first available; a provider that "declinesTo" another ends the visit with
 * that decline-and-transfer offer instead of entering. A call-back (IVR) holds each status for two polls, then fails
 * ("ivrFails" first tries) or connects. Matchmaking contacts the specialty's "firstAvailable" providers in turn (a
 * first one answering "now" is found at once); a request nobody answers is gone after "matchmakerTimeout" polls. A
 * guest's video participant follows its invitation's visit: Waiting, Started (in progress), Ended, Cancelled.
 */
public final class VisitService {

    private static final String VISITS = "/restws/api/visits";
    private static final String VISIT = VISITS + "/([^/]+)";
    private static final String CONSUMER = "/restws/api/consumers/([^/]+)/";
    private static final List<String> STARTED = List.of("PreVisit", "InProgress");
    private static final List<String> IVR = List.of("IVR_REQUESTED", "IVR_CALLING_MEMBER", "IVR_CALLING_PROVIDER");
    private static final String PARTICIPANTS = "/restws/api/videoParticipants";

    private final StandInServer server;
    private final JsonObject data;
    private final JsonObject providers;
    private final JsonObject specialties;
    public final Map<String, Record> visits = new LinkedHashMap<>();
    /** Every visit's links (rel to the path after its own); {@link #endedLinks} too once it is over. */
    final Map<String, String> visitLinks = new LinkedHashMap<>();
    final Map<String, String> endedLinks = new LinkedHashMap<>();
    private int made;
    /** Running matchmaking requests and the last provider matched, by consumer. */
    public final Map<String, Match> matches = new LinkedHashMap<>();
    final Map<String, String> matched = new LinkedHashMap<>();
    /** Call-backs asked of a provider without a visit ({"consumer", "provider", "phone"}). */
    public final List<JsonObject> callRequests = new ArrayList<>();
    /** Guests' video participants: {"visit", "firstName", "lastName", "polls"}. */
    public final Map<String, JsonObject> participants = new LinkedHashMap<>();

    /** One matchmaking request: its candidates in turn, with their answers ("now", "accepts", "declines", "silent"). */
    public static final class Match {
        final List<String> candidates = new ArrayList<>();
        final JsonObject answers;
        int at;
        int polls;
        boolean contacted;

        Match(JsonObject answers) {
            this.answers = answers;
        }
    }

    /** One visit: {@link #visit} is what is sent (VisitImpl's names; its consumer, cost and links are added). */
    public static final class Record {
        public final JsonObject visit;
        public final String consumer;
        /** The specialty or provider entry that prices it: "cost" (none: it can't be priced) and "coupons". */
        JsonObject priced;
        public String costStatus = "PENDING";
        public String coupon;
        int costPolls;
        public int polls;
        int enteredAt;
        Date date = new Date();
        /** Chat lines {"ordinal", "from", "message"}; the forms of the start, reports, feedback and ratings. */
        public final JsonArray chat = new JsonArray();
        public JsonElement start;
        public final List<JsonElement> reports = new ArrayList<>();
        public JsonElement feedback;
        public JsonElement ratings;
        /** Suggestions made so far; whether first available was offered; IVR polls; the visit it transfers from. */
        int offers;
        boolean asked;
        int ivrPolls;
        Record source;

        Record(String id, String consumer) {
            this.consumer = consumer;
            visit = obj("id", obj("encryptedId", id));
        }

        public String id() {
            return visit.getAsJsonObject("id").get("encryptedId").getAsString();
        }

        public String disposition() {
            return visit.get("disposition").getAsString();
        }

        public String providerId() {
            return visit.getAsJsonObject("assignedProvider").getAsJsonObject("id").get("encryptedId").getAsString();
        }

        boolean ended() {
            return List.of("Completed", "Canceled").contains(disposition());
        }
    }

    VisitService(StandInServer server) {
        this.server = server;
        this.data = server.data.getAsJsonObject("visits");
        providers = server.data.getAsJsonObject("practices").getAsJsonObject("providers");
        specialties = server.data.getAsJsonObject("practices").getAsJsonObject("specialties");
        server.baseLinks.put("visitConfiguration", VISITS + "/context");
        server.baseLinks.put("buildVisit", VISITS);
        server.consumerLinks.put("speedPassEligibility", "/restws/api/consumers/{consumer}/speedPass");
        server.consumerLinks.put("activeVisit", "/restws/api/consumers/{consumer}/visits/active");
        server.consumerLinks.put("visitSearch", "/restws/api/consumers/{consumer}/visits");
        visitLinks.putAll(Map.of("cost", "/cost", "startVisit", "/start", "cancelVisit", "/cancel", "endVisit", "/end"));
        endedLinks.putAll(Map.of("wrapUp", "/summary", "sendReport", "/summary/report", "feedback", "/feedback", "ratings", "/ratings"));
        server.route("GET", VISITS + "/context", this::context);
        server.route("GET", CONSUMER + "speedPass", this::speedPass);
        server.route("POST", VISITS, this::build);
        server.route("PUT", VISITS, this::build);
        server.route("GET", CONSUMER + "visits/active", this::active);
        server.route("GET", CONSUMER + "visits", this::search);
        server.route("GET", VISIT, this::poll);
        server.route("GET", VISIT + "/cost", this::cost);
        server.route("PUT", VISIT + "/cost", this::coupon);
        server.route("POST", VISIT + "/start", this::start);
        server.route("POST", VISIT + "/cancel", this::cancel);
        server.route("POST", VISIT + "/end", this::end);
        server.route("GET", VISIT + "/summary", this::summary);
        server.route("POST", VISIT + "/summary/report", this::report);
        server.route("POST", VISIT + "/feedback", this::feedback);
        server.route("POST", VISIT + "/ratings", this::ratings);
        server.baseLinks.put("ivrRequestCall", "/restws/api/ivr/requestCall");
        server.baseLinks.put("videoParticipant", PARTICIPANTS);
        server.consumerLinks.put("matchmaker", "/restws/api/consumers/{consumer}/matchmaker");
        visitLinks.putAll(Map.of("addChatMessage", "/chat", "callback", "/callback", "cancelCallback", "/callback",
                "acceptTransferVisitSuggestion", "/transfer/accept", "declineTransferVisitSuggestion", "/transfer/decline",
                "acceptAskMeTransferVisitSuggestion", "/firstAvailable/accept"));
        server.route("POST", VISIT + "/chat", this::addChat);
        server.route("POST", VISIT + "/callback", this::callback);
        server.route("DELETE", VISIT + "/callback", this::cancelCallback);
        server.route("POST", "/restws/api/ivr/requestCall", this::requestCall);
        server.route("POST", CONSUMER + "matchmaker", this::matchmake);
        server.route("GET", CONSUMER + "matchmaker", this::matchPoll);
        server.route("DELETE", CONSUMER + "matchmaker", this::cancelMatch);
        server.route("POST", VISIT + "/transfer/accept", this::acceptTransfer);
        server.route("POST", VISIT + "/transfer/decline", this::declineTransfer);
        server.route("POST", VISIT + "/firstAvailable/accept", this::acceptFirstAvailable);
        server.route("POST", PARTICIPANTS, this::join);
        server.route("GET", PARTICIPANTS + "/([^/]+)", this::participantPoll);
        for (Map.Entry<String, JsonElement> each : data.getAsJsonObject("appointments").entrySet()) {
            JsonObject appointment = each.getValue().getAsJsonObject();
            make("visit-" + each.getKey(), text(appointment, "consumer"), text(appointment, "provider"), null, null)
                    .visit.addProperty("appointmentId", each.getKey());
        }
        for (JsonElement each : data.getAsJsonArray("pastVisits")) {
            JsonObject past = each.getAsJsonObject();
            Record record = make(text(past, "id"), text(past, "consumer"), text(past, "provider"), text(past, "specialty"), null);
            record.costStatus = "FINISHED";
            record.date = parseDate(text(past, "date"));
            record.visit.add("sourceId", past.get("sourceId"));
            finish(record, text(past, "disposition"), text(past, "endReason"));
        }
    }

    /** A JSON object of name, value pairs (values as Gson writes them). */
    static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    /** A new Scheduled visit with the provider (or the specialty's), priced by the specialty or else the provider. */
    Record make(String id, String consumer, String providerId, String specialtyId, String modality) {
        Record record = new Record(id, consumer);
        JsonObject specialty = specialtyId == null ? null : specialties.getAsJsonObject(specialtyId);
        providerId = providerId != null ? providerId : text(specialty, "provider");
        record.priced = specialty != null ? specialty : providers.getAsJsonObject(providerId);
        JsonObject v = record.visit;
        v.add("sourceId", data.get("sourceId"));
        v.add("assignedProvider", provider(providerId));
        v.addProperty("disposition", "Scheduled");
        v.add("modality", obj("modalityType", modality != null ? modality : text(record.priced, "modality")));
        v.addProperty("onDemandSpecialtyId", specialtyId);
        v.addProperty("firstAvailableVisit", specialtyId != null);
        visits.put(id, record);
        return record;
    }

    JsonObject provider(String id) {
        return obj("id", obj("encryptedId", id), "fullName", text(providers.getAsJsonObject(id), "fullName"));
    }

    JsonObject costOf(Record record) {
        return obj("calculationStatus", record.costStatus, "couponCode", record.coupon, "canApplyCouponCode", record.priced.get("coupons"),
                "costChangedWithVisitTransfer", record.source != null && copay(record.source) != copay(record), "expectedConsumerCopayCost", copay(record));
    }

    double copay(Record record) {
        double off = record.coupon == null ? 0 : data.getAsJsonObject("coupons").get(record.coupon).getAsDouble();
        return record.priced.has("cost") ? Math.max(0, record.priced.get("cost").getAsDouble() - off) : 0;
    }

    /** The visit as sent: with its consumer (and the consumer's links), its cost and the links of its state. */
    JsonObject sent(Record record) {
        JsonObject v = record.visit.deepCopy();
        v.add("consumer", server.session.consumer(record.consumer));
        v.add("visitCost", costOf(record));
        v.addProperty("requiresPaymentMethod", copay(record) > 0);
        String self = VISITS + "/" + record.id();
        JsonArray links = new JsonArray();
        links.add(server.link("self", self));
        visitLinks.forEach((rel, path) -> links.add(server.link(rel, self + path)));
        if (record.ended()) {
            endedLinks.forEach((rel, path) -> links.add(server.link(rel, self + path)));
        }
        v.add("links", links);
        return v;
    }

    /** The visit of the path if it is the signed-in consumer's; otherwise answers 401 or 404 and gives null. */
    Record owned(Exchange ex) throws IOException {
        String consumer = server.session.consumerOf(ex);
        Record record = consumer == null ? null : visits.get(ex.path.group(1));
        if (consumer != null && (record == null || !record.consumer.equals(consumer))) {
            ex.error(404, "VISIT_NOT_FOUND", "No such visit.");
            return null;
        }
        return record;
    }

    /** Ends the visit with its end reason and the feedback question; the after-visit links come with it. */
    void finish(Record record, String disposition, String endReason) {
        record.visit.addProperty("disposition", disposition);
        record.visit.addProperty("endReason", endReason);
        record.visit.remove("patientsAheadOfYou");
        record.visit.add("consumerFeedbackQuestion", obj("questionText", data.get("feedbackQuestion")));
    }

    void chat(Record record, String from, String message) {
        record.chat.add(obj("ordinal", record.chat.size() + 1, "from", from, "message", message));
    }

    /** The chat lines after the ordinal (all with none), as ChatReportImpl reads them; null without chat. */
    JsonObject chatReport(Record record, String after) {
        JsonArray items = new JsonArray();
        record.chat.forEach(line -> {
            if (after == null || line.getAsJsonObject().get("ordinal").getAsLong() > Long.parseLong(after)) {
                items.add(line);
            }
        });
        return record.chat.size() == 0 ? null : obj("chatItems", items, "lastOrdinal", record.chat.size());
    }

    /** A context for a provider, a specialty or an appointment: its visit request and the legal texts to accept. */
    private void context(Exchange ex) throws IOException {
        Map<String, String> query = ex.params();
        String consumer = server.session.owner(ex, String.valueOf(query.get("consumerId")));
        String appointmentId = query.get("appointmentId");
        JsonObject appointment = appointmentId == null ? null : data.getAsJsonObject("appointments").getAsJsonObject(appointmentId);
        String providerId = appointment != null ? text(appointment, "provider") : query.get("providerId");
        String specialtyId = query.get("onDemandSpecialtyId");
        if (consumer != null && appointmentId != null && (appointment == null || !consumer.equals(text(appointment, "consumer")))) {
            ex.error(404, "APPOINTMENT_NOT_FOUND", "No such appointment.");
        } else if (consumer != null && !known(providerId, specialtyId)) {
            ex.error(404, "PROVIDER_NOT_FOUND", "No such provider or specialty.");
        } else if (consumer != null) {
            JsonObject entry = specialtyId != null ? specialties.getAsJsonObject(specialtyId) : providers.getAsJsonObject(providerId);
            ex.json(200, wrap(obj("visitRequest", obj("consumerId", consumer, "providerId", providerId,
                    "onDemandSpecialtyId", specialtyId, "appointmentId", appointmentId, "modality", entry.get("modality")),
                    "legalTexts", data.get("legalTexts"))));
        }
    }

    /** Whether the ids name a provider or a specialty, and none is unknown. */
    private boolean known(String providerId, String specialtyId) {
        return (providerId != null || specialtyId != null) && (providerId == null || providers.has(providerId))
                && (specialtyId == null || specialties.has(specialtyId));
    }

    private static boolean same(String wanted, String actual) {
        return wanted == null || wanted.equals(actual);
    }

    /** The consumer's latest completed visit for the specialty and saved provider (if given), as a visit request. */
    private void speedPass(Exchange ex) throws IOException {
        String consumer = server.session.owner(ex, null);
        Map<String, String> query = ex.params();
        Record found = null;
        for (Record record : visits.values()) {
            if (record.consumer.equals(consumer) && "Completed".equals(record.disposition())
                    && same(query.get("onDemandSpecialtyId"), text(record.visit, "onDemandSpecialtyId"))
                    && same(query.get("providerId"), record.providerId()) && (found == null || record.date.after(found.date))) {
                found = record;
            }
        }
        if (consumer != null && found == null) {
            ex.error(404, "NO_ELIGIBLE_ENGAGEMENT", "No earlier visit to speed this one up.");
        } else if (consumer != null) {
            ex.json(200, wrap(obj("visitRequest", obj("consumerId", consumer, "engagementId", found.id(),
                    "modality", found.visit.getAsJsonObject("modality").get("modalityType")))));
        }
    }

    /** POST builds a visit (for a provider, a specialty or an earlier engagement); PUT updates an appointment's. */
    private void build(Exchange ex) throws IOException {
        JsonObject request = GSON.fromJson(ex.body(), JsonObject.class);
        String consumer = server.session.owner(ex, String.valueOf(text(request, "consumerId")));
        Record from = visits.get(text(request, "engagementId"));
        boolean update = "PUT".equals(ex.http.getRequestMethod());
        Record record = visits.get("visit-" + text(request, "appointmentId"));
        JsonObject sourceId = request.getAsJsonObject("sourceVisitId");
        Record source = sourceId == null ? null : visits.get(text(sourceId, "encryptedId"));
        if (consumer == null) {
            return;
        } else if (sourceId != null && (source == null || !source.consumer.equals(consumer))) {
            ex.error(404, "VISIT_NOT_FOUND", "No such visit to transfer from.");
        } else if (update && (record == null || !record.consumer.equals(consumer) || !"Scheduled".equals(record.disposition()))) {
            ex.error(404, "APPOINTMENT_NOT_FOUND", "No such appointment, or its visit has started.");
        } else if (request.has("engagementId") && (from == null || !from.consumer.equals(consumer) || !"Completed".equals(from.disposition()))) {
            ex.error(404, "NO_ELIGIBLE_ENGAGEMENT", "No such earlier visit.");
        } else if (!update && from == null && !known(text(request, "providerId"), text(request, "onDemandSpecialtyId"))) {
            ex.error(404, "PROVIDER_NOT_FOUND", "No such provider or specialty.");
        } else if (text(request, "modality") == null) {
            ex.error(400, "FIELD_REQUIRED", "The visit's modality is missing.");
        } else {
            if (update) {
                record.costStatus = "PENDING";
                record.costPolls = 0;
            } else {
                record = make("visit-" + ++made, consumer, from != null ? from.providerId() : text(request, "providerId"),
                        text(from != null ? from.visit : request, "onDemandSpecialtyId"), text(request, "modality"));
            }
            record.visit.add("callbackNumber", request.get("callbackNumber"));
            record.visit.add("firstAvailableMatch", request.get("firstAvailableMatch"));
            record.source = source;
            String proposed = text(request, "proposedCouponCode");
            // A transfer's coupon is not applied here: the SDK applies it to the transfer visit itself.
            if (source == null && proposed != null && data.getAsJsonObject("coupons").has(proposed) && record.priced.get("coupons").getAsBoolean()) {
                record.coupon = proposed;
            }
            ex.json(200, wrap(sent(record)));
        }
    }

    private void active(Exchange ex) throws IOException {
        String consumer = server.session.owner(ex, null);
        Record active = null;
        for (Record record : visits.values()) {
            active = record.consumer.equals(consumer) && STARTED.contains(record.disposition()) ? record : active;
        }
        if (consumer != null && active == null) {
            ex.error(404, "VISIT_NOT_FOUND", "No visit in progress.");
        } else if (consumer != null) {
            ex.json(200, wrap(sent(active)));
        }
    }

    /** The consumer's visits, newest first, within the dates (the end day included), of the source and dispositions. */
    private void search(Exchange ex) throws IOException {
        String consumer = server.session.owner(ex, null);
        Map<String, String> query = ex.params();
        Date start = query.containsKey("startDate") ? parseDate(query.get("startDate")) : new Date(0);
        Date end = query.containsKey("endDate") ? new Date(parseDate(query.get("endDate")).getTime() + 86_400_000L) : new Date(Long.MAX_VALUE);
        List<String> dispositions = ex.all("disposition");
        List<Record> found = new ArrayList<>();
        for (Record record : visits.values()) {
            if (record.consumer.equals(consumer) && !record.date.before(start) && record.date.before(end)
                    && same(query.get("sourceId"), text(record.visit, "sourceId"))
                    && (dispositions.isEmpty() || dispositions.contains(record.disposition()))) {
                found.add(record);
            }
        }
        found.sort((a, b) -> b.date.compareTo(a.date));
        JsonArray page = new JsonArray();
        found.stream().limit(Integer.parseInt(query.getOrDefault("pageSize", "10"))).forEach(record -> page.add(sent(record)));
        if (consumer != null) {
            ex.json(200, wrap(page));
        }
    }

    /** A poll: the visit moves one step; the chat after lastChatOrdinal comes with it. */
    private void poll(Exchange ex) throws IOException {
        Record record = owned(ex);
        if (record != null) {
            step(record);
            JsonObject visit = sent(record);
            visit.add("chatReport", chatReport(record, ex.params().get("lastChatOrdinal")));
            ex.json(200, wrap(visit));
        }
    }

    /** One step of a started visit (see the class comment). */
    void step(Record record) {
        JsonObject by = providers.getAsJsonObject(record.providerId());
        String ivr = text(record.visit, "consumerInitiatedIVRStatus");
        if (ivr != null && IVR.contains(ivr)) {
            int at = record.ivrPolls++ / 2;
            record.visit.addProperty("consumerInitiatedIVRStatus", at < IVR.size() ? IVR.get(at)
                    : record.visit.get("ivrRetryCount").getAsInt() < (by.has("ivrFails") ? by.get("ivrFails").getAsInt() : 0)
                    ? "IVR_PROVIDER_FAILED" : "IVR_CONNECTED");
        }
        if ("PreVisit".equals(record.disposition())) {
            int ahead = (by.has("waitingRoom") ? by : data).get("waitingRoom").getAsInt() - record.polls++ / 2;
            if (record.polls == 3) {
                chat(record, "provider", text(record.visit.getAsJsonObject("assignedProvider"), "fullName") + " will be with you shortly.");
            }
            record.visit.addProperty("patientsAheadOfYou", Math.max(0, ahead));
            if (record.polls >= 2 && !offering(record)) {
                offer(record, by);
            }
            if (ahead < 0 && !offering(record) && by.has("declinesTo")) {
                record.visit.add("declineAndTransferProvider", provider(text(by, "declinesTo")));
                record.visit.add("declineAndTransferQuick", by.get("quickTransfer"));
                finish(record, "Canceled", "PROVIDER_DECLINE_AND_TRANSFER");
            } else if (ahead < 0 && !offering(record)) {
                record.visit.addProperty("disposition", "InProgress");
                record.enteredAt = record.polls;
            }
        } else if ("InProgress".equals(record.disposition()) && ++record.polls - record.enteredAt >= 3
                && "PHONE".equals(text(record.visit.getAsJsonObject("modality"), "modalityType"))) {
            finish(record, "Completed", "PROVIDER_END");
        }
    }

    private void cost(Exchange ex) throws IOException {
        Record record = owned(ex);
        if (record != null) {
            if ("PENDING".equals(record.costStatus) && ++record.costPolls >= 2) {
                record.costStatus = record.priced.has("cost") ? "FINISHED" : "FAILED";
            }
            ex.json(200, wrap(costOf(record)));
        }
    }

    private void coupon(Exchange ex) throws IOException {
        Record record = owned(ex);
        String code = ex.params().get("couponCode");
        if (record != null && (!"FINISHED".equals(record.costStatus) || !record.priced.get("coupons").getAsBoolean())) {
            ex.error(409, "COUPON_NOT_ALLOWED", "This visit's cost takes no coupon.");
        } else if (record != null && record.coupon != null) {
            ex.error(409, "COUPON_ALREADY_APPLIED", "The visit already has a coupon.");
        } else if (record != null && !data.getAsJsonObject("coupons").has(String.valueOf(code))) {
            ex.error(400, "COUPON_INVALID", "Unknown coupon code.");
        } else if (record != null) {
            record.coupon = code;
            ex.json(200, wrap(costOf(record)));
        }
    }

    /** Starts a Scheduled visit whose cost is calculated, keeping the start form; polls then move it. */
    private void start(Exchange ex) throws IOException {
        Record record = owned(ex);
        Map<String, String> form = ex.params();
        if (record != null && (!record.id().equals(form.get("visitId")) || !record.consumer.equals(form.get("consumerId")))) {
            ex.error(400, "FIELD_INVALID_VALUE", "The visit or consumer does not match.");
        } else if (record != null && !"Scheduled".equals(record.disposition())) {
            ex.error(409, "VISIT_ALREADY_STARTED", "The visit has already started or ended.");
        } else if (record != null && !"FINISHED".equals(record.costStatus)) {
            ex.error(409, "VISIT_COST_NOT_CALCULATED", "The visit's cost is not calculated.");
        } else if (record != null && !record.providerId().equals(form.get("assignedProviderId")) && !("true".equals(form.get("firstAvailable"))
                && String.valueOf(form.get("assignedProviderId")).equals(matched.get(record.consumer)))) {
            ex.error(400, "FIELD_INVALID_VALUE", "The assigned provider is neither the visit's nor the one matched.");
        } else if (record != null) {
            record.visit.add("assignedProvider", provider(form.get("assignedProviderId")));
            record.start = GSON.toJsonTree(form);
            record.visit.add("inviteEmails", GSON.toJsonTree(ex.all("inviteEmail")));
            record.visit.addProperty("disposition", "PreVisit");
            ok(ex);
        }
    }

    private void cancel(Exchange ex) throws IOException {
        Record record = owned(ex);
        if (record != null && (record.ended() || "InProgress".equals(record.disposition()))) {
            ex.error(409, "VISIT_NOT_CANCELABLE", "The visit is under way or over.");
        } else if (record != null) {
            finish(record, "Canceled", "true".equals(ex.params().get("providerCancelled")) ? "PROVIDER_CANCEL" : "CONSUMER_CANCEL");
            ok(ex);
        }
    }

    private void end(Exchange ex) throws IOException {
        Record record = owned(ex);
        if (record != null && !STARTED.contains(record.disposition())) {
            ex.error(409, "VISIT_NOT_IN_PROGRESS", "The visit is not in progress.");
        } else if (record != null) {
            finish(record, "Completed", "CONSUMER_END");
            ok(ex);
        }
    }

    /** The visit of the path if it is over (for the after-visit calls); otherwise answers and gives null. */
    private Record over(Exchange ex) throws IOException {
        Record record = owned(ex);
        if (record != null && !record.ended()) {
            ex.error(409, "VISIT_NOT_ENDED", "The visit is not over yet.");
            return null;
        }
        return record;
    }

    private void summary(Exchange ex) throws IOException {
        Record record = over(ex);
        if (record != null) {
            ex.json(200, wrap(obj("id", record.visit.get("id"), "provider", record.visit.get("assignedProvider"),
                    "endReason", record.visit.get("endReason"), "chat", record.chat, "feedback", record.feedback, "ratings", record.ratings)));
        }
    }

    private void report(Exchange ex) throws IOException {
        Record record = over(ex);
        List<String> to = ex.all("toAddress");
        List<String> cc = ex.all("ccAddress");
        List<String> every = new ArrayList<>(to);
        every.addAll(cc);
        if (record != null && (to.isEmpty() || !every.stream().allMatch(a -> a.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")))) {
            ex.error(400, "FIELD_INVALID_FORMAT", "An e-mail address is missing or malformed.");
        } else if (record != null) {
            record.reports.add(obj("to", to, "cc", cc, "ccConsumer", Boolean.parseBoolean(ex.params().get("cc"))));
            ok(ex);
        }
    }

    private void feedback(Exchange ex) throws IOException {
        Record record = over(ex);
        Map<String, String> form = ex.params();
        if (record != null && String.valueOf(form.get("answer")).isBlank()) {
            ex.error(400, "FIELD_REQUIRED", "The answer is missing.");
        } else if (record != null) {
            record.feedback = GSON.toJsonTree(form);
            ok(ex);
        }
    }

    private void ratings(Exchange ex) throws IOException {
        Record record = over(ex);
        Map<String, String> form = ex.params();
        if (record != null && !form.values().stream().allMatch(rating -> rating.matches("[0-5]"))) {
            ex.error(400, "FIELD_INVALID_VALUE", "Ratings are 0 to 5.");
        } else if (record != null) {
            record.ratings = GSON.toJsonTree(form);
            ok(ex);
        }
    }

    static boolean flag(JsonObject object, String field) {
        return object.has(field) && object.get(field).getAsBoolean();
    }

    /** Whether the provider side's offer waits for the member's answer. */
    static boolean offering(Record record) {
        return record.visit.has("suggestedTransferProvider") || flag(record.visit, "suggested") && !flag(record.visit, "acceptedByMember");
    }

    /** The provider side's next offer: a transfer to the next provider it suggests, else (once) first available. */
    void offer(Record record, JsonObject by) {
        JsonArray suggests = by.has("suggests") ? by.getAsJsonArray("suggests") : new JsonArray();
        if (record.offers < suggests.size()) {
            record.visit.add("suggestedTransferProvider", provider(suggests.get(record.offers++).getAsString()));
            record.visit.add("suggestedTransferQuick", by.get("quickTransfer"));
        } else if (by.has("asksFirstAvailable") && !record.asked) {
            record.asked = true;
            record.visit.addProperty("suggested", true);
            record.visit.addProperty("suggestionType", "ASK_ME_TRANSFER");
        }
    }

    /** The visit of the path if it has started and is not over; otherwise answers and gives null. */
    private Record started(Exchange ex) throws IOException {
        Record record = owned(ex);
        if (record != null && !STARTED.contains(record.disposition())) {
            ex.error(409, "VISIT_NOT_IN_PROGRESS", "The visit is not in progress.");
            return null;
        }
        return record;
    }

    /** The member's chat line, answered with the chat after the ordinal sent. */
    private void addChat(Exchange ex) throws IOException {
        Record record = started(ex);
        Map<String, String> form = ex.params();
        if (record != null && form.getOrDefault("message", "").isBlank()) {
            ex.error(400, "FIELD_REQUIRED", "The message is missing.");
        } else if (record != null) {
            chat(record, "member", form.get("message"));
            ex.json(200, wrap(chatReport(record, form.get("lastChatOrdinal"))));
        }
    }

    /** Asks the provider to call the member back (IVR); a retry only after the member's own request. */
    private void callback(Exchange ex) throws IOException {
        Record record = started(ex);
        boolean retry = "true".equals(ex.params().get("retry"));
        String status = record == null ? null : text(record.visit, "consumerInitiatedIVRStatus");
        if (status != null && IVR.contains(status)) {
            ex.error(409, "IVR_IN_PROGRESS", "A call-back is under way.");
        } else if (record != null && retry && status == null) {
            ex.error(409, "IVR_NOT_INITIATED", "The member has not asked for a call-back.");
        } else if (record != null) {
            record.visit.addProperty("hasConsumerInitiatedIVR", true);
            record.visit.addProperty("consumerInitiatedIVRStatus", IVR.get(0));
            record.visit.addProperty("ivrRetryCount", retry ? record.visit.get("ivrRetryCount").getAsInt() + 1 : 0);
            record.ivrPolls = 0;
            ok(ex);
        }
    }

    private void cancelCallback(Exchange ex) throws IOException {
        Record record = owned(ex);
        if (record != null && !record.visit.has("consumerInitiatedIVRStatus")) {
            ex.error(409, "IVR_NOT_INITIATED", "No call-back to cancel.");
        } else if (record != null) {
            record.visit.remove("consumerInitiatedIVRStatus");
            record.visit.addProperty("hasConsumerInitiatedIVR", false);
            ok(ex);
        }
    }

    /** A call from a provider, without a visit, to the number given (or the consumer's). */
    private void requestCall(Exchange ex) throws IOException {
        Map<String, String> form = ex.params();
        String consumer = server.session.owner(ex, String.valueOf(form.get("consumerId")));
        String phone = consumer == null ? null : form.getOrDefault("phoneNumber", text(server.session.consumer(consumer), "phone"));
        if (consumer != null && !providers.has(String.valueOf(form.get("providerId")))) {
            ex.error(404, "PROVIDER_NOT_FOUND", "No such provider.");
        } else if (consumer != null && !phone.matches("\\d{10}")) {
            ex.error(400, "FIELD_INVALID_FORMAT", "The phone number is not ten digits.");
        } else if (consumer != null) {
            callRequests.add(obj("consumer", consumer, "provider", form.get("providerId"), "phone", phone));
            ok(ex);
        }
    }

    private JsonObject matchStatus(String status, String providerId) {
        return obj("status", status, "provider", providerId == null ? null : provider(providerId), "firstAvailableMatch", providerId != null);
    }

    /** Starts matchmaking among the specialty's first-available providers of the practice and types asked. */
    private void matchmake(Exchange ex) throws IOException {
        String consumer = server.session.owner(ex, null);
        JsonObject request = GSON.fromJson(ex.body(), JsonObject.class);
        JsonObject specialty = specialties.getAsJsonObject(String.valueOf(text(request, "onDemandSpecialtyId")));
        if (consumer != null && specialty == null) {
            ex.error(404, "SPECIALTY_NOT_FOUND", "No such specialty.");
        } else if (consumer != null) {
            List<String> types = new ArrayList<>();
            if (request.has("providerTypes")) {
                request.getAsJsonArray("providerTypes").forEach(type -> types.add(text(type.getAsJsonObject(), "code")));
            }
            Match match = new Match(specialty.has("firstAvailable") ? specialty.getAsJsonObject("firstAvailable") : new JsonObject());
            for (String id : match.answers.keySet()) {
                JsonObject candidate = providers.getAsJsonObject(id);
                if (same(text(request, "practiceId"), text(candidate, "practice")) && (types.isEmpty() || types.contains(text(candidate, "providerType")))) {
                    match.candidates.add(id);
                }
            }
            if (!match.candidates.isEmpty() && "now".equals(text(match.answers, match.candidates.get(0)))) {
                matched.put(consumer, match.candidates.get(0));
                ex.json(200, wrap(matchStatus("PROVIDER_ACCEPTED", match.candidates.get(0))));
            } else {
                matches.put(consumer, match);
                ok(ex);
            }
        }
    }

    /** A matchmaking poll: each candidate is contacted for a poll, then accepts or declines (or never answers). */
    private void matchPoll(Exchange ex) throws IOException {
        String consumer = server.session.owner(ex, null);
        Match match = matches.get(consumer);
        if (consumer != null && (match == null || ++match.polls > data.get("matchmakerTimeout").getAsInt())) {
            matches.remove(consumer);
            ex.error(410, "MATCHMAKER_REQUEST_GONE", "No matchmaking request is running.");
        } else if (consumer != null) {
            String answer = match.at < match.candidates.size() ? text(match.answers, match.candidates.get(match.at)) : null;
            match.at += match.contacted && "declines".equals(answer) ? 1 : 0;
            String id = match.at < match.candidates.size() ? match.candidates.get(match.at) : null;
            String status = id == null ? "PROVIDER_LIST_EXHAUSTED"
                    : match.contacted && List.of("now", "accepts").contains(answer) ? "PROVIDER_ACCEPTED" : "CONTACTING_PROVIDER";
            match.contacted = true;
            if (!"CONTACTING_PROVIDER".equals(status)) {
                matches.remove(consumer);
                matched.put(consumer, id);
            }
            ex.json(200, wrap(matchStatus(status, id)));
        }
    }

    private void cancelMatch(Exchange ex) throws IOException {
        String consumer = server.session.owner(ex, null);
        if (consumer != null && matches.remove(consumer) == null) {
            ex.error(404, "MATCHMAKER_REQUEST_NOT_FOUND", "No matchmaking request is running.");
        } else if (consumer != null) {
            ok(ex);
        }
    }

    /** Accepts the transfer on offer; a busy provider's answers 409 with the visit carrying the next offer, if any. */
    private void acceptTransfer(Exchange ex) throws IOException {
        Record record = owned(ex);
        JsonObject to = record == null ? null : record.visit.getAsJsonObject("suggestedTransferProvider");
        if (record != null && (to == null || flag(providers.getAsJsonObject(text(to.getAsJsonObject("id"), "encryptedId")), "busy"))) {
            record.visit.remove("suggestedTransferProvider");
            if (to != null) {
                offer(record, providers.getAsJsonObject(record.providerId()));
            }
            ex.json(409, wrap(sent(record)));
        } else if (record != null) {
            record.visit.remove("suggestedTransferProvider");
            finish(record, "Canceled", "TRANSFERRED");
            ex.json(200, wrap(sent(record)));
        }
    }

    /** Declines the open suggestion (a transfer or first available); with declineAll no more are made. */
    private void declineTransfer(Exchange ex) throws IOException {
        Record record = owned(ex);
        if (record != null && !offering(record)) {
            ex.error(409, "NO_TRANSFER_SUGGESTION", "Nothing is on offer.");
        } else if (record != null) {
            record.visit.remove("suggestedTransferProvider");
            record.visit.addProperty("suggested", false);
            if ("true".equals(ex.params().get("declineAll"))) {
                record.offers = Integer.MAX_VALUE;
                record.asked = true;
            }
            ok(ex);
        }
    }

    private void acceptFirstAvailable(Exchange ex) throws IOException {
        Record record = owned(ex);
        if (record != null && !record.id().equals(ex.params().get("visitId"))) {
            ex.error(400, "FIELD_INVALID_VALUE", "The visit does not match.");
        } else if (record != null && !(flag(record.visit, "suggested") && !flag(record.visit, "acceptedByMember"))) {
            ex.error(409, "NO_FIRST_AVAILABLE_SUGGESTION", "First available was not suggested.");
        } else if (record != null) {
            record.visit.addProperty("acceptedByMember", true);
            record.visit.addProperty("firstAvailableVisit", true);
            ok(ex);
        }
    }

    /** The participant as sent: its status follows its invitation's visit. */
    private JsonObject participant(String id) {
        JsonObject participant = participants.get(id).deepCopy();
        String disposition = visits.get(text(participant, "visit")).disposition();
        participant.addProperty("status", Map.of("InProgress", "Started", "Completed", "Ended", "Canceled", "Cancelled").getOrDefault(disposition, "Waiting"));
        JsonArray links = new JsonArray();
        links.add(server.link("self", PARTICIPANTS + "/" + id));
        participant.add("links", links);
        return participant;
    }

    /** A guest joins the conference of the visit its invitation names. */
    private void join(Exchange ex) throws IOException {
        Map<String, String> form = ex.params();
        String visit = text(data.getAsJsonObject("invitations"), String.valueOf(form.get("invitationId")));
        if (!server.session.authorized(ex)) {
            return;
        } else if (visit == null) {
            ex.error(404, "INVITATION_NOT_FOUND", "No such invitation.");
        } else if (form.getOrDefault("firstName", "").isBlank() || form.getOrDefault("lastName", "").isBlank()) {
            ex.error(400, "FIELD_REQUIRED", "The guest's name is missing.");
        } else {
            String id = "participant-" + (participants.size() + 1);
            participants.put(id, obj("visit", visit, "firstName", form.get("firstName"), "lastName", form.get("lastName"), "polls", 0));
            ex.json(200, wrap(participant(id)));
        }
    }

    private void participantPoll(Exchange ex) throws IOException {
        String id = ex.path.group(1);
        if (!server.session.authorized(ex)) {
            return;
        } else if (!participants.containsKey(id)) {
            ex.error(404, "PARTICIPANT_NOT_FOUND", "No such video participant.");
        } else {
            participants.get(id).addProperty("polls", participants.get(id).get("polls").getAsInt() + 1);
            ex.json(200, wrap(participant(id)));
        }
    }

    static void ok(Exchange ex) throws IOException {
        ex.reply(204, "application/json", null);
    }

    static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("unreadable date " + text);
        }
    }
}
