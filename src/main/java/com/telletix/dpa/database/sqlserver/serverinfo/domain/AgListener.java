/*
 * Immutable value holding a listener's DNS name, agName, port, IP and distributed flag, with
 * value-based equals and hashCode over all five fields. The predicate factories each test one
 * field against a given value, and isMonDbTheListener combines them to decide whether a host and
 * port point at this listener.
 */
package com.telletix.dpa.database.sqlserver.serverinfo.domain;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.Assert;

public class AgListener {

    @Nullable
    private final String dnsName;
    @Nullable
    private final String agName;
    private final int port;
    @Nullable
    private final String ip;
    private final boolean distributed;

    public AgListener(@Nullable String dnsName, @Nullable String agName, int port, @Nullable String ip, boolean distributed) {
        this.dnsName = dnsName;
        this.agName = agName;
        this.port = port;
        this.ip = ip;
        this.distributed = distributed;
    }

    @Nullable
    public String getDnsName() {
        return dnsName;
    }

    @Nullable
    public String getAgName() {
        return agName;
    }

    public int getPort() {
        return port;
    }

    @Nullable
    public String getIp() {
        return ip;
    }

    public boolean isDistributed() {
        return distributed;
    }

    /**
     * Needs a port match plus a DNS-name or IP match; e.g. host "sql1.corp.local" with port 1433
     * matches a listener with dnsName "SQL1" and port 1433. Both predicates are built before being
     * combined, so a blank host fails the Assert in isSameDnsName even when it is an IP.
     */
    public boolean isMonDbTheListener(String host, int port) {
        Predicate<AgListener> isSameHost = isSameDnsName(host).or(isSameIp(host));
        return isSamePort(port).and(isSameHost).test(this);
    }

    public Predicate<AgListener> isSameDnsName(String dnsName) {
        Assert.hasText(dnsName, "Dns name can't be null.");
        // Only the first dot-separated label of the argument is compared, ignoring case, and a
        // null dnsName on the listener never matches.
        return p -> Optional.ofNullable(p.getDnsName()).isPresent() && p.getDnsName().equalsIgnoreCase(dnsName.split("\\.")[0]);
    }

    public Predicate<AgListener> isSameIp(String ip) {
        return p -> Optional.ofNullable(p.getIp()).isPresent() && p.getIp().equals(ip);
    }

    public Predicate<AgListener> isSamePort(int port) {
        // A listener port of 0 never matches, even when 0 is asked for.
        return p -> p.getPort() != 0 && p.getPort() == port;
    }

    @Override
    public String toString() {
        return "AgListener{" +
                "dnsName='" + dnsName + '\'' +
                ", agName='" + agName + '\'' +
                ", port=" + port +
                ", ip='" + ip + '\'' +
                ", distributed=" + distributed +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AgListener that = (AgListener) o;
        return port == that.port &&
                distributed == that.distributed &&
                Objects.equals(dnsName, that.dnsName) &&
                Objects.equals(agName, that.agName) &&
                Objects.equals(ip, that.ip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dnsName, agName, port, ip, distributed);
    }

}
