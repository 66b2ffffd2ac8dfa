/*
 * Runs a gRPC metrics-export endpoint over TLS on a free loopback port, using an RSA key and
 * self-signed certificate made fresh for each instance and valid from one day before creation to
 * one day after. Each call passes the bearer-token interceptor before the export handler sees it,
 * and the token set is read live at each call.
 */
package com.telletix.dpa.stubs.platformconnect;

import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.TlsServerCredentials;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;

import opentelemetry.proto.collector.metrics.v1.MetricService.ExportMetricsServiceRequest;
import opentelemetry.proto.collector.metrics.v1.MetricService.ExportMetricsServiceResponse;
import opentelemetry.proto.collector.metrics.v1.MetricsServiceGrpc;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * STAND-IN, not the real service: a small local replacement for the platform's OTLP collector, serving the gRPC
 * service opentelemetry.proto.collector.metrics.v1.MetricsService (method Export) over TLS on loopback, with a
 * self-signed certificate for localhost and 127.0.0.1. A call must carry "authorization: Bearer &lt;token&gt;" with
 * one of the ingestion tokens the collector accepts, else it is refused with UNAUTHENTICATED; an accepted export that
 * holds no metrics (no resource metrics, field 1) is refused with INVALID_ARGUMENT, one that holds metrics is taken.
 */
public final class OtlpCollectorStandIn implements AutoCloseable {

    private static final Metadata.Key<String> AUTHORIZATION =
            Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);
    private static final String BEARER = "Bearer ";
    private static final char[] KEY_PASSWORD = "otlp".toCharArray();

    private final Set<String> ingestionTokens;
    private final X509Certificate certificate;
    private final Server server;

    /** @param ingestionTokens the ingestion tokens the collector accepts (read at each call) */
    public OtlpCollectorStandIn(final Set<String> ingestionTokens) throws IOException, GeneralSecurityException {
        this.ingestionTokens = ingestionTokens;
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final KeyPair keys = generator.generateKeyPair();
        certificate = selfSigned(keys);
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("otlp", keys.getPrivate(), KEY_PASSWORD, new Certificate[] {certificate});
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_PASSWORD);
        server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
                        TlsServerCredentials.newBuilder().keyManager(keyManagers.getKeyManagers()).build())
                .addService(ServerInterceptors.intercept(new Metrics(), new TokenCheck()))
                .build()
                .start();
    }

    /** @return the port of the collector */
    public int getPort() {
        return server.getPort();
    }

    /** Writes a PKCS12 trust store holding the collector's certificate, for its callers to trust it. */
    public void writeTrustStore(final Path file, final char[] password) throws IOException, GeneralSecurityException {
        final KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("otlp", certificate);
        try (OutputStream out = Files.newOutputStream(file)) {
            trustStore.store(out, password);
        }
    }

    private static X509Certificate selfSigned(final KeyPair keys) throws GeneralSecurityException, IOException {
        final X500Name name = new X500Name("CN=localhost");
        final Instant now = Instant.now();
        final JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now.toEpochMilli()), Date.from(now.minus(Duration.ofDays(1))),
                Date.from(now.plus(Duration.ofDays(1))), name, keys.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        try {
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** Refuses the calls that carry no accepted ingestion token. */
    private final class TokenCheck implements ServerInterceptor {
        @Override
        public <Q, A> ServerCall.Listener<Q> interceptCall(final ServerCall<Q, A> call, final Metadata headers,
                                                           final ServerCallHandler<Q, A> next) {
            final String authorization = headers.get(AUTHORIZATION);
            if (authorization == null || !authorization.startsWith(BEARER)
                    || !ingestionTokens.contains(authorization.substring(BEARER.length()))) {
                call.close(Status.UNAUTHENTICATED.withDescription("invalid ingestion token"), new Metadata());
                return new ServerCall.Listener<>() {
                };
            }
            return next.startCall(call, headers);
        }
    }

    /** Takes exports that hold metrics. */
    private static final class Metrics extends MetricsServiceGrpc.MetricsServiceImplBase {
        @Override
        public void export(final ExportMetricsServiceRequest request,
                           final StreamObserver<ExportMetricsServiceResponse> responseObserver) {
            // Only the presence of field 1 among the request's unknown fields is checked, and its
            // content is never parsed, so any bytes under that field number make the export
            // accepted.
            if (!request.getUnknownFields().hasField(1)) {
                responseObserver.onError(Status.INVALID_ARGUMENT.withDescription("no resource metrics to export")
                        .asRuntimeException());
                return;
            }
            responseObserver.onNext(ExportMetricsServiceResponse.getDefaultInstance());
            responseObserver.onCompleted();
        }
    }

    @Override
    public void close() {
        server.shutdownNow();
    }
}
