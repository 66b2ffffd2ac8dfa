package com.zaltadex.ignite.utils.naming;

import com.zaltadex.ignite.SubjectInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Default implementation of a SubjectInfoProvider that just uses what the InetAddress.getLocalHost
 * provides.
 *
 */
public class LocalSubjectInfoProvider implements SubjectInfoProvider {

    @Override
    public SubjectInfo getSubjectInfo() throws HostNameResolutionException {
        return getHostName();
    }

    /**
     * Private method to build the subject info from the InetAddress.getCanonicalHostName.
     * @return The subject info for the local host.
     * @throws HostNameResolutionException If the hostname can't be resolved.
     */
    private SubjectInfo getHostName() throws HostNameResolutionException {
        InetAddress[] addresses;
        String hostName;
        try {
            InetAddress addr = InetAddress.getLocalHost();
            // Looks up every address bound to the local host name; both the IP list and the
            // hostname list are built from this one array.
            addresses = InetAddress.getAllByName(addr.getHostName());
            // getCanonicalHostName can return the textual IP when the reverse lookup fails, so the
            // common name is not always a name.
            hostName = addr.getCanonicalHostName();
            if ((hostName == null) || hostName.isBlank()) {
                hostName = addr.getHostName();
            }
        } catch (UnknownHostException ex) {
            throw new HostNameResolutionException(ex);
        }
        // A blank name skips the subject and falls through to the exception below.
        if ((hostName != null) && !hostName.isBlank()) {
            List <String> ips = ValidationUtils.getFilteredIps(Arrays.stream(addresses)
                .map(InetAddress::getHostAddress)
                .collect(Collectors.toList()));
            // Addresses from getAllByName keep the name they were looked up by, so this normally
            // repeats the local host name.
            List <String> hostNames = ValidationUtils.getFilteredHostnames(Arrays.stream(addresses)
                .map(InetAddress::getHostName)
                .collect(Collectors.toList()));
            return new SubjectInfo.Builder()
                .setCommonName(hostName)
                .setHostnames(hostNames)
                .setIps(ips)
                .build();
        }
        
        throw new HostNameResolutionException("Error resolving DPA hostname");
    }

}
