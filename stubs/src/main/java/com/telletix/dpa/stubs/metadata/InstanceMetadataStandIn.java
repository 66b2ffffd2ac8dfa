package com.telletix.dpa.stubs.metadata;

import com.telletix.dpa.stubs.HttpAnswer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * STAND-IN, not the real service: a small local replacement for the cloud instance-metadata services of AWS EC2
 * (GET /latest/meta-data/{public-hostname,private-hostname,public-ipv4,private-ipv4}) and Azure
 * (GET /metadata/instance with header "Metadata: True"). It answers, on loopback, with the instance it was given.
 */
public final class InstanceMetadataStandIn implements AutoCloseable {

    private static final String AWS_PREFIX = "/latest/meta-data/";

    private final HttpServer server;
    private final Map<String, String> awsMetadata;
    private final String vmName;
    private final String location;

    /**
     * @param awsMetadata the EC2 metadata items by name (public-hostname, private-hostname, public-ipv4, private-ipv4)
     * @param vmName the Azure compute name
     * @param location the Azure compute location
     */
    public InstanceMetadataStandIn(final Map<String, String> awsMetadata, final String vmName, final String location)
            throws IOException {
        this.awsMetadata = awsMetadata;
        this.vmName = vmName;
        this.location = location;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(AWS_PREFIX, this::answerAws);
        server.createContext("/metadata/instance", this::answerAzure);
        server.start();
    }

    /** @return host:port to use in place of the metadata service's address */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void answerAws(final HttpExchange exchange) throws IOException {
        final String value = awsMetadata.get(exchange.getRequestURI().getPath().substring(AWS_PREFIX.length()));
        HttpAnswer.send(exchange, null, value == null ? 404 : 200, value == null ? "" : value);
    }

    private void answerAzure(final HttpExchange exchange) throws IOException {
        if (!"True".equals(exchange.getRequestHeaders().getFirst("Metadata"))) {
            HttpAnswer.send(exchange, null, 400, "{\"error\":\"Bad request. Required metadata header not specified\"}");
            return;
        }
        HttpAnswer.send(exchange, null, 200, "{\"compute\":{\"name\":\"" + vmName + "\",\"location\":\"" + location + "\"},"
                + "\"network\":{\"interface\":[{\"ipv4\":{\"ipAddress\":[{\"privateIpAddress\":\""
                + awsMetadata.get("private-ipv4") + "\",\"publicIpAddress\":\"" + awsMetadata.get("public-ipv4") + "\"}]},"
                + "\"ipv6\":{\"ipAddress\":[]}}]}}");
    }


    @Override
    public void close() {
        server.stop(0);
    }
}
