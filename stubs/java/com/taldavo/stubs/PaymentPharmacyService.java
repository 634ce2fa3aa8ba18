package com.taldavo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static com.taldavo.stubs.StandInServer.text;

/**
 * STAND-IN for the telehealth back end's payment method, consumer's pharmacies, preferred pharmacy, shipping address
 * and pharmacy search, seeded from standin-data.json ("paymentPharmacy"). It keeps what is put, checks cards,
 * addresses, zips and search ranges as the service would, and searches by place and by distance (miles); mail-order
 * pharmacies ship anywhere, so a location search includes them at any distance unless excludeMailOrder.
 */
public final class PaymentPharmacyService {

    private static final String CONSUMER = "/restws/api/consumers/([^/]+)/";
    private static final String ZIP = "\\d{5}(-\\d{4})?";

    private final StandInServer server;
    private final JsonObject data;

    PaymentPharmacyService(StandInServer server) {
        this.server = server;
        this.data = server.data.getAsJsonObject("paymentPharmacy");
        server.consumerLinks.put("payment", "/restws/api/consumers/{consumer}/paymentMethod");
        server.consumerLinks.put("pharmacies", "/restws/api/consumers/{consumer}/pharmacies");
        server.consumerLinks.put("pharmacy", "/restws/api/consumers/{consumer}/pharmacy");
        server.consumerLinks.put("shipping", "/restws/api/consumers/{consumer}/shippingAddress");
        server.baseLinks.put("pharmacySearch", "/restws/api/pharmacies");
        server.baseLinks.put("pharmaciesNearMe", "/restws/api/pharmacies/nearMe");
        server.route("GET", CONSUMER + "paymentMethod", ex -> read(ex, "paymentMethod"));
        server.route("PUT", CONSUMER + "paymentMethod", this::updatePayment);
        server.route("GET", CONSUMER + "pharmacies", this::consumerPharmacies);
        server.route("GET", CONSUMER + "pharmacy", this::preferredPharmacy);
        server.route("PUT", CONSUMER + "pharmacy", this::updatePreferredPharmacy);
        server.route("GET", CONSUMER + "shippingAddress", ex -> read(ex, "shippingAddress"));
        server.route("PUT", CONSUMER + "shippingAddress", this::updateShipping);
        server.route("GET", "/restws/api/pharmacies", this::searchByPlace);
        server.route("GET", "/restws/api/pharmacies/nearMe", this::searchByLocation);
    }

    /** The state kept for the consumer of the path, or null after refusing a request without that consumer's token. */
    private JsonObject owner(StandInServer.Exchange exchange) throws IOException {
        String consumer = server.session.owner(exchange, null);
        return consumer == null ? null : data.getAsJsonObject("consumers").getAsJsonObject(consumer);
    }

    private void read(StandInServer.Exchange exchange, String what) throws IOException {
        JsonObject owner = owner(exchange);
        if (owner != null) {
            exchange.json(200, StandInServer.wrap(owner.get(what)));
        }
    }

    private void updatePayment(StandInServer.Exchange exchange) throws IOException {
        JsonObject owner = owner(exchange);
        if (owner == null) {
            return;
        }
        JsonObject card;
        try {
            card = StandInServer.GSON.fromJson(exchange.body(), JsonObject.class);
        } catch (JsonParseException e) {
            card = null;
        }
        if (card == null) {
            exchange.error(400, "VALIDATION_REQ_PARAM_MISSING", "No card.");
            return;
        }
        String number = Objects.toString(text(card, "creditCardNumber"), "").replaceAll("[ -]", "");
        JsonObject type = null;
        for (JsonElement each : server.data.getAsJsonObject("sdk").getAsJsonObject("initialization").getAsJsonArray("creditCardTypes")) {
            if (number.matches(each.getAsJsonObject().get("pattern").getAsString())) {
                type = each.getAsJsonObject();
            }
        }
        int month = card.has("creditCardMonth") ? card.get("creditCardMonth").getAsInt() : 0;
        int year = card.has("creditCardYear") ? card.get("creditCardYear").getAsInt() : 0;
        if (Objects.toString(text(card, "nameOnCard"), "").isBlank() || Objects.toString(text(card, "address1"), "").isBlank()) {
            exchange.error(400, "VALIDATION_REQ_PARAM_MISSING", "Name on card and address are required.");
        } else if (type == null || !luhn(number)) {
            exchange.error(400, "CREDIT_CARD_VALIDATION_ERROR", "Card number not accepted.");
        } else if (month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now())) {
            exchange.error(400, "CREDIT_CARD_VALIDATION_ERROR", "Card expired or bad expiry.");
        } else if (!Objects.toString(text(card, "creditCardSecCode"), "").matches("\\d{" + type.get("securityCodeLength").getAsInt() + "}")) {
            exchange.error(400, "CREDIT_CARD_INCORRECT_CVV", "Wrong security code.");
        } else if (!Objects.toString(text(card, "creditCardZip"), "").matches(ZIP)) {
            exchange.error(400, "CREDIT_CARD_INVALID_ZIP", "Bad billing zip.");
        } else {
            JsonObject method = new JsonObject();
            method.add("type", type.get("type"));
            method.addProperty("lastDigits", number.substring(number.length() - 4));
            method.addProperty("expirationMonth", month);
            method.addProperty("expirationYear", year);
            owner.add("paymentMethod", method);
            exchange.json(200, StandInServer.wrap(method));
        }
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    private JsonObject pharmacy(String id) {
        for (JsonElement each : data.getAsJsonArray("pharmacies")) {
            if (each.getAsJsonObject().getAsJsonObject("id").get("encryptedId").getAsString().equals(id)) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    private void consumerPharmacies(StandInServer.Exchange exchange) throws IOException {
        JsonObject owner = owner(exchange);
        if (owner != null) {
            JsonArray pharmacies = new JsonArray();
            owner.getAsJsonArray("pharmacies").forEach(id -> pharmacies.add(pharmacy(id.getAsString())));
            exchange.json(200, StandInServer.wrap(pharmacies));
        }
    }

    private void preferredPharmacy(StandInServer.Exchange exchange) throws IOException {
        JsonObject owner = owner(exchange);
        if (owner != null) {
            exchange.json(200, StandInServer.wrap(owner.has("preferredPharmacy") ? pharmacy(owner.get("preferredPharmacy").getAsString()) : null));
        }
    }

    /** Sets the preferred pharmacy, which joins the consumer's pharmacies. */
    private void updatePreferredPharmacy(StandInServer.Exchange exchange) throws IOException {
        JsonObject owner = owner(exchange);
        if (owner == null) {
            return;
        }
        String id = exchange.params().get("pharmacyId");
        if (id == null || pharmacy(id) == null) {
            exchange.error(400, "VALIDATION_REQ_PARAM_INVALID", "No such pharmacy: " + id);
            return;
        }
        owner.addProperty("preferredPharmacy", id);
        JsonArray mine = owner.getAsJsonArray("pharmacies");
        if (!mine.contains(new JsonPrimitive(id))) {
            mine.add(id);
        }
        exchange.reply(204, "application/json", null);
    }

    private void updateShipping(StandInServer.Exchange exchange) throws IOException {
        JsonObject owner = owner(exchange);
        if (owner == null) {
            return;
        }
        Map<String, String> form = exchange.params();
        JsonObject state = null;
        for (JsonElement each : server.data.getAsJsonObject("sdk").getAsJsonObject("initialization").getAsJsonArray("countries")
                .get(0).getAsJsonObject().getAsJsonArray("states")) {
            if (each.getAsJsonObject().get("code").getAsString().equals(form.get("state"))) {
                state = each.getAsJsonObject();
            }
        }
        for (String field : new String[]{"address1", "city", "state", "zipCode"}) {
            if (form.getOrDefault(field, "").isBlank()) {
                exchange.error(400, "VALIDATION_REQ_PARAM_MISSING", field + " is required.");
                return;
            }
        }
        if (state == null || !form.get("zipCode").matches(ZIP)) {
            exchange.error(400, "VALIDATION_REQ_PARAM_INVALID", "Unknown state or bad zip.");
            return;
        }
        JsonObject address = new JsonObject();
        address.addProperty("address1", form.get("address1"));
        address.addProperty("address2", form.get("address2"));
        address.addProperty("city", form.get("city"));
        address.add("state", state);
        address.addProperty("zipCode", form.get("zipCode"));
        owner.add("shippingAddress", address);
        exchange.json(200, StandInServer.wrap(address));
    }

    /** By type, city, state code and zip (its first five digits); at least one of city, state and zip. */
    private void searchByPlace(StandInServer.Exchange exchange) throws IOException {
        if (!server.session.authorized(exchange)) {
            return;
        }
        Map<String, String> query = exchange.params();
        String type = query.get("type");
        String city = query.get("city");
        String state = query.get("state");
        String zip = query.get("zip");
        if (city == null && state == null && zip == null) {
            exchange.error(400, "VALIDATION_REQ_PARAM_MISSING", "Give a city, a state or a zip.");
            return;
        }
        if (zip != null && !zip.matches(ZIP)) {
            exchange.error(400, "VALIDATION_REQ_PARAM_INVALID", "Bad zip: " + zip);
            return;
        }
        JsonArray found = new JsonArray();
        for (JsonElement each : data.getAsJsonArray("pharmacies")) {
            JsonObject address = each.getAsJsonObject().getAsJsonObject("address");
            if ((type == null || type.equalsIgnoreCase(text(each.getAsJsonObject(), "type")))
                    && (city == null || city.equalsIgnoreCase(text(address, "city")))
                    && (state == null || state.equals(text(address.getAsJsonObject("state"), "code")))
                    && (zip == null || text(address, "zipCode").startsWith(zip.substring(0, 5)))) {
                found.add(each);
            }
        }
        exchange.json(200, StandInServer.wrap(found));
    }

    /** Within the radius (1-50 miles) of the point, nearest first. */
    private void searchByLocation(StandInServer.Exchange exchange) throws IOException {
        if (!server.session.authorized(exchange)) {
            return;
        }
        Map<String, String> query = exchange.params();
        double latitude;
        double longitude;
        int radius;
        try {
            latitude = Double.parseDouble(query.get("latitude"));
            longitude = Double.parseDouble(query.get("longitude"));
            radius = Integer.parseInt(query.get("radius"));
        } catch (NullPointerException | NumberFormatException e) {
            exchange.error(400, "VALIDATION_BAD_COORDINATE_FORMAT", "latitude, longitude and radius are required numbers.");
            return;
        }
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180 || radius < 1 || radius > 50) {
            exchange.error(400, "VALIDATION_REQ_PARAM_INVALID", "Latitude, longitude or radius out of range.");
            return;
        }
        boolean excludeMailOrder = Boolean.parseBoolean(query.get("excludeMailOrder"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement each : data.getAsJsonArray("pharmacies")) {
            JsonObject pharmacy = each.getAsJsonObject();
            boolean mailOrder = "MAIL_ORDER".equals(text(pharmacy, "type"));
            if (mailOrder ? !excludeMailOrder : miles(pharmacy, latitude, longitude) <= radius) {
                found.add(pharmacy);
            }
        }
        found.sort(Comparator.comparingDouble(pharmacy -> miles(pharmacy, latitude, longitude)));
        exchange.json(200, StandInServer.wrap(found));
    }

    private static double miles(JsonObject pharmacy, double latitude, double longitude) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(pharmacy.get("latitude").getAsDouble());
        double dLng = Math.toRadians(pharmacy.get("longitude").getAsDouble() - longitude);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(a));
    }
}
