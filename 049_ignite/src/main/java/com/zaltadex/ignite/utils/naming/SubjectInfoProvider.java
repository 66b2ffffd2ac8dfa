package com.zaltadex.ignite.utils.naming;

import com.zaltadex.ignite.SubjectInfo;

/**
 * Interface to provide the subject info of the system for certificate generation.
 *
 */
public interface SubjectInfoProvider {    
    /**
     * Gets the detected subject information for the system.
     *
     * @return A SubjectInfo object.
     * @throws HostNameResolutionException If hostname can't be resolved
     */
    SubjectInfo getSubjectInfo() throws HostNameResolutionException;
}
