/*
 * Mutable bean for one feature row, with an id, a name, a description and an enabled flag; it is
 * the type that PlatformConnectOnboardDao lists and updates.
 */
package com.telletix.dpa.plugin.platformconnect.domain;

/**
 * A Platform Connect feature (a FEATURES row).
 */
public class PcFeature {

    private int id;
    private String name;
    private String description;
    private boolean enabled;

    /**
     * Leaves id at 0, name and description null and enabled false, for the fields to be filled
     * through the setters.
     */
    public PcFeature() {
    }

    public PcFeature(int id, String name, String description, boolean enabled) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
