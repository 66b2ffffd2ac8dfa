package com.telletix.dpa.stubs.cyberark;

import com.telletix.dpa.stubs.HttpAnswer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * STAND-IN, not the real service: a small local replacement for a CyberArk vault behind its Central Credential
 * Provider REST API (GET /AIMWebService/api/Accounts?AppID=...&Safe=...&Folder=...&Object=...&UserName=...). Over
 * plain HTTP on loopback, it answers the one account it holds that matches every criterion of the query
 * ({"Content": password, "UserName", "Safe", "Folder", "Name"}) to the application id it serves, and refuses every
 * other request with an HTTP error and a JSON body {"ErrorCode", "ErrorMsg"} as the real provider does (the codes
 * are the stand-in's own).
 */
public final class CyberArkVaultStandIn implements AutoCloseable {

    private static final String ACCOUNTS_PATH = "/AIMWebService/api/Accounts";

    private final HttpServer server;
    private final String appId;
    private final List<Map<String, String>> accounts = new CopyOnWriteArrayList<>();

    /**
     * @param appId the application id allowed to retrieve the accounts
     */
    public CyberArkVaultStandIn(final String appId) throws IOException {
        this.appId = appId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ACCOUNTS_PATH, this::answer);
        server.start();
    }

    /** Stores an account in the given safe (folder Root) under the given object name. */
    public CyberArkVaultStandIn hold(final String safe, final String object, final String userName,
                                     final String password) {
        accounts.add(Map.of("safe", safe, "folder", "Root", "object", object, "username", userName,
                "password", password));
        return this;
    }

    /** @return the address of the Central Credential Provider, e.g. http://127.0.0.1:40123 */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(final HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) || !ACCOUNTS_PATH.equals(exchange.getRequestURI().getPath())) {
            HttpAnswer.send(exchange, HttpAnswer.JSON, 404, error("APPAP001E", "Unknown request " + exchange.getRequestMethod() + " "
                    + exchange.getRequestURI().getPath()));
            return;
        }
        final Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (!appId.equals(query.get("appid"))) {
            HttpAnswer.send(exchange, HttpAnswer.JSON, 403, error("APPAP008E", "Application [" + query.get("appid")
                    + "] is not authorized to retrieve passwords"));
            return;
        }
        final Map<String, String> criteria = new HashMap<>(query);
        criteria.keySet().retainAll(List.of("safe", "folder", "object", "username"));
        final String described = query.entrySet().stream().filter(e -> criteria.containsKey(e.getKey()))
                .map(e -> e.getKey() + "=" + e.getValue()).sorted().collect(Collectors.joining(";"));
        if (criteria.isEmpty()) {
            HttpAnswer.send(exchange, HttpAnswer.JSON, 400, error("APPAP002E", "The query names no account (Safe, Folder, Object, UserName)"));
            return;
        }
        final List<Map<String, String>> found = accounts.stream()
                .filter(account -> criteria.entrySet().stream()
                        .allMatch(c -> c.getValue().equalsIgnoreCase(account.get(c.getKey()))))
                .collect(Collectors.toList());
        if (found.isEmpty()) {
            HttpAnswer.send(exchange, HttpAnswer.JSON, 404, error("APPAP004E", "Password object matching query [" + described
                    + "] was not found"));
        } else if (found.size() > 1) {
            HttpAnswer.send(exchange, HttpAnswer.JSON, 400, error("APPAP005E", "Too many password objects matching query [" + described
                    + "] were found"));
        } else {
            final Map<String, String> account = found.get(0);
            HttpAnswer.send(exchange, HttpAnswer.JSON, 200, "{\"Content\":\"" + json(account.get("password")) + "\",\"UserName\":\""
                    + json(account.get("username")) + "\",\"Safe\":\"" + json(account.get("safe"))
                    + "\",\"Folder\":\"" + json(account.get("folder")) + "\",\"Name\":\""
                    + json(account.get("object")) + "\"}");
        }
    }

    /** @return the query's parameters by lower-case name, values decoded */
    private static Map<String, String> parse(final String rawQuery) {
        final Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final String[] nameValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    private static String error(final String code, final String message) {
        return "{\"ErrorCode\":\"" + code + "\",\"ErrorMsg\":\"" + json(message) + "\"}";
    }

    private static String json(final String value) {
        final StringBuilder escaped = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }


    @Override
    public void close() {
        server.stop(0);
    }
}
