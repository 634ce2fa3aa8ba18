package com.taldavo.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the telehealth back end and the Vidyo portal, which can't be had here: one small HTTP server on
 * a free loopback port, in-process, with in-memory state seeded from standin-data.json. Each service class
 * (MemberService, ...) registers the endpoints that the project's code calls and computes every answer from
 * the request and the state.
 */
public final class StandInServer {

    /** One endpoint's logic. */
    public interface Handler {
        void handle(Exchange exchange) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    static final Gson GSON = new Gson();

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    final JsonObject data;
    public MemberService member;
    public SdkSessionService session;
    public PaymentPharmacyService paymentPharmacy;
    public DevicePairingService devicePairing;
    public InsuranceService insurance;
    public PracticeService practices;
    public SecureMessageService messages;
    public VisitService visits;
    /** Link relations that every consumer and the SDK's initialization carry: rel to path ({consumer} is its id). */
    final Map<String, String> consumerLinks = new LinkedHashMap<>();
    final Map<String, String> baseLinks = new LinkedHashMap<>();

    private StandInServer() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
    }

    /** Starts the stand-in with every service registered. */
    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer();
        standIn.member = new MemberService(standIn);
        standIn.session = new SdkSessionService(standIn);
        standIn.paymentPharmacy = new PaymentPharmacyService(standIn);
        standIn.devicePairing = new DevicePairingService(standIn);
        standIn.insurance = new InsuranceService(standIn);
        standIn.practices = new PracticeService(standIn);
        standIn.messages = new SecureMessageService(standIn);
        standIn.visits = new VisitService(standIn);
        standIn.server.start();
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A link object as the SDK's entities read it; a path becomes a URL of this server when sent. */
    JsonObject link(String rel, String path) {
        JsonObject link = new JsonObject();
        link.addProperty("rel", rel);
        link.addProperty("href", path);
        return link;
    }

    /** A placeholder image: a PNG of one colour. */
    static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0x3366CC);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A field of the object as text; null when the object or the field is missing or null. */
    static String text(JsonObject object, String field) {
        JsonElement value = object == null ? null : object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Wraps a payload the way the SDK's responses carry it. */
    static JsonObject wrap(Object payload) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("data", GSON.toJsonTree(payload));
        return wrapper;
    }

    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void dispatch(HttpExchange http) throws IOException {
        try {
            String path = http.getRequestURI().getPath();
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (route.method.equals(http.getRequestMethod()) && matcher.matches()) {
                    synchronized (this) {
                        route.handler.handle(new Exchange(http, matcher, url()));
                    }
                    return;
                }
            }
            new Exchange(http, null, url()).error(404, "RESOURCE_NOT_FOUND", "No such endpoint: " + path);
        } catch (RuntimeException e) {
            new Exchange(http, null, url()).error(500, "RUNTIME_EXCEPTION", String.valueOf(e.getMessage()));
        } finally {
            http.close();
        }
    }

    /** One request and its answer. */
    public static final class Exchange {
        final HttpExchange http;
        final Matcher path;
        final String base;
        private String body;

        Exchange(HttpExchange http, Matcher path, String base) {
            this.http = http;
            this.path = path;
            this.base = base;
        }

        String header(String name) {
            return http.getRequestHeaders().getFirst(name);
        }

        String body() throws IOException {
            if (body == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                http.getRequestBody().transferTo(out);
                body = out.toString(StandardCharsets.UTF_8);
            }
            return body;
        }

        /** The form fields of the body, or the query parameters when there is no form (a repeated name: its last value). */
        Map<String, String> params() throws IOException {
            Map<String, String> params = new LinkedHashMap<>();
            for (String[] pair : pairs()) {
                params.put(pair[0], pair[1]);
            }
            return params;
        }

        /** Every value of a form field or query parameter (Retrofit repeats the name for each element of a set). */
        List<String> all(String name) throws IOException {
            List<String> values = new ArrayList<>();
            for (String[] pair : pairs()) {
                if (pair[0].equals(name)) {
                    values.add(pair[1]);
                }
            }
            return values;
        }

        private List<String[]> pairs() throws IOException {
            String form = http.getRequestURI().getRawQuery();
            String contentType = header("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                form = body();
            }
            List<String[]> pairs = new ArrayList<>();
            if (form != null && !form.isEmpty()) {
                for (String pair : form.split("&")) {
                    int eq = pair.indexOf('=');
                    pairs.add(new String[] {decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1))});
                }
            }
            return pairs;
        }

        private static String decode(String value) {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        }

        void reply(int status, String contentType, String text, String... headers) throws IOException {
            for (int i = 0; i + 1 < headers.length; i += 2) {
                http.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            bytes(status, contentType, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
        }

        void bytes(int status, String contentType, byte[] bytes) throws IOException {
            http.getResponseHeaders().add("Content-Type", contentType);
            http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = http.getResponseBody()) {
                out.write(bytes);
            }
        }

        /** Answers with the payload as JSON; link hrefs given as paths become URLs of this server. */
        void json(int status, Object payload, String... headers) throws IOException {
            JsonElement tree = GSON.toJsonTree(payload);
            absolute(tree);
            reply(status, "application/json", GSON.toJson(tree), headers);
        }

        private void absolute(JsonElement element) {
            if (element.isJsonArray()) {
                element.getAsJsonArray().forEach(this::absolute);
            } else if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                JsonElement href = object.get("href");
                if (href != null && href.isJsonPrimitive() && href.getAsString().startsWith("/")) {
                    object.addProperty("href", base + href.getAsString());
                }
                object.entrySet().forEach(entry -> absolute(entry.getValue()));
            }
        }

        /** The error body that the clients read: {"errorReason": ..., "message": ...}. */
        void error(int status, String reason, String message) throws IOException {
            JsonObject error = new JsonObject();
            error.addProperty("errorReason", reason);
            error.addProperty("message", message);
            json(status, error);
        }
    }
}
