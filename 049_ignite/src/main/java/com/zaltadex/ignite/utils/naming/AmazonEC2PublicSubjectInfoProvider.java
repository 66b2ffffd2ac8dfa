package com.zaltadex.ignite.utils.naming;

/**
 * Implementation of a SubjectInfoProvider that retrieves the naming based on the AWS EC2 instance metadata.
 *
 */
public class AmazonEC2PublicSubjectInfoProvider extends UrlSubjectInfoProvider {
    @Override
    protected String getUrl() {
        return "http://169.254.169.254/latest/meta-data";
    }
}
