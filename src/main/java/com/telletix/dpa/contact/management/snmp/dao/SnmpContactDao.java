/*
 * Reads and writes SNMP contacts, each of which spans a common CON_CONTACT row and an
 * SNMP-specific CON_CONTACT_SNMP row with the same ID. Writes go through the injected
 * ContactManagementDao for the common row and then write the SNMP row directly. Reads use one
 * joined query that repeats a contact once per group membership. Both read methods fold those rows
 * back into single contacts that carry their groups.
 */
package com.telletix.dpa.contact.management.snmp.dao;

import com.telletix.dpa.contact.management.dao.ContactDao;
import com.telletix.dpa.contact.management.dao.ContactManagementDao;
import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactGroup;
import com.telletix.dpa.contact.management.snmp.domain.SnmpContact;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class SnmpContactDao extends JdbcDaoSupport implements ContactDao<SnmpContact> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SnmpContactDao.class);

    /**
     * The inner join keeps only contacts that have an SNMP row. The left join with the membership
     * subquery yields one row per group, or a single row with null PARENTID and GROUPNAME for a
     * contact in no group.
     */
    @Language("SQL")
    private static final String SQL_GET_SNMP_CONTACTS =
        "select C.ID, C.CONTACTNAME, C.DESCR, C.STATUS, CS.SNMPHOST, CS.SNMPPORT, CS.SNMPCOMMSTRING, CS.SNMPINSTRUCTIONS, " +
            "G.PARENTID, G.CONTACTNAME as GROUPNAME " +
        "from CON_CONTACT C " +
        "join CON_CONTACT_SNMP CS on C.ID = CS.ID " +
        "left join ( select CG.ID, CG.PARENTID, C2.CONTACTNAME from CON_CONTACT_GROUP CG join CON_CONTACT C2 on CG.PARENTID = C2.ID) G on G.ID = C.ID";

    /**
     * Uses the same columns and joins as the list query, restricted to one contact id.
     */
    @Language("SQL")
    private static final String SQL_GET_SNMP_CONTACT_BY_ID =
        "select C.ID, C.CONTACTNAME, C.DESCR, C.STATUS, CS.SNMPHOST, CS.SNMPPORT, CS.SNMPCOMMSTRING, CS.SNMPINSTRUCTIONS, " +
            "G.PARENTID, G.CONTACTNAME as GROUPNAME " +
        "from CON_CONTACT C " +
        "join CON_CONTACT_SNMP CS on C.ID = CS.ID " +
        "left join ( select CG.ID, CG.PARENTID, C2.CONTACTNAME from CON_CONTACT_GROUP CG join CON_CONTACT C2 on CG.PARENTID = C2.ID) G on G.ID = C.ID " +
        "where C.ID = ?";

    private final ContactManagementDao contactDao;

    public SnmpContactDao(final ContactManagementDao contactDao) {
        this.contactDao = contactDao;
    }

    @Override
    @NotNull
    public List<SnmpContact> getContacts() {
        LOGGER.trace("getContacts()");

        return getJdbcTemplate().query(SQL_GET_SNMP_CONTACTS, (ResultSetExtractor<List<SnmpContact>>) rs -> {
            // one row per group membership, rows of the same contact are merged
            final Map<Integer, SnmpContact> results = new HashMap<>();
            while (rs.next()) {
                if (results.containsKey(rs.getInt("ID"))) {
                    final SnmpContact contactToUpdate = results.get(rs.getInt("ID"));
                    // A known id only contributes the group from this row, because the contact
                    // fields were already taken from its first row.
                    contactToUpdate.addToGroup(new ContactGroup(rs.getInt("PARENTID"), rs.getString("GROUPNAME"), null));
                } else {
                    SnmpContact newContact =
                        new SnmpContact(rs.getInt("ID"), rs.getString("CONTACTNAME"), translateContactStatus(rs.getString("STATUS")),
                            rs.getString("DESCR"), rs.getString("SNMPHOST"), rs.getInt("SNMPPORT"),
                            rs.getString("SNMPCOMMSTRING"), rs.getString("SNMPINSTRUCTIONS"));

                    // PARENTID is tested with getString because getInt returns 0 for SQL NULL,
                    // which would add a group with id 0 to a contact that has no groups.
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
    public SnmpContact getContact(final int id) {
        LOGGER.trace("getContact(id = [{}])", id);

        // The id is bound as NUMERIC, and when no row matches, the extractor returns null.
        return getJdbcTemplate().query(SQL_GET_SNMP_CONTACT_BY_ID, new Object[]{id},
            new int[]{Types.NUMERIC}, rs -> {
                SnmpContact contact = null;
                while (rs.next()) {
                    if (contact == null) {
                        // The first row builds the contact, and every row, the first included,
                        // then adds its group if it has one.
                        contact =
                            new SnmpContact(rs.getInt("ID"), rs.getString("CONTACTNAME"), translateContactStatus(rs.getString("STATUS")),
                                rs.getString("DESCR"), rs.getString("SNMPHOST"), rs.getInt("SNMPPORT"),
                                rs.getString("SNMPCOMMSTRING"), rs.getString("SNMPINSTRUCTIONS"));
                    }

                    if (rs.getString("PARENTID") != null) {
                        contact.addToGroup(new ContactGroup(rs.getInt("PARENTID"), rs.getString("GROUPNAME"), null));
                    }
                }

                return contact;
            });
    }

    @Override
    public int createContact(@NotNull final SnmpContact contact) {
        LOGGER.trace("createContact(contact = [{}])", contact);
        // The common row is created first because its returned id becomes the key of the SNMP row
        // inserted next.
        final int id = contactDao.createContact(contact);

        final String insertEmailContact =
            "insert into CON_CONTACT_SNMP (ID, SNMPHOST, SNMPPORT, SNMPCOMMSTRING, SNMPINSTRUCTIONS) values (?, ?, ?, ?, ?)";
        getJdbcTemplate().update(insertEmailContact, id, contact.getHost(), contact.getPort(), contact.getCommunityString(),
            contact.getInstructions());

        return id;
    }

    @Override
    public SnmpContact editContact(@NotNull final SnmpContact contact) {
        LOGGER.trace("editContact(contact = [{}])", contact);
        // The common fields are updated through the shared DAO, and then the SNMP row is updated
        // using the id of the given contact.
        final Contact editedContact = contactDao.editContact(contact);

        final String updateSnmpContact =
            "update CON_CONTACT_SNMP set SNMPHOST = ?, SNMPPORT = ?, SNMPCOMMSTRING = ?, SNMPINSTRUCTIONS = ? where ID = ?";

        getJdbcTemplate().update(updateSnmpContact, contact.getHost(), contact.getPort(), contact.getCommunityString(),
            contact.getInstructions(), contact.getId());

        // The result takes id, name, status and description from the contact the shared DAO
        // returned and the SNMP fields from the input, then copies that returned contact's group
        // memberships.
        final SnmpContact snmpContact =
            new SnmpContact(editedContact.getId(), editedContact.getName(), editedContact.getStatus(),
                editedContact.getDescription(), contact.getHost(), contact.getPort(), contact.getCommunityString(),
                contact.getInstructions());

        snmpContact.addToGroups(editedContact.getGroupMembership());

        return snmpContact;
    }
}
