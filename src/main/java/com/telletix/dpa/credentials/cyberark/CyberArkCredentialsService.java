/*
 * Fetches one account's user name and password from a CyberArk Central Credential Provider,
 * reading the address, AppID, timeout and client keystore from the settings on every call.
 * getCredentials builds the URL from the address and an encoded query, and attaches a
 * client-certificate TLS context for https. It then reads the answer body and turns a 200 answer's
 * JSON into credentials; any other status becomes a CredentialsException with the vault's message.
 * Lookups by entity id and writes are refused with UnsupportedOperationException.
 */
package com.telletix.dpa.credentials.cyberark;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telletix.dpa.credentials.domain.Credentials;
import com.telletix.dpa.credentials.domain.CredentialsException;
import com.telletix.dpa.credentials.domain.CredentialsImpl;
import com.telletix.dpa.credentials.service.CredentialsService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Credentials kept in a CyberArk vault, asked of its Central Credential Provider (REST: GET
 * {@code <cyberark.url>/AIMWebService/api/Accounts?AppID=...&<credentials request>}), authenticated by the client
 * certificate of the keystore named in the CyberArk settings when the address is https.
 *
 * <p>A credentials request is the query of the Central Credential Provider: {@code name=value} pairs joined by
 * {@code &}, e.g. {@code Safe=DPA&Object=mariadb-monitor}; the AppID of the settings is added unless the request names
 * one.
 */
public class CyberArkCredentialsService implements CredentialsService {
    private static final Logger LOGGER = LoggerFactory.getLogger(CyberArkCredentialsService.class);

    private static final String ACCOUNTS_PATH = "/AIMWebService/api/Accounts";
    private static final int DEFAULT_TIMEOUT_SECONDS = 30;

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private CyberArkSettingsService cyberArkSettingsService;

    public void setCyberArkSettingsService(CyberArkSettingsService cyberArkSettingsService) {
        this.cyberArkSettingsService = cyberArkSettingsService;
    }

    /**
     * @param credentialsRequest the query of the Central Credential Provider naming the account
     * @return the user name and password of the account
     * @throws CredentialsException with the vault's message if it refuses, or with the cause if it cannot be asked
     */
    @Override
    public Credentials getCredentials(@NotNull String credentialsRequest) {
        LOGGER.trace("getCredentials(credentialsRequest=[{}])", credentialsRequest);
        final String url = StringUtils.stripEnd(StringUtils.trim(
                cyberArkSettingsService.getPropertyValue(CyberArkProperty.URL)), "/");
        if (StringUtils.isEmpty(url)) {
            throw new CredentialsException("The address of the CyberArk Central Credential Provider ("
                    + CyberArkProperty.URL.getKey() + ") is not set in the CyberArk settings");
        }
        final URI uri = URI.create(url + ACCOUNTS_PATH + "?" + query(credentialsRequest));
        try {
            final HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            // Only https connections get the client-certificate socket factory. A keystore problem
            // surfaces as the unchecked CredentialsException from sslContext, which passes by the
            // IOException handler below.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext().getSocketFactory());
            }
            final int timeout = timeoutMillis();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("Accept", "application/json");
            final int status = connection.getResponseCode();
            final String body;
            // HttpURLConnection throws from getInputStream for statuses of 400 and up, so those
            // answers are read from the error stream instead; that stream can be null, which gives
            // an empty body.
            try (InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream()) {
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new CredentialsException(refusal(status, body));
            }
            final JsonNode account = OBJECT_MAPPER.readTree(body);
            // path never returns null: a missing Content field, or one that is not a JSON string,
            // gives null text and is rejected, while a missing UserName just yields a null user
            // name.
            final String password = account.path("Content").textValue();
            if (password == null) {
                throw new CredentialsException("The CyberArk answer holds no password");
            }
            return new CredentialsImpl(account.path("UserName").textValue(), password.toCharArray());
        } catch (IOException e) {
            LOGGER.error("Could not get credentials from CyberArk at {}", url, e);
            throw new CredentialsException("Could not get credentials from CyberArk at " + url + ": "
                    + e.getMessage(), e);
        }
    }

    /**
     * Not kept in the CyberArk vault: credentials by entity id are DPA's own.
     */
    @Override
    public Credentials getCredentials(long entityId) {
        throw new UnsupportedOperationException("Credentials by entity id are not kept in CyberArk");
    }

    @Override
    public void setCredentials(long entityId, @NotNull Credentials credentials) {
        throw new UnsupportedOperationException("Credentials are not written to CyberArk");
    }

    @Override
    public void removeCredentials(long entityId) {
        throw new UnsupportedOperationException("Credentials are not removed from CyberArk");
    }

    /**
     * Rebuilds the request as an encoded query and puts the configured AppID in front unless the
     * request names one. For example, "Safe=DPA & Object=mariadb-monitor" with AppID App1 becomes
     * "AppID=App1&Safe=DPA&Object=mariadb-monitor"; blank pairs are dropped.
     */
    private String query(String credentialsRequest) {
        String query = Arrays.stream(credentialsRequest.split("&"))
                .filter(StringUtils::isNotBlank)
                .map(pair -> {
                    final String[] nameValue = pair.split("=", 2);
                    // Splitting at the first '=' only keeps any further '=' in the value, so
                    // "Object=a=b" sends Object=a%3Db; a pair without '=' is sent with an empty
                    // value.
                    return encode(nameValue[0].trim()) + "=" + encode(nameValue.length > 1 ? nameValue[1].trim() : "");
                })
                .collect(Collectors.joining("&"));
        final String appId = cyberArkSettingsService.getPropertyValue(CyberArkProperty.APP_ID);
        // The test ignores case and runs on the encoded query, so a request naming appid=X keeps
        // its own id.
        if (appId != null && Arrays.stream(query.split("&")).noneMatch(pair -> pair.regionMatches(true, 0, "AppID=", 0, 6))) {
            query = "AppID=" + encode(appId.trim()) + (query.isEmpty() ? "" : "&" + query);
        }
        return query;
    }

    private static String encode(String value) {
        // URLEncoder writes a space as '+', while a literal '+' is already %2B by then, so the
        // replacement only turns spaces into %20: "My Safe" becomes My%20Safe.
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Prefers the text of an ErrorMsg field in a JSON answer; otherwise status 500 with body "
     * busy " gives "CyberArk refused the credentials request (HTTP 500): busy".
     */
    private static String refusal(int status, String body) {
        try {
            final JsonNode error = OBJECT_MAPPER.readTree(body);
            final String message = error == null ? null : error.path("ErrorMsg").textValue();
            if (message != null) {
                return message;
            }
        } catch (IOException e) {
            LOGGER.debug("CyberArk error answer is not JSON: {}", body);
        }
        return "CyberArk refused the credentials request (HTTP " + status + ")"
                + (StringUtils.isBlank(body) ? "" : ": " + body.trim());
    }

    private int timeoutMillis() {
        final String timeout = StringUtils.trim(cyberArkSettingsService.getPropertyValue(CyberArkProperty.TIMEOUT));
        try {
            // The setting is in seconds: 45 gives 45000 ms, and unset gives 30000 ms; text that is
            // not an integer is logged and also gives 30000 ms.
            return 1000 * (timeout == null ? DEFAULT_TIMEOUT_SECONDS : Integer.parseInt(timeout));
        } catch (NumberFormatException e) {
            LOGGER.error("Invalid {} [{}]; using {} seconds", CyberArkProperty.TIMEOUT.getKey(), timeout,
                    DEFAULT_TIMEOUT_SECONDS);
            return 1000 * DEFAULT_TIMEOUT_SECONDS;
        }
    }

    /**
     * @return TLS with the client certificate of the settings' keystore (when one is named) and the JVM's trust
     */
    private SSLContext sslContext() {
        final String keystoreFile = StringUtils.trim(cyberArkSettingsService.getPropertyValue(CyberArkProperty.KEYSTORE_FILE));
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // With no keystore named, the null arguments make JSSE use its default key managers,
            // trust managers and random source.
            if (keystoreFile == null) {
                sslContext.init(null, null, null);
                return sslContext;
            }
            final String keystorePassword = cyberArkSettingsService.getPasswordPropertyValue(CyberArkProperty.KEYSTORE_PASSWORD);
            // The private key's password defaults to the keystore password when none is set.
            final String keyPassword = Objects.requireNonNullElse(
                    cyberArkSettingsService.getPasswordPropertyValue(CyberArkProperty.KEY_PASSWORD), keystorePassword);
            final KeyStore keyStore = KeyStore.getInstance(Objects.requireNonNullElse(StringUtils.trim(
                    cyberArkSettingsService.getPropertyValue(CyberArkProperty.KEYSTORE_TYPE)), "PKCS12"));
            try (InputStream in = Files.newInputStream(Path.of(keystoreFile))) {
                keyStore.load(in, keystorePassword == null ? null : keystorePassword.toCharArray());
            }
            final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // KeyManagerFactory takes a char array, so a missing key password is passed as an
            // empty one.
            keyManagerFactory.init(keyStore, keyPassword == null ? new char[0] : keyPassword.toCharArray());
            // Null trust managers leave the JVM's default trust store to check the server
            // certificate.
            sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
            return sslContext;
        } catch (GeneralSecurityException | IOException e) {
            throw new CredentialsException("Could not use the CyberArk client keystore " + keystoreFile + ": "
                    + e.getMessage(), e);
        }
    }
}
