/*
 * Adds a Content-Security-Policy header to each HTTP response passing through the servlet filter
 * chain. init resolves the policy text once, from a JVM system property or else the built-in
 * default, and stores it in a field that doFilter reads on every request, so init must run before
 * any request is filtered.
 */
package com.telletix.dpa.servlet.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentSecurityPolicyFilter implements Filter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContentSecurityPolicyFilter.class);

    /**
     * Directives are separated by semicolons and the header is sent exactly as concatenated, so
     * each appended directive needs its own separator.
     */
    private static final String DEFAULT_POLICY = "default-src 'self'; "
            + "style-src 'self' 'unsafe-eval' 'unsafe-inline' app.pendo.io cdn.pendo.io pendo-static-5261931246059520.storage.googleapis.com connect.dbvendor.example;"
            + "script-src 'self' 'unsafe-eval' 'unsafe-inline' cdn.pendo.io data.pendo.io pendo-io-static.storage.googleapis.com pendo-static-5261931246059520.storage.googleapis.com connect.dbvendor.example;"
            + "img-src 'self' app.pendo.io cdn.pendo.io data.pendo.io pendo-static-5261931246059520.storage.googleapis.com data:;"
            + "connect-src 'self' app.pendo.io data.pendo.io pendo-static-5261931246059520.storage.googleapis.com connect.dbvendor.example;"
            + "frame-ancestors app.pendo.io;"
            + "frame-src https://play.vidyard.com";

    /**
     * Written only in init; doFilter reads it for every request.
     */
    private String policy;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {

        // Non-HTTP responses have no headers to set, so they pass through unchanged, but the chain
        // still continues either way.
        if (response instanceof HttpServletResponse) {
            LOGGER.debug("setting Content-Security-Policy header");

            HttpServletResponse resp = (HttpServletResponse) response;
            // setHeader replaces any Content-Security-Policy value set earlier instead of adding a
            // second header.
            resp.setHeader("Content-Security-Policy", this.policy);
        }
        chain.doFilter(request, response);

    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

        LOGGER.debug("resolving Content-Security-Policy policy");
        // the system property overrides the built-in policy
        this.policy = System.getProperty("com.telletix.dpa.csp.policy", DEFAULT_POLICY);
        LOGGER.debug("using Content-Security-Policy policy as [{}]", this.policy);
    }

    @Override
    public void destroy() {
        LOGGER.debug("destroy Content-Security-Policy filter");
    }

}
