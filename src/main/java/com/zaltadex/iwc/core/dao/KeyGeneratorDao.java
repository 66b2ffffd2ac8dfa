package com.zaltadex.iwc.core.dao;

/** Gives the next free id of a repository table. */
public interface KeyGeneratorDao {

    /** @return the next id of {@code column} in {@code table} */
    long generateKey(String table, String column);

    /** @return the next id of the per-database table {@code tablePrefix_databaseId} */
    long generateKey(int databaseId, String tablePrefix);
}
