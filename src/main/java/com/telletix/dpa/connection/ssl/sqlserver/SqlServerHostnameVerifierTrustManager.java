/*
 * Adds a host name check on top of chain validation. checkServerTrusted first lets the delegate
 * validate the chain. It then collects the DNS names from the leaf certificate's subject
 * alternative names and the CN values of its subject. The certificate is accepted when any of
 * these names matches the host given to the constructor.
 */
package com.telletix.dpa.connection.ssl.sqlserver;

import com.telletix.dpa.connection.ssl.ThreadLocalCertificateCapturingTrustManager;

import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that the SQL Server driver creates by its class name with the host as argument: it validates the
 * chain like the thread's capturing trust manager and then checks that the server certificate names the host.
 */
public class SqlServerHostnameVerifierTrustManager implements X509TrustManager {

    /**
     * Type code of a dNSName entry in the subject alternative names, as numbered by X.509.
     */
    private static final int DNS_NAME = 2;

    private final String host;
    private final ThreadLocalCertificateCapturingTrustManager delegate = new ThreadLocalCertificateCapturingTrustManager();

    public SqlServerHostnameVerifierTrustManager(String host) {
        this.host = host;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
        // chain[0] is the server's own certificate; the delegate runs first, so a chain it rejects
        // never reaches the name check.
        if (getNames(chain[0]).stream().noneMatch(this::matchesHost)) {
            throw new CertificateException("No name matching " + host + " found in the server certificate.");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

    private boolean matchesHost(String name) {
        // Both sides are lowercased with the root locale, so the match ignores case whatever the
        // system locale is.
        final String hostName = host.toLowerCase(Locale.ROOT);
        final String certName = name.toLowerCase(Locale.ROOT);
        // A wildcard covers only the leftmost label: for host db1.corp.example, "*.corp.example"
        // matches because ".corp.example" equals the host from its first dot on, while
        // a.db1.corp.example does not match; a host without a dot, or one starting with a dot,
        // never matches a wildcard.
        if (certName.startsWith("*.")) {
            final int dot = hostName.indexOf('.');
            return dot > 0 && hostName.substring(dot).equals(certName.substring(1));
        }
        return hostName.equals(certName);
    }

    private List<String> getNames(X509Certificate certificate) throws CertificateException {
        final List<String> names = new ArrayList<>();
        try {
            final Collection<List<?>> alternativeNames = certificate.getSubjectAlternativeNames();
            if (alternativeNames != null) {
                alternativeNames.stream()
                        .filter(entry -> ((Integer) entry.get(0)) == DNS_NAME)
                        .forEach(entry -> names.add((String) entry.get(1)));
            }
            // CN values are read even when alternative names exist, so a name found in either
            // place is accepted.
            for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    names.add(String.valueOf(rdn.getValue()));
                }
            }
        } catch (CertificateParsingException | InvalidNameException e) {
            throw new CertificateException("Server certificate names cannot be read.", e);
        }
        return names;
    }
}
