package com.zaltadex.ignite.utils.naming;

import com.zaltadex.ignite.SubjectInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Abstract implementation of a SubjectInfoProvider that provides a default implementation that retrieves subject info from a url.
 *
 */
public abstract class UrlSubjectInfoProvider implements SubjectInfoProvider {
    
    /**
     * Base URL of the metadata service; each id is appended as "/id".
     */
    protected abstract String getUrl();

    @Override
    public SubjectInfo getSubjectInfo() throws HostNameResolutionException {
        String url = getUrl();
        // Checked before any request, and thrown as an unchecked exception rather than
        // HostNameResolutionException.
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalStateException("URL not provided");
        }

        String publicHostname;
        List <String> hostnames = new ArrayList<>();
        List <String> ips = new ArrayList<>();

        try {
            // public-hostname is the only required field: its failure aborts the lookup, and it
            // becomes both the common name and the first hostname.
            publicHostname = getData(url, "public-hostname");
            hostnames.add(publicHostname);
        } catch (IOException e) {
            throw new HostNameResolutionException(e);
        }

        // Missing optional fields are skipped; public entries precede private ones in each list.
        getOptionalData(url, "private-hostname").ifPresent(hostnames::add);
        getOptionalData(url, "public-ipv4").ifPresent(ips::add);
        getOptionalData(url, "private-ipv4").ifPresent(ips::add);
        return new SubjectInfo.Builder()
            .setCommonName(publicHostname)
            .setHostnames(ValidationUtils.getFilteredHostnames(hostnames))
            .setIps(ValidationUtils.getFilteredIps(ips))
            .build();
    }

    /**
     * Returns the data of a specific id from a specific url.
     * @param url the url for the metadata service.
     * @param metaDataId the id of the data to search.
     * @return An Optional with the data found. Will be an empty Optional if unable to get the data.
     */
    public Optional<String> getOptionalData(String url, String metaDataId) {
        try {
            return Optional.of(getData(url, metaDataId));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Returns the data of a specific id from a specific url.
     * @param url the url for the metadata service.
     * @param metaDataId the id of the data to search.
     * @return The data found associated with the id.
     * @throws IOException If unable to retrieve providing value.
     */
    public String getData(String url, String metaDataId) throws IOException {
        try (InputStream response = new URL(url + "/" + metaDataId).openStream();
             BufferedReader br = new BufferedReader(new InputStreamReader(response))) {
            StringBuilder out = new StringBuilder();
            // Lines are joined without separators, so "a\nb" becomes "ab"; an empty body gives "".
            // The reader uses the platform default charset.
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                out.append(line);
            }
            return out.toString();
        }
    }
}
