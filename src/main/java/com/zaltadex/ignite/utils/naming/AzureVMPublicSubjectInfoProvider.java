package com.zaltadex.ignite.utils.naming;

import com.zaltadex.ignite.SubjectInfo;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * A subject info provider that queries the Azure metadata endpoint to retrieve the hostname and IP addresses of the VM
 * for building the subject for certificate generation.
 * <br/><br/>
 * The hostname is built in the format {@code vmName.region.cloudapp.azure.com}, otherwise
 * we default to 'localhost' as the hostname.
 * <br/><br/>
 * The IP addresses retrieved from the Azure metadata endpoint in string format are parsed into a List of subject IP
 * addresses.
 */
public class AzureVMPublicSubjectInfoProvider implements SubjectInfoProvider {
    private static final Log log = LogFactory.getLog(AzureVMPublicSubjectInfoProvider.class);
    
    public static final String AZURE_HOSTNAME_SUFFIX = ".cloudapp.azure.com";
    public static final String FALLBACK_HOSTNAME = "localhost";
    /**
     * Built once when the class loads, so the metadata host property must be set before then;
     * later changes are not seen here.
     */
    public static final String METADATA_API = "http://" + SubjectInfoProvider.getInstanceMetadataHost() + "/metadata/instance?api-version=2019-08-15";

    @Override
    public SubjectInfo getSubjectInfo() {
        try {
            String instanceMetadataJson = getInstanceMetadataJson();
            return buildFinalFQDNHostnameFromJson(instanceMetadataJson);
        } catch (IOException e) {
            log.error("Error getting subject info from the azure metadata endpoint.", e);
        }

        // Reached only when the endpoint call fails; only the common name is set on this result.
        return new SubjectInfo.Builder().setCommonName(FALLBACK_HOSTNAME).build();
    }

    /**
     * Calls the Azure Instance Metadata endpoint so the VM can retrieve its own metadata.
     *
     * @return the instances metadata retrieved from the endpoint in JSON format.
     * @throws IOException if Azure metadata endpoint is unreachable.
     */
    protected String getInstanceMetadataJson() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(METADATA_API).openConnection();
        conn.setRequestMethod("GET");
        // The Azure metadata service answers only requests that carry this header.
        conn.setRequestProperty("Metadata", "True");
        // 30 s each to connect and to read, so an unreachable endpoint can hold the caller about a
        // minute before the localhost fallback.
        conn.setConnectTimeout(30 * 1000);
        conn.setReadTimeout(30 * 1000);
        // A non-2xx status makes getInputStream throw an IOException, which also ends in the
        // localhost fallback.
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Retrieves Subject Information from the Azure instance metadata response. It first attempts to retrieve the Subject Information out of
     * the metadata JSON response. It queries both the IPv6 and IPv4 addresses from the metadata response.  Note, we are not re-throwing
     * an error if there are any errors when processing the metadata JSON format.
     * If the hostname can't be read, a hostname value of localhost is used.
     *
     * @param jsonInstanceMetadata The JSON formatted data string to parse.
     * @return The Subject Information based on the metadata JSON if available.
     */
    private SubjectInfo buildFinalFQDNHostnameFromJson(String jsonInstanceMetadata) {
        List<String> ips = new ArrayList<>();

        JSONObject root;
        String hostName;
        // A missing or non-object root or compute node throws here and gives the localhost result
        // with no IPs.
        try {
            root = (JSONObject) JSONValue.parse(jsonInstanceMetadata);
            JSONObject compute = (JSONObject) root.get("compute");
            String shortHostname = (String) compute.get("name");
            String regionHostnamePart = (String) compute.get("location");
            // For name "vm1" and location "westeurope" this gives
            // "vm1.westeurope.cloudapp.azure.com".
            hostName = shortHostname + "." + regionHostnamePart + AZURE_HOSTNAME_SUFFIX;
        } catch (Exception ex) {
            log.error("Unexpected metadata response JSON format [jsonInstanceMetadata] = " + jsonInstanceMetadata +
                    ". Setting 'localhost' as a default VM host value.", ex);

            return new SubjectInfo.Builder().setCommonName(FALLBACK_HOSTNAME).build();
        }

        // A failure in the network part keeps the hostname and any IPs collected from earlier
        // interfaces.
        try {
            JSONObject network = (JSONObject) root.get("network");
            JSONArray interfaceNodes = (JSONArray) network.get("interface");

            for(Object genericNode : interfaceNodes) {
                JSONObject interfaceNode = (JSONObject) genericNode;

                // For each interface, IPv4 addresses come before IPv6 ones; the filter keeps first
                // occurrences, so this order survives.
                ips.addAll(getIpsFromAddressNode(interfaceNode, "ipv4"));
                ips.addAll(getIpsFromAddressNode(interfaceNode, "ipv6"));
            }
        } catch (Exception ex) {
            System.err.println("Unexpected metadata response JSON format [jsonInstanceMetadata] = " + jsonInstanceMetadata);
        }

        return new SubjectInfo.Builder()
                .setCommonName(hostName)
                .setHostnames(ValidationUtils.getFilteredHostnames(List.of(hostName)))
                .setIps(ValidationUtils.getFilteredIps(ips))
                .build();
    }

    /**
     * Provides the helper method to get the IP addresses from the present IPV4/IPV6 addresses
     *
     * @param interfaceNode The JSONObject from which the Address JSONObject is extracted
     * @param nodeName      Either IPV4/IPV6
     * @return The private and public IP addresses found in the node.
     */
    public List<String> getIpsFromAddressNode(JSONObject interfaceNode, String nodeName) {
        ArrayList<String> ips = new ArrayList<>();
        // Throws if the node or its ipAddress array is absent; the caller's catch then stops
        // collecting.
        JSONObject addressNode = (JSONObject) interfaceNode.get(nodeName);
        JSONArray ipAddressNodes = (JSONArray) addressNode.get("ipAddress");

        for (Object genericNode : ipAddressNodes) {
            JSONObject ipAddressNode = (JSONObject) genericNode;

            // An entry may carry a private address, a public one, both or neither; the private one
            // is added first. Empty values are dropped later by the blank filter.
            if (ipAddressNode.containsKey("privateIpAddress")) {
                ips.add((String) ipAddressNode.get("privateIpAddress"));
            }

            if (ipAddressNode.containsKey("publicIpAddress")) {
                ips.add((String) ipAddressNode.get("publicIpAddress"));
            }
        }

        return ips;
    }
}
