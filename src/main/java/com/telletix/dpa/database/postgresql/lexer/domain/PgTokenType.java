/*
 * Lexer token kinds, each flagged as operator-like, constant, or neither. The operator flag covers
 * OPERATOR and the multi-character operators such as TYPECAST. The five *CONST kinds are the only
 * constants. ValueToParamNormalizer reads both flags.
 */
package com.telletix.dpa.database.postgresql.lexer.domain;

public enum PgTokenType {
	KEYWORD(false, false),
	IDENT(false, false),

	OPERATOR(true, false),

	SCONST(false, true),
	BCONST(false, true),
	XCONST(false, true),

	FCONST(false, true),
	ICONST(false, true),

	PARAM(false, false),

	TYPECAST(true, false),
	COLON_EQUALS(true, false),
	DOT_DOT(true, false),
	EQUALS_GREATER(true, false),
	GREATER_EQUALS(true, false),
	LESS_EQUALS(true, false),
	NOT_EQUALS(true, false),

	OTHER(false, false);

	private final boolean operator;
	private final boolean constant;

	PgTokenType(boolean operator, boolean constant) {
		this.operator = operator;
		this.constant = constant;
	}

	public boolean isOperator() {
		return operator;
	}

	public boolean isConstant() {
		return constant;
	}
}
