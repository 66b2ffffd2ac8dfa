package com.telletix.dpa.stubs.platformconnect;

import com.telletix.dpa.stubs.HttpAnswer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * STAND-IN, not the real service: a small local replacement for the platform's Cloud Connect HTTP API, on loopback.
 * GET /datacenters lists the data centers it is given ({"dataCenters":[{"id":..., "endpoint":...}]}, the endpoint
 * being the host of the data center's UAMS endpoint). POST /activate activates an account from a JSON request with
 * firstName, lastName, email, companyName, countryCode and cloudProviderId: it answers 400 when one is missing or the
 * data center is unknown, 409 when the e-mail already has an account, else a new organization id and ingestion token
 * ({"orgId":..., "ingestionToken":..., "cloudProviderId":...}); the token joins the set of tokens the platform accepts.
 */
public final class CloudConnectStandIn implements AutoCloseable {

    private static final List<String> ACCOUNT_FIELDS =
            List.of("firstName", "lastName", "email", "companyName", "countryCode", "cloudProviderId");

    private final HttpServer server;
    private final Map<String, String> dataCenters;
    private final Set<String> ingestionTokens;
    private final Map<String, String> organizationsByEmail = new ConcurrentHashMap<>();

    /**
     * @param dataCenters     the host of the UAMS endpoint of each data center, by data center id (e.g. na-01)
     * @param ingestionTokens the ingestion tokens the platform accepts; activated accounts add theirs
     */
    public CloudConnectStandIn(final Map<String, String> dataCenters, final Set<String> ingestionTokens)
            throws IOException {
        this.dataCenters = dataCenters;
        this.ingestionTokens = ingestionTokens;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/datacenters", this::answerDataCenters);
        server.createContext("/activate", this::answerActivate);
        server.start();
    }

    /** @return the base URL of the API, to use in place of Cloud Connect's */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answerDataCenters(final HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            HttpAnswer.send(exchange, HttpAnswer.JSON, 405, message("method not allowed"));
            return;
        }
        HttpAnswer.send(exchange, HttpAnswer.JSON, 200, "{\"dataCenters\":[" + dataCenters.entrySet().stream()
                .map(center -> "{\"id\":" + quote(center.getKey()) + ",\"endpoint\":" + quote(center.getValue()) + "}")
                .collect(Collectors.joining(",")) + "]}");
    }

    private void answerActivate(final HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            HttpAnswer.send(exchange, HttpAnswer.JSON, 405, message("method not allowed"));
            return;
        }
        final String request;
        try (InputStream in = exchange.getRequestBody()) {
            request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String field : ACCOUNT_FIELDS) {
            final String value = field(request, field);
            if (value == null || value.isBlank()) {
                HttpAnswer.send(exchange, HttpAnswer.JSON, 400, message(field + " is required"));
                return;
            }
        }
        final String dataCenter = field(request, "cloudProviderId");
        if (!dataCenters.containsKey(dataCenter)) {
            HttpAnswer.send(exchange, HttpAnswer.JSON, 400, message("unknown data center " + dataCenter));
            return;
        }
        final String orgId = UUID.randomUUID().toString();
        final String email = field(request, "email").trim().toLowerCase();
        if (organizationsByEmail.putIfAbsent(email, orgId) != null) {
            HttpAnswer.send(exchange, HttpAnswer.JSON, 409, message("an account already exists for " + email));
            return;
        }
        final String token = UUID.randomUUID().toString().replace("-", "");
        ingestionTokens.add(token);
        HttpAnswer.send(exchange, HttpAnswer.JSON, 200, "{\"orgId\":" + quote(orgId) + ",\"ingestionToken\":" + quote(token)
                + ",\"cloudProviderId\":" + quote(dataCenter) + "}");
    }

    /** @return the value of a string member of a flat JSON object, null when it is absent or not a string */
    private static String field(final String json, final String name) {
        final Matcher matcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(json);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String quote(final String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String message(final String text) {
        return "{\"message\":" + quote(text) + "}";
    }


    @Override
    public void close() {
        server.stop(0);
    }
}
