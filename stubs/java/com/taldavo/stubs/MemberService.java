package com.taldavo.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the member app's part of the back end: the vitals call (/restws/mem/...) and the Vidyo portal's
 * SOAP joinConference, with the members, dependents, portal users and conferences of standin-data.json.
 */
public final class MemberService {

    private final JsonObject members;
    private final JsonObject vidyo;
    /** The vitals the server holds, by member or dependent id. */
    private final Map<String, Map<String, String>> vitals = new ConcurrentHashMap<>();

    MemberService(StandInServer server) {
        members = server.data.getAsJsonObject("members");
        vidyo = server.data.getAsJsonObject("vidyo");
        server.route("PUT", "/restws/mem/entities/healthSummary/updateVitals", this::updateVitals);
        server.route("POST", "/services/v1_1/VidyoPortalUserService/", this::soap);
    }

    private void updateVitals(StandInServer.Exchange exchange) throws IOException {
        JsonObject member = members.getAsJsonObject(String.valueOf(exchange.header("X-Account-Key")));
        if (member == null || !member.get("deviceKey").getAsString().equals(exchange.header("X-Device-Key"))) {
            exchange.error(401, "AUTH_ACCESS_DENIED", "Unknown account or device.");
            return;
        }
        Map<String, String> params = exchange.params();
        String whose = params.remove("dependentId");
        if (whose != null && !contains(member.getAsJsonArray("dependents"), whose)) {
            exchange.error(404, "DEPENDENT_NOT_FOUND", "No such dependent.");
            return;
        }
        vitals.computeIfAbsent(whose == null ? member.get("id").getAsString() : whose, k -> new HashMap<>())
                .putAll(params);
        exchange.json(200, new JsonObject(), "X-Authentication-Token", member.get("sessionToken").getAsString());
    }

    /** What the server holds for a member or dependent, so that a run can see that the vitals arrived. */
    public Map<String, String> vitalsOf(String id) {
        return vitals.get(id);
    }

    private static boolean contains(Iterable<JsonElement> ids, String id) {
        for (JsonElement each : ids) {
            if (each.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void soap(StandInServer.Exchange exchange) throws IOException {
        String action = exchange.header("SOAPAction");
        String authorization = exchange.header("Authorization");
        String credentials;
        try {
            credentials = authorization != null && authorization.startsWith("Basic ")
                    ? new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8) : "";
        } catch (IllegalArgumentException notBase64) {
            credentials = "";
        }
        JsonElement password = vidyo.getAsJsonObject("users").get(credentials.split(":", 2)[0]);
        if (password == null || !credentials.equals(credentials.split(":", 2)[0] + ":" + password.getAsString())) {
            fault(exchange, 401, "Client", "Invalid credentials");
            return;
        }
        String conference = conferenceId(exchange.body());
        // Only joinConference is served in this stub, and any other SOAPAction gets the same
        // Server fault as an unknown conference, whereas a VidyoPortal user service answers many
        // other operations.
        if (!"joinConference".equals(action) || conference == null
                || !contains(vidyo.getAsJsonArray("conferences"), conference)) {
            fault(exchange, 500, "Server", "Invalid conference");
            return;
        }
        // This stub answers OK without placing anyone in a conference and keeps no state of the
        // join, unlike a VidyoPortal, whose joinConference joins the user to the conference.
        exchange.reply(200, "text/xml; charset=utf-8", envelope(
                "<v1:JoinConferenceResponse><v1:OK>OK</v1:OK></v1:JoinConferenceResponse>"));
    }

    /** The request's conference id, read as XML text; null when the body holds none or is no XML. */
    private static String conferenceId(String body) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList ids = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
                    .getElementsByTagNameNS("http://portal.vidyo.com/user/v1_1", "conferenceID");
            return ids.getLength() == 0 ? null : ids.item(0).getTextContent();
        } catch (Exception notXml) {
            return null;
        }
    }

    private static void fault(StandInServer.Exchange exchange, int status, String code, String text) throws IOException {
        exchange.reply(status, "text/xml; charset=utf-8", envelope(
                "<env:Fault><faultcode>env:" + code + "</faultcode><faultstring>" + text + "</faultstring></env:Fault>"));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/"
                + "envelope/\" xmlns:v1=\"http://portal.vidyo.com/user/v1_1\"><env:Body>" + body
                + "</env:Body></env:Envelope>";
    }
}
