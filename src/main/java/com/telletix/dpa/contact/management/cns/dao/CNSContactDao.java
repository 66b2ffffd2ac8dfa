/*
 * Reads and writes CNS contacts, each stored as a base row in CON_CONTACT plus a CON_CONTACT_CNS
 * row with the same ID. Reads join both tables and left-join group membership, so one contact can
 * come back as several rows; these are folded into one object that holds all its groups. Creates
 * and edits first go through the injected ContactManagementDao for the base row. They then copy
 * the icon for the config ID from CNS_CONFIG into the CNS row. Status codes are mapped by the
 * translateContactStatus default of ContactDao.
 */
package com.telletix.dpa.contact.management.cns.dao;

import com.telletix.dpa.contact.management.cns.domain.CNSContact;
import com.telletix.dpa.contact.management.dao.ContactDao;
import com.telletix.dpa.contact.management.dao.ContactManagementDao;
import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactGroup;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class CNSContactDao extends JdbcDaoSupport implements ContactDao<CNSContact> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CNSContactDao.class);
    /**
     * The subquery G pairs each membership row with its parent group's name; the left join keeps
     * contacts that belong to no group, with PARENTID and GROUPNAME null.
     */
    @Language("SQL")
    private static final String SQL_GET_CNS_CONTACTS     =
        "select C.ID, C.CONTACTNAME,  C.DESCR, C.STATUS, " +
        "CS.CONFIG_ID, CS.ICON, CS.SERVICE_TYPE, CS.SERVICE_NAME, " +
        "G.PARENTID, G.CONTACTNAME as GROUPNAME " +
        "from CON_CONTACT C " +
        "join CON_CONTACT_CNS CS " +
        "on C.ID = CS.ID " +
        "left join " +
        "( select CG.ID, CG.PARENTID, C2.CONTACTNAME " +
        "from CON_CONTACT_GROUP CG join CON_CONTACT C2 " +
        "on CG.PARENTID = C2.ID) G " +
        "on G.ID = C.ID";

    /**
     * Same join as the list query, limited to one contact ID, so it can still return one row per
     * group the contact is in.
     */
    @Language("SQL")
    private static final String SQL_GET_CNS_CONTACT_BY_ID     =
        "select C.ID, C.CONTACTNAME, C.DESCR, C.STATUS, " +
        "CS.CONFIG_ID, CS.ICON, CS.SERVICE_TYPE, CS.SERVICE_NAME, " +
        "G.PARENTID, G.CONTACTNAME as GROUPNAME " +
        "from CON_CONTACT C " +
        "join CON_CONTACT_CNS CS " +
        "on C.ID = CS.ID " +
        "left join ( select CG.ID, CG.PARENTID, C2.CONTACTNAME " +
        "from CON_CONTACT_GROUP CG join CON_CONTACT C2 " +
        "on CG.PARENTID = C2.ID) G " +
        "on G.ID = C.ID " +
        "where C.ID = ?";

    @Language("SQL")
    private static final String SQL_GET_CNS_CONFIG_BY_CONFIG_ID =
        "select C.ICON from CNS_CONFIG C where C.CONFIG_ID = ?";

    private final ContactManagementDao contactDao;

    public CNSContactDao(ContactManagementDao contactDao) {
        this.contactDao = contactDao;
    }

    @NotNull
    public List<CNSContact> getContacts() {
        LOGGER.trace("getContacts()");
        // requireNonNull meets the NotNull contract, since JdbcTemplate.query with a result-set
        // extractor is declared nullable; the extractor here always returns a list.
        return Objects.requireNonNull(getJdbcTemplate().query(SQL_GET_CNS_CONTACTS, rs -> {
            // Keyed by contact ID so rows of the same contact merge; the returned list's order
            // follows this map, not the database.
            Map<Integer, CNSContact> results = new HashMap<>();
            while (rs.next()) {
                // A contact in groups 5 and 9 yields two rows: the first builds the contact with
                // group 5, the second only adds group 9.
                if (results.containsKey(rs.getInt("ID"))) {
                    CNSContact contactToUpdate = results.get(rs.getInt("ID"));
                    contactToUpdate.addToGroup(
                        new ContactGroup(
                            rs.getInt("PARENTID"),
                            rs.getString("GROUPNAME"),
                            null)
                    );
                } else {
                    CNSContact newContact = new CNSContact(
                        rs.getInt("ID"),
                        rs.getString("CONTACTNAME"),
                        translateContactStatus(rs.getString("STATUS")),
                        rs.getString("DESCR"),
                        rs.getInt("CONFIG_ID"),
                        rs.getString("ICON"),
                        rs.getString("SERVICE_TYPE"),
                        rs.getString("SERVICE_NAME")
                    );
                    // PARENTID is read as a string to detect the null from the left join, since
                    // getInt would turn null into 0.
                    if (rs.getString("PARENTID") != null) {
                        newContact.addToGroup(
                            new ContactGroup(
                                rs.getInt("PARENTID"),
                                rs.getString("GROUPNAME"),
                                null)
                        );
                    }
                    results.put(newContact.getId(), newContact);
                }
            }
            return new ArrayList<>(results.values());
        }));
    }

    public CNSContact getContact(int id) {
        LOGGER.trace("getContact(id = [{}])", id);
        // Same folding as getContacts for one ID: the first row builds the contact and each row
        // with a parent adds a group; no matching row gives null.
        return getJdbcTemplate().query(SQL_GET_CNS_CONTACT_BY_ID, new Object[]{id}, new int[] {Types.NUMERIC}, rs -> {
            CNSContact contact = null;
            while (rs.next()) {
                if (contact == null) {
                    contact = new CNSContact(
                        rs.getInt("ID"),
                        rs.getString("CONTACTNAME"),
                        translateContactStatus(rs.getString("STATUS")),
                        rs.getString("DESCR"),
                        rs.getInt("CONFIG_ID"),
                        rs.getString("ICON"),
                        rs.getString("SERVICE_TYPE"),
                        rs.getString("SERVICE_NAME")
                    );
                }
                // Checked on every row, including the first, so the group on the row that built
                // the contact is kept.
                if (rs.getString("PARENTID") != null) {
                    contact.addToGroup(
                        new ContactGroup(
                            rs.getInt("PARENTID"),
                            rs.getString("GROUPNAME"),
                            null)
                    );
                }
            }
            return contact;
        });
    }

    public int createContact(@NotNull CNSContact contact) {
        LOGGER.trace("createContact(contact = [{}])", contact);
        // The base row is written first because its new ID is the key of the CON_CONTACT_CNS row.
        int id = contactDao.createContact(contact);
        // The icon is copied from CNS_CONFIG at write time rather than joined on read; the channel
        // name is stored as SERVICE_NAME.
        String iconData = getIconData(contact.getConfigId());
        final String insertCnsContact = "insert into CON_CONTACT_CNS (ID, CONFIG_ID, ICON, SERVICE_TYPE, SERVICE_NAME) values (?, ?, ?, ?, ?)";
        getJdbcTemplate().update(insertCnsContact,
                                 id,
                                 contact.getConfigId(),
                                 iconData,
                                 contact.getServiceType(),
                                 contact.getChannelName());
        return id;
    }

    /**
     * Returns the ICON of the matching config row; with no match it returns an empty string, and
     * with several the last row read wins.
     */
    private String getIconData(final Integer configId) {
        return getJdbcTemplate().query(SQL_GET_CNS_CONFIG_BY_CONFIG_ID, new Object[]{configId}, new int[] {Types.NUMERIC}, rs -> {
            String data = "";
            while (rs.next()) {
                data = rs.getString("ICON");
            }
            return data;
        });
    }

    public CNSContact editContact(@NotNull CNSContact contact) {
        LOGGER.trace("editContact(contact = [{}])", contact);
        // Name, description and type are updated through the shared DAO before the CNS row, and
        // its returned contact supplies the base fields of the result.
        Contact editedContact = contactDao.editContact(contact);
        String iconData = getIconData(contact.getConfigId());
        // The icon is looked up again so a changed config ID also refreshes the stored icon.
        final String updateCNSContact = "update CON_CONTACT_CNS set CONFIG_ID = ?, ICON = ?, SERVICE_TYPE = ?, SERVICE_NAME = ? where ID = ?";
        getJdbcTemplate().update(updateCNSContact,
                                 contact.getConfigId(),
                                 iconData,
                                 contact.getServiceType(),
                                 contact.getChannelName(),
                                 contact.getId());
        // Combines the base fields returned above with the CNS fields of the input and the icon
        // just read.
        CNSContact cnsContact = new CNSContact(editedContact.getId(),
                                               editedContact.getName(),
                                               editedContact.getStatus(),
                                               editedContact.getDescription(),
                                               contact.getConfigId(),
                                               iconData,
                                               contact.getServiceType(),
                                               contact.getChannelName());

        // Group membership is carried over from the returned contact; this method writes no group
        // rows.
        cnsContact.addToGroups(editedContact.getGroupMembership());

        return cnsContact;
    }

}
