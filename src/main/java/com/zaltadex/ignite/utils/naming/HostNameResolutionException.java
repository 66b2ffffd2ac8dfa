package com.zaltadex.ignite.utils.naming;

/**
 * An exception thrown when an attempt to resolve the computer's host name fails.
 *
 */
public class HostNameResolutionException extends Exception {

    private static final long serialVersionUID = -2267027975345647817L;

    public HostNameResolutionException(String message) {
        super(message);
    }
    
    public HostNameResolutionException(Throwable cause) {
        // The cause's toString is folded into the message, e.g. "Host Name could not be resolved:
        // Error [java.net.UnknownHostException: x]"; a null cause ends with ".".
        super("Host Name could not be resolved" + (cause != null ? ": Error [" + cause + "]" : "."), 
            cause);   
    }

}
