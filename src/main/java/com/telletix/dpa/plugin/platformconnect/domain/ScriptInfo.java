/*
 * Plain mutable holder that groups a Windows flag, a UAMS client state, an operation UUID, an
 * ingestion token, an API key and a port, so they can be passed around as one object. It does no
 * validation and no copying: getters return the stored references and setters replace them.
 */
package com.telletix.dpa.plugin.platformconnect.domain;

import com.telletix.dpa.plugin.platformconnect.uams.UAMSClientState;

import java.util.UUID;

public class ScriptInfo {
    private boolean isWindows;
    private UAMSClientState uamsClientState;
    private UUID operationId;
    private String ingestionToken;
    private String dpaApiKey;
    /**
     * Kept as text rather than a number, so no range or format check happens here; callers must
     * parse it if they need an integer.
     */
    private String port;

    /**
     * Leaves every reference field null and isWindows false until the setters are called.
     */
    public ScriptInfo() {
    }

    public ScriptInfo(boolean isWindows, UAMSClientState uamsClientState, UUID operationId, String ingestionToken,
            String dpaApiKey, String port) {
        this.isWindows = isWindows;
        this.uamsClientState = uamsClientState;
        this.operationId = operationId;
        this.ingestionToken = ingestionToken;
        this.dpaApiKey = dpaApiKey;
        this.port = port;
    }

    public boolean isWindows() {
        return isWindows;
    }

    public void setWindows(boolean windows) {
        isWindows = windows;
    }

    public UAMSClientState getUamsClientState() {
        return uamsClientState;
    }

    public void setUamsClientState(UAMSClientState uamsClientState) {
        this.uamsClientState = uamsClientState;
    }

    public UUID getOperationId() {
        return operationId;
    }

    public void setOperationId(UUID operationId) {
        this.operationId = operationId;
    }

    public String getIngestionToken() {
        return ingestionToken;
    }

    public void setIngestionToken(String ingestionToken) {
        this.ingestionToken = ingestionToken;
    }

    public String getDpaApiKey() {
        return dpaApiKey;
    }

    public void setDpaApiKey(String dpaApiKey) {
        this.dpaApiKey = dpaApiKey;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
