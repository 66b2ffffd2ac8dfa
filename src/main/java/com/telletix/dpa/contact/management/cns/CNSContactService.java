/*
 * Specializes the shared contact workflow for CNS contacts by supplying their validation rules and
 * audit text. validateContact gathers every failed rule before throwing a single invalid-argument
 * error. auditContactValue builds a semicolon-joined summary from computeIfChanged fragments for
 * name, config id, service type, channel name and group ids. Edits detect changes with the equals
 * comparison.
 */
package com.telletix.dpa.contact.management.cns;

import com.zaltadex.ignite.common.exceptions.DpaContextParameter;
import com.zaltadex.ignite.common.exceptions.DpaException;
import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.zaltadex.ignite.common.exceptions.ParameterType;
import com.telletix.dpa.auditing.service.AuditService;
import com.telletix.dpa.contact.management.AbstractContactService;
import com.telletix.dpa.contact.management.cns.domain.CNSContact;
import com.telletix.dpa.contact.management.dao.ContactDao;
import com.telletix.dpa.contact.management.dao.ContactManagementDao;
import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactGroup;
import com.telletix.dpa.contact.management.group.ContactGroupService;
import com.telletix.dpa.rest.HttpStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CNS contact management service implementation.
 */
public class CNSContactService extends AbstractContactService<CNSContact> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CNSContactService.class);

    public CNSContactService(@NotNull final ContactDao<CNSContact> contactDao,
                             @NotNull final ContactGroupService contactGroupService,
                             @NotNull final ContactManagementDao contactManagementDao,
                             @NotNull final AuditService auditService) {
        super(contactDao, contactGroupService, contactManagementDao, auditService);
    }

    /**
     * Runs every check rather than stopping at the first, so one 400 error reports all problems
     * found.
     */
    @Override
    protected void validateContact(final CNSContact contact) {
        LOGGER.trace("validateContact(contact = [{}])", contact);

        List<DpaContextParameter> contextParameters = new ArrayList<>();

        // Blank covers null, empty and whitespace-only names.
        if (StringUtils.isBlank(contact.getName())) {
            contextParameters.add(new DpaContextParameter("name", ParameterType.STRING, "Name is required."));
        }

        // Length is checked separately from blankness, so a null name gives only the required
        // message, while a whitespace-only name over 100 characters gives both messages.
        if (contact.getName() != null && contact.getName().length() > 100) {
            contextParameters.add(new DpaContextParameter("name", ParameterType.STRING, "Name is too long."));
        }

        // Description is optional; only a value longer than 500 characters is rejected.
        if (contact.getDescription() != null && contact.getDescription().length() > 500) {
            contextParameters.add(new DpaContextParameter("description", ParameterType.STRING, "Description is too long."));
        }

        // Channel name and name are the only fields that must be non-blank.
        if (StringUtils.isBlank(contact.getChannelName())) {
            contextParameters.add(new DpaContextParameter("channelName", ParameterType.STRING, "Channel Name is required."));
        }

        if (!contextParameters.isEmpty()) {
            throw new DpaException(ExceptionCode.INVALID_ARGUMENT, MessageSeverity.ERROR, HttpStatus.BAD_REQUEST)
                    .addContextInfo(contextParameters);
        }
    }

    @Override
    protected String auditContactValue(@Nullable final CNSContact referenceContact, @NotNull final CNSContact contactToLog) {
        LOGGER.trace("auditContactValue(referenceContact = [{}], contactToLog = [{}])", referenceContact, contactToLog);
        // Unchanged fields return empty fragments, which are dropped before joining with
        // semicolons. An edit that changes only the channel from x to y yields ChannelName:x and
        // ChannelName:y as the two audit values. Groups are compared as whole membership lists and
        // logged as their non-null ids joined by commas, such as Groups:1,4.
        return Stream.of(
                        computeIfChanged("Name:", referenceContact, contactToLog, Contact::getName, Function.identity()),
                        computeIfChanged("ConfigId:", referenceContact, contactToLog, CNSContact::getConfigId, Function.identity()),
                        computeIfChanged("ServiceType:", referenceContact, contactToLog, CNSContact::getServiceType, Function.identity()),
                        computeIfChanged("ChannelName:", referenceContact, contactToLog, CNSContact::getChannelName, Function.identity()),
                        computeIfChanged("Groups:", referenceContact, contactToLog, Contact::getGroupMembership, value -> value.stream().map(ContactGroup::getId).filter(Objects::nonNull).map(String::valueOf).collect(Collectors.joining(","))))
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(";"));
    }

    /**
     * Contacts count as equal only when equals holds, so any field difference counts as a change
     * and triggers the write and the audit.
     */
    @Override
    protected boolean isContactEqual(CNSContact oldContact, CNSContact contact) {
        return super.isContactEqual(oldContact, contact) && oldContact.equals(contact);
    }
}
