/*
 * Turns an arbitrary exception into an optional NetworkingException by letting the shared parser
 * classify it; an empty result means the parser returned without recognising it.
 */
package com.telletix.dpa.connection.exceptions;

import com.telletix.common.network.error.NetworkingException;
import com.telletix.common.network.error.NetworkingExceptionParser;

import java.util.Optional;

public class NetworkingExceptionTranslator {

    /**
     * The translator holds no instance state, so this single shared instance serves every caller.
     */
    public static final NetworkingExceptionTranslator NETWORKING_EXCEPTION_TRANSLATOR = new NetworkingExceptionTranslator();

    private static final NetworkingExceptionParser networkingExceptionParser = new NetworkingExceptionParser();

    // the parser signals a recognised networking problem by throwing a NetworkingException
    public Optional<NetworkingException> translate(Exception ex) {
        try {
            networkingExceptionParser.handleNetworkingException(ex);
        } catch (NetworkingException e) {
            return Optional.of(e);
        }
        return Optional.empty();
    }
}
