/*
 * Implements the base-contact operations with plain JDBC statements on CON_CONTACT and its related
 * tables. New IDs come from a key generator before the insert, and status and type pass through
 * the interface defaults to their one-letter codes. Bulk delete and status change take a list of
 * IDs and write it into the SQL as an IN list.
 */
package com.telletix.dpa.contact.management.dao;

import com.zaltadex.iwc.core.dao.KeyGeneratorDao;
import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactStatus;

import java.util.List;
import java.util.stream.Collectors;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class ContactManagementDaoImpl extends JdbcDaoSupport implements ContactManagementDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContactManagementDaoImpl.class);
    @NotNull
    public final KeyGeneratorDao keyGeneratorDao;

    public ContactManagementDaoImpl(@NotNull KeyGeneratorDao keyGeneratorDao) {
        this.keyGeneratorDao = keyGeneratorDao;
    }

    public int createContact(Contact contact) {
        LOGGER.trace("createContact(contact = [{}])", contact);
        // The ID is drawn from keyGeneratorDao for CON_CONTACT.ID before the insert, so it can be
        // returned without reading it back from the database.
        final int contactId = (int) keyGeneratorDao.generateKey("CON_CONTACT", "ID");
        final String insertContact = "insert into CON_CONTACT (ID, DESCR, CONTACTNAME, STATUS, TYPE) values (?, ?, ?, ?, ?)";
        getJdbcTemplate().update(insertContact,
                                 contactId,
                                 contact.getDescription(),
                                 contact.getName(),
                                 translateContactStatus(contact.getStatus()),
                                 translateContactType(contact.getType()));
        return contactId;
    }

    @NotNull
    public Contact editContact(@NotNull Contact contact) {
        LOGGER.trace("editContact(contact = [{}])", contact);
        // STATUS is not part of this update; setStatus is the path that changes it. The input
        // object is returned as it is.
        final String updateContact = "update CON_CONTACT set DESCR = ?, CONTACTNAME = ?, TYPE = ? where ID = ?";
        getJdbcTemplate().update(updateContact,
                                 contact.getDescription(),
                                 contact.getName(),
                                 translateContactType(contact.getType()),
                                 contact.getId()
        );
        return contact;
    }

    public boolean contactNameExist(@NotNull String name) {
        LOGGER.trace("contactNameExist(name = [{}])", name);
        return contactNameExist(name, null);
    }

    public boolean contactNameExist(@NotNull String name, @Nullable Integer existingContactId) {
        LOGGER.trace("contactNameExist(name = [{}], existingContactId = [{}])", name, existingContactId);
        // Example: with "Ops" held only by contact 7, ("Ops", null) counts 1 and returns true,
        // while ("Ops", 7) adds ID <> 7, counts 0 and returns false.
        @Language("SQL")
        String query = "select count(1) from CON_CONTACT where CONTACTNAME = ?";
        Integer contactNameCount;
        if (existingContactId == null) {
            contactNameCount = getJdbcTemplate().queryForObject(query, Integer.class, name);
        } else {
            query += " and ID <> ?";
            contactNameCount = getJdbcTemplate().queryForObject(query, Integer.class, name, existingContactId);
        }
        // A null count is treated as no match.
        return contactNameCount != null && contactNameCount > 0;
    }

    public void deleteContacts(@NotNull List<Integer> ids) {
        LOGGER.trace("deleteContacts(ids = [{}])", ids);
        // IDs [3, 8] become the text "(3,8)", reused in every statement below.
        final String idsToDelete = ids.stream().map(String::valueOf).collect(Collectors.joining(",", "(", ")"));

        // Removes the base row, then by the same IDs the kind-specific rows, group memberships
        // where the contact is the member, and schedule links by CONTACT_ID.
        getJdbcTemplate().update("delete from CON_CONTACT         where ID in " + idsToDelete);
        getJdbcTemplate().update("delete from CON_CONTACT_GROUP   where ID in " + idsToDelete);
        getJdbcTemplate().update("delete from CON_CONTACT_EMAIL   where ID in " + idsToDelete);
        getJdbcTemplate().update("delete from CON_CONTACT_SNMP    where ID in " + idsToDelete);
        getJdbcTemplate().update("delete from CON_CONTACT_WEBHOOK where ID in " + idsToDelete);
        getJdbcTemplate().update("delete from CON_CONTACT_CNS where ID in " + idsToDelete);
        getJdbcTemplate().update("delete from CONR_SCHEDULE_CONTACTS where CONTACT_ID in " + idsToDelete);
        // Alert levels are kept; only their link to a deleted contact is cleared.
        getJdbcTemplate().update("update CON_ALERT_LEVEL set CONTACTID = null where CONTACTID in " + idsToDelete);
    }

    public boolean setStatus(@NotNull List<Integer> ids, @NotNull ContactStatus status) {
        LOGGER.trace("setStatus(ids = [{}], status = [{}])", ids, status);
        final String idsToUpdate = ids.stream().map(String::valueOf).collect(Collectors.joining(",", "(", ")"));
        // Returns true when at least one row was updated, so a list in which none of the IDs exist
        // gives false.
        return getJdbcTemplate().update("update CON_CONTACT set STATUS = ? where ID in " + idsToUpdate, translateContactStatus(status)) > 0;
    }

}
