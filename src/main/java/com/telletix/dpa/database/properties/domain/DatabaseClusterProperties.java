/*
 * Holds an optional host and node name for a database cluster member, both final and possibly
 * null, and compares, hashes and prints instances by those two values.
 */
package com.telletix.dpa.database.properties.domain;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class DatabaseClusterProperties {
    @Nullable
    private final String host;

    @Nullable
    private final String nodeName;

    public DatabaseClusterProperties(@Nullable String host, @Nullable String nodeName) {
        this.host = host;
        this.nodeName = nodeName;
    }

    @Nullable
    public String getHost() {
        return host;
    }

    @Nullable
    public String getNodeName() {
        return nodeName;
    }

    @Nullable
    public String getFullNodeName() {
        // Joins the two parts as node@host only when both are set: nodeName "n1" and host "db1"
        // give "n1@db1". If either one is null the result is null, never a partial name.
        return (nodeName != null && host != null) ? nodeName + '@' + host : null;
    }

    @Override
    public String toString() {
        return "DatabaseClusterProperties{" + "host='" + host + '\'' + ", nodeName='" + nodeName + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DatabaseClusterProperties that = (DatabaseClusterProperties)o;
        return Objects.equals(host, that.host) && Objects.equals(nodeName, that.nodeName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, nodeName);
    }
}
