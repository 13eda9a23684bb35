/*
 * The calculation language: numbers, dates, strings, fields ([$...$]), true and false, joined by
 * + - * /, comparisons, the set operators in, inGroup, inHierarchy and matchesAny, not, and, or,
 * and the calculation functions. Keywords match regardless of case. WFCalcEvaluationUtil walks the
 * trees built here and names the node types by number, so the token names are chosen to sort into
 * those numbers: ANTLR numbers the token names in alphabetical order from 4.
 */
grammar Calc;

options {
	output = AST;
	ASTLabelType = CommonTree;
}

tokens {
	ADD;
	MULT;
	CONDITION;
	REL_CONDITION;
	LOGICAL_AND;
	LOGICAL_OR;
	PAREN;
	DECIMAL;
	INTEGER;
	FN_ADDDAYS;
	FN_ADDMONTHS;
	FN_ADDYEARS;
	FN_APPEND;
	FN_AT;
	FN_AVERAGE;
	FN_BASEAMOUNT;
	FN_BASECURRENCY;
	FN_CONTAINS;
	FN_COUNT;
	FN_CURRENCY;
	FN_ENDOFMONTH;
	FN_ENDOFQUARTER;
	FN_ENDOFYEAR;
	FN_EVAL;
	FN_EXISTS;
	FN_EXRATE;
	FN_FORMAT;
	FN_IF;
	FN_INDEXOF;
	FN_JOIN;
	FN_LASTINDEXOF;
	FN_LENGTH;
	FN_LIST;
	FN_LOCALAMOUNT;
	FN_LOCALCURRENCY;
	FN_MAX;
	FN_MIN;
	FN_REGEX;
	FN_REMOVE;
	FN_ROUND;
	FN_SPLIT;
	FN_SQUARE;
	FN_SUBSTRING;
	FN_SUM;
	FN_SYSTEMEXCHANGERATEOF;
	FN_TODAY;
	FN_TOMORROW;
	FN_YESTERDAY;
}

@header {
package com.ibm.openpages.api.calc.syntax;

import org.antlr.runtime.tree.Tree;
}

@lexer::header {
package com.ibm.openpages.api.calc.syntax;
}

@members {
	/**
	 * Parses the whole calculation and returns its tree, or throws its first syntax error. An
	 * error of the lexer, which reads only as far as the parser has looked, goes first.
	 */
	public Tree parse() throws RecognitionException {
		try {
			Tree tree = (Tree) calculation().getTree();
			throwLexerError();
			return tree;
		} catch (RecognitionException e) {
			throwLexerError();
			throw e;
		}
	}

	private void throwLexerError() throws RecognitionException {
		if (input.getTokenSource() instanceof CalcLexer && ((CalcLexer) input.getTokenSource()).getError() != null) {
			throw ((CalcLexer) input.getTokenSource()).getError();
		}
	}

	/**
	 * The parameters of a syntax error message: the line and the column where it was found.
	 */
	public static Object[] getErrorParams(RecognitionException e) {
		return new Object[] { e.line, e.charPositionInLine };
	}

	/**
	 * A token that does not fit is thrown rather than skipped or made up.
	 */
	@Override
	protected Object recoverFromMismatchedToken(IntStream input, int ttype, BitSet follow) throws RecognitionException {
		throw new MismatchedTokenException(ttype, input);
	}

	@Override
	public Object recoverFromMismatchedSet(IntStream input, RecognitionException e, BitSet follow) throws RecognitionException {
		throw e;
	}
}

@lexer::members {
	private RecognitionException error = null;

	/**
	 * The first error the lexer met, or null.
	 */
	public RecognitionException getError() {
		return error;
	}

	/**
	 * Keeps the first error for the parser to throw instead of printing it.
	 */
	@Override
	public void reportError(RecognitionException e) {
		if (error == null) {
			error = e;
		}
	}

	/**
	 * The text between the quotes, with each escaped character taken as it is.
	 */
	private static String unquote(String text) {
		StringBuilder value = new StringBuilder();
		for (int i = 1; i < text.length() - 1; i++) {
			if (text.charAt(i) == '\\') {
				i++;
			}
			value.append(text.charAt(i));
		}
		return value.toString();
	}
}

@rulecatch {
	catch (RecognitionException e) {
		throw e;
	}
}

calculation
	: expression EOF -> expression
	;

/*
 * Each level builds its node even around a single child; the evaluator looks through such nodes.
 */
expression
	: andExpression ((OR | OR_SIGN) andExpression)* -> ^(LOGICAL_OR andExpression+)
	;

andExpression
	: relation ((AND | AND_SIGN) relation)* -> ^(LOGICAL_AND relation+)
	;

/*
 * An optional negation, then operands and comparison operators in turn: ^(REL_CONDITION NOT? a op b
 * ...).
 */
relation
	: negation? condition (comparator condition)* -> ^(REL_CONDITION negation? condition (comparator condition)*)
	;

negation
	: NOT
	| NOT_SIGN
	;

comparator
	: EQ | NE | LT | LTE | GT | GTE
	;

/*
 * An operand, a set operator and the values it is tested against: ^(CONDITION a op v1 v2 ...).
 */
condition
	: additive (setOperator values)? -> ^(CONDITION additive setOperator? values?)
	;

setOperator
	: IN | IN_GROUP | IN_HIERARCHY | MATCHES_ANY
	;

values
	: LSQUARE expression (COMMA expression)* RSQUARE -> expression+
	| additive
	;

additive
	: multiplicative (additiveOperator multiplicative)* -> ^(ADD multiplicative (additiveOperator multiplicative)*)
	;

additiveOperator
	: PLUS | MINUS
	;

multiplicative
	: primary (multiplicativeOperator primary)* -> ^(MULT primary (multiplicativeOperator primary)*)
	;

multiplicativeOperator
	: MULTIPLY | DIV
	;

primary
	: LPAREN expression RPAREN -> ^(PAREN expression)
	| number
	| DATE
	| DOUBLE_QUOTED_STRING
	| QUOTED_STRING
	| PARAM
	| TRUE
	| FALSE
	| function
	;

/*
 * The evaluator joins the texts of the children, so -12.5 is ^(DECIMAL - 12 . 5).
 */
number
	: MINUS? whole=INT
		( DOT fraction=INT	-> ^(DECIMAL MINUS? $whole DOT $fraction)
		|			-> ^(INTEGER MINUS? $whole)
		)
	;

function
	: ADDDAYS two		-> ^(FN_ADDDAYS[$ADDDAYS] two)
	| ADDMONTHS two		-> ^(FN_ADDMONTHS[$ADDMONTHS] two)
	| ADDYEARS two		-> ^(FN_ADDYEARS[$ADDYEARS] two)
	| APPEND twoOrMore	-> ^(FN_APPEND[$APPEND] twoOrMore)
	| AT two		-> ^(FN_AT[$AT] two)
	| AVERAGE oneOrMore	-> ^(FN_AVERAGE[$AVERAGE] oneOrMore)
	| BASEAMOUNT one	-> ^(FN_BASEAMOUNT[$BASEAMOUNT] one)
	| BASECURRENCY one	-> ^(FN_BASECURRENCY[$BASECURRENCY] one)
	| CONTAINS two		-> ^(FN_CONTAINS[$CONTAINS] two)
	| COUNT one		-> ^(FN_COUNT[$COUNT] one)
	| CURRENCY LPAREN expression (COMMA expression (COMMA expression)?)? RPAREN
				-> ^(FN_CURRENCY[$CURRENCY] expression+)
	| ENDOFMONTH one	-> ^(FN_ENDOFMONTH[$ENDOFMONTH] one)
	| ENDOFQUARTER one	-> ^(FN_ENDOFQUARTER[$ENDOFQUARTER] one)
	| ENDOFYEAR one		-> ^(FN_ENDOFYEAR[$ENDOFYEAR] one)
	| EVAL one		-> ^(FN_EVAL[$EVAL] one)
	| EXISTS one		-> ^(FN_EXISTS[$EXISTS] one)
	| EXCHANGERATE one	-> ^(FN_EXRATE[$EXCHANGERATE] one)
	| FORMAT one		-> ^(FN_FORMAT[$FORMAT] one)
	| IF expression THEN expression (ELSEIF expression THEN expression)* (ELSE expression)? ENDIF
				-> ^(FN_IF[$IF] expression+)
	| INDEXOF two		-> ^(FN_INDEXOF[$INDEXOF] two)
	| JOIN twoOrMore	-> ^(FN_JOIN[$JOIN] twoOrMore)
	| LASTINDEXOF two	-> ^(FN_LASTINDEXOF[$LASTINDEXOF] two)
	| LENGTH one		-> ^(FN_LENGTH[$LENGTH] one)
	| LIST LPAREN (expression (COMMA expression)*)? RPAREN
				-> ^(FN_LIST[$LIST] expression*)
	| LOCALAMOUNT one	-> ^(FN_LOCALAMOUNT[$LOCALAMOUNT] one)
	| LOCALCURRENCY one	-> ^(FN_LOCALCURRENCY[$LOCALCURRENCY] one)
	| MAX oneOrMore		-> ^(FN_MAX[$MAX] oneOrMore)
	| MIN oneOrMore		-> ^(FN_MIN[$MIN] oneOrMore)
	| REGEX two		-> ^(FN_REGEX[$REGEX] two)
	| REMOVE twoOrMore	-> ^(FN_REMOVE[$REMOVE] twoOrMore)
	| ROUND LPAREN expression (COMMA expression)? RPAREN
				-> ^(FN_ROUND[$ROUND] expression+)
	| SPLIT two		-> ^(FN_SPLIT[$SPLIT] two)
	| SQUARE one		-> ^(FN_SQUARE[$SQUARE] one)
	| SUBSTRING LPAREN expression COMMA expression (COMMA expression)? RPAREN
				-> ^(FN_SUBSTRING[$SUBSTRING] expression+)
	| SUM oneOrMore		-> ^(FN_SUM[$SUM] oneOrMore)
	| SYSTEMEXCHANGERATEOF LPAREN expression (COMMA expression)? RPAREN
				-> ^(FN_SYSTEMEXCHANGERATEOF[$SYSTEMEXCHANGERATEOF] expression+)
	| TODAY LPAREN RPAREN	-> FN_TODAY[$TODAY]
	| TOMORROW LPAREN RPAREN	-> FN_TOMORROW[$TOMORROW]
	| YESTERDAY LPAREN RPAREN	-> FN_YESTERDAY[$YESTERDAY]
	;

one
	: LPAREN! expression RPAREN!
	;

two
	: LPAREN! expression COMMA! expression RPAREN!
	;

oneOrMore
	: LPAREN! expression (COMMA! expression)* RPAREN!
	;

twoOrMore
	: LPAREN! expression (COMMA! expression)+ RPAREN!
	;

ADDDAYS			: A D D D A Y S ;
ADDMONTHS		: A D D M O N T H S ;
ADDYEARS		: A D D Y E A R S ;
APPEND			: A P P E N D ;
AT			: A T ;
AVERAGE			: A V E R A G E ;
BASEAMOUNT		: B A S E A M O U N T ;
BASECURRENCY		: B A S E C U R R E N C Y ;
CONTAINS		: C O N T A I N S ;
COUNT			: C O U N T ;
CURRENCY		: C U R R E N C Y ;
ENDOFMONTH		: E N D O F M O N T H ;
ENDOFQUARTER		: E N D O F Q U A R T E R ;
ENDOFYEAR		: E N D O F Y E A R ;
EVAL			: E V A L ;
EXISTS			: E X I S T S ;
EXCHANGERATE		: E X C H A N G E R A T E ;
FORMAT			: F O R M A T ;
INDEXOF			: I N D E X O F ;
JOIN			: J O I N ;
LASTINDEXOF		: L A S T I N D E X O F ;
LENGTH			: L E N G T H ;
LIST			: L I S T ;
LOCALAMOUNT		: L O C A L A M O U N T ;
LOCALCURRENCY		: L O C A L C U R R E N C Y ;
MAX			: M A X ;
MIN			: M I N ;
REGEX			: R E G E X ;
REMOVE			: R E M O V E ;
ROUND			: R O U N D ;
SPLIT			: S P L I T ;
SQUARE			: S Q U A R E ;
SUBSTRING		: S U B S T R I N G ;
SUM			: S U M ;
SYSTEMEXCHANGERATEOF	: S Y S T E M E X C H A N G E R A T E O F ;
TODAY			: T O D A Y ;
TOMORROW		: T O M O R R O W ;
YESTERDAY		: Y E S T E R D A Y ;

IF			: I F ;
THEN			: T H E N ;
ELSEIF			: E L S E I F ;
ELSE			: E L S E ;
ENDIF			: E N D I F ;
AND			: A N D ;
OR			: O R ;
NOT			: N O T ;
IN			: I N ;
IN_GROUP		: I N G R O U P ;
IN_HIERARCHY		: I N H I E R A R C H Y ;
MATCHES_ANY		: M A T C H E S A N Y ;
TRUE			: T R U E ;
FALSE			: F A L S E ;

/*
 * A field as the evaluator resolves it, markers included: [$Field$], [$Group:Field$],
 * [$TODAY$].
 */
PARAM			: LSQUARE_DOLLAR FIELD_NAME DOLLAR_RSQUARE ;

/*
 * Digits, or an ISO date such as 2024-01-31 where one stands in full, so 1000-5 stays a
 * subtraction. The evaluator rejects a date that is no real day.
 */
INT
	: (DATE)=> DATE { $type = DATE; }
	| '0'..'9'+
	;

/*
 * Fields in a double-quoted string are filled in; a single-quoted string is taken as it is. A
 * backslash takes the next quote or backslash as it is.
 */
DOUBLE_QUOTED_STRING	: '"' (ESC | ~('"' | '\\'))* '"' { setText(unquote(getText())); } ;
QUOTED_STRING		: '\'' (ESC | ~('\'' | '\\'))* '\'' { setText(unquote(getText())); } ;

AND_SIGN		: '&&' ;
OR_SIGN			: '||' ;
NOT_SIGN		: '!' ;
EQ			: '=' '='? ;
NE			: '!=' | '<>' ;
LT			: '<' ;
LTE			: '<=' ;
GT			: '>' ;
GTE			: '>=' ;
PLUS			: '+' ;
MINUS			: '-' ;
MULTIPLY		: '*' ;
DIV			: '/' ;
LPAREN			: '(' ;
RPAREN			: ')' ;
LSQUARE			: '[' ;
RSQUARE			: ']' ;
COMMA			: ',' ;
DOT			: '.' ;

WS			: (SPACE | LINE_BREAK)+ { $channel = HIDDEN; } ;

/*
 * Any other character, for the parser to report where it stands.
 */
OTHER			: . ;

fragment LSQUARE_DOLLAR	: '[$' ;
fragment DOLLAR_RSQUARE	: '$]' ;
fragment FIELD_NAME	: ~'$'+ ;
fragment DATE		: DATE_PART DATE_PART '-' DATE_PART '-' DATE_PART ;
fragment DATE_PART	: '0'..'9' '0'..'9' ;
fragment ESC		: BACKSLASH ESCAPED_CHAR ;
fragment ESCAPED_CHAR	: '"' | '\'' | BACKSLASH ;
fragment BACKSLASH	: '\\' ;
fragment SPACE		: ' ' | '\t' | '\f' ;
fragment LINE_BREAK	: '\r' | '\n' ;

fragment A	: 'a' | 'A' ;
fragment B	: 'b' | 'B' ;
fragment C	: 'c' | 'C' ;
fragment D	: 'd' | 'D' ;
fragment E	: 'e' | 'E' ;
fragment F	: 'f' | 'F' ;
fragment G	: 'g' | 'G' ;
fragment H	: 'h' | 'H' ;
fragment I	: 'i' | 'I' ;
fragment J	: 'j' | 'J' ;
fragment K	: 'k' | 'K' ;
fragment L	: 'l' | 'L' ;
fragment M	: 'm' | 'M' ;
fragment N	: 'n' | 'N' ;
fragment O	: 'o' | 'O' ;
fragment P	: 'p' | 'P' ;
fragment Q	: 'q' | 'Q' ;
fragment R	: 'r' | 'R' ;
fragment S	: 's' | 'S' ;
fragment T	: 't' | 'T' ;
fragment U	: 'u' | 'U' ;
fragment V	: 'v' | 'V' ;
fragment W	: 'w' | 'W' ;
fragment X	: 'x' | 'X' ;
fragment Y	: 'y' | 'Y' ;
fragment Z	: 'z' | 'Z' ;
