/*
 * Validates webhook contacts before the inherited contact service stores them, and shapes what is
 * written to the audit trail. The constructor compiles the configured allowed-address regex once.
 * When that regex does not compile, it falls back to a built-in pattern covering office.com
 * webhookb2 URLs and Slack hook URLs. validateContact then checks each address against whichever
 * pattern was kept. Audit text is built from labelled per-field entries, and addresses are cut
 * down to scheme and host by sanitizeAddress before they are logged.
 */
package com.telletix.dpa.contact.management.webhook;

import com.zaltadex.ignite.common.exceptions.DpaContextParameter;
import com.zaltadex.ignite.common.exceptions.DpaException;
import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.zaltadex.ignite.common.exceptions.ParameterType;
import com.telletix.dpa.auditing.service.AuditService;
import com.telletix.dpa.contact.management.AbstractContactService;
import com.telletix.dpa.contact.management.dao.ContactDao;
import com.telletix.dpa.contact.management.dao.ContactManagementDao;
import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactGroup;
import com.telletix.dpa.contact.management.group.ContactGroupService;
import com.telletix.dpa.contact.management.webhook.domain.WebhookContact;
import com.telletix.dpa.rest.HttpStatus;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contact service for Webhooks - validates and enforces constraints.
 */
public class WebhookContactService extends AbstractContactService<WebhookContact> {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebhookContactService.class);

    /**
     * Used only when the configured pattern fails to compile. Validation uses matches(), so an
     * address must fit one of the two alternatives in full.
     */
    private static final String DEFAULT_PATTERN = "("
            + "https:\\/\\/[a-zA-Z0-9_\\-\\.]+\\.office\\.com\\/webhookb2\\/[a-zA-Z0-9_\\-@\\/]+" // covers https://*.office.com/webhookb2/*
            + "|" // or
            + "https:\\/\\/hooks.slack.com\\/services\\/[A-Za-z0-9_\\-\\/]+" // slack webhooks
            + ")";
    /**
     * Group 1 keeps an optional http or https prefix plus everything up to the first slash or
     * question mark. The trailing .* swallows the path, the query and anything sensitive carried
     * in them.
     */
    private static final Pattern ADDRESS_SANITIZATION_PATTERN = Pattern.compile("^((?:https?://)?[^/?]+).*");

    /**
     * Both fields are set once in the constructor and always describe the same regex, so the
     * string printed in the validation warning is the one actually used for matching.
     */
    private final Pattern allowedAddressPattern;
    private final String allowedAddressPatternString;

    public WebhookContactService(@NotNull final ContactDao<WebhookContact> contactDao,
            @NotNull final ContactGroupService contactGroupService,
            @NotNull final ContactManagementDao contactManagementDao,
            @NotNull final AuditService auditService,
            @NotNull final String allowedAddressPatternString) {
        super(contactDao, contactGroupService, contactManagementDao, auditService);
        Pattern pattern;
        String patternString;
        /* Make sure pattern is valid and compiles. Revert back to 'safe' default if that's not the case */
        try {
            // A PatternSyntaxException here is caught and not rethrown, so a malformed property
            // never stops the service from being built; it only leaves an error in the log.
            pattern = Pattern.compile(allowedAddressPatternString);
            patternString = allowedAddressPatternString;
        } catch (final PatternSyntaxException ex) {
            LOGGER.error("Could not compile whitelisted address pattern, reverting to default. Make sure the pattern is properly escaped. Pattern needs to be java-escaped and then properties-file escaped. Loaded pattern: {}. Exception: {}",
                    allowedAddressPatternString, ex.getMessage());
            pattern = Pattern.compile(DEFAULT_PATTERN);
            patternString = DEFAULT_PATTERN;
        }
        // Assigned through locals because each final field must be set exactly once on every path
        // through the try/catch.
        allowedAddressPattern = pattern;
        this.allowedAddressPatternString = patternString;
    }

    /**
     * Contact validator for webhook contact. Performs following checks:
     * <ul>
     *     <li>Maximum length (500 chars) on description</li>
     *     <li>Name is not blank</li>
     *     <li>Name is not too long (max 100 char)</li>
     *     <li>Address is validly formed URI</li>
     *     <li>Address adheres to security policy -> matches pattern provided by property: com.telletix.dpa.notifications.webhooks.service.whitelist.urlPattern</li>
     * </ul>
     * @param contact Contact to validate.
     */
    @Override
    protected void validateContact(@NotNull final WebhookContact contact) {
        LOGGER.trace("validateContact(contact = [{}])", contact);
        // Failures are gathered rather than thrown at the first one, so a single BAD_REQUEST lists
        // every offending field.
        List<DpaContextParameter> contextParameters = new ArrayList<>();
        // A null description is accepted. A description of 500 characters passes, and one of 501
        // characters fails.
        if (contact.getDescription() != null && contact.getDescription().length() > 500) {
            contextParameters.add(new DpaContextParameter("description", ParameterType.STRING, "Description is too long."));
        }
        // A null, empty or whitespace-only name fails here. A whitespace-only name longer than 100
        // characters also fails the next check, which yields two name entries.
        if (StringUtils.isBlank(contact.getName())) {
            contextParameters.add(new DpaContextParameter("name", ParameterType.STRING, "Name is required."));
        }
        if (contact.getName() != null && contact.getName().length() > 100) {
            contextParameters.add(new DpaContextParameter("name", ParameterType.STRING, "Name is too long."));
        }
        // The pattern is checked only when the address parses as a URI, so the address adds at
        // most one entry: either the syntax entry or the pattern entry.
        try {
            // Throw away value, but cause exception in case of error
            new URI(contact.getAddress());
            // matches() requires the whole address to fit the pattern, not just a prefix of it.
            if (!allowedAddressPattern.matcher(contact.getAddress()).matches()) {
                // The pattern itself goes only to the log, while the client message just points
                // there.
                LOGGER.warn("Provided address does not match secure address patter '{}' set in system.properties by property: com.telletix.dpa.notifications.webhooks.service.whitelist.urlPattern",
                        allowedAddressPatternString);
                contextParameters.add(new DpaContextParameter("address", ParameterType.STRING,
                        "Provided string does not match secure address pattern. Please see logs for details."));
            }
        } catch (URISyntaxException e) {
            contextParameters.add(new DpaContextParameter("address", ParameterType.STRING, "Provided string is not a valid URI."));
        }

        if (!contextParameters.isEmpty()) {
            throw new DpaException(ExceptionCode.INVALID_ARGUMENT, MessageSeverity.ERROR, HttpStatus.BAD_REQUEST)
                    .addContextInfo(contextParameters);
        }
    }

    @Override
    @NotNull
    public WebhookContact editContact(@NotNull final WebhookContact contact) {
        LOGGER.trace("editContact(contact = [{}])", contact);

        // The incoming address is captured before delegating and is set on the returned contact.
        // Callers therefore get back the address they sent, whatever address the superclass result
        // carries.
        String originalAddress = contact.getAddress();

        final WebhookContact editedContact = super.editContact(contact);
        editedContact.setAddress(originalAddress);
        return editedContact;
    }

    @Override
    protected String auditContactValue(@Nullable final WebhookContact referenceContact, @NotNull final WebhookContact contactToLog) {
        LOGGER.trace("auditContactValue(referenceContact = [{}], contactToLog = [{}])", referenceContact, contactToLog);
        // Each entry comes from computeIfChanged on one labelled field of both contacts, with the
        // address passed through sanitizeAddress first. Blank entries are dropped and the rest are
        // joined with ';', so the result is empty when every entry is blank. Group IDs 3 and 7
        // render as "3,7", and null IDs are skipped.
        return Stream.of(
                computeIfChanged("Name:", referenceContact, contactToLog, Contact::getName, Function.identity()),
                computeIfChanged("Service:", referenceContact, contactToLog, WebhookContact::getServiceName, Function.identity()),
                computeIfChanged("Address:", referenceContact, contactToLog, WebhookContact::getAddress, this::sanitizeAddress),
                computeIfChanged("Groups:", referenceContact, contactToLog, Contact::getGroupMembership,
                        value -> value.stream()
                                .map(ContactGroup::getId)
                                .filter(Objects::nonNull)
                                .map(String::valueOf)
                                .collect(Collectors.joining(",")))

        )
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(";"));
    }

    /**
     * Take only first matching protocol and domain from address and return it. Address may contain credentials and other sensitive values.
     * <p>
     * This is thought to be more compatible then omitting the whole address alongside the fact, that seeing protocol and domain should be enough for our
     * purposes.
     * @param address Address to sanitize.
     * @return Sanitized address.
     */
    protected String sanitizeAddress(@NotNull final String address) {
        LOGGER.trace("sanitizeAddress(address = [{}])", address);
        Matcher m = ADDRESS_SANITIZATION_PATTERN.matcher(address);
        if (m.find()) {
            return m.group(1);
        }
        // Reached when nothing matches, for example an empty address or one starting with '/' or
        // '?'. Such an address is returned unchanged.
        return address;
    }
}
