/*
 * Mutable holder for a string, a PgKeyword and an int side value, exposed through plain getters
 * and setters. Nothing links or validates the three fields, and each stays at its default (null or
 * zero) until set.
 */
package com.telletix.dpa.database.postgresql.lexer.domain;

public class ExtraData {
	private String str;
	private PgKeyword keyword;
	private int utf16_first_part;


	public int getUtf16_first_part() {
		return utf16_first_part;
	}
	public void setUtf16_first_part(int utf16_first_part) {
		this.utf16_first_part = utf16_first_part;
	}
	public String getStr() {
		return str;
	}
	public void setStr(String str) {
		this.str = str;
	}
	public PgKeyword getKeyword() {
		return keyword;
	}
	public void setKeyword(PgKeyword keyword) {
		this.keyword = keyword;
	}
}
