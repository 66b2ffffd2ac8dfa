/*
 * Stores email contacts over JDBC by pairing the shared contact record, handled through
 * ContactManagementDao, with a row in CON_CONTACT_EMAIL under the same ID. The read queries join
 * each contact to its email and left-join its group memberships. A contact therefore appears once
 * per group, or once with null group columns when it has none, and the row handlers fold those
 * rows back into one object per contact. Writes go through the shared DAO first and then touch the
 * email table.
 */
package com.telletix.dpa.contact.management.email.dao;

import com.telletix.dpa.contact.management.dao.ContactDao;
import com.telletix.dpa.contact.management.dao.ContactManagementDao;
import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactGroup;
import com.telletix.dpa.contact.management.email.domain.EmailContact;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class EmailContactDao extends JdbcDaoSupport implements ContactDao<EmailContact> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmailContactDao.class);

    /**
     * The inner join on CON_CONTACT_EMAIL limits results to contacts that have an email row; the
     * derived table G maps a member ID to each parent group's ID and name.
     */
    @Language("SQL")
    private static final String SQL_GET_EMAIL_CONTACTS =
            "select C.ID, C.CONTACTNAME, C.STATUS, CE.EMAIL, G.PARENTID, G.CONTACTNAME as " +
                    "GROUPNAME from CON_CONTACT C join CON_CONTACT_EMAIL CE on C.ID = CE.ID left " + "join ( " +
                    "select CG.ID, CG.PARENTID, C2.CONTACTNAME from CON_CONTACT_GROUP CG join " + "CON_CONTACT C2 on CG.PARENTID = C2.ID) G on G" +
                    ".ID = C.ID";

    /**
     * Same join as the list query, narrowed to one contact ID that is bound as a numeric
     * parameter.
     */
    @Language("SQL")
    private static final String SQL_GET_EMAIL_CONTACT_BY_ID =
            "select C.ID, C.CONTACTNAME, C.STATUS, CE.EMAIL, G.PARENTID, " +
                    "G.CONTACTNAME as GROUPNAME from CON_CONTACT C join CON_CONTACT_EMAIL CE on C" + ".ID = CE.ID left join ( " +
                    "select CG.ID, CG.PARENTID, C2.CONTACTNAME from CON_CONTACT_GROUP CG join " + "CON_CONTACT C2 on CG.PARENTID = C2.ID) G on G" +
                    ".ID = C.ID" + " " + "" + "where C.ID = ?";

    private final ContactManagementDao contactDao;

    public EmailContactDao(ContactManagementDao contactDao) {
        this.contactDao = contactDao;
    }

    @Override
    public @NotNull List<EmailContact> getContacts() {
        LOGGER.trace("getContacts()");
        return getJdbcTemplate().query(SQL_GET_EMAIL_CONTACTS, rs -> {
            // Rows for the same contact are merged by ID; because this is a HashMap, the returned
            // list has no defined order.
            Map<Integer, EmailContact> results = new HashMap<>();
            while (rs.next()) {
                if (results.containsKey(rs.getInt("ID"))) {
                    EmailContact contactToUpdate = results.get(rs.getInt("ID"));
                    contactToUpdate.addToGroup(new ContactGroup(rs.getInt("PARENTID"), rs.getString("GROUPNAME"), null));
                } else {
                    EmailContact newContact =
                            new EmailContact(rs.getInt("ID"), rs.getString("CONTACTNAME"), translateContactStatus(rs.getString("STATUS")),
                                    null, rs.getString("EMAIL"));
                    // PARENTID is tested through getString because getInt returns 0 for SQL NULL,
                    // which would add a phantom group with ID 0 to a contact that belongs to no
                    // group.
                    if (rs.getString("PARENTID") != null) {
                        newContact.addToGroup(new ContactGroup(rs.getInt("PARENTID"), rs.getString("GROUPNAME"), null));
                    }
                    results.put(newContact.getId(), newContact);
                }
            }

            return new ArrayList<>(results.values());
        });
    }

    @Override
    public EmailContact getContact(int id) {
        LOGGER.trace("getContact(id = [{}])", id);
        return getJdbcTemplate().query(SQL_GET_EMAIL_CONTACT_BY_ID, new Object[] {id}, new int[] {Types.NUMERIC}, rs -> {
            // Stays null when no row matches, so an unknown ID yields null rather than an
            // exception; only the first row builds the contact, and later rows only add groups.
            EmailContact contact = null;
            while (rs.next()) {
                if (contact == null) {
                    contact = new EmailContact(rs.getInt("ID"), rs.getString("CONTACTNAME"), translateContactStatus(rs.getString("STATUS")),
                            null, rs.getString("EMAIL"));
                }
                if (rs.getString("PARENTID") != null) {
                    contact.addToGroup(new ContactGroup(rs.getInt("PARENTID"), rs.getString("GROUPNAME"), null));
                }
            }

            return contact;
        });
    }

    @Override
    public int createContact(@NotNull EmailContact contact) {
        LOGGER.trace("createContact(contact = [{}])", contact);
        // The shared record is inserted first because its returned ID is the key for the email
        // row.
        final int id = this.contactDao.createContact(contact);
        String insertEmailContact = "insert into CON_CONTACT_EMAIL (ID, EMAIL) values (?, ?)";
        getJdbcTemplate().update(insertEmailContact, new Object[] {id, contact.getEmail()});
        return id;
    }

    @Override
    public EmailContact editContact(@NotNull EmailContact contact) {
        LOGGER.trace("editContact(contact = [{}])", contact);
        final Contact editedContact = this.contactDao.editContact(contact);
        String updateEmailContact = "update CON_CONTACT_EMAIL set EMAIL = ? where ID = ?";
        getJdbcTemplate().update(updateEmailContact, new Object[] {contact.getEmail(), contact.getId()});
        // The result combines the fields returned by the shared DAO, including its group
        // membership, with the email taken from the input.
        final EmailContact emailContact =
                new EmailContact(editedContact.getId(), editedContact.getName(), editedContact.getStatus(), editedContact.getDescription(),
                        contact.getEmail());
        emailContact.addToGroups(editedContact.getGroupMembership());
        return emailContact;
    }

    /**
     * Runs the given query, takes the first contact ID it returns and loads that email contact.
     */
    public EmailContact getRepoOwnerContract(String query) {
        // Only the first column of each row is read, as an int, and only the first row's value is
        // used; the query text comes entirely from the caller.
        List<Integer> contactID = getJdbcTemplate().query(query, (rs, rowNum) -> rs.getInt(1));
        if (contactID.isEmpty()) {
            LOGGER.warn("There is no valid user e-mail in CON_CONTACT_EMAIL table, returning null");
            return null;
        }
        // Loads the chosen ID with the same row folding as getContact, so an ID with no email row
        // still yields null.
        return getJdbcTemplate().query(SQL_GET_EMAIL_CONTACT_BY_ID, new Object[] {contactID.get(0)}, new int[] {Types.NUMERIC}, rs -> {
            EmailContact contact = null;
            while (rs.next()) {
                if (contact == null) {
                    contact = new EmailContact(rs.getInt("ID"), rs.getString("CONTACTNAME"), translateContactStatus(rs.getString("STATUS")),
                            null, rs.getString("EMAIL"));
                }
                if (rs.getString("PARENTID") != null) {
                    contact.addToGroup(new ContactGroup(rs.getInt("PARENTID"), rs.getString("GROUPNAME"), null));
                }
            }

            return contact;
        });
    }
}
