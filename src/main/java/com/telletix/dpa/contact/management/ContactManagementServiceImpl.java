/*
 * Combines the contact services for each contact kind into one view and runs the operations that
 * do not depend on kind. Reads merge the contacts of every registered service and are cached in
 * contactsCache. Delete and status changes go straight to the management DAO and clear both the
 * contact and alert definition caches. Group listings are passed through to the group service.
 */
package com.telletix.dpa.contact.management;

import com.telletix.dpa.auditing.domain.AuditActivityType;
import com.telletix.dpa.auditing.domain.AuditEvent;
import com.telletix.dpa.auditing.service.AuditService;
import com.telletix.dpa.contact.management.dao.ContactManagementDao;
import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactGroup;
import com.telletix.dpa.contact.management.domain.ContactStatus;
import com.telletix.dpa.contact.management.group.ContactGroupService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

/**
 * Contact management service implementation.
 * Aggregates contact management services through the registeredServices field.
 */
@CacheConfig(cacheNames = "contactsCache")
public class ContactManagementServiceImpl implements ContactManagementService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContactManagementServiceImpl.class);

    /**
     * The order of this list sets the order of contacts in the merged result.
     */
    @NotNull
    private final List<ContactService<? extends Contact>> registeredServices;

    @NotNull
    private final ContactManagementDao contactManagementDao;

    @NotNull
    private final ContactGroupService contactGroupService;

    @NotNull
    private final AuditService auditService;

    public ContactManagementServiceImpl(
            @NotNull final List<ContactService<? extends Contact>> registeredServices,
            @NotNull final ContactManagementDao contactManagementDao,
            @NotNull final ContactGroupService contactGroupService,
            @NotNull final AuditService auditService) {

        this.registeredServices = registeredServices;
        this.contactManagementDao = contactManagementDao;
        this.contactGroupService = contactGroupService;
        this.auditService = auditService;
    }

    /**
     * Cached with the method name as key, so the merged list is built once until a write method
     * evicts the cache.
     */
    @Cacheable(key = "#root.methodName")
    @Override
    @NotNull
    public List<Contact> getContacts() {
        LOGGER.trace("getContacts()");
        ArrayList<Contact> results = new ArrayList<>();

        // Contacts are appended service by service, with no de-duplication.
        for (ContactService<? extends Contact> service : registeredServices) {
            results.addAll(service.getContacts());
        }

        return results;
    }

    /**
     * Cached per id, with the id itself as key, separately from the full list.
     */
    @Cacheable(key = "#p0")
    @Override
    @NotNull
    public List<Contact> getContacts(@NotNull Integer id) {
        LOGGER.trace("getContacts(id = [{}])", id);
        List<Contact> contacts = getContacts();

        // the id matches either a single contact or a contact group
        Optional<Contact> singleContact = contacts.stream().filter(c -> id.equals(c.getId())).findFirst();
        // A matching contact id wins. For id 7, if some contact has id 7, only that contact is
        // returned; otherwise every contact in a group with id 7 is returned, which may be none.
        if (singleContact.isPresent()) {
            return List.of(singleContact.get());
        } else {
            // The result is unmodifiable, like the single-contact list.
            return contacts.stream().filter(c -> c.getGroupMembership().stream().anyMatch(g -> id.equals(g.getId()))).collect(Collectors.toUnmodifiableList());
        }
    }

    @Override
    @CacheEvict(cacheNames = {"alertDefinition", "contactsCache"}, allEntries = true)
    public void deleteContacts(@NotNull List<Integer> ids) {
        LOGGER.trace("deleteContacts(ids = [{}])", ids);
        // An empty id list makes no DAO call and writes no audit event, though the caches are
        // still cleared.
        if (!ids.isEmpty()) {
            contactManagementDao.deleteContacts(ids);
            // The description lists the deleted ids joined by commas, so ids 3 and 5 give ID:3,5.
            auditService.auditUserEvent(AuditEvent.builder(AuditActivityType.CONTACT_DELETED)
                    .setDescription("ID:" + ids.stream().map(String::valueOf).collect(Collectors.joining(","))));
        }
    }

    @Override
    @CacheEvict(cacheNames = {"alertDefinition", "contactsCache"}, allEntries = true)
    public boolean setStatus(@NotNull List<Integer> ids, @NotNull ContactStatus status) {
        LOGGER.trace("setStatus(ids = [{}], status = [{}])", ids, status);
        // Short-circuits to false for an empty list without a DAO call; otherwise it returns the
        // DAO's result.
        return !ids.isEmpty() && contactManagementDao.setStatus(ids, status);
    }

    @NotNull
    @Override
    public List<ContactGroup> getContactGroups() {
        LOGGER.trace("getContactGroups()");
        return contactGroupService.getContactGroups();
    }
}
