package com.taldavo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the telehealth back end's secure messages, seeded from standin-data.json ("messages"): each
 * consumer's contacts, inbox and sent messages with their changes since a timestamp, message details, read and
 * remove, sending (multipart, with an attachment kept and served back) and deep links. A message sent to a provider
 * is delivered to the provider's inbox, and the provider answers it on the consumer's next inbox poll.
 */
public final class SecureMessageService {

    private static final String BOX = "/restws/api/consumers/([^/]+)/securemessages";

    /** One message, in the sender's sent box and the recipient's inbox (each removed on its own). */
    static final class Message {
        String id, from, to, topic, subject, body;
        boolean canReply, read, answered;
        long changed, removedFromInbox, removedFromSent;
        final List<String[]> files = new ArrayList<>();
        final List<byte[]> contents = new ArrayList<>();
    }

    private final StandInServer server;
    private final JsonObject contacts;
    private final JsonObject contactsOf;
    /** Every message the server holds, by id, oldest first. */
    private final Map<String, Message> messages = new LinkedHashMap<>();
    private long clock = System.currentTimeMillis();

    SecureMessageService(StandInServer server) {
        this.server = server;
        JsonObject data = server.data.getAsJsonObject("messages");
        contacts = data.getAsJsonObject("contacts");
        contactsOf = data.getAsJsonObject("contactsOf");
        for (JsonElement each : data.getAsJsonArray("mailbox")) {
            JsonObject seed = each.getAsJsonObject();
            Message message = StandInServer.GSON.fromJson(seed, Message.class);
            message.changed = clock - 1000;
            JsonObject file = seed.getAsJsonObject("attachment");
            if (file != null) {
                message.files.add(new String[]{file.get("name").getAsString(), file.get("type").getAsString()});
                message.contents.add(file.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
            }
            messages.put(message.id, message);
        }
        String box = "/restws/api/consumers/{consumer}/securemessages";
        server.consumerLinks.put("messageContacts", box + "/contacts");
        server.consumerLinks.put("inbox", box + "/inbox");
        server.consumerLinks.put("sentMessages", box + "/sent");
        server.consumerLinks.put("secureMessageDeepLink", box + "/deepLink");
        server.consumerLinks.put("compose", box);
        server.route("GET", BOX + "/contacts", this::contacts);
        server.route("GET", BOX + "/(inbox|sent)", this::mailbox);
        server.route("GET", BOX + "/(inbox|sent)/changes", this::mailbox);
        server.route("GET", BOX + "/deepLink", this::deepLink);
        server.route("GET", BOX + "/(message-[^/]+)", this::detail);
        server.route("PUT", BOX + "/(message-[^/]+)", this::read);
        server.route("DELETE", BOX + "/(message-[^/]+)", this::remove);
        server.route("GET", BOX + "/(message-[^/]+)/attachments/(\\d+)", this::attachment);
        server.route("POST", BOX, this::send);
    }

    /** Whether the recipient has read the message, so that a run can see it. */
    public boolean isRead(String id) {
        return messages.get(id).read;
    }

    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private JsonObject contact(String id) {
        JsonObject contact = contacts.has(id) ? contacts.getAsJsonObject(id).deepCopy() : new JsonObject();
        contact.add("id", PracticeService.id(id));
        return contact;
    }

    /** Whether the message is (or was, before it was removed from there) in the consumer's mailbox. */
    private static boolean addressed(Message message, String consumer, String mailbox) {
        return "Inbox".equals(mailbox) ? consumer.equals(message.to) : "Sent".equals(mailbox) && consumer.equals(message.from);
    }

    private static boolean inMailbox(Message message, String consumer, String mailbox) {
        return addressed(message, consumer, mailbox) && ("Inbox".equals(mailbox) ? message.removedFromInbox : message.removedFromSent) == 0;
    }

    private JsonObject summary(Message message, String consumer) {
        JsonObject summary = new JsonObject();
        summary.add("id", PracticeService.id(message.id));
        summary.addProperty("subject", message.subject);
        JsonArray links = new JsonArray();
        links.add(server.link("self", "/restws/api/consumers/" + consumer + "/securemessages/" + message.id));
        summary.add("links", links);
        return summary;
    }

    private JsonObject detail(Message message, String consumer, String mailbox) {
        JsonObject detail = summary(message, consumer);
        detail.addProperty("messageType", mailbox);
        detail.addProperty("canReply", message.canReply && "Inbox".equals(mailbox));
        detail.addProperty("body", message.body);
        detail.addProperty("topicKey", message.topic);
        detail.add("sender", contact(message.from));
        detail.add("recipient", contact(message.to));
        JsonArray attachments = new JsonArray();
        for (int i = 0; i < message.files.size(); i++) {
            JsonObject attachment = new JsonObject();
            attachment.addProperty("name", message.files.get(i)[0]);
            JsonArray links = new JsonArray();
            links.add(server.link("getAttachment", "/restws/api/consumers/" + consumer + "/securemessages/" + message.id + "/attachments/" + i));
            attachment.add("links", links);
            attachments.add(attachment);
        }
        detail.add("attachments", attachments);
        return detail;
    }

    private void contacts(StandInServer.Exchange exchange) throws IOException {
        String consumer = server.session.owner(exchange, null);
        if (consumer != null) {
            JsonArray found = new JsonArray();
            contactsOf.getAsJsonArray(consumer).forEach(id -> found.add(contact(id.getAsString())));
            exchange.json(200, StandInServer.wrap(found));
        }
    }

    /**
     * The provider side: each message a consumer sent to a provider who takes messages is answered once, computed from
     * the message, into the consumer's inbox.
     */
    private void answer(String consumer) {
        for (Message sent : new ArrayList<>(messages.values())) {
            if (consumer.equals(sent.from) && !sent.answered && contacts.has(sent.to)
                    && contacts.getAsJsonObject(sent.to).get("acceptsSecureMessage").getAsBoolean()) {
                sent.answered = true;
                Message answer = new Message();
                answer.id = "message-" + (messages.size() + 1);
                answer.from = sent.to;
                answer.to = consumer;
                answer.topic = sent.topic;
                answer.subject = sent.subject.startsWith("Re: ") ? sent.subject : "Re: " + sent.subject;
                answer.body = contacts.getAsJsonObject(sent.to).get("name").getAsString() + " read your message \""
                        + sent.body + "\"" + (sent.files.isEmpty() ? "" : " and its " + sent.files.size() + " attachment(s).");
                answer.canReply = true;
                answer.changed = tick();
                messages.put(answer.id, answer);
            }
        }
    }

    /**
     * An inbox or sent box ("/changes": what changed since the given timestamp, with the removed ids), newest first,
     * paged by startIndex and maxResults (-1 for all).
     */
    private void mailbox(StandInServer.Exchange exchange) throws IOException {
        String consumer = server.session.owner(exchange, null);
        if (consumer == null) {
            return;
        }
        Map<String, String> q = exchange.params();
        boolean changes = exchange.path.group(0).endsWith("/changes");
        String mailbox = "inbox".equals(exchange.path.group(2)) ? "Inbox" : "Sent";
        long since;
        int start;
        int max;
        try {
            since = q.get("since") != null ? Long.parseLong(q.get("since")) : changes ? -1 : 0;
            start = Integer.parseInt(q.getOrDefault("startIndex", "0"));
            max = Integer.parseInt(q.getOrDefault("maxResults", "-1"));
        } catch (NumberFormatException e) {
            since = -1;
            start = max = 0;
        }
        if (since < 0 || start < 0 || max == 0 || max < -1) {
            exchange.error(400, "FIELD_INVALID_FORMAT", "since, startIndex or maxResults is invalid.");
            return;
        }
        answer(consumer);
        JsonObject box = new JsonObject();
        box.addProperty("timestamp", clock);
        JsonArray listed = new JsonArray();
        JsonArray removed = new JsonArray();
        List<Message> newestFirst = new ArrayList<>(messages.values());
        Collections.reverse(newestFirst);
        for (Message message : newestFirst) {
            long gone = "Inbox".equals(mailbox) ? message.removedFromInbox : message.removedFromSent;
            if (inMailbox(message, consumer, mailbox) && message.changed > since && (max == -1 || listed.size() < start + max)) {
                listed.add(summary(message, consumer));
            } else if (changes && gone > since && addressed(message, consumer, mailbox)) {
                removed.add(PracticeService.id(message.id));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = changes ? 0 : start; i < listed.size(); i++) {
            page.add(listed.get(i));
        }
        box.add("messages", page);
        box.add("removedMessageIds", removed);
        JsonArray links = new JsonArray();
        links.add(server.link("changes", "/restws/api/consumers/" + consumer + "/securemessages/" + exchange.path.group(2) + "/changes"));
        box.add("links", links);
        exchange.json(200, StandInServer.wrap(box));
    }

    /** The message of the path in the consumer's mailbox of the given type; null after answering 404. */
    private Message find(StandInServer.Exchange exchange, String consumer, String id, String mailbox) throws IOException {
        Message message = messages.get(id);
        if (message == null || !inMailbox(message, consumer, mailbox)) {
            exchange.error(404, "MESSAGE_NOT_FOUND", "No message " + id + " in the " + mailbox + " of " + consumer);
            return null;
        }
        return message;
    }

    private void detail(StandInServer.Exchange exchange) throws IOException {
        String consumer = server.session.owner(exchange, null);
        String mailbox = exchange.params().get("messageType");
        Message message = consumer == null ? null : find(exchange, consumer, exchange.path.group(2), mailbox);
        if (message != null) {
            exchange.json(200, StandInServer.wrap(detail(message, consumer, mailbox)));
        }
    }

    /** A deep link into the consumer's mailbox, by message id; the SDK calls it with its own token. */
    private void deepLink(StandInServer.Exchange exchange) throws IOException {
        Map<String, String> q = exchange.params();
        String consumer = exchange.path.group(1);
        Message message = server.session.authorized(exchange) ? find(exchange, consumer, q.get("messageId"), q.get("mailbox")) : null;
        if (message != null) {
            exchange.json(200, StandInServer.wrap(detail(message, consumer, q.get("mailbox"))));
        }
    }

    private void read(StandInServer.Exchange exchange) throws IOException {
        String consumer = server.session.owner(exchange, null);
        Message message = consumer == null ? null : find(exchange, consumer, exchange.path.group(2), "Inbox");
        if (message != null) {
            message.read = true;
            message.changed = tick();
            exchange.json(200, StandInServer.wrap(detail(message, consumer, "Inbox")));
        }
    }

    private void remove(StandInServer.Exchange exchange) throws IOException {
        String consumer = server.session.owner(exchange, null);
        String mailbox = exchange.params().get("messageType");
        Message message = consumer == null ? null : find(exchange, consumer, exchange.path.group(2), mailbox);
        if (message != null) {
            JsonObject detail = detail(message, consumer, mailbox);
            if ("Inbox".equals(mailbox)) {
                message.removedFromInbox = tick();
            } else {
                message.removedFromSent = tick();
            }
            exchange.json(200, StandInServer.wrap(detail));
        }
    }

    private void attachment(StandInServer.Exchange exchange) throws IOException {
        String consumer = server.session.owner(exchange, null);
        Message message = consumer == null ? null : messages.get(exchange.path.group(2));
        int index = Integer.parseInt(exchange.path.group(3));
        if (message == null || !(consumer.equals(message.to) || consumer.equals(message.from)) || index >= message.files.size()) {
            if (consumer != null) {
                exchange.error(404, "ATTACHMENT_NOT_FOUND", "No such attachment.");
            }
            return;
        }
        exchange.bytes(200, message.files.get(index)[1], message.contents.get(index));
    }

    /** The parts of a multipart/form-data body by name, as bytes. */
    private static Map<String, byte[]> parts(StandInServer.Exchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(exchange.header("Content-Type"));
        if (!type.startsWith("multipart/form-data; boundary=")) {
            return parts;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        exchange.http.getRequestBody().transferTo(raw);
        String body = raw.toString(StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(type.indexOf('=') + 1))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headersEnd > 0 && name > 0 && name < headersEnd && part.endsWith("\r\n")) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /**
     * Sends a draft: a new message (to one of the consumer's contacts who takes messages, under a known topic), a reply
     * (to the sender of an inbox message that can be replied to) or a forward (of a message the consumer holds, with
     * its attachments). It goes into the consumer's sent box and the recipient's inbox.
     */
    private void send(StandInServer.Exchange exchange) throws IOException {
        String consumer = server.session.owner(exchange, null);
        if (consumer == null) {
            return;
        }
        Map<String, String> q = new HashMap<>();
        Map<String, byte[]> parts = parts(exchange);
        parts.forEach((name, value) -> q.put(name, new String(value, StandardCharsets.UTF_8)));
        String draftType = q.get("draftType");
        String to = q.get("recipientId");
        Message original = "New".equals(draftType) ? null : messages.get(String.valueOf(q.get("originalMessageId")));
        JsonObject initialization = server.data.getAsJsonObject("sdk").getAsJsonObject("initialization");
        JsonObject configuration = initialization.getAsJsonObject("configuration");
        byte[] file = parts.get("attachment");
        String reason = null;
        if (!("New".equals(draftType) || "Reply".equals(draftType) || "Forward".equals(draftType))) {
            reason = "draftType must be New, Reply or Forward";
        } else if (to == null || !PracticeService.has(contactsOf.get(consumer), to)
                || !contacts.getAsJsonObject(to).get("acceptsSecureMessage").getAsBoolean()) {
            reason = "recipientId is not a contact who takes secure messages";
        } else if ("New".equals(draftType) && initialization.getAsJsonArray("topicTypes").asList().stream()
                .noneMatch(topic -> topic.getAsJsonObject().get("key").getAsString().equals(q.get("topicKey")))) {
            reason = "topicKey is missing or unknown";
        } else if (original != null ? !inMailbox(original, consumer, q.get("originalMessageType"))
                : !"New".equals(draftType)) {
            reason = "originalMessageId is not a message of the consumer's " + q.get("originalMessageType");
        } else if ("Reply".equals(draftType) && (!original.canReply || !"Inbox".equals(q.get("originalMessageType"))
                || !original.from.equals(to))) {
            reason = "the original message can't be replied to by this recipient";
        } else if (file != null && (!PracticeService.has(configuration.get("mimeTypeAllowedList"), q.get("attachmentType"))
                || q.get("attachmentName") == null
                || file.length > configuration.get("secureMessageAttachmentMaxSizeKB").getAsInt() * 1024)) {
            reason = "the attachment's name, type or size is not allowed";
        }
        if (reason != null) {
            exchange.error(400, "VALIDATION_ERROR", reason);
            return;
        }
        Message message = new Message();
        message.id = "message-" + (messages.size() + 1);
        message.from = consumer;
        message.to = to;
        message.topic = original != null ? original.topic : q.get("topicKey");
        message.subject = q.getOrDefault("subject", "");
        message.body = q.getOrDefault("body", "");
        if ("Forward".equals(draftType)) {
            message.files.addAll(original.files);
            message.contents.addAll(original.contents);
        }
        if (file != null) {
            message.files.add(new String[]{q.get("attachmentName"), q.get("attachmentType")});
            message.contents.add(file);
        }
        message.changed = tick();
        messages.put(message.id, message);
        exchange.json(201, StandInServer.wrap(PracticeService.id(message.id)));
    }
}
