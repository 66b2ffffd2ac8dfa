/*
 * Serves made-up Teams and Slack incoming webhooks from one loopback HTTP server. create registers
 * a random path for a service and an empty synchronized list. answer looks up the posted path,
 * parses the body with LenientJson and checks the required keys with has. It then appends each
 * accepted payload to that path's list, and getReceived returns a copy of that list taken under
 * its lock.
 */
package com.telletix.dpa.stubs.webhook;

import com.telletix.dpa.stubs.HttpAnswer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN, not the real services: a small local replacement for the incoming webhooks of Microsoft Teams
 * (POST https://*.office.com/webhookb2/...) and Slack (POST https://hooks.slack.com/services/T.../B.../...). On loopback it
 * serves the webhooks created with {@link #createTeamsWebhook()} and {@link #createSlackWebhook()}, checks each posted
 * payload as the service does (a JSON object, read as leniently as the services read it; Teams wants a summary, text or
 * sections, Slack a text or blocks), answers as the service does (Teams "1", Slack "ok"; 400 with the service's error
 * text for a bad payload; 404 for an unknown webhook) and records every accepted payload.
 */
public final class WebhookStandIn implements AutoCloseable {

    /** A payload a webhook accepted. */
    public static final class Received {
        private final String body;
        private final Map<String, Object> payload;

        private Received(final String body, final Map<String, Object> payload) {
            this.body = body;
            this.payload = payload;
        }

        /** @return the posted text as it came */
        public String getBody() {
            return body;
        }

        /** @return the posted JSON object (values: Map, List, String, Double, Boolean or null) */
        public Map<String, Object> getPayload() {
            return payload;
        }
    }

    private enum Service { TEAMS, SLACK }

    private final HttpServer server;
    private final Map<String, Service> webhooks = new ConcurrentHashMap<>();
    private final Map<String, List<Received>> received = new ConcurrentHashMap<>();

    public WebhookStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/webhookb2/", this::answer);
        server.createContext("/services/", this::answer);
        server.start();
    }

    /** Creates a Teams incoming webhook, as a Teams channel's connector set-up does. @return its address */
    public String createTeamsWebhook() {
        return create(Service.TEAMS, "/webhookb2/" + UUID.randomUUID() + "@" + UUID.randomUUID() + "/IncomingWebhook/"
                + UUID.randomUUID().toString().replace("-", "") + "/" + UUID.randomUUID());
    }

    /** Creates a Slack incoming webhook, as a Slack app's set-up does. @return its address */
    public String createSlackWebhook() {
        return create(Service.SLACK, "/services/T" + token(8) + "/B" + token(10) + "/" + token(24));
    }

    /** @return the payloads the webhook at the given address accepted, oldest first */
    public List<Received> getReceived(final String address) {
        final List<Received> list = received.get(address.substring(base().length()));
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private String create(final Service service, final String path) {
        webhooks.put(path, service);
        received.put(path, Collections.synchronizedList(new ArrayList<>()));
        return base() + path;
    }

    private static String token(final int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length).toUpperCase();
    }

    private void answer(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final Service service = webhooks.get(path);
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod())) {
            HttpAnswer.send(exchange, "text/plain; charset=utf-8", 405, "");
        } else if (service == null) {
            HttpAnswer.send(exchange, "text/plain; charset=utf-8", 404, path.startsWith("/services/") ? "no_service" : "Webhook not found.");
        } else {
            final Map<String, Object> payload;
            try {
                payload = new LenientJson(body).readObject();
            } catch (IllegalArgumentException e) {
                HttpAnswer.send(exchange, "text/plain; charset=utf-8", 400, service == Service.SLACK ? "invalid_payload"
                        : "Bad payload received by generic incoming webhook.");
                return;
            }
            if (service == Service.TEAMS && !has(payload, "summary") && !has(payload, "text") && !has(payload, "sections")) {
                HttpAnswer.send(exchange, "text/plain; charset=utf-8", 400, "Summary or Text is required.");
            } else if (service == Service.SLACK && !has(payload, "text") && !has(payload, "blocks")) {
                HttpAnswer.send(exchange, "text/plain; charset=utf-8", 400, "no_text");
            } else {
                received.get(path).add(new Received(body, payload));
                HttpAnswer.send(exchange, "text/plain; charset=utf-8", 200, service == Service.SLACK ? "ok" : "1");
            }
        }
    }

    private static boolean has(final Map<String, Object> payload, final String key) {
        final Object value = payload.get(key);
        return value instanceof String ? !((String) value).isEmpty() : value instanceof List ? !((List<?>) value).isEmpty()
                : value != null;
    }


    /** JSON reader that also takes single-quoted strings and unquoted names, as the services' readers do. */
    private static final class LenientJson {
        private final String text;
        private int position;

        private LenientJson(final String text) {
            this.text = text;
        }

        Map<String, Object> readObject() {
            skipSpace();
            final Object value = readValue();
            skipSpace();
            if (!(value instanceof Map) || position != text.length()) {
                throw new IllegalArgumentException("Not a JSON object.");
            }
            @SuppressWarnings("unchecked") final Map<String, Object> object = (Map<String, Object>) value;
            return object;
        }

        private Object readValue() {
            skipSpace();
            final char c = peek();
            if (c == '{') {
                final Map<String, Object> object = new LinkedHashMap<>();
                position++;
                if (!consume('}')) {
                    do {
                        skipSpace();
                        final String name = peek() == '"' || peek() == '\'' ? readString() : readName();
                        expect(':');
                        object.put(name, readValue());
                    } while (consume(','));
                    expect('}');
                }
                return object;
            }
            if (c == '[') {
                final List<Object> array = new ArrayList<>();
                position++;
                if (!consume(']')) {
                    do {
                        array.add(readValue());
                    } while (consume(','));
                    expect(']');
                }
                return array;
            }
            if (c == '"' || c == '\'') {
                return readString();
            }
            final String word = readName();
            switch (word) {
                case "true":
                    return Boolean.TRUE;
                case "false":
                    return Boolean.FALSE;
                case "null":
                    return null;
                default:
                    try {
                        return Double.valueOf(word);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("Unexpected '" + word + "' at " + position);
                    }
            }
        }

        private String readString() {
            final char quote = text.charAt(position++);
            final StringBuilder value = new StringBuilder();
            while (true) {
                final char c = next();
                if (c == quote) {
                    return value.toString();
                }
                if (c == '\n' || c == '\r') {
                    throw new IllegalArgumentException("Line break in a string at " + position);
                }
                if (c != '\\') {
                    value.append(c);
                    continue;
                }
                final char escaped = next();
                switch (escaped) {
                    case 'n': value.append('\n'); break;
                    case 't': value.append('\t'); break;
                    case 'r': value.append('\r'); break;
                    case 'b': value.append('\b'); break;
                    case 'f': value.append('\f'); break;
                    case 'u':
                        if (position + 4 > text.length()) {
                            throw new IllegalArgumentException("Bad escape at " + position);
                        }
                        value.append((char) Integer.parseInt(text.substring(position, position + 4), 16));
                        position += 4;
                        break;
                    case '"': case '\'': case '\\': case '/': value.append(escaped); break;
                    default: throw new IllegalArgumentException("Bad escape at " + position);
                }
            }
        }

        private String readName() {
            final int start = position;
            while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position))
                    || "_$-+.@".indexOf(text.charAt(position)) >= 0)) {
                position++;
            }
            if (start == position) {
                throw new IllegalArgumentException("Unexpected character at " + position);
            }
            return text.substring(start, position);
        }

        private void expect(final char c) {
            if (!consume(c)) {
                throw new IllegalArgumentException("Expected '" + c + "' at " + position);
            }
        }

        private boolean consume(final char c) {
            skipSpace();
            if (position < text.length() && text.charAt(position) == c) {
                position++;
                return true;
            }
            return false;
        }

        private char peek() {
            if (position >= text.length()) {
                throw new IllegalArgumentException("Unexpected end of the payload.");
            }
            return text.charAt(position);
        }

        private char next() {
            final char c = peek();
            position++;
            return c;
        }

        private void skipSpace() {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
        }
    }
}
