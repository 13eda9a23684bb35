/*
 * The rule language: conditions on fields of an object type, joined by AND, OR and NOT, and FOR
 * expressions that state a condition along a path of parent or child types. Keywords match
 * regardless of case and keep the text as written. V3Checker walks the trees built here.
 */
grammar V3;

options {
	output = AST;
	ASTLabelType = CommonTree;
}

tokens {
	FIELD;
	PATH;
	DIRECTION;
	PAREN;
	STARTS_WITH;
	ENDS_WITH;
	IN_RANGE;
	IN_GROUPS;
	IN_PROFILES;
}

@header {
package com.ibm.openpages.aurora.parsers.v3;
}

@lexer::header {
package com.ibm.openpages.aurora.parsers.v3;

import java.util.Arrays;
}

@members {
	private IQueryErrorReporter errorReporter = null;

	public void setErrorReporter(IQueryErrorReporter errorReporter) {
		this.errorReporter = errorReporter;
	}

	/**
	 * Each error is queued as four values: the text of the offending token, its line, the
	 * exception and its column. Without a reporter the error is printed as usual.
	 */
	@Override
	public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
		if (errorReporter == null) {
			super.displayRecognitionError(tokenNames, e);
			return;
		}
		errorReporter.setParserParams(e.token.getText());
		errorReporter.setParserParams(e.line);
		errorReporter.setParserParams(e);
		errorReporter.setParserParams(e.charPositionInLine);
	}
}

@lexer::members {
	private IQueryErrorReporter errorReporter = null;

	public void setErrorReporter(IQueryErrorReporter errorReporter) {
		this.errorReporter = errorReporter;
	}

	/**
	 * Queues the offending character, its line, the exception and its column.
	 */
	@Override
	public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
		if (errorReporter == null) {
			super.displayRecognitionError(tokenNames, e);
			return;
		}
		errorReporter.setLexerParams(e.c == EOF ? "<EOF>" : String.valueOf((char) e.c));
		errorReporter.setLexerParams(e.line);
		errorReporter.setLexerParams(e);
		errorReporter.setLexerParams(e.charPositionInLine);
	}

	/**
	 * A name is a function name only when "(" follows it at once and it is no keyword, so "NOW("
	 * is a call while "ANDFOR (" is AND and FOR, and "FOR(" is FOR.
	 */
	private boolean functionAhead() {
		StringBuilder name = new StringBuilder();
		int i = 1;
		while ((input.LA(i) >= 'a' && input.LA(i) <= 'z') || (input.LA(i) >= 'A' && input.LA(i) <= 'Z')) {
			name.append((char) input.LA(i));
			i++;
		}
		return name.length() > 0 && input.LA(i) == '('
				&& !Arrays.asList(V3Parser.tokenNames).contains(name.toString().toUpperCase());
	}
}

/*
 * An empty rule matches no expression, so the rewrite throws RewriteEmptyStreamException and
 * QuerySyntaxParser returns no query.
 */
rule
	: expression? EOF -> expression
	;

expression
	: andExpression (OR^ andExpression)*
	;

andExpression
	: notExpression (AND^ notExpression)*
	;

notExpression
	: NOT^ notExpression
	| primary
	;

primary
	: forExpression
	| LPAREN expression RPAREN -> ^(PAREN expression)
	| condition
	;

forExpression
	: FOR^ LPAREN! forSpecification COLON! expression RPAREN!
	;

forSpecification
	: INTENDED PARENT OF TYPE ELEMENT -> ^(INTENDED ELEMENT)
	| direction path (OR path)* -> direction path+
	;

direction
	: PRIMARY? (ANY | IMMEDIATE)? (PARENT | CHILD) -> ^(DIRECTION PRIMARY? ANY? IMMEDIATE? PARENT? CHILD?)
	;

path
	: ELEMENT (SLASH ELEMENT)* -> ^(PATH ELEMENT+)
	;

condition
	: l=operand
		( c=comparator r=operand	-> ^($c $l $r)
		| IN v=values			-> ^(IN $l $v)
		| IN RANGE v=values		-> ^(IN_RANGE $l $v)
		| IN GROUP v=values		-> ^(IN_GROUPS $l $v)
		| IN PROFILE v=values		-> ^(IN_PROFILES $l $v)
		| LIKE STRING			-> ^(LIKE $l STRING)
		| CONTAINS STRING		-> ^(CONTAINS $l STRING)
		| STARTS WITH STRING		-> ^(STARTS_WITH $l STRING)
		| ENDS WITH STRING		-> ^(ENDS_WITH $l STRING)
		)
	;

comparator
	: EQ | NEQ | LT | GT | LTEQ | GTEQ
	;

values
	: LPAREN operand (COMMA operand)* RPAREN -> operand+
	| operand
	;

operand
	: field
	| END_USER
	| STRING
	| NUMBER
	| function
	;

field
	: ELEMENT (DOT ELEMENT)+ -> ^(FIELD ELEMENT+)
	;

function
	: FUNCTION_NAME LPAREN (argument (COMMA argument)*)? RPAREN -> ^(FUNCTION_NAME argument*)
	;

argument
	: STRING
	| NUMBER
	;

AND		: A N D ;
OR		: O R ;
NOT		: N O T ;
FOR		: F O R ;
INTENDED	: I N T E N D E D ;
OF		: O F ;
TYPE		: T Y P E ;
PRIMARY		: P R I M A R Y ;
IMMEDIATE	: I M M E D I A T E ;
ANY		: A N Y ;
PARENT		: P A R E N T ;
CHILD		: C H I L D ;
IN		: I N ;
RANGE		: R A N G E ;
GROUP		: G R O U P ;
PROFILE		: P R O F I L E ;
LIKE		: L I K E ;
CONTAINS	: C O N T A I N S ;
STARTS		: S T A R T S ;
ENDS		: E N D S ;
WITH		: W I T H ;
END_USER	: E N D '_' U S E R ;

FUNCTION_NAME
	: {functionAhead()}?=> ('a'..'z' | 'A'..'Z')+
	;

ELEMENT		: '[' (~']')* ']' ;
STRING		: '\'' (~'\'')* '\'' ;
NUMBER		: ('+' | '-')? DIGIT+ ('.' DIGIT+)? ;

EQ		: '=' ;
NEQ		: '<>' ;
LTEQ		: '<=' ;
GTEQ		: '>=' ;
LT		: '<' ;
GT		: '>' ;
LPAREN		: '(' ;
RPAREN		: ')' ;
COMMA		: ',' ;
DOT		: '.' ;
SLASH		: '/' ;
COLON		: ':' ;

WS		: (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;

fragment DIGIT	: '0'..'9' ;
fragment A	: 'a' | 'A' ;
fragment C	: 'c' | 'C' ;
fragment D	: 'd' | 'D' ;
fragment E	: 'e' | 'E' ;
fragment F	: 'f' | 'F' ;
fragment G	: 'g' | 'G' ;
fragment H	: 'h' | 'H' ;
fragment I	: 'i' | 'I' ;
fragment K	: 'k' | 'K' ;
fragment L	: 'l' | 'L' ;
fragment M	: 'm' | 'M' ;
fragment N	: 'n' | 'N' ;
fragment O	: 'o' | 'O' ;
fragment P	: 'p' | 'P' ;
fragment R	: 'r' | 'R' ;
fragment S	: 's' | 'S' ;
fragment T	: 't' | 'T' ;
fragment U	: 'u' | 'U' ;
fragment W	: 'w' | 'W' ;
fragment Y	: 'y' | 'Y' ;
