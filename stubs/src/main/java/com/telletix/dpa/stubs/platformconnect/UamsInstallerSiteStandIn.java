package com.telletix.dpa.stubs.platformconnect;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN, not the real site: a small local replacement for the site the UAMS agent installer is downloaded from,
 * on loopback. GET /uamsclient/installer serves the installer it is given. Downloads can be held back and released,
 * so that an installation can be watched while it downloads.
 */
public final class UamsInstallerSiteStandIn implements AutoCloseable {

    private static final String PATH = "/uamsclient/installer";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final byte[] installer;
    private volatile CountDownLatch gate = new CountDownLatch(0);

    /** @param installer the installer (for Linux, a shell script) */
    public UamsInstallerSiteStandIn(final String installer) throws IOException {
        this.installer = installer.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.setExecutor(executor);
        server.start();
    }

    /** @return the URL of the installer */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Holds back the downloads until {@link #releaseDownloads()} (at most a minute). */
    public void holdDownloads() {
        gate = new CountDownLatch(1);
    }

    public void releaseDownloads() {
        gate.countDown();
    }

    private void answer(final HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            // Unlike the real site, which serves at once, a held download waits for
            // releaseDownloads() or one minute, then is served anyway, even after an interrupt.
            gate.await(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, installer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(installer);
        }
    }

    @Override
    public void close() {
        gate.countDown();
        server.stop(0);
        executor.shutdown();
    }
}
