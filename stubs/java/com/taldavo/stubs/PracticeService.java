package com.taldavo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.Predicate;

import static com.taldavo.stubs.StandInServer.text;

/**
 * STAND-IN for the telehealth back end's practices, providers, specialties, availability, costs and their images,
 * seeded from standin-data.json ("practices", whose providers and specialties VisitService reads too). Searches
 * are filtered by their parameters; availability is computed from each provider's work days and start hour; images are
 * plain one-colour PNGs made here.
 */
public final class PracticeService {

    private static final String DATE = "yyyy-MM-dd'T'HH:mm:ssZ";

    private final StandInServer server;
    private final JsonObject practices;
    private final JsonObject providers;
    private final JsonObject specialties;
    private final JsonArray categories;

    PracticeService(StandInServer server) {
        this.server = server;
        JsonObject data = server.data.getAsJsonObject("practices");
        practices = data.getAsJsonObject("practices");
        providers = data.getAsJsonObject("providers");
        specialties = data.getAsJsonObject("specialties");
        categories = data.getAsJsonArray("categories");
        server.baseLinks.put("practiceSearch", "/restws/api/practices");
        server.baseLinks.put("providerSearch", "/restws/api/providers");
        server.baseLinks.put("practiceFutureAvailabilitySearch", "/restws/api/practices/futureAvailability");
        server.baseLinks.put("providerFutureAvailabilitySearch", "/restws/api/providers/futureAvailability");
        server.consumerLinks.put("practices", "/restws/api/consumers/{consumer}/practices");
        server.consumerLinks.put("practicesWithCategories", "/restws/api/consumers/{consumer}/practicesWithCategories");
        server.route("GET", "/restws/api/practices", this::findPractices);
        server.route("GET", "/restws/api/consumers/([^/]+)/practices", this::consumerPractices);
        server.route("GET", "/restws/api/consumers/([^/]+)/practicesWithCategories", this::consumerPractices);
        server.route("GET", "/restws/api/practices/(practice-[^/]+)", this::practice);
        server.route("GET", "/restws/api/practices/(practice-[^/]+)/providers", this::providersInPractice);
        server.route("GET", "/restws/api/practices/(practice-[^/]+)/specialties", this::specialties);
        server.route("GET", "/restws/api/providers", this::findProviders);
        server.route("GET", "/restws/api/providers/(provider-[^/]+)", this::provider);
        server.route("GET", "/restws/api/providers/(provider-[^/]+)/availability", this::availability);
        server.route("GET", "/restws/api/providers/(provider-[^/]+)/estimatedCost", this::estimatedCost);
        server.route("GET", "/restws/api/practices/futureAvailability", this::futureDates);
        server.route("GET", "/restws/api/providers/futureAvailability", this::futureProviders);
        server.route("GET", "/restws/api/practices/(practice-[^/]+)/images/([^/]+)", this::image);
        server.route("GET", "/restws/api/providers/(provider-[^/]+)/photo", this::image);
        server.route("GET", "/restws/api/specialties/(specialty-[^/]+)/logo", this::image);
    }

    static JsonObject id(String id) {
        JsonObject encrypted = new JsonObject();
        encrypted.addProperty("encryptedId", id);
        return encrypted;
    }

    private JsonObject entity(String id, JsonObject seed, String... rels) {
        JsonObject entity = seed.deepCopy();
        entity.add("id", id(id));
        JsonArray links = new JsonArray();
        for (int i = 0; i < rels.length; i += 2) {
            links.add(server.link(rels[i], rels[i + 1]));
        }
        entity.add("links", links);
        return entity;
    }

    /** A practice as the SDK reads it: filed under its subcategory ids ("ids"), its searches and images as links. */
    JsonObject practice(String id) {
        String path = "/restws/api/practices/" + id;
        JsonObject practice = entity(id, practices.getAsJsonObject(id), "self", path, "providersInPracticeSearch",
                path + "/providers", "specialtiesInPracticeSearch", path + "/specialties", "logo", path + "/images/logo",
                "smallLogo", path + "/images/smallLogo", "cardOverlay", path + "/images/cardOverlay");
        practice.remove("consumers");
        return practice;
    }

    /** A provider as the SDK reads it (search result and detail alike). */
    JsonObject provider(String id) {
        String path = "/restws/api/providers/" + id;
        return entity(id, providers.getAsJsonObject(id), "self", path, "logo", path + "/photo?format=png",
                "availability", path + "/availability", "estimatedCost", path + "/estimatedCost");
    }

    JsonObject specialty(String id) {
        return entity(id, specialties.getAsJsonObject(id), "logo", "/restws/api/specialties/" + id + "/logo");
    }

    /** Whether the request may go on: a consumerId needs that consumer's token, otherwise any valid token will do. */
    private boolean allowed(StandInServer.Exchange exchange, String consumerId) throws IOException {
        return consumerId == null ? server.session.authorized(exchange) : server.session.owner(exchange, consumerId) != null;
    }

    /** Whether the id is one of the seed's, after answering 404 when it isn't. */
    private static boolean known(StandInServer.Exchange exchange, JsonObject all, String id, String what) throws IOException {
        if (id != null && !all.has(id)) {
            exchange.error(404, what.toUpperCase(Locale.US) + "_NOT_FOUND", "No such " + what + ": " + id);
            return false;
        }
        return true;
    }

    static boolean has(JsonElement array, String value) {
        for (JsonElement each : array == null ? new JsonArray() : array.getAsJsonArray()) {
            if (each.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean speaks(JsonObject provider, String language) {
        for (JsonElement spoken : provider.getAsJsonArray("spokenLanguages")) {
            if (spoken.getAsJsonObject().get("code").getAsString().equals(language)) {
                return true;
            }
        }
        return false;
    }


    private List<JsonObject> providersWhere(Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        providers.keySet().forEach(id -> {
            if (filter.test(providers.getAsJsonObject(id))) {
                found.add(provider(id));
            }
        });
        return found;
    }

    private void findPractices(StandInServer.Exchange exchange) throws IOException {
        Map<String, String> q = exchange.params();
        String consumer = q.get("consumerId");
        String language = q.get("languageCode");
        if (!allowed(exchange, consumer)) {
            return;
        }
        JsonArray found = new JsonArray();
        for (String id : practices.keySet()) {
            JsonObject practice = practices.getAsJsonObject(id);
            if ((consumer == null || has(practice.get("consumers"), consumer))
                    && (q.get("sourceId") == null || q.get("sourceId").equals(text(practice, "sourceId")))
                    && (language == null || !providersWhere(p -> id.equals(text(p, "practice")) && speaks(p, language)).isEmpty())) {
                found.add(practice(id));
            }
        }
        exchange.json(200, StandInServer.wrap(found));
    }

    /** The consumer's practices, and for the "WithCategories" link the categories to filter them by. */
    private void consumerPractices(StandInServer.Exchange exchange) throws IOException {
        String consumer = exchange.path.group(1);
        if (!allowed(exchange, consumer)) {
            return;
        }
        JsonArray mine = new JsonArray();
        practices.keySet().stream().filter(id -> has(practices.getAsJsonObject(id).get("consumers"), consumer))
                .forEach(id -> mine.add(practice(id)));
        if (!exchange.path.group(0).endsWith("WithCategories")) {
            exchange.json(200, StandInServer.wrap(mine));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("practices", mine);
        answer.add("categories", categories);
        exchange.json(200, StandInServer.wrap(answer));
    }

    private void practice(StandInServer.Exchange exchange) throws IOException {
        String id = exchange.path.group(1);
        if (server.session.authorized(exchange) && known(exchange, practices, id, "practice")) {
            exchange.json(200, StandInServer.wrap(practice(id)));
        }
    }

    /** The simple search: every provider of the practice. */
    private void providersInPractice(StandInServer.Exchange exchange) throws IOException {
        String practice = exchange.path.group(1);
        if (allowed(exchange, exchange.params().get("consumerId")) && known(exchange, practices, practice, "practice")) {
            exchange.json(200, StandInServer.wrap(providersWhere(p -> practice.equals(text(p, "practice")))));
        }
    }

    private void specialties(StandInServer.Exchange exchange) throws IOException {
        String practice = exchange.path.group(1);
        if (allowed(exchange, exchange.params().get("consumerId")) && known(exchange, practices, practice, "practice")) {
            List<JsonObject> found = new ArrayList<>();
            specialties.keySet().stream().filter(id -> practice.equals(text(specialties.getAsJsonObject(id), "practice")))
                    .forEach(id -> found.add(specialty(id)));
            exchange.json(200, StandInServer.wrap(found));
        }
    }

    /** The advanced search: each parameter given narrows the providers of the consumer's practices. */
    private void findProviders(StandInServer.Exchange exchange) throws IOException {
        Map<String, String> q = exchange.params();
        String consumer = q.get("consumerId");
        String practice = q.get("practiceId");
        String specialty = q.get("onDemandSpecialtyId");
        List<String> types = exchange.all("providerType");
        if (allowed(exchange, consumer) && known(exchange, practices, practice, "practice")
                && known(exchange, specialties, specialty, "specialty")) {
            exchange.json(200, StandInServer.wrap(providersWhere(p -> (consumer == null
                    || has(practices.getAsJsonObject(text(p, "practice")).get("consumers"), consumer))
                    && (practice == null || practice.equals(text(p, "practice")))
                    && (specialty == null || specialty.equals(text(p, "specialty")))
                    && (types.isEmpty() || types.contains(text(p, "providerType")))
                    && (q.get("state") == null || has(p.get("statesLicensedIn"), q.get("state")))
                    && (q.get("languageCode") == null || speaks(p, q.get("languageCode"))))));
        }
    }

    private void provider(StandInServer.Exchange exchange) throws IOException {
        String id = exchange.path.group(1);
        if (server.session.consumerOf(exchange) != null && known(exchange, providers, id, "provider")) {
            exchange.json(200, StandInServer.wrap(provider(id)));
        }
    }

    private void estimatedCost(StandInServer.Exchange exchange) throws IOException {
        String id = exchange.path.group(1);
        String consumer = exchange.params().get("consumerId");
        if (consumer == null) {
            exchange.error(400, "FIELD_REQUIRED", "consumerId is required.");
        } else if (allowed(exchange, consumer) && known(exchange, providers, id, "provider")) {
            JsonObject cost = new JsonObject();
            cost.add("cost", providers.getAsJsonObject(id).get("cost"));
            exchange.json(200, StandInServer.wrap(cost));
        }
    }

    /** A search window: from a moment, in a zone, for a count of dates. */
    private record Window(Date from, TimeZone zone, int count) {

        /** The provider's next visit times in the window: one at the start hour of each work day. */
        List<Date> slots(JsonObject provider, int max) {
            List<Date> slots = new ArrayList<>();
            Calendar day = Calendar.getInstance(zone, Locale.US);
            day.setTime(from);
            day.set(Calendar.HOUR_OF_DAY, provider.get("startHour").getAsInt());
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            for (int i = 0; i < 7 * (max + 1) && slots.size() < max; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                if (day.getTime().after(from) && has(provider.get("workDays"), String.valueOf(day.get(Calendar.DAY_OF_WEEK)))) {
                    slots.add(day.getTime());
                }
            }
            return slots;
        }

        String format(Date date, String pattern) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(zone);
            return format.format(date);
        }
    }

    /** The window of a request: from fromDate (or now), in timeZone, for maxResults dates; null after answering 400. */
    private static Window window(StandInServer.Exchange exchange, int defaultCount) throws IOException {
        Map<String, String> q = exchange.params();
        try {
            String from = q.get("fromDate") != null ? q.get("fromDate") : q.get("now");
            int count = q.get("maxResults") != null ? Integer.parseInt(q.get("maxResults")) : defaultCount;
            if (count > 0) {
                return new Window(from != null ? new SimpleDateFormat(DATE, Locale.US).parse(from) : new Date(),
                        TimeZone.getTimeZone(q.getOrDefault("timeZone", "UTC")), count);
            }
        } catch (ParseException | NumberFormatException e) {
            // answered below
        }
        exchange.error(400, "FIELD_INVALID_FORMAT", "fromDate, now or maxResults is invalid.");
        return null;
    }

    private void availability(StandInServer.Exchange exchange) throws IOException {
        String id = exchange.path.group(1);
        Window w = window(exchange, 5);
        if (w != null && server.session.consumerOf(exchange) != null && known(exchange, providers, id, "provider")) {
            List<String> dates = new ArrayList<>();
            w.slots(providers.getAsJsonObject(id), w.count()).forEach(slot -> dates.add(w.format(slot, DATE)));
            exchange.json(200, StandInServer.wrap(dates));
        }
    }

    /** The practice's providers (speaking the language, if one is given) for the future-availability searches. */
    private List<JsonObject> practiceProviders(StandInServer.Exchange exchange) throws IOException {
        Map<String, String> q = exchange.params();
        String practice = q.get("practiceId");
        if (!allowed(exchange, q.get("consumerId")) || !known(exchange, practices, practice, "practice")) {
            return null;
        }
        return providersWhere(p -> text(p, "practice").equals(practice)
                && (q.get("languageCode") == null || speaks(p, q.get("languageCode"))));
    }

    /** The first maxResults days (in the zone) on which a provider of the practice can be seen. */
    private void futureDates(StandInServer.Exchange exchange) throws IOException {
        Window w = window(exchange, 10);
        List<JsonObject> found = w == null ? null : practiceProviders(exchange);
        if (found != null) {
            TreeSet<String> days = new TreeSet<>();
            found.forEach(p -> w.slots(p, w.count()).forEach(slot -> days.add(w.format(slot, "yyyy-MM-dd"))));
            exchange.json(200, StandInServer.wrap(days.stream().limit(w.count()).toArray()));
        }
    }

    /** The practice's providers with a visit time within the next maxResults days. */
    private void futureProviders(StandInServer.Exchange exchange) throws IOException {
        Window w = window(exchange, 7);
        List<JsonObject> found = w == null ? null : practiceProviders(exchange);
        if (found != null) {
            Date end = new Date(w.from().getTime() + 86_400_000L * w.count());
            found.removeIf(p -> w.slots(p, 1).stream().noneMatch(end::after));
            JsonObject answer = new JsonObject();
            answer.add("providers", StandInServer.GSON.toJsonTree(found));
            exchange.json(200, StandInServer.wrap(answer));
        }
    }

    /** A placeholder image whose size follows the kind asked for: a practice logo, a provider photo, a specialty logo. */
    private void image(StandInServer.Exchange exchange) throws IOException {
        String path = exchange.path.group(0);
        String kind = path.endsWith("/photo") ? exchange.params().get("size") : path.substring(path.lastIndexOf('/') + 1);
        int size = 8 * (1 + Arrays.asList("smallLogo", "SMALL", "logo", "MEDIUM", "cardOverlay", "LARGE").indexOf(kind));
        JsonObject all = path.contains("/practices/") ? practices : path.contains("/providers/") ? providers : specialties;
        if (!server.session.authorized(exchange) || !known(exchange, all, exchange.path.group(1), "image")) {
            return;
        }
        if (size == 0) {
            exchange.error(400, "FIELD_INVALID_FORMAT", "No such image kind: " + kind);
            return;
        }
        exchange.bytes(200, "image/png", StandInServer.png(size, size));
    }
}
