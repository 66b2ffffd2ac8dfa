/*
 * Specializes the shared contact service for SNMP contacts by supplying two hooks: field
 * validation and the text written to the audit log. Validation gathers every problem before
 * failing, so a caller gets all field errors in one exception instead of only the first. The audit
 * text is built from per-field pieces that the inherited computeIfChanged helper produces, with an
 * optional reference contact passed in for comparison.
 */
package com.telletix.dpa.contact.management.snmp;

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
import com.telletix.dpa.contact.management.snmp.domain.SnmpContact;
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

public class SnmpContactService extends AbstractContactService<SnmpContact> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SnmpContactService.class);

    public SnmpContactService(
        @NotNull final ContactDao<SnmpContact> contactDao,
        @NotNull final ContactGroupService contactGroupService,
        @NotNull final ContactManagementDao contactManagementDao,
        @NotNull final AuditService auditService
    ) {
        // All four collaborators are handed to the base class, and this class keeps no instance
        // state of its own.
        super(contactDao, contactGroupService, contactManagementDao, auditService);
    }

    @Override
    protected void validateContact(@NotNull final SnmpContact contact) {
        LOGGER.trace("validateContact(contact = [{}])", contact);
        final List<DpaContextParameter> contextParameters = new ArrayList<>();

        // The blank check and the length check on the name run independently, so a name of 101
        // spaces adds two entries for the same field.
        if (StringUtils.isBlank(contact.getName())) {
            contextParameters.add(new DpaContextParameter("name", ParameterType.STRING, "Name is required."));
        }
        if (contact.getName() != null && contact.getName().length() > 100) {
            contextParameters.add(new DpaContextParameter("name", ParameterType.STRING, "Name is too long."));
        }
        // Description, community string and instructions may be null; only their length is
        // limited, to 500, 100 and 500 characters respectively.
        if (contact.getDescription() != null && contact.getDescription().length() > 500) {
            contextParameters.add(new DpaContextParameter("description", ParameterType.STRING, "Description is too long."));
        }
        if (contact.getHost().length() > 100) {
            contextParameters.add(new DpaContextParameter("host", ParameterType.STRING, "Host is too long."));
        }
        // Valid ports are 1 to 65535 inclusive, so for example both 0 and 65536 are rejected.
        if (contact.getPort() < 1 || contact.getPort() > 65535) {
            contextParameters.add(new DpaContextParameter("port", ParameterType.STRING, "Port number is not valid."));
        }
        if (contact.getCommunityString() != null && contact.getCommunityString().length() > 100) {
            contextParameters.add(new DpaContextParameter("communityString", ParameterType.STRING, "Community string is too long."));
        }
        if (contact.getInstructions() != null && contact.getInstructions().length() > 500) {
            contextParameters.add(new DpaContextParameter("instructions", ParameterType.STRING, "Instructions are too long."));
        }

        // One exception carries every collected parameter with INVALID_ARGUMENT and a BAD_REQUEST
        // status, while an empty list means the contact passes.
        if (!contextParameters.isEmpty()) {
            throw new DpaException(ExceptionCode.INVALID_ARGUMENT, MessageSeverity.ERROR, HttpStatus.BAD_REQUEST)
                .addContextInfo(contextParameters);
        }
    }

    @Override
    protected String auditContactValue(@Nullable final SnmpContact referenceContact, @NotNull final SnmpContact contactToLog) {
        LOGGER.trace("auditContactValue(referenceContact = [{}], contactToLog = [{}])", referenceContact, contactToLog);
        // Builds one labelled piece for each audited field: name, host, port, groups and
        // instructions. Description and community string are not audited. Blank pieces are dropped
        // and the rest are joined with ';'.
        return Stream.of(
            computeIfChanged("Name:", referenceContact, contactToLog, Contact::getName, Function.identity()),
            computeIfChanged("Host:", referenceContact, contactToLog, SnmpContact::getHost, Function.identity()),
            computeIfChanged("Port:", referenceContact, contactToLog, SnmpContact::getPort, Function.identity()),
            computeIfChanged("Groups:",
                referenceContact, contactToLog, Contact::getGroupMembership, value -> value.stream()
                    .map(ContactGroup::getId)
                    .filter(Objects::nonNull)
                    .map(String::valueOf)
                    .collect(Collectors.joining(","))),
            computeIfChanged("Instructions:",
                referenceContact, contactToLog, SnmpContact::getInstructions, Function.identity()))
            .filter(StringUtils::isNotBlank)
            .collect(Collectors.joining(";"));
    }
}
