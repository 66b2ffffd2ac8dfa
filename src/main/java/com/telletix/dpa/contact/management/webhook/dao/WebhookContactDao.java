/*
 * Stores and reads webhook contacts over JDBC. Each contact is split between the shared contact
 * tables handled by ContactManagementDao and a CON_CONTACT_WEBHOOK row that holds the service name
 * and address under the same ID. Writes go through the shared DAO first, so its ID or edited state
 * is available for the webhook row. Reads join both tables with each contact's group memberships,
 * giving one row per group, and fold those rows back into one WebhookContact per ID.
 */
package com.telletix.dpa.contact.management.webhook.dao;

import com.zaltadex.idc.core.advisors.annotations.SecurityRead;
import com.zaltadex.idc.core.advisors.annotations.SecurityResource;
import com.zaltadex.idc.core.advisors.annotations.SecurityWrite;
import com.telletix.dpa.contact.management.dao.ContactDao;
import com.telletix.dpa.contact.management.dao.ContactManagementDao;
import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactGroup;
import com.telletix.dpa.contact.management.webhook.domain.WebhookContact;
import com.telletix.dpa.contact.management.webhook.domain.WebhookServiceName;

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

@SecurityResource
public class WebhookContactDao extends JdbcDaoSupport implements ContactDao<WebhookContact> {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebhookContactDao.class);

    /**
     * The left join yields one row per group membership, with PARENTID and GROUPNAME null for a
     * contact in no group. A contact in groups 4 and 9 comes back as two rows with the same ID.
     */
    @Language("SQL")
    private static final String SQL_GET_WEBHOOK_CONTACTS = "select C.ID, C.CONTACTNAME, C.DESCR, C.STATUS, CW.ADDRESS, CW.SERVICE_NAME, G.PARENTID, G.CONTACTNAME as GROUPNAME"
            + " from CON_CONTACT C"
            + " join CON_CONTACT_WEBHOOK CW on C.ID = CW.ID"
            + " left join ( select CG.ID, CG.PARENTID, C2.CONTACTNAME from CON_CONTACT_GROUP CG join CON_CONTACT C2 on CG.PARENTID = C2.ID) G on G.ID = C.ID";

    @Language("SQL")
    private static final String SQL_GET_WEBHOOK_CONTACT_BY_ID = "select C.ID, C.CONTACTNAME, C.DESCR, C.STATUS, CW.ADDRESS, CW.SERVICE_NAME, G.PARENTID, G.CONTACTNAME as GROUPNAME  "
            + " from CON_CONTACT C "
            + " join CON_CONTACT_WEBHOOK CW on C.ID = CW.ID "
            + " left join ( select CG.ID, CG.PARENTID, C2.CONTACTNAME from CON_CONTACT_GROUP CG join CON_CONTACT C2 on CG.PARENTID = C2.ID) G on G.ID = C.ID"
            + " where C.ID = ?";

    /**
     * Its createContact result is the ID reused as the key of the webhook row.
     */
    private final ContactManagementDao contactDao;

    public WebhookContactDao(final ContactManagementDao contactDao) {
        this.contactDao = contactDao;
    }

    @Override
    @SecurityWrite(properties = "address")
    public int createContact(@NotNull final WebhookContact contact) {
        LOGGER.trace("createContact(contact = [{}])", contact);

        // Must run first, because the webhook row is keyed by the ID returned here.
        int id = contactDao.createContact(contact);

        final String insertWebhookContact = "insert into CON_CONTACT_WEBHOOK (ID, SERVICE_NAME, ADDRESS) values (?, ?, ?)";
        // The enum constant's name() is stored. The readers turn it back with valueOf on the
        // upper-cased text, so the letter case of the stored value does not matter.
        getJdbcTemplate().update(insertWebhookContact, id, contact.getServiceName().name(), contact.getAddress());

        return id;
    }

    @SecurityRead(properties = "address")
    @Override
    @NotNull
    public List<WebhookContact> getContacts() {
        LOGGER.trace("getContacts()");
        return getJdbcTemplate().query(SQL_GET_WEBHOOK_CONTACTS, rs -> {
            // flattening structure by squashing group info
            Map<Integer, WebhookContact> results = new HashMap<>();
            while (rs.next()) {
                // Under this join, a repeated ID comes from a further matched group row, whose
                // inner join on the parent makes PARENTID non-null, so the group is added without
                // a check.
                if (results.containsKey(rs.getInt("ID"))) {
                    WebhookContact contactToUpdate = results.get(rs.getInt("ID"));
                    contactToUpdate.addToGroup(new ContactGroup(rs.getInt("PARENTID"), rs.getString("GROUPNAME"), null));
                } else {
                    WebhookContact newContact = new WebhookContact(rs.getInt("ID"),
                            rs.getString("CONTACTNAME"),
                            translateContactStatus(rs.getString("STATUS")),
                            rs.getString("DESCR"),
                            WebhookServiceName.valueOf(rs.getString("SERVICE_NAME").toUpperCase()),
                            rs.getString("ADDRESS")
                    );
                    // Only the first row seen for a contact reaches this branch. A null PARENTID
                    // marks a contact with no group.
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
    public WebhookContact getContact(int id) {
        LOGGER.trace("getContact(id = [{}])", id);
        // The ID is bound as NUMERIC. The result is null when no row has this ID.
        return getJdbcTemplate().query(SQL_GET_WEBHOOK_CONTACT_BY_ID, new Object[]{id}, new int[]{Types.NUMERIC}, rs -> {
            WebhookContact contact = null;
            //noinspection WhileLoopReplaceableByForEach
            while (rs.next()) {
                // Contact fields are read from the first row only, while every row, including the
                // first, may add one group.
                if (contact == null) {
                    contact = new WebhookContact(rs.getInt("ID"),
                            rs.getString("CONTACTNAME"),
                            translateContactStatus(rs.getString("STATUS")),
                            rs.getString("DESCR"),
                            WebhookServiceName.valueOf(rs.getString("SERVICE_NAME").toUpperCase()),
                            rs.getString("ADDRESS")
                    );
                }
                if (rs.getString("PARENTID") != null) {
                    contact.addToGroup(new ContactGroup(rs.getInt("PARENTID"), rs.getString("GROUPNAME"), null));
                }
            }
            return contact;
        });
    }

    @Override
    @SecurityWrite(properties = "address")
    public WebhookContact editContact(@NotNull final WebhookContact contact) {
        LOGGER.trace("editContact(contact = [{}])", contact);
        // The shared row is edited first and supplies the ID, name, status, description and groups
        // of the result. The service name and address come from the argument.
        final Contact editedContact = contactDao.editContact(contact);
        final String updateWebhookContact = "update CON_CONTACT_WEBHOOK set SERVICE_NAME = ?, ADDRESS = ? where ID = ?";
        // Both columns are overwritten from the argument, not merged with the stored values.
        getJdbcTemplate().update(updateWebhookContact, contact.getServiceName().name(), contact.getAddress(), contact.getId());
        final WebhookContact webhookContact = new WebhookContact(editedContact.getId(),
                editedContact.getName(),
                editedContact.getStatus(),
                editedContact.getDescription(),
                contact.getServiceName(),
                contact.getAddress()
        );
        // Group membership is copied from the shared DAO's result, since the webhook table holds
        // none.
        webhookContact.addToGroups(editedContact.getGroupMembership());
        return webhookContact;
    }
}
