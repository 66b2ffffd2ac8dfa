package com.telletix.dpa.stubs.platformconnect;

import com.telletix.dpa.stubs.HttpAnswer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;

/**
 * STAND-IN, not the real agent: a small local replacement for the status API of the local UAMS agent
 * (http://127.0.0.1:2113), on loopback. GET /info/uamsclient answers whether the agent is connected and registered to
 * the platform ({"connected":..., "registered":...}); GET /info/plugins answers the status code of the instance of
 * each of its plugins ({"platformConnectPlugin":{"<instance id>":{"statusCode":...}}, "otelPlugin":{...}}, a plugin
 * that is not installed has no instance). Both answer the state the agent is set to.
 */
public final class UamsAgentStandIn implements AutoCloseable {

    private final HttpServer server;
    private final String instanceId = UUID.randomUUID().toString();
    private volatile boolean connected;
    private volatile boolean registered;
    private volatile String platformConnectPluginStatus;
    private volatile String otelPluginStatus;

    /** @param port the port of the status API: 2113 for the agent DPA asks, 0 for any free one */
    public UamsAgentStandIn(final int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/info/uamsclient", exchange -> HttpAnswer.send(exchange, HttpAnswer.JSON, 200,
                "{\"connected\":" + connected + ",\"registered\":" + registered + "}"));
        server.createContext("/info/plugins", exchange -> HttpAnswer.send(exchange, HttpAnswer.JSON, 200,
                "{\"platformConnectPlugin\":" + plugin(platformConnectPluginStatus)
                        + ",\"otelPlugin\":" + plugin(otelPluginStatus) + "}"));
        server.start();
    }

    /** Sets the agent's link to the platform. */
    public void setPlatformLink(final boolean connected, final boolean registered) {
        this.connected = connected;
        this.registered = registered;
    }

    /**
     * Sets the status codes of the plugins (STATUS_CODE_OK, STATUS_CODE_STARTING, STATUS_CODE_STOPPED,
     * STATUS_CODE_FAILED), null for a plugin that is not installed.
     */
    public void setPlugins(final String platformConnectPluginStatus, final String otelPluginStatus) {
        this.platformConnectPluginStatus = platformConnectPluginStatus;
        this.otelPluginStatus = otelPluginStatus;
    }

    private String plugin(final String statusCode) {
        return statusCode == null ? "{}" : "{\"" + instanceId + "\":{\"statusCode\":\"" + statusCode + "\"}}";
    }


    @Override
    public void close() {
        server.stop(0);
    }
}
