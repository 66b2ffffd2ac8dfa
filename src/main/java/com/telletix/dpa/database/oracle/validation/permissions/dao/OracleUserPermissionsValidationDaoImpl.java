/*
 * Runs the permission-check queries as the connected Oracle user through the JdbcTemplate
 * inherited from JdbcDaoSupport, so a DataSource or template must be set before any call. The
 * set-based lookups build an IN list with one placeholder per element, bind the set's elements and
 * return only the names that the database reports back.
 */
package com.telletix.dpa.database.oracle.validation.permissions.dao;

import com.telletix.dpa.core.utils.SpringJdbcUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class OracleUserPermissionsValidationDaoImpl extends JdbcDaoSupport
        implements OracleUserPermissionsValidationDao {

    /**
     * {@inheritDoc}
     */
    public boolean validateUTLCONPackage() {
        // Counts valid SYS-owned packages named UTL_CON in DBA_OBJECTS, and any positive count
        // means the package is present.
        String sql = "SELECT count(*) FROM DBA_OBJECTS WHERE OBJECT_NAME='UTL_CON' AND OWNER='SYS' AND OBJECT_TYPE='PACKAGE' AND STATUS='VALID'";
        int res = SpringJdbcUtils.queryForInt(getJdbcTemplate(), sql);
        return res > 0;
    }

    /**
     * {@inheritDoc}
     */
    public boolean validateUTLCONExecutePermission() {
        // The result is true when USER_TAB_PRIVS holds a row recording EXECUTE on SYS.UTL_CON for
        // the current user.
        String sql = "SELECT count(1) FROM USER_TAB_PRIVS WHERE OWNER='SYS' AND TABLE_NAME='UTL_CON' AND PRIVILEGE='EXECUTE'";
        int res = SpringJdbcUtils.queryForInt(getJdbcTemplate(), sql);
        return res > 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getObjects(Set<String> objects) { //no owner!
        // A three-element set gives "?,?,?", and objects.toArray() then supplies the values in the
        // same iteration order.
        String sql = "SELECT OBJECT_NAME, OBJECT_TYPE FROM USER_OBJECTS WHERE OBJECT_NAME IN (" +
                getPrepStmtPlaceholders(objects) + ")" ;

        Map<String, String> existingObjects = new HashMap<>();
        getJdbcTemplate().query(sql, rs -> {
            // Each row maps an object name to its type, and if two rows share a name, the later
            // row's type replaces the earlier one.
            existingObjects.put(rs.getString("OBJECT_NAME"), rs.getString("OBJECT_TYPE"));
        }, objects.toArray());
        return existingObjects;
    }

   /** {@inheritDoc}*/
    @Override
    public Set<String> getSynonymPermissions(Set<String> synonyms) {
        //USER_SYS_PRIVS for select any dict OR user_tab_privs for select on the table itself (both used in low priv user scenario)
        String sql = "SELECT SYNONYM_NAME FROM USER_SYNONYMS WHERE SYNONYM_NAME IN (" +
                getPrepStmtPlaceholders(synonyms) + ")" +
                " AND (" +
                "(TABLE_OWNER = 'SYS' AND exists (SELECT * FROM USER_SYS_PRIVS WHERE PRIVILEGE = 'SELECT ANY DICTIONARY'))" +
                " OR " +
                "TABLE_NAME IN (SELECT TABLE_NAME FROM USER_TAB_PRIVS WHERE PRIVILEGE = 'SELECT')" +
                ")";
        // A synonym comes back only if it exists in the user's schema and passes one of the two
        // access tests, so any name that is absent lacks access or does not exist.
        return new HashSet<>(getJdbcTemplate().queryForList(sql, String.class, synonyms.toArray()));
    }

    /** {@inheritDoc}*/
    @Override
    public Set<String> getSysViewPermissions(Set<String> views) {
        // Returns the subset of the given names that are SYS objects on which the user holds a
        // SELECT grant.
        String sql = "SELECT TABLE_NAME FROM USER_TAB_PRIVS WHERE PRIVILEGE = 'SELECT' AND OWNER = 'SYS' AND TABLE_NAME IN (" +
                getPrepStmtPlaceholders(views) + ")";

        return new HashSet<>(getJdbcTemplate().queryForList(sql, String.class, views.toArray()));
    }

    /** {@inheritDoc}*/
    @Override
    public List<String> getUserPermissions() {
        String sql = "SELECT PRIVILEGE FROM USER_SYS_PRIVS UNION SELECT PRIVILEGE FROM SESSION_PRIVS";
        // UNION merges directly granted privileges with those enabled in the session and removes
        // duplicates.
        return getJdbcTemplate().queryForList("SELECT PRIVILEGE FROM USER_SYS_PRIVS UNION SELECT PRIVILEGE FROM SESSION_PRIVS", String.class);
    }

    private String getPrepStmtPlaceholders(Set<String> objects) {
        return objects.stream().map( id -> "?").collect(Collectors.joining(","));
    }

}
