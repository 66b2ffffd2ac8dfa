package com.telletix.dpa.plugin.platformconnect.domain;

/**
 * A CNS (Cloud Notification Service) channel configured on the platform (a CNS_CONFIG row).
 */
public class CNSChannel {

    /**
     * All fields are final, so a channel cannot change after construction. The constructor's
     * parameter names differ from the field names.
     */
    private final String iconData;
    private final Integer configId;
    private final String serviceType;
    private final String serviceName;

    /**
     * @param icon     icon of the channel.
     * @param configId id of the channel's configuration.
     * @param type     type of the service (e.g. PagerDuty, ServiceNow).
     * @param name     name of the channel.
     */
    public CNSChannel(String icon, Integer configId, String type, String name) {
        this.iconData = icon;
        this.configId = configId;
        this.serviceType = type;
        this.serviceName = name;
    }

    public String getIconData() {
        return iconData;
    }

    public Integer getConfigId() {
        return configId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Leaves out iconData, so a logged channel shows only its id, type and name.
     */
    @Override
    public String toString() {
        return "CNSChannel{"
                + "configId=" + configId
                + ", serviceType='" + serviceType + '\''
                + ", serviceName='" + serviceName + '\''
                + '}';
    }
}
