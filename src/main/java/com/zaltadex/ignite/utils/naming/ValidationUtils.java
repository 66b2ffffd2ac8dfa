package com.zaltadex.ignite.utils.naming;

import org.bouncycastle.asn1.x509.GeneralName;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Util methods in order to perform multiple validations.
 *
 */
public final class ValidationUtils {

    private static final Log log = LogFactory.getLog(ValidationUtils.class);

    private ValidationUtils() {
        // empty ctor
    }

    /**
     * Filter the SAN hostnames assuring that they are valid DNS name records according to
     * {@code com.telletix.dpa.org.bouncycastle.asn1.x509.GeneralName}.
     *
     * @param hostnameList A (non-null) list of hostnames to be filtered.
     * @return the list passed as parameter after being filtered.
     */
    public static List<String> getFilteredHostnames(List<String> hostnameList) {
        return getFilteredSanRecords(hostnameList, GeneralName.dNSName);
    }

    /**
     * Filter the SAN ips such that only values that are valid IP address records according to
     * {@code com.telletix.dpa.org.bouncycastle.asn1.x509.GeneralName} are kept.
     *
     * @param ipList  The list of IPs as strings to be filtered.
     * @return the list passed as parameter after being filtered.
     */
    public static List<String> getFilteredIps(List<String> ipList) {
        return getFilteredSanRecords(ipList, GeneralName.iPAddress);
    }

    /**
     * Filters out the null, blank SAN records and ensures that they are valid. The invalid ones are filtered out and
     * the remaining ones are trimmed and de-duplicated.
     *
     * @param sanRecordList A (non-null) list of SAN records to be filtered.
     * @param type          The SAN record type expected.
     * @return The SAN list records filtered by removing the null, blank ones and the ones not valid for the given type.
     */
    private static List<String> getFilteredSanRecords(List<String> sanRecordList, int type) {
        // Order matters: nulls go first because trim would throw on them, and trimming before the
        // blank check and de-duplication makes " a" and "a" count as one. Kept values stay in
        // first-seen order.
        return sanRecordList.stream()
                .filter(Predicate.not(Objects::isNull))
                .map(String::trim)
                .filter(Predicate.not(String::isBlank))
                .filter(sanRecord -> isValidGeneralName(sanRecord, type))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Determines if the obtained hostname matches the expected SAN record type for a GeneralName SAN record.
     *
     * @param hostname The SAN record to determine if is of the valid type.
     * @param type     The expected type of SAN record.
     * @return true: if it's of the expected type, false otherwise.
     */
    private static boolean isValidGeneralName(String hostname, int type) {
        try {
            // The object is built only so its constructor checks the string against the type; it
            // is then discarded.
            new GeneralName(type, hostname);
            return true;
        } catch (Exception e) {
            log.warn("The detected hostname: " + hostname + " is not a valid SAN type: " + type + " according to " +
                    "bouncycastle.asn1.x509.GeneralName. It'll be ignored.");
            return false;
        }
    }
}
