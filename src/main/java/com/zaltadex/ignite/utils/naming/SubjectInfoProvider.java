package com.zaltadex.ignite.utils.naming;

import com.zaltadex.ignite.SubjectInfo;

/**
 * Interface to provide the subject info of the system for certificate generation.
 *
 */
public interface SubjectInfoProvider {    
    /**
     * System property naming the host of the cloud instance-metadata service.
     */
    String INSTANCE_METADATA_HOST_PROPERTY = "com.zaltadex.ignite.instanceMetadataHost";

    /**
     * @return the host of the cloud instance-metadata service, 169.254.169.254 unless the system property names another.
     */
    static String getInstanceMetadataHost() {
        return System.getProperty(INSTANCE_METADATA_HOST_PROPERTY, "169.254.169.254");
    }

    /**
     * Gets the detected subject information for the system.
     *
     * @return A SubjectInfo object.
     * @throws HostNameResolutionException If hostname can't be resolved
     */
    SubjectInfo getSubjectInfo() throws HostNameResolutionException;
}
