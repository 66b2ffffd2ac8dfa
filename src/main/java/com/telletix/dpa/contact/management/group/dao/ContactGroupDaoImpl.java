/*
 * Stores contact groups as CON_CONTACT rows with TYPE 'G' and records each membership as a
 * CON_CONTACT_GROUP row, where ID is the member contact and PARENTID is the group, all through the
 * JdbcTemplate that JdbcDaoSupport provides. New group ids come from the injected key generator.
 * The two assign methods each insert membership rows in one batch. The two update methods first
 * delete one side's existing rows and then call the matching assign method, so an update replaces
 * memberships rather than adding to them.
 */
package com.telletix.dpa.contact.management.group.dao;

import com.zaltadex.iwc.core.dao.KeyGeneratorDao;
import com.telletix.dpa.contact.management.domain.ContactGroup;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class ContactGroupDaoImpl extends JdbcDaoSupport implements ContactGroupDao{

    private static final Logger LOGGER = LoggerFactory.getLogger(ContactGroupDaoImpl.class);

    private final KeyGeneratorDao keyGeneratorDao;

    public ContactGroupDaoImpl(@NotNull final KeyGeneratorDao keyGeneratorDao) {
        this.keyGeneratorDao = keyGeneratorDao;
    }

    @Override
    @NotNull
    public List<ContactGroup> getContactGroups() {
        LOGGER.trace("getContactGroups()");

        // Only TYPE 'G' rows are groups, so other contacts stored in the same table are left out.
        return getJdbcTemplate().query("select ID, CONTACTNAME, DESCR from CON_CONTACT where TYPE = 'G'",
            (row, i) -> new ContactGroup(row.getInt("ID"), row.getString("CONTACTNAME"), row.getString("DESCR")));
    }

    @Override
    public int createContactGroup(@NotNull final ContactGroup group) {
        LOGGER.trace("createContactGroup(group = [{}])", group);
        // The key is generated before the insert because the ID column is filled explicitly, and
        // the generated value is narrowed to int.
        final int contactId = (int) keyGeneratorDao.generateKey("CON_CONTACT", "ID");

        final String insertContact =
            "insert into CON_CONTACT (ID, DESCR, CONTACTNAME, STATUS, TYPE) values (?, ?, ?, 'A', 'G')";

        // The arguments follow the column order, DESCR before CONTACTNAME, and every new group
        // starts with STATUS 'A'.
        getJdbcTemplate().update(insertContact, contactId, group.getDescription(), group.getName());

        return contactId;
    }

    @Override
    @NotNull
    public ContactGroup editContactGroup(@NotNull final ContactGroup group) {
        LOGGER.trace("editContactGroup(group = [{}])", group);
        final String updateContact = "update CON_CONTACT set DESCR = ?, CONTACTNAME = ? where ID = ?";
        // The affected row count is ignored, so an id that matches no row updates nothing and the
        // given group is still returned unchanged.
        getJdbcTemplate().update(updateContact, group.getDescription(), group.getName(), group.getId());

        return group;
    }

    @Override
    public void assignContactToGroups(final int contactId, @NotNull final List<ContactGroup> groups) {
        LOGGER.trace("assignContactToGroups(contactId = [{}], groups = [{}])", contactId, groups);
        final String insertGroups = "insert into CON_CONTACT_GROUP (ID, PARENTID) values (?, ?)";
        getJdbcTemplate().batchUpdate(insertGroups, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(@NotNull final PreparedStatement ps, final int i) throws SQLException {
                ps.setInt(1, contactId);
                // Row i pairs the fixed contact with the i-th group, and an empty list gives a
                // batch of zero statements.
                ps.setInt(2, groups.get(i).getId());
            }

            @Override
            public int getBatchSize() {
                return groups.size();
            }
        });
    }

    @Override
    public void assignContactsToGroup(final int groupId, @NotNull final List<Integer> contacts) {
        LOGGER.trace("assignContactsToGroup(groupId = [{}], contacts = [{}])", groupId, contacts);
        final String insertGroups = "insert into CON_CONTACT_GROUP (ID, PARENTID) values (?, ?)";
        getJdbcTemplate().batchUpdate(insertGroups, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(@NotNull final PreparedStatement ps, final int i) throws SQLException {
                // Here the group is fixed and each contact id is unboxed from the list, so a null
                // element fails when it reaches setInt.
                ps.setInt(1, contacts.get(i));
                ps.setInt(2, groupId);
            }

            @Override
            public int getBatchSize() {
                return contacts.size();
            }
        });
    }

    @Override
    public void updateContactAssignment(final int contactId, @NotNull final List<ContactGroup> groups) {
        LOGGER.trace("updateContactAssignment(contactId = [{}], groups = [{}])", contactId, groups);

        // Deleting by ID first clears every group of this contact. Doing it after the insert would
        // remove the new rows too, and an empty list leaves the contact in no group.
        getJdbcTemplate().update("delete from CON_CONTACT_GROUP where ID = ?", contactId);

        assignContactToGroups(contactId, groups);
    }

    @Override
    public void updateGroupAssignment(final int groupId, @NotNull final List<Integer> contactIds) {
        LOGGER.trace("updateGroupAssignment(groupId = [{}], contactIds = [{}])", groupId, contactIds);

        // Deleting by PARENTID clears the group's members before the new list is inserted.
        getJdbcTemplate().update("delete from CON_CONTACT_GROUP where PARENTID = ?", groupId);

        assignContactsToGroup(groupId, contactIds);
    }
}
