/*
 * Provides the shared create, read and edit workflow for one contact type T, and leaves validation
 * and audit text to subclasses. Create and edit follow the same order: check the id, call
 * validateContact, reject a duplicate name through the management DAO, write through the typed DAO
 * and the group service, then record an audit event. The audit event's values come from
 * auditContactValue. Both write methods clear every entry of the contact and alert definition
 * caches.
 */
package com.telletix.dpa.contact.management;

import com.zaltadex.ignite.common.exceptions.DpaContextParameter;
import com.zaltadex.ignite.common.exceptions.DpaException;
import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.zaltadex.ignite.common.exceptions.ParameterType;
import com.telletix.dpa.auditing.domain.AuditActivityType;
import com.telletix.dpa.auditing.domain.AuditEvent;
import com.telletix.dpa.auditing.service.AuditService;
import com.telletix.dpa.contact.management.dao.ContactDao;
import com.telletix.dpa.contact.management.dao.ContactManagementDao;
import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.group.ContactGroupService;
import com.telletix.dpa.rest.HttpStatus;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;

/**
 * Abstract class for contact management service.
 * Provides fundamental contact management functionality to remove code duplication in concrete contact management services.
 * Cache for contact management service implementation defined here
 */
@CacheConfig(cacheNames = "contactsCache")
public abstract class AbstractContactService<T extends Contact> implements ContactService<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractContactService.class);

    /**
     * Typed store through which contacts of this kind are read, inserted and updated.
     */
    @NotNull
    private final ContactDao<T> contactDao;
    @NotNull
    private final ContactGroupService contactGroupService;
    /**
     * Shared store, used here only to check name uniqueness before create and edit.
     */
    @NotNull
    private final ContactManagementDao contactManagementDao;

    @NotNull
    private final AuditService auditService;

    protected AbstractContactService(
            @NotNull final ContactDao<T> contactDao,
            @NotNull final ContactGroupService contactGroupService,
            @NotNull final ContactManagementDao contactManagementDao,
            @NotNull final AuditService auditService) {

        this.contactDao = contactDao;
        this.contactGroupService = contactGroupService;
        this.contactManagementDao = contactManagementDao;
        this.auditService = auditService;
    }

    @NotNull
    @Override
    public List<T> getContacts() {
        LOGGER.trace("getContacts()");
        return contactDao.getContacts();
    }

    /**
     * Returns whatever the typed DAO gives for the id; editContact treats a null result as a
     * missing contact.
     */
    public T getContact(int id) {
        LOGGER.trace("getContact(id = [{}])", id);
        return contactDao.getContact(id);
    }


    /**
     * Clears all entries of both caches, so cached contact lists and alert definitions are rebuilt
     * after the insert.
     */
    @CacheEvict(cacheNames = {"alertDefinition", "contactsCache"}, allEntries = true)
    public int createContact(@NotNull final T contact) {
        LOGGER.trace("createContact(contact = [{}])", contact);

        // A new contact must arrive without an id, because the DAO insert assigns it; any id leads
        // to a 400 error that carries that id.
        if (contact.getId() != null) {
            throw new DpaException(ExceptionCode.CREATE_OBJECT_WITH_EXITING_ID, MessageSeverity.ERROR, HttpStatus.BAD_REQUEST)
                    .addContextInfo(new DpaContextParameter("id", ParameterType.STRING, contact.getId()));
        }

        // Subclass validation runs before the name check, so malformed input is reported as a 400
        // rather than as a name conflict.
        validateContact(contact);

        // The single-argument check has no id to exclude, so any existing contact with this name
        // gives a 409.
        if (contactManagementDao.contactNameExist(contact.getName())) {
            throw new DpaException(ExceptionCode.OBJECT_NAME_ALREADY_EXIST, MessageSeverity.ERROR, HttpStatus.CONFLICT)
                    .addContextInfo(new DpaContextParameter("name", ParameterType.STRING, contact.getName()));
        }

        // Group assignment needs the id that the insert returns, so it must come after the insert.
        final int contactId = contactDao.createContact(contact);
        contactGroupService.assignContactToGroups(contactId, contact.getGroupMembership());

        // A null reference makes every field count as changed, so the new value lists all audited
        // fields.
        auditService.auditUserEvent(AuditEvent.builder(AuditActivityType.CONTACT_CREATED)
                .setDescription("ID:" + contactId + ";Type:" + contact.getType().name())
                .setNewValue(auditContactValue(null, contact)));

        return contactId;
    }


    @CacheEvict(cacheNames = {"alertDefinition", "contactsCache"}, allEntries = true)
    @NotNull
    public T editContact(@NotNull final T contact) {
        LOGGER.trace("editContact(contact = [{}])", contact);

        // The id is needed to find the stored contact; without it a 400 is thrown before any
        // lookup.
        if (contact.getId() == null) {
            throw new DpaException(ExceptionCode.OBJECT_ID_IS_MISSING, MessageSeverity.ERROR, HttpStatus.BAD_REQUEST)
                    .addContextInfo(new DpaContextParameter("id", ParameterType.STRING, "No ID specified for contact."));
        }

        validateContact(contact);

        // The two-argument check passes the contact's own id, so keeping an unchanged name does
        // not count as a duplicate.
        if (contactManagementDao.contactNameExist(contact.getName(), contact.getId())) {
            throw new DpaException(ExceptionCode.OBJECT_NAME_ALREADY_EXIST, MessageSeverity.ERROR, HttpStatus.CONFLICT)
                    .addContextInfo(new DpaContextParameter("name", ParameterType.STRING, contact.getName()));
        }

        // The stored version serves both the existence check and the change comparison and audit
        // values.
        final T oldContact = getContact(contact.getId());
        if (oldContact == null) {
            throw new DpaException(ExceptionCode.OBJECT_DOES_NOT_EXIST, MessageSeverity.ERROR, HttpStatus.NOT_FOUND)
                    .addContextInfo(new DpaContextParameter("id", ParameterType.STRING, "Selected contact does not exist."));
        }

        T newContact = contact;
        // When the stored and submitted contacts compare equal, nothing is written or audited, and
        // the submitted object is returned as is.
        if (!isContactEqual(oldContact, contact)) {
            // Group assignment is updated before the contact itself, and the contact the DAO
            // returns becomes both the result and the new audit value.
            contactGroupService.updateContactGroupAssignment(contact.getId(), contact.getGroupMembership());
            newContact = contactDao.editContact(contact);

            // Each audit value uses the other version as its reference, so both list only the
            // fields that differ; a rename from A to B gives a previous value of Name:A and a new
            // value of Name:B.
            auditService.auditUserEvent(AuditEvent.builder(AuditActivityType.CONTACT_EDITED)
                    .setDescription("ID:" + contact.getId() + ";Type:" + contact.getType().name())
                    .setPreviousValue(auditContactValue(newContact, oldContact))
                    .setNewValue(auditContactValue(oldContact, newContact)));
        }
        return newContact;
    }

    protected boolean isContactEqual(T oldContact, T contact) {
        return oldContact.equals(contact);
    }

    /**
     * Builds one labelled fragment of an audit string: the selector picks a field, and the
     * transform turns it into its logged form.
     */
    protected <C extends Contact, T, R> String computeIfChanged(@NotNull final String label,
                                                                @Nullable final C reference,
                                                                @NotNull final C toLog,
                                                                Function<C, T> valueSelector,
                                                                Function<T, R> logValueTransform) {
        LOGGER.trace("computeIfChanged(label = [{}], reference = [{}], toLog = [{}], valueSelector = [{}], logValueTransform = [{}])",
                label, reference, toLog, valueSelector, logValueTransform);

        // A null reference or differing selected values yield the label plus the transformed value
        // from toLog; otherwise an empty string is returned. With label Name:, reference name A
        // and toLog name B the result is Name:B, while equal names give an empty string.
        return ((reference == null) || (!Objects.equals(valueSelector.apply(reference), valueSelector.apply(toLog)))) ?
                label + logValueTransform.apply(valueSelector.apply(toLog)) : "";
    }

    /**
     * Called by both create and edit before any store access; an invalid contact must make it
     * throw.
     */
    protected abstract void validateContact(@NotNull final T contact);

    /**
     * Called with a null reference on create and with the other version of the contact on edit.
     */
    protected abstract String auditContactValue(@Nullable final T referenceContact, @NotNull final T contactToLog);
}
