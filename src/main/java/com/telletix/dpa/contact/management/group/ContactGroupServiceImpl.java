/*
 * Validates contact group requests before handing them to ContactGroupDao, and caches the group
 * list in contactsCache. Creating or editing a group checks whether an ID is present, applies the
 * field rules and checks name uniqueness through ContactManagementDao. It then writes the group
 * and its member list and evicts every entry of both alertDefinition and contactsCache. Assigning
 * a contact to groups checks that each requested group has an ID and exists among the current
 * groups before the DAO call.
 */
package com.telletix.dpa.contact.management.group;

import com.zaltadex.ignite.common.exceptions.DpaContextParameter;
import com.zaltadex.ignite.common.exceptions.DpaException;
import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.zaltadex.ignite.common.exceptions.ParameterType;
import com.telletix.dpa.contact.management.dao.ContactManagementDao;
import com.telletix.dpa.contact.management.domain.ContactGroup;
import com.telletix.dpa.contact.management.group.dao.ContactGroupDao;
import com.telletix.dpa.rest.HttpStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

@CacheConfig(cacheNames = {"contactsCache"})
public class ContactGroupServiceImpl implements ContactGroupService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContactGroupServiceImpl.class);
    @NotNull
    private final ContactGroupDao contactGroupDao;
    @NotNull
    private final ContactManagementDao contactManagementDao;

    public ContactGroupServiceImpl(@NotNull ContactGroupDao contactGroupDao,
                                   @NotNull ContactManagementDao contactManagementDao) {
        this.contactGroupDao = contactGroupDao;
        this.contactManagementDao = contactManagementDao;
    }

    @Override
    @Cacheable(key = "#root.methodName")
    @NotNull
    public List<ContactGroup> getContactGroups() {
        LOGGER.trace("getContactGroups()");
        return this.contactGroupDao.getContactGroups();
    }

    @Override
    @CacheEvict(cacheNames = {"alertDefinition", "contactsCache"}, allEntries = true)
    public int createContactGroup(@NotNull ContactGroup group, @NotNull List<Integer> assignedContacts) {
        LOGGER.trace("createContactGroup(group = [{}], assignedContacts = [{}])", group, assignedContacts);

        // A new group must arrive without an ID; any ID it carries is echoed back in the error.
        if (group.getId() != null) {
            throw new DpaException(ExceptionCode.CREATE_OBJECT_WITH_EXITING_ID, MessageSeverity.ERROR,
                    HttpStatus.BAD_REQUEST)
                    .addContextInfo(new DpaContextParameter("id", ParameterType.STRING, group.getId()));
        }

        validateGroup(group, assignedContacts);
        if (this.contactManagementDao.contactNameExist(group.getName())) {
            throw new DpaException(ExceptionCode.OBJECT_NAME_ALREADY_EXIST, MessageSeverity.ERROR,
                    HttpStatus.CONFLICT)
                    .addContextInfo(new DpaContextParameter("name", ParameterType.STRING, group.getName()));
        }

        // The group row is created first because its new ID is needed to attach the assigned
        // contacts.
        int groupId = this.contactGroupDao.createContactGroup(group);
        this.contactGroupDao.assignContactsToGroup(groupId, assignedContacts);

        return groupId;
    }

    @Override
    @CacheEvict(cacheNames = {"alertDefinition", "contactsCache"}, allEntries = true)
    @NotNull
    public ContactGroup editContactGroup(@NotNull ContactGroup group, @NotNull List<Integer> assignedContacts) {
        LOGGER.trace("editContactGroup(group = [{}], assignedContacts = [{}])", group, assignedContacts);
        if (group.getId() == null) {
            throw new DpaException(ExceptionCode.OBJECT_ID_IS_MISSING, MessageSeverity.ERROR,
                    HttpStatus.BAD_REQUEST)
                    .addContextInfo(new DpaContextParameter("id", ParameterType.STRING,
                            "No ID specified for contact group."));
        }

        validateGroup(group, assignedContacts);
        // Unlike the create path, this overload also receives the group's own ID.
        if (this.contactManagementDao.contactNameExist(group.getName(), group.getId())) {
            throw new DpaException(ExceptionCode.OBJECT_NAME_ALREADY_EXIST, MessageSeverity.ERROR,
                    HttpStatus.CONFLICT)
                    .addContextInfo(new DpaContextParameter("name", ParameterType.STRING, group.getName()));
        }

        // Members are replaced before the group record is edited, and the caller gets back the
        // group that the DAO returns.
        this.contactGroupDao.updateGroupAssignment(group.getId(), assignedContacts);
        return this.contactGroupDao.editContactGroup(group);
    }

    @Override
    public void assignContactToGroups(int contactId, @NotNull List<ContactGroup> groups) {
        LOGGER.trace("assignContactToGroups(contactId = [{}], groups = [{}])", contactId, groups);
        // An empty list returns early, with no validation and no DAO call.
        if (groups.isEmpty()) {
            return;
        }

        validateGroupAssignment(groups);
        this.contactGroupDao.assignContactToGroups(contactId, groups);
    }

    @Override
    public void updateContactGroupAssignment(int contactId, @NotNull List<ContactGroup> groups) {
        LOGGER.trace("updateContactGroupAssignment(contactId = [{}], groups = [{}])", contactId, groups);
        // Unlike assignContactToGroups, an empty list is not skipped here: it passes validation
        // and reaches the DAO.
        validateGroupAssignment(groups);
        this.contactGroupDao.updateContactAssignment(contactId, groups);
    }

    private void validateGroupAssignment(@NotNull List<ContactGroup> groups) {
        LOGGER.trace("validateGroupAssignment(groups = [{}])", groups);

        // The valid IDs come from getContactGroups. For example, with existing groups 1 and 2, a
        // request for groups 1 and 3 fails because 3 is not in the set.
        Set<Integer> allValidGroups = getGroupIds(getContactGroups());
        Set<Integer> contactsGroups = getGroupIds(groups);
        // Null IDs need this separate check because getGroupIds drops them, so containsAll alone
        // would let a group without an ID through.
        if (groups.stream().anyMatch(group -> group.getId() == null)
                || !allValidGroups.containsAll(contactsGroups)) {
            throw new DpaException(ExceptionCode.INVALID_ARGUMENT, MessageSeverity.ERROR,
                    HttpStatus.BAD_REQUEST)
                    .addContextInfo(new DpaContextParameter("groupMembership", ParameterType.STRING,
                            "Invalid group assignment."));
        }
    }

    private Set<Integer> getGroupIds(@NotNull List<ContactGroup> contactGroups) {
        LOGGER.trace("getGroupIds(contactGroups = [{}])", contactGroups);
        // Nulls are filtered out before collecting because toUnmodifiableSet rejects null
        // elements; duplicate IDs collapse into one.
        return contactGroups.stream()
                .map(ContactGroup::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toUnmodifiableSet());
    }

    private void validateGroup(@NotNull ContactGroup group, @NotNull List<Integer> assignedContacts) {
        LOGGER.trace("validateGroup(group = [{}], assignedContacts = [{}])", group, assignedContacts);
        // All violations are gathered and thrown together as one bad-request error.
        List<DpaContextParameter> contextParameters = new ArrayList<>();
        if (StringUtils.isBlank(group.getName())) {
            contextParameters.add(new DpaContextParameter("name", ParameterType.STRING, "Name is required."));
        }
        // This guards length(); a null name is already reported as required above.
        if (group.getName() != null && group.getName().length() > 100) {
            contextParameters.add(new DpaContextParameter("name", ParameterType.STRING, "Name is too long."));
        }
        if (group.getDescription() != null && group.getDescription().length() > 500) {
            contextParameters.add(new DpaContextParameter("description", ParameterType.STRING,
                    "Description is too long."));
        }
        // Assigned IDs must not be group IDs: with existing groups 5 and 9, assignedContacts 2 and
        // 9 is rejected. The group list is read from the DAO directly here, and only when there
        // are assigned IDs.
        if (!assignedContacts.isEmpty()) {
            List<Integer> existingGroupIds = this.contactGroupDao.getContactGroups().stream()
                    .map(ContactGroup::getId)
                    .collect(Collectors.toList());
            if (assignedContacts.stream().anyMatch(existingGroupIds::contains)) {
                contextParameters.add(new DpaContextParameter("assignedContacts", ParameterType.STRING,
                        "Contact groups cannot be assigned to contact group."));
            }
        }

        if (!contextParameters.isEmpty()) {
            throw new DpaException(ExceptionCode.INVALID_ARGUMENT, MessageSeverity.ERROR, HttpStatus.BAD_REQUEST)
                    .addContextInfo(contextParameters);
        }
    }
}
