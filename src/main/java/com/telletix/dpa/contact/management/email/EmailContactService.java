/*
 * Validates email contacts and builds their audit text, filling in the hooks of the generic
 * contact service it extends. validateContact gathers every rule violation into one list and
 * throws a single bad-request error that carries all of them, so a caller sees each problem at
 * once. auditContactValue compares a reference contact with the one being logged, field by field,
 * and keeps only the non-blank parts.
 */
package com.telletix.dpa.contact.management.email;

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
import com.telletix.dpa.contact.management.email.domain.EmailContact;
import com.telletix.dpa.contact.management.group.ContactGroupService;
import com.telletix.dpa.rest.HttpStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailContactService extends AbstractContactService<EmailContact> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmailContactService.class);
    private static final Pattern EMAIL_REGEX = Pattern.compile("[^@]+@[^.]+\\..+");

    public EmailContactService(@NotNull ContactDao<EmailContact> contactDao,
                               @NotNull ContactGroupService contactGroupService,
                               @NotNull ContactManagementDao contactManagementDao,
                               @NotNull AuditService auditService) {
        super(contactDao, contactGroupService, contactManagementDao, auditService);
    }

    @Override
    protected void validateContact(EmailContact contact) {
        LOGGER.trace("validateContact(contact = [{}])", contact);
        // Violations build up here instead of throwing at the first one, so one call can report
        // several fields. The same field may appear twice, as when an over-long email also fails
        // the pattern.
        List<DpaContextParameter> contextParameters = new ArrayList<>();
        if (StringUtils.isNotBlank(contact.getDescription())) {
            contextParameters.add(
                    new DpaContextParameter("description", ParameterType.STRING, "Description is not supported for email" + " contacts."));
        }
        if (StringUtils.isBlank(contact.getName())) {
            contextParameters.add(new DpaContextParameter("name", ParameterType.STRING, "Name is required."));
        }
        // The null guard is needed because isBlank accepts null but length() does not; a null name
        // is already reported as required above.
        if (contact.getName() != null && contact.getName().length() > 100) {
            contextParameters.add(new DpaContextParameter("name", ParameterType.STRING, "Name is too long."));
        }
        if (contact.getEmail().length() > 320) {
            contextParameters.add(new DpaContextParameter("email", ParameterType.STRING, "Email is too long."));
        }
        if (!EMAIL_REGEX.matcher(contact.getEmail()).matches()) {
            contextParameters.add(new DpaContextParameter("email", ParameterType.STRING, "Email value is not valid email address."));
        }
        if (!contextParameters.isEmpty()) {
            throw new DpaException(ExceptionCode.INVALID_ARGUMENT, MessageSeverity.ERROR, HttpStatus.BAD_REQUEST).addContextInfo(
                    contextParameters);
        }
    }

    @Override
    protected String auditContactValue(@Nullable EmailContact referenceContact, @NotNull EmailContact contactToLog) {
        LOGGER.trace("auditContactValue(referenceContact = [{}], contactToLog = [{}])", referenceContact, contactToLog);
        // Each entry comes from computeIfChanged with a label, a getter and a formatter. Blank
        // entries are dropped and the rest are joined with semicolons, so fields that add nothing
        // leave no stray separators.
        return Stream.of(
                        computeIfChanged("Name:", referenceContact, contactToLog, Contact::getName, Function.identity()),
                        computeIfChanged("Email:", referenceContact, contactToLog, EmailContact::getEmail, Function.identity()),
                        computeIfChanged("Groups:", referenceContact, contactToLog, Contact::getGroupMembership,
                                value -> value.stream()
                                        .map(ContactGroup::getId)
                                        .filter(Objects::nonNull)
                                        .map(String::valueOf)
                                        .collect(Collectors.joining(","))))
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(";"));
    }
}
