/*
 * Checks that MySQL repository creation properties built separately from identical settings are
 * equal with matching hash codes, and that changing only the host makes them unequal.
 */
package com.telletix.dpa.repository.creation.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.telletix.dpa.repository.creation.domain.builders.MySqlRepositoryCreationPropertiesBuilder;

import org.junit.jupiter.api.Test;

class RepositoryCreationPropertiesTest
{
    /**
     * Each call starts a fresh builder with fixed settings, so the host is the only value that
     * differs between compared objects.
     */
    private static MySqlRepositoryCreationPropertiesBuilder mySql(String host)
    {
        return new MySqlRepositoryCreationPropertiesBuilder().withDatabaseName("dpa").withContactEmail("dba@example.com")
                .withHost(host).withPort(3306).withFullUsername("dpa").withPassword("secret".toCharArray());
    }

    @Test
    void propertiesBuiltApartWithTheSameValuesAreEqualAndDifferentHostsAreNot()
    {
        assertEquals(mySql("db1").build(), mySql("db1").build());
        // Equal objects must share a hash code, or hash-based collections would treat them as
        // distinct keys.
        assertEquals(mySql("db1").build().hashCode(), mySql("db1").build().hashCode());
        assertNotEquals(mySql("db1").build(), mySql("db2").build());
    }
}
