/*
 * The four groupings a PgKeyword can be assigned through its category field.
 */
package com.telletix.dpa.database.postgresql.lexer.domain;

public enum PgKeywordCategory {
    UNRESERVED_KEYWORD,
    RESERVED_KEYWORD,
    TYPE_FUNC_NAME_KEYWORD,
    COL_NAME_KEYWORD,
}
