/*
 * Lets a caller choose the SSL socket factory for a connection made on its own thread. The caller
 * sets the factory with setSslSocketFactoryThreadLocal and then lets the driver create an instance
 * of this class. Afterwards it clears the thread local. Each instance captures the factory at
 * construction and forwards every method to it.
 */
package com.telletix.dpa.connection.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that a JDBC driver creates by its class name; every call goes to the factory set for the current
 * thread.
 */
public class ThreadLocalDelegatedSslSocketFactory extends SSLSocketFactory {

    private static final ThreadLocal<SSLSocketFactory> SSL_SOCKET_FACTORY_THREAD_LOCAL = new ThreadLocal<>();

    /**
     * Read once when the instance is built, so the factory must be set on this thread before the
     * driver creates the instance; later changes do not affect existing instances, and with
     * nothing set the delegate is null and every method throws NullPointerException.
     */
    private final SSLSocketFactory delegate = SSL_SOCKET_FACTORY_THREAD_LOCAL.get();

    public ThreadLocalDelegatedSslSocketFactory() {
    }

    public static void setSslSocketFactoryThreadLocal(SSLSocketFactory sslSocketFactory) {
        SSL_SOCKET_FACTORY_THREAD_LOCAL.set(sslSocketFactory);
    }

    /**
     * remove drops the thread's entry entirely, so a reused thread does not hand this factory to
     * later connections.
     */
    public static void clearSslSocketFactoryThreadLocal() {
        SSL_SOCKET_FACTORY_THREAD_LOCAL.remove();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
