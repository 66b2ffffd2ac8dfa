/*
 * Checks an ingestion token against a gRPC metrics endpoint over TLS by sending an empty
 * OpenTelemetry export request that carries the token as a bearer Authorization header. The
 * server's status decides the result: INVALID_ARGUMENT is taken as acceptance of the token with
 * only the empty payload refused, UNAUTHENTICATED means the token was rejected, and any other
 * outcome is reported as a failure. The channel is built once in the constructor and reused by
 * each validateToken call until shutdown closes it.
 */
package com.telletix.dpa.plugin.platformconnect.grpc;

import com.telletix.dpa.plugin.platformconnect.exceptions.InvalidTokenException;

import io.grpc.CallCredentials;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import opentelemetry.proto.collector.metrics.v1.MetricService;
import opentelemetry.proto.collector.metrics.v1.MetricsServiceGrpc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates an ingestion token by sending an empty metrics export request and inspecting the returned status.
 */
public class MetricGrpcClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricGrpcClient.class);

    private static final String AUTHORIZATION = "Authorization";
    private static final String BEARER = "Bearer ";
    /**
     * Used as both the key and the value of an extra ASCII header sent on every validation call.
     */
    private static final String DUMMY = "dummy";

    private final ManagedChannel channel;

    public MetricGrpcClient(String host, int port) {
        channel = ManagedChannelBuilder.forAddress(host, port)
                .useTransportSecurity()
                .build();
    }

    /**
     * Waits at most 5 seconds for in-flight calls to finish. The boolean returned by
     * awaitTermination is not checked, so the channel may still be terminating when this method
     * returns.
     */
    public void shutdown() throws InterruptedException {
        channel.shutdown().awaitTermination(5, TimeUnit.SECONDS);
    }

    public void validateToken(String ingestionToken) {
        LOGGER.trace("validate token method body started.");
        final Metadata metadata = new Metadata();
        metadata.put(Metadata.Key.of(
                AUTHORIZATION,
                Metadata.ASCII_STRING_MARSHALLER),
                BEARER + ingestionToken
        );

        metadata.put(Metadata.Key.of(
                DUMMY,
                Metadata.ASCII_STRING_MARSHALLER
                ),
                DUMMY
        );

        // Applies the prepared headers synchronously to every call made through the stub, without
        // using the supplied executor.
        CallCredentials callCredentials = new CallCredentials() {
            @Override
            public void applyRequestMetadata(RequestInfo requestInfo, Executor executor, MetadataApplier metadataApplier) {
                metadataApplier.apply(metadata);
            }

            @Override
            public void thisUsesUnstableApi() {
            }
        };

        MetricsServiceGrpc.MetricsServiceBlockingStub stub = MetricsServiceGrpc.newBlockingStub(channel).withCallCredentials(callCredentials);
        MetricService.ExportMetricsServiceRequest exportRequest = MetricService.ExportMetricsServiceRequest.newBuilder().build();

        try {
            stub.export(exportRequest);

            // The empty request is expected to be rejected, so a successful export is unexpected.
            throw new InvalidTokenException("export metric exception expected");
        } catch (StatusRuntimeException statusRuntimeException) {
            LOGGER.trace("StatusRuntimeException code : {}", statusRuntimeException.getStatus().getCode());

            // Compares status codes rather than Status objects, because each Status also carries a
            // description and cause that differ from one response to the next.
            if (statusRuntimeException.getStatus().getCode() == Status.INVALID_ARGUMENT.getCode()) {
                LOGGER.info("token successfully validated");
                return;
            }

            if (statusRuntimeException.getStatus().getCode() == Status.UNAUTHENTICATED.getCode()) {
                throw new InvalidTokenException("Invalid ingestion token.");
            }

            throw new InvalidTokenException("Unexpected StatusRuntimeException during token validation.");
        } catch (Exception exception) {
            throw new InvalidTokenException("Unexpected Exception during token validation.");
        }
    }
}
