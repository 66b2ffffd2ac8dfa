package com.zaltadex.ignite;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The SubjectInfo is an immutable object that represents the information of a certificate Subject.
 * <p>
 * A certificate subject is framed using different types of names. It also includes common name as well
 * as a list of host names, dns name and IP address. </p>
 */
public final class SubjectInfo {

    /**
     * The common name is the domain name of the system that needs to be validated.
     */
    private final String commonName;

    /**
     * Multiple names that refer to this host and their primary DNS domain name.
     */
    private final List<String> hostNames = new ArrayList<>();

    /**
     * The IP addresses of this host. This can be a combination of IPv4 and IPv6 addresses.
     */
    private final List<String> ips = new ArrayList<>();

    /**
     * Private constructor to instantiate an immutable instance of the {@link SubjectInfo} object.
     *
     * @param commonName     the value for common name in a subject.
     * @param subjectAltList the hostnames in a subject.
     * @param ips            the IP addresses in a subject.
     */
    private SubjectInfo(final String commonName, final List<String> subjectAltList, final List<String> ips) {
        // Copies the given lists, so later changes to the caller's lists do not reach this object.
        // A null list makes addAll throw NullPointerException.
        super();
        this.commonName = commonName;
        this.hostNames.addAll(subjectAltList);
        this.ips.addAll(ips);
    }

    /**
     * Returns the common name of the subject in string format.
     *
     * @return String which represents the common name in subject
     */
    public String getCommonName() {
        return commonName;
    }

    /**
     * Returns the hostnames of this host in its Subject Alternate Name.
     *
     * @return List of String representing the hostnames in a subject.
     */
    public List<String> getHostNames() {
        return hostNames;
    }

    /**
     * Returns the IP addresses of this host in its Subject Alternate Name.
     *
     * @return List of String representing the IP addresses of this host in a subject.
     */
    public List<String> getIps() {
        return ips;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SubjectInfo that = (SubjectInfo) o;
        // List equality is order-sensitive. The same hostnames in a different order make two
        // instances unequal.
        return Objects.equals(commonName, that.commonName) && Objects.equals(hostNames, that.hostNames) && Objects.equals(ips, that.ips);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances hash alike.
        return Objects.hash(commonName, hostNames, ips);
    }


    @Override
    public String toString() {
        return "SubjectNames{" +
                "commonName='" + commonName + '\'' +
                ", hostNames=" + hostNames +
                ", ips=" + ips +
                '}';
    }

    /**
     * The builder is used to create an instance of the {@link SubjectInfo} immutable object.
     */
    public static class Builder {
        /**
         * Stays null if setCommonName is never called; build does not reject a null common name.
         */
        private String commonName;
        /**
         * Defaults to an empty list, so a builder that never sets hostnames or IPs still builds
         * without failing in the constructor.
         */
        private List<String> hostnames = List.of();
        private List<String> ips = List.of();

        public Builder() {
            super();
        }

        /**
         * Sets the common name of the subject with which to build the {@link SubjectInfo} object.
         * @param commonName the common name of the subject.
         * @return The builder instance of this object.
         */
        public Builder setCommonName(final String commonName) {
            this.commonName = commonName;
            return this;
        }

        /**
         * the hostnames of the subject with which to build the {@link SubjectInfo} object.
         * @param hostnames the hostnames of the subject.
         * @return The builder instance of this object.
         */
        public Builder setHostnames(final List<String> hostnames) {
            // Stored by reference and copied only when build runs, so edits to the list before
            // build are included.
            this.hostnames = hostnames;
            return this;
        }

        /**
         * Sets the IP addresses of the subject with which to build the {@link SubjectInfo} object.
         * @param ips the IP addresses of the subject.
         * @return The builder instance of this object.
         */
        public Builder setIps(final List<String> ips) {
            this.ips = ips;
            return this;
        }

        /**
         * Builds the {@link SubjectInfo} immutable object.
         * @return the instance of the {@link SubjectInfo} immutable object.
         */
        public SubjectInfo build() {
            return new SubjectInfo(commonName, hostnames, ips);
        }
    }
}
