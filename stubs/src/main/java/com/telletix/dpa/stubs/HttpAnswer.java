package com.telletix.dpa.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Writes the answer of a stand-in's HTTP exchange. */
public final class HttpAnswer {

    public static final String JSON = "application/json";

    private HttpAnswer() {}

    /**
     * @param contentType the Content-Type header, or null for none
     * @param body the answer; an empty one is sent without a body
     */
    public static void send(final HttpExchange exchange, final String contentType, final int status, final String body)
            throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
