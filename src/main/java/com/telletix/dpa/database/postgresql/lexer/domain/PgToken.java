/*
 * Immutable lexer token made of a type plus either literal text or a resolved keyword, compared on
 * all three fields. representativeCharacter maps each token to one char, so normalizers can run
 * regular expressions over a token list as if it were a string.
 */
package com.telletix.dpa.database.postgresql.lexer.domain;

import java.util.Objects;

public class PgToken {

	private final PgTokenType type;
	private final String text;
	private final PgKeyword keyword;

	public PgToken(PgTokenType type, String text) {
		this(type, text, null);
	}

	public PgToken(PgTokenType type) {
		this(type, null, null);
	}

	public PgToken(PgTokenType type, PgKeyword keyword) {
		this(type, null, keyword);
	}

	private PgToken(PgTokenType type, String text, PgKeyword keyword) {
		this.type = type;
		this.text = text;
		this.keyword = keyword;
	}

	public PgTokenType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public PgKeyword getKeyword() {
		return keyword;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PgToken pgToken = (PgToken) o;
		return type == pgToken.type && Objects.equals(text, pgToken.text) && Objects.equals(keyword, pgToken.keyword);
	}

	public char representativeCharacter() {
		return switch (type) {
			// Operators use their first character, so '(', ')' and ',' stay literal for pattern
			// matching; null or empty text would throw here.
			case OPERATOR -> text.charAt(0);
			// A merged tuple param, whose text is "?+", gets the mark '¿' so later patterns can
			// tell it apart from a single param '?'.
			case PARAM -> "?+".equals(text) ? '¿' : '?';
			// IDENT gives 'i' and OTHER gives 'o', lower-case so they differ from the upper-case
			// initials below, such as 'I' for ICONST.
			case IDENT, OTHER -> Character.toLowerCase(type.name().charAt(0));
			// @formatter:off
			case SCONST, BCONST, XCONST, FCONST, ICONST,
					KEYWORD, DOT_DOT, TYPECAST, COLON_EQUALS, EQUALS_GREATER, LESS_EQUALS, GREATER_EQUALS, NOT_EQUALS
										 			     -> Character.toUpperCase(type.name().charAt(0));
			// @formatter:on
			default -> throw new IllegalStateException(toString());
		};
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, text, keyword);
	}

	@Override
	public String toString() {
		// KEYWORD tokens lead with the keyword name and all other tokens lead with their text.
		return (type == PgTokenType.KEYWORD ? keyword.getName() : text) +
				"  =PgToken{" +
				"type=" + type +
				(text != null ? ", text='" + text + '\'' : "") +
				(keyword != null ? ", keyword=" + keyword : "") +
				'}';
	}
}
