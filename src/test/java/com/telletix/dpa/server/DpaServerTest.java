/*
 * Starts the server the way main does, each time with a base folder and a free HTTPS port. HTTPS
 * requests then inspect the certificate and headers it serves. start is also the entry point that
 * the other server test classes use. request, keystoreCertificate and alternativeNames read back
 * what the server presents or stores on disk. Tests check that a keystore is created under conf on
 * first start and kept on restart, that a key alias setting is honoured, that a system property
 * overrides the Content-Security-Policy header, and that certificate names follow the instance
 * metadata provider named in conf/dpa-config.xml.
 */
package com.telletix.dpa.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telletix.dpa.featurecatalog.service.IFeatureCatalogProvider;
import com.telletix.dpa.stubs.metadata.InstanceMetadataStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the program as main does, against the repository that .ci/run started. */
class DpaServerTest {

    /**
     * Instance field, so each test gets its own empty folder and its base folders do not share a
     * conf directory.
     */
    @TempDir
    Path temp;

    /**
     * Starts from DpaServer.settings(), overrides the base and port, then applies the varargs as
     * pairs: settings[0] is a key, settings[1] its value, and so on. The array must have an even
     * length, and later pairs override the defaults.
     */
    static DpaServer start(Path base, String... settings) throws Exception {
        Properties properties = DpaServer.settings();
        properties.setProperty("dpa.base", base.toString());
        // Binding port 0 makes the OS pick a free port. The socket is closed before start so the
        // server can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            properties.setProperty("dpa.https.port", String.valueOf(socket.getLocalPort()));
        }
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        return DpaServer.start(properties);
    }

    /** An HTTPS request to the program, trusting whatever it presents. */
    static HttpsURLConnection request(DpaServer server) throws Exception {
        // The trust manager accepts any chain and the hostname verifier accepts any host, because
        // the server presents a self-signed certificate created at startup.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        HttpsURLConnection connection =
                (HttpsURLConnection) new URL("https://127.0.0.1:" + server.getPort() + "/").openConnection();
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        connection.setHostnameVerifier((host, session) -> true);
        // getResponseCode performs the request, so the handshake is done and the certificates and
        // headers are ready for callers.
        connection.getResponseCode();
        return connection;
    }

    /**
     * Opens conf/dpa.keystore under the base as PKCS12 with the given password;
     * KeyStore.getCertificate returns null for an alias it does not hold.
     */
    static X509Certificate keystoreCertificate(Path base, String password, String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(base.resolve("conf/dpa.keystore").toFile())) {
            keyStore.load(in, password.toCharArray());
        }
        return (X509Certificate) keyStore.getCertificate(alias);
    }

    /**
     * Each entry from getSubjectAlternativeNames is a list whose first element is the name type
     * and whose second is the value. String.valueOf turns DNS names and IP strings into plain
     * text.
     */
    static List<String> alternativeNames(X509Certificate certificate) throws Exception {
        return certificate.getSubjectAlternativeNames().stream().map(name -> String.valueOf(name.get(1)))
                .collect(Collectors.toList());
    }

    @Test
    void createsTheKeystoreOnAFreshConfFolderAndKeepsItOnTheNextStart() throws Exception {
        // The base folder starts empty, so this first start has to create conf, the config file
        // and a keystore protected by the given password.
        Path base = temp.resolve("base");
        DpaServer server = start(base, "dpa.https.keystorePass", "s3cret");
        X509Certificate served;
        try {
            served = (X509Certificate) request(server).getServerCertificates()[0];
        } finally {
            server.stop();
        }
        assertTrue(Files.exists(base.resolve("conf/dpa-config.xml")));
        // The served certificate equals the keystore entry under alias "tomcat", so the server
        // serves from that entry.
        assertEquals(keystoreCertificate(base, "s3cret", "tomcat"), served);
        // Issuer equal to subject means the certificate is self-signed.
        assertEquals(served.getIssuerX500Principal(), served.getSubjectX500Principal());
        assertTrue(served.getSubjectX500Principal().getName().contains("CN="));

        // A second start on the same base must serve the same certificate, showing the keystore is
        // reused and not regenerated.
        server = start(base, "dpa.https.keystorePass", "s3cret");
        try {
            assertEquals(served, request(server).getServerCertificates()[0]);
        } finally {
            server.stop();
        }

        Path aliased = temp.resolve("aliased");
        // With no keystorePass given, the keystore is opened with the password used when none is
        // set; keyAlias decides the alias the key is stored and served under.
        server = start(aliased, "dpa.https.keyAlias", "dpa");
        try {
            assertEquals(keystoreCertificate(aliased, "changeit", "dpa"), request(server).getServerCertificates()[0]);
        } finally {
            server.stop();
        }
    }

    @Test
    void everyResponseCarriesTheContentSecurityPolicyAndTheCatalogIsServed() throws Exception {
        DpaServer server = start(temp.resolve("default"));
        try {
            String header = request(server).getHeaderField("Content-Security-Policy");
            // Only the prefix is checked, so directives after default-src can change without
            // breaking the test.
            assertTrue(header.startsWith("default-src 'self'"));
            String catalog = server.getApplicationContext().getBean(IFeatureCatalogProvider.class)
                    .getFeatureCatalogInJson();
            // Checks only that the catalog is a JSON object with a "features" key.
            assertTrue(catalog.trim().startsWith("{") && catalog.contains("\"features\""));
        } finally {
            server.stop();
        }

        // The policy property is read at start, so it is set before start and cleared in finally;
        // the header must then equal the property exactly.
        System.setProperty("com.telletix.dpa.csp.policy", "default-src 'none'");
        try {
            server = start(temp.resolve("policy"));
            assertEquals("default-src 'none'", request(server).getHeaderField("Content-Security-Policy"));
            server.stop();
        } finally {
            System.clearProperty("com.telletix.dpa.csp.policy");
        }
    }

    @Test
    void certificateNamesComeFromTheCloudInstanceMetadata() throws Exception {
        Map<String, String> instance = Map.of("public-hostname", "ec2-3-80-1-2.compute-1.amazonaws.com",
                "private-hostname", "ip-10-0-0-7.ec2.internal", "public-ipv4", "3.80.1.2", "private-ipv4", "10.0.0.7");
        // The last two arguments give the VM name and region that the Azure provider builds its
        // name from.
        try (InstanceMetadataStandIn metadata = new InstanceMetadataStandIn(instance, "dpavm", "westeurope")) {
            X509Certificate aws = certificateWithProvider("aws", metadata,
                    "com.zaltadex.ignite.utils.naming.AmazonEC2PublicSubjectInfoProvider");
            // With the AWS provider, the CN is the public hostname, and the alternative names
            // include both hostnames and both IPv4 addresses.
            assertTrue(aws.getSubjectX500Principal().getName().contains("CN=ec2-3-80-1-2.compute-1.amazonaws.com"));
            assertTrue(alternativeNames(aws).containsAll(List.of("ec2-3-80-1-2.compute-1.amazonaws.com",
                    "ip-10-0-0-7.ec2.internal", "3.80.1.2", "10.0.0.7")));

            X509Certificate azure = certificateWithProvider("azure", metadata,
                    "com.zaltadex.ignite.utils.naming.AzureVMPublicSubjectInfoProvider");
            // With the Azure provider, the CN is VM name, region and the cloudapp suffix joined by
            // dots: "dpavm" + "." + "westeurope" + ".cloudapp.azure.com".
            assertTrue(azure.getSubjectX500Principal().getName().contains("CN=dpavm.westeurope.cloudapp.azure.com"));
            assertTrue(alternativeNames(azure).containsAll(List.of("dpavm.westeurope.cloudapp.azure.com", "10.0.0.7",
                    "3.80.1.2")));
            // The same metadata under different providers must give different certificates.
            assertNotEquals(aws, azure);
        }
    }

    /**
     * Writes a config naming the certificate task and provider class before the first start, so
     * keystore creation uses that provider. The metadata host setting makes the server query the
     * given metadata object.
     */
    private X509Certificate certificateWithProvider(String name, InstanceMetadataStandIn metadata, String provider)
            throws Exception {
        Path base = temp.resolve(name);
        Files.createDirectories(base.resolve("conf"));
        Files.writeString(base.resolve("conf/dpa-config.xml"), "<dpa-configuration><dpa-configuration-task "
                + "className=\"com.zaltadex.ignite.keys.certificates.CertificateConfigurationTask\" "
                + "subjectInfoProviderClass=\"" + provider + "\"/></dpa-configuration>");
        DpaServer server = start(base, "com.zaltadex.ignite.instanceMetadataHost", metadata.getHost());
        try {
            return (X509Certificate) request(server).getServerCertificates()[0];
        } finally {
            server.stop();
        }
    }
}
