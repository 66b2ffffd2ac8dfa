/*
 * Delivers webhook notifications by HTTP POST, and only to contact addresses that fully match a
 * configured regular expression. testService checks a single contact, throws DpaException on a
 * mismatch, and sends a canned test message synchronously through sendNotification.
 * sendNotifications filters a batch, hands each accepted contact to a per-address rate limiter
 * through submitNotification, and returns the resulting futures. Rejected or null contacts only
 * cause a warning, limited to one an hour through the shared lastForbiddenAddressTimestamp field.
 * sendNotification turns the HTTP status, the body text and any exception into a
 * NotificationSendResult instead of throwing.
 */
package com.telletix.dpa.notification.webhook.service;

import com.zaltadex.ignite.common.exceptions.DpaContextParameter;
import com.zaltadex.ignite.common.exceptions.DpaException;
import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.zaltadex.ignite.common.exceptions.ParameterType;
import com.telletix.common.network.error.NetworkingException;
import com.telletix.dpa.connection.exceptions.NetworkingExceptionTranslator;
import com.telletix.dpa.contact.management.webhook.domain.WebhookContact;
import com.telletix.dpa.core.balancer.TaskRateLimiterPatternLoadBalancer;
import com.telletix.dpa.core.task.ListenableCallable;
import com.telletix.dpa.core.task.TaskRateLimiter;
import com.telletix.dpa.notification.service.NotificationService;
import com.telletix.dpa.notification.service.model.NotificationSendResult;
import com.telletix.dpa.notification.service.model.NotificationSendResultType;
import com.telletix.dpa.notification.webhook.service.model.WebhookNotificationMessage;
import com.telletix.dpa.rest.HttpStatus;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebhookNotificationService implements NotificationService<WebhookContact, WebhookNotificationMessage> {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(WebhookNotificationService.class);
    private static final NotificationTestMessageProvider NOTIFICATION_TEST_MESSAGE_PROVIDER =
        new NotificationTestMessageProvider();
    private static final NetworkingExceptionTranslator networkingExceptionParser = new NetworkingExceptionTranslator();

    /**
     * Used with matches(), so the whole body must match, and '.' does not cross line breaks
     * without DOTALL. Only a single-line body containing 'error' or 'fail' in any case counts:
     * '{"ok":false,"error":"x"}' matches, while 'ok' does not.
     */
    private static final Pattern HTTP_RESPONSE_BODY_FAILURE_MESSAGE = Pattern.compile(".*(ERROR|FAIL).*",
        Pattern.CASE_INSENSITIVE);
    /**
     * 1,000 × 60 × 60 = 3,600,000 ms, the minimum gap between two forbidden-address warnings from
     * sendNotifications.
     */
    private static final long FORBIDDEN_ADDRESS_ERROR_INTERVAL_MILLIS = 1_000L * 60L * 60L; // 1hr
    private static final String FAILED_TO_SEND_NOTIFICATION_MESSAGE = "Failed to send notification. Please see logs for details.";
    /**
     * Fallback allow-list, used only when the configured pattern fails to compile; it accepts two
     * HTTPS webhook URL shapes, each needing a fixed host suffix and path prefix followed by one
     * or more permitted characters.
     */
    private static final String DEFAULT_PATTERN = "(https:\\/\\/[a-zA-Z0-9_\\-\\.]+\\.office\\.com\\/webhookb2\\/[a-zA-Z0-9_\\-@\\/]+|https:\\/\\/hooks.slack.com\\/services\\/[A-Za-z0-9_\\-\\/]+)";

    /**
     * Checked with matches(), so an address must match the pattern in full; a URL that merely
     * contains a matching part is rejected.
     */
    @NotNull
    private final Pattern allowedAddressPattern;
    /**
     * Text of whichever pattern was actually compiled, kept only for warnings, so the logs show
     * the default when the configured pattern was rejected.
     */
    @NotNull
    private final String allowedAddressPatternString;
    @NotNull
    private final HttpClient httpClient;
    private final TaskRateLimiterPatternLoadBalancer<NotificationSendResult> taskRateLimiter;

    /**
     * Starts at 0, so the first batch with a forbidden address always logs, because the current
     * time is far more than one hour after the epoch.
     */
    private long lastForbiddenAddressTimestamp;

    public WebhookNotificationService(
        @NotNull final HttpClient httpClient,
        @NotNull final TaskRateLimiterPatternLoadBalancer<NotificationSendResult> taskRateLimiter,
        @NotNull final String allowedAddressPatternString
    ) {
        LOGGER.trace("WebhookNotificationService(httpClient = [{}], taskRateLimiter = [{}], allowedAddressPatternString = [{}])",
            httpClient, taskRateLimiter, allowedAddressPatternString);
        
        this.httpClient = httpClient;
        this.taskRateLimiter = taskRateLimiter;

        Pattern compiledPattern;
        String allowedPatternString;
        
        // An invalid pattern does not fail construction: PatternSyntaxException is caught, and the
        // compiled pattern and its text are both switched to DEFAULT_PATTERN so they stay
        // consistent.
        try {
            compiledPattern = Pattern.compile(allowedAddressPatternString);
            allowedPatternString = allowedAddressPatternString;
        } catch (PatternSyntaxException ex) {
            LOGGER.error("Could not compile whitelisted address pattern, reverting to default. Make sure the pattern " +
                            "is properly escaped. Pattern needs to be java-escaped and then properties-file escaped. " +
                            "Loaded pattern: {}. Exception: {}",
                    allowedAddressPatternString, ex.getMessage());

            compiledPattern = Pattern.compile(DEFAULT_PATTERN);
            allowedPatternString = DEFAULT_PATTERN;
        }

        allowedAddressPattern = compiledPattern;
        this.allowedAddressPatternString = allowedPatternString;
    }

    
    // region Implementation of NotificationService<WebhookContact, WebhookNotificationMessage> ==============================

    @Override
    @NotNull
    public NotificationSendResult testService(@NotNull final WebhookContact contact) {
        LOGGER.trace("testService(contact = [{}])", contact);
        
        // The address must match the full allow-list pattern before any request is made; a null
        // address makes matcher throw NullPointerException.
        final Matcher addressMatcher = allowedAddressPattern.matcher(contact.getAddress());

        if (!addressMatcher.matches()) {
            LOGGER.warn("Provided address does not match secure address pattern '{}' set in system.properties " +
                            "by property: com.telletix.dpa.notifications.webhooks.service.whitelist.urlPattern",
                    allowedAddressPatternString);

            // A rejected address is the one case reported as an exception (BAD_REQUEST); failures
            // during sending come back as error results instead.
            throw new DpaException(
                ExceptionCode.INVALID_ARGUMENT, MessageSeverity.ERROR, HttpStatus.BAD_REQUEST
            ).addContextInfo(
                new DpaContextParameter(
                    "address", ParameterType.STRING, "Provided string does not match secure address pattern. " +
                    "Please see logs for details."
                )
            );
        }

        // The test message is sent on the calling thread and bypasses the rate limiter; the
        // contact's service name selects the payload, and an unsupported name makes the provider
        // throw IllegalArgumentException.
        return sendNotification(
            NOTIFICATION_TEST_MESSAGE_PROVIDER.getMessage(contact.getServiceName()), contact
        );
    }

    @Override
    @NotNull
    public List<Future<NotificationSendResult>> sendNotifications(
        @NotNull final WebhookNotificationMessage notificationMessage,
        @NotNull final Collection<WebhookContact> contacts
    ) {
        LOGGER.trace("sendNotifications(notificationMessage = [{}], contacts = [{}])",
            notificationMessage, contacts);

        // Set when any contact is null or fails the pattern. Such contacts are skipped, so the
        // returned list can be shorter than contacts, and its indexes do not line up with the
        // input.
        boolean containsForbiddenAddress = false;
        final List<Future<NotificationSendResult>> list = new ArrayList<>();

        for (final WebhookContact contact : contacts) {
            if ((contact != null) && allowedAddressPattern.matcher(contact.getAddress()).matches()) {
                
                final Future<NotificationSendResult> notificationSendResultFuture =
                    submitNotification(notificationMessage, contact);
                list.add(notificationSendResultFuture);
            } else {
                containsForbiddenAddress = true;
            }
        }

        final long currentTimestamp = System.currentTimeMillis();

        // Example: forbidden contacts at t and at t + 30 min log only once. One at t + 61 min logs
        // again, because 3,660,000 ms exceeds 3,600,000. The timestamp moves only when a warning
        // is actually written.
        if (containsForbiddenAddress && (currentTimestamp - lastForbiddenAddressTimestamp > FORBIDDEN_ADDRESS_ERROR_INTERVAL_MILLIS)) {
            lastForbiddenAddressTimestamp = currentTimestamp;
            
            LOGGER.warn("Some contact addresses don't match secure address pattern '{}' set in system.properties " +
                            "by property: com.telletix.dpa.notifications.webhooks.service.whitelist.urlPattern",
                    allowedAddressPatternString);
        }

        // Read-only view, so callers cannot add or remove futures; some entries may be
        // already-failed futures from a full limiter buffer.
        return Collections.unmodifiableList(list);
    }
    
    // endregion
    

    // region Private methods ==========================================================================================

    @NotNull
    private NotificationSendResult sendNotification(
        @NotNull WebhookNotificationMessage notificationMessage,
        @NotNull WebhookContact contact
    ) {
        LOGGER.trace("sendNotification(notificationMessage = [{}], contact = [{}])", notificationMessage, contact);
        
        try {
            // URI.create throws IllegalArgumentException for a malformed address; the generic
            // Exception handler below turns that into an error result.
            final HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(contact.getAddress()))
                .header("accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(notificationMessage.getBody()))
                .build();
            final HttpResponse<String> httpResponse = httpClient.send(
                httpRequest, HttpResponse.BodyHandlers.ofString()
            );

            if (httpResponse != null) {
                // Only status 200 counts as delivered; any other code, including other 2xx codes
                // such as 204, gives an error result that carries the status number.
                if (httpResponse.statusCode() == 200) {
                    // A 200 response may still report a failure in its body
                    if ((httpResponse.body() != null)
                            && HTTP_RESPONSE_BODY_FAILURE_MESSAGE.matcher(httpResponse.body()).matches()) {

                        LOGGER.error("Most likely failed to send notification: {}. HTTP status: {} Body: {}",
                                notificationMessage, httpResponse.statusCode(), httpResponse.body());

                        return NotificationSendResult.error(FAILED_TO_SEND_NOTIFICATION_MESSAGE);
                    }

                    return NotificationSendResult.ok();
                } else {
                    LOGGER.error("Failed to send notification: {}. HTTP status: {} Body: {}",
                            notificationMessage, httpResponse.statusCode(), httpResponse.body());
                    return NotificationSendResult.error(
                        FAILED_TO_SEND_NOTIFICATION_MESSAGE + " HTTP status: " + httpResponse.statusCode()
                    );
                }
            } else {
                LOGGER.error("Failed to send notification: {}.", notificationMessage);
                return NotificationSendResult.error(FAILED_TO_SEND_NOTIFICATION_MESSAGE);
            }
        } catch (InterruptedException e) {
            LOGGER.error("Sending of webhook notification was interrupted. Message: {}", notificationMessage, e);
            return NotificationSendResult.error("Sending of webhook notification was interrupted.");
        } catch (Exception e) {
            // Other failures are offered to the translator. When it recognises a networking error,
            // its reason and message go into the result text; otherwise a generic message points
            // to the logs.
            final Optional<NetworkingException> exception = networkingExceptionParser.translate(e);

            if (exception.isPresent()) {
                NetworkingException networkingException = exception.get();
                LOGGER.error("Sending of webhook notification was interrupted. Message: {}", notificationMessage, e);
                return NotificationSendResult.error(
                    String.format("A network error occurred during sending notification. Reason: %s Message: %s",
                        networkingException.getReason(), networkingException.getMessage())
                );
            } else {
                LOGGER.error("Failed to send webhook. Message: {}", notificationMessage, e);
                return NotificationSendResult.error("Failed to send webhook. Please see logs for details.");
            }
        }
    }
    
    @NotNull
    private Future<NotificationSendResult> submitNotification(
        @NotNull final WebhookNotificationMessage notificationMessage,
        @NotNull final WebhookContact contact
    ) {
        LOGGER.trace("submitNotification(notificationMessage = [{}], contact = [{}])",
            notificationMessage, contact);

        // The send is wrapped lazily, so the HTTP call runs later under the rate limiter rather
        // than on the caller's thread.
        final Callable<NotificationSendResult> action =
            () -> sendNotification(notificationMessage, contact);
        // Passed to ListenableCallable together with the action; logNotificationFailure treats a
        // null result as a cancellation.
        final Consumer<NotificationSendResult> logFailure =
            (result) -> logNotificationFailure(result, notificationMessage, contact);

        try {
            // The balancer chooses the limiter from the contact's address string.
            final TaskRateLimiter<NotificationSendResult> urlTaskRateLimiter =
                this.taskRateLimiter.getTaskRateLimiter(contact.getAddress());
            return urlTaskRateLimiter.submitTask(
                new ListenableCallable(action, logFailure)
            );
        } catch (final BufferOverflowException bufferOverflowException) {
            LOGGER.error("Failed to send message: {} to contact: {}. The buffer is full and cannot accept additional tasks.",
                notificationMessage, contact);

            return CompletableFuture.failedFuture(bufferOverflowException);
        }
    }

    private void logNotificationFailure(
        @Nullable NotificationSendResult result,
        @NotNull WebhookNotificationMessage notificationMessage,
        @NotNull WebhookContact contact
    ) {
        LOGGER.trace("logNotificationFailure(result = [{}], notificationMessage = [{}], contact = [{}])",
            result, notificationMessage, contact);
        
        // Successful results are ignored; a null result is logged with the cause 'Cancelled', and
        // any ERROR result is logged with its own message.
        if ((result == null) || (result.getSendResultType() == NotificationSendResultType.ERROR)) {
            final String cause = result == null ? "Cancelled" : result.getSendResultMessage();
            LOGGER.error("Failed to send message: {} to contact: {} with error: {}",
                    notificationMessage, contact, cause);
        }
    }
    // endregion
}
