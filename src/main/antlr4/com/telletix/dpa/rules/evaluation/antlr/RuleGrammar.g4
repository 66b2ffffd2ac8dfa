/*
 * Rule expressions over the properties of a monitored database, for example
 *
 *   database 'Version' >= '8.0' and property 'Environment' = 'Production'
 *   (database 'Database type' = 'MySQL' or database 'Database type' = 'MariaDB')
 *
 * A condition (leaf_expr) is a prefix, a quoted property name, an operator and a quoted value:
 * - prefix: 'database' for a database property (DatabasePropertyName: Version, Database type, Deployment type,
 *   Instance name, Full type, Host name, IP address), 'property' for a custom property;
 * - operators: = != contains does_not_contain (strings, case-insensitive) and < > <= >= (versions);
 * - names and values are quoted with ' and are not empty, a ' inside them is written ''.
 * Conditions are joined with 'and' or 'or'; 'and' and 'or' are not mixed on one level: a group in parentheses
 * holds one kind of connective. Keywords and operators are lower case. There is no negation operator: use != or
 * does_not_contain.
 *
 * The parser is generated with visitor and listener on; RuleGrammarVisitor, RuleGrammarListener and their Base*
 * classes are the checked-in copies in src/main/java (the generated ones are removed before compiling).
 */
grammar RuleGrammar;

file_
    : start_expression EOF
    ;

start_expression
    : and_expr
    | or_expr
    | expression
    ;

expression
    : leaf_expr
    | parenthesis_wrapper_leaf
    | parenthesis_wrapper_connective
    ;

parenthesis_wrapper_leaf
    : LPAREN leaf_expr RPAREN
    ;

parenthesis_wrapper_connective
    : LPAREN (and_expr | or_expr) RPAREN
    ;

and_expr
    : expression (AND expression)+
    ;

or_expr
    : expression (OR expression)+
    ;

leaf_expr
    : (DATABASE_PREFIX | PROPERTY_PREFIX) propertyName=QUOTED_STRING
      op=(EQ | NEQ | CONTAINS | DOES_NOT_CONTAIN | LT | GT | LTE | GTE) value=QUOTED_STRING
    ;

DATABASE_PREFIX : 'database' ;
PROPERTY_PREFIX : 'property' ;

AND : 'and' ;
OR  : 'or' ;

EQ               : '=' ;
NEQ              : '!=' ;
CONTAINS         : 'contains' ;
DOES_NOT_CONTAIN : 'does_not_contain' ;
LT               : '<' ;
GT               : '>' ;
LTE              : '<=' ;
GTE              : '>=' ;

LPAREN : '(' ;
RPAREN : ')' ;

QUOTED_STRING : '\'' ( ~'\'' | '\'\'' )+ '\'' ;

WS : [ \t\r\n]+ -> skip ;
