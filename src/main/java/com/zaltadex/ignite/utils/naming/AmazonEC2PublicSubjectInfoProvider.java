package com.zaltadex.ignite.utils.naming;

/**
 * Implementation of a SubjectInfoProvider that retrieves the naming based on the AWS EC2 instance metadata.
 *
 */
public class AmazonEC2PublicSubjectInfoProvider extends UrlSubjectInfoProvider {
    @Override
    protected String getUrl() {
        // The host is read on each call, so a change to the system property takes effect at once.
        return "http://" + SubjectInfoProvider.getInstanceMetadataHost() + "/latest/meta-data";
    }
}
