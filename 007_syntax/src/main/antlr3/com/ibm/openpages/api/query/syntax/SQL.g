/*
 * The query language read by SQLTreeWalker. The parser builds the trees the walker matches:
 * every token name below takes the type the walker's constants give it, and keyword, operator
 * and literal nodes carry the texts the walker and the where-clause builders read.
 */
grammar SQL;

options {
  output = AST;
  ASTLabelType = CommonTree;
}

tokens {
  ALL;
  QUERY;
  UNION_SELECT;
  SEL_LIST;
  COL;
  COLCOUNT;
  TABLE;
  ORDER_BY;
  GROUP_BY;
  LITERAL_LIST;
  BOOLEAN_LITERAL;
  STRING_LITERAL;
  INTEGER_LITERAL;
  DECIMAL_LITERAL;
  DATE_LITERAL;
  NOTLIKE;
  NOTIN;
  NOTCONTAINS;
}

@header {
package com.ibm.openpages.api.query.syntax;

import java.util.ArrayList;
import java.util.List;
}

@lexer::header {
package com.ibm.openpages.api.query.syntax;

import java.util.ArrayList;
import java.util.List;
}

@members {
  private final List<String> errorMessages = new ArrayList<String>();

  /**
   * Errors are collected instead of printed, so a caller can check them after all_queries.
   */
  @Override
  public void emitErrorMessage(String msg) {
    this.errorMessages.add(msg);
  }

  public boolean hasErrors() {
    return !getErrorMessages().isEmpty();
  }

  /**
   * The lexer's messages come first, then the parser's, each as "line L:C message".
   */
  public List<String> getErrorMessages() {
    List<String> result = new ArrayList<String>();
    if (this.input.getTokenSource() instanceof SQLLexer) {
      result.addAll(((SQLLexer) this.input.getTokenSource()).getErrorMessages());
    }
    result.addAll(this.errorMessages);
    return result;
  }
}

@lexer::members {
  private final List<String> errorMessages = new ArrayList<String>();

  @Override
  public void emitErrorMessage(String msg) {
    this.errorMessages.add(msg);
  }

  public List<String> getErrorMessages() {
    return this.errorMessages;
  }
}

// The main SELECT first, then each SELECT joined to it by UNION.
all_queries
  : query_part (UNION union_query)* EOF -> ^(ALL query_part union_query*)
  ;

query_part
  : SELECT select_body -> ^(QUERY select_body)
  ;

union_query
  : SELECT select_body -> ^(UNION_SELECT select_body)
  ;

// Written in SQL order; the tree holds ORDER BY ahead of WHERE and GROUP BY.
select_body
  : select_list from_clause where_clause? group_by_clause? order_by_clause?
    -> select_list from_clause order_by_clause? where_clause? group_by_clause?
  ;

select_list
  : STAR
  | select_sublist (COMMA select_sublist)* -> ^(SEL_LIST select_sublist+)
  ;

select_sublist
  : qualifier DOT STAR
  | column_reference
  ;

column_reference
  : column
  | count_function
  ;

column
  : ENTITY -> ^(COL ENTITY)
  | qualifier DOT ENTITY -> ^(COL qualifier DOT ENTITY)
  ;

// count(*) stays four flat nodes; every other count becomes a COLCOUNT subtree.
count_function
  : COUNT LPAR STAR RPAR
  | COUNT LPAR ENTITY RPAR -> ^(COLCOUNT ENTITY)
  | COUNT LPAR qualifier DOT ENTITY RPAR -> ^(COLCOUNT qualifier DOT ENTITY)
  | COUNT LPAR qualifier DOT STAR RPAR -> ^(COLCOUNT qualifier DOT STAR)
  ;

qualifier
  : ENTITY -> ^(TABLE ENTITY)
  ;

from_clause
  : FROM^ one_table table_join*
  ;

one_table
  : t=ENTITY (AS? c=ENTITY)? -> ^(TABLE $t $c?)
  ;

table_join
  : JOIN one_table ON join_specification -> ^(JOIN one_table join_specification)
  | OUTER JOIN one_table ON join_specification -> ^(OUTER JOIN one_table join_specification)
  ;

// CHILD([Type]) or CHILD([Type], level); a level of 0 or none means any level.
join_specification
  : (p=CHILD | p=PARENT | p=ANCESTOR) LPAR one_table (COMMA INTEGER_LIT)? RPAR -> ^($p one_table INTEGER_LIT?)
  ;

order_by_clause
  : ORDER BY sort_specification (COMMA sort_specification)* -> ^(ORDER_BY sort_specification+)
  ;

// A sort without a direction is ascending.
sort_specification
  : column_reference
    ( ASC -> column_reference ASC
    | DESC -> column_reference DESC
    | -> column_reference ASC["ASC"]
    )
  ;

group_by_clause
  : GROUP BY column (COMMA column)* -> ^(GROUP_BY column+)
  ;

where_clause
  : WHERE^ search_condition
  ;

// OR binds looser than AND; both nest to the left.
search_condition
  : and_condition (OR^ and_condition)*
  ;

and_condition
  : predicate (AND^ predicate)*
  ;

predicate
  : LPAR! search_condition RPAR!
  | column
    ( comparison_op literal -> ^(comparison_op column literal)
    | LIKE string_literal -> ^(LIKE column string_literal)
    | NOT LIKE string_literal -> ^(NOTLIKE["NOT LIKE"] column string_literal)
    | ISNULL -> ^(ISNULL column)
    | ISNOTNULL -> ^(ISNOTNULL column)
    | CONTAINS string_literal -> ^(CONTAINS column string_literal)
    | NOT CONTAINS string_literal -> ^(NOTCONTAINS["NOT CONTAINS"] column string_literal)
    | IN list_literal -> ^(IN column list_literal)
    | NOT IN list_literal -> ^(NOTIN["NOT IN"] column list_literal)
    )
  ;

comparison_op
  : EQ
  | NEQ
  | GT
  | LT
  | GTEQ
  | LTEQ
  ;

list_literal
  : LPAR literal (COMMA literal)* RPAR -> ^(LITERAL_LIST literal+)
  ;

literal
  : boolean_literal
  | string_literal
  | num_literal
  | date_literal
  ;

boolean_literal
  : TRUE -> ^(BOOLEAN_LITERAL TRUE)
  | FALSE -> ^(BOOLEAN_LITERAL FALSE)
  ;

string_literal
  : QUOTED_STRING -> ^(STRING_LITERAL QUOTED_STRING)
  ;

num_literal
  : INTEGER_LIT -> ^(INTEGER_LITERAL INTEGER_LIT)
  | DECIMAL_LIT -> ^(DECIMAL_LITERAL DECIMAL_LIT)
  ;

date_literal
  : DATE QUOTED_STRING -> ^(DATE_LITERAL QUOTED_STRING)
  ;

// Keywords are matched in any case and carry one fixed text, which the tree readers compare.
SELECT    : ('S'|'s')('E'|'e')('L'|'l')('E'|'e')('C'|'c')('T'|'t') { setText("SELECT"); } ;
FROM      : ('F'|'f')('R'|'r')('O'|'o')('M'|'m') { setText("FROM"); } ;
WHERE     : ('W'|'w')('H'|'h')('E'|'e')('R'|'r')('E'|'e') { setText("WHERE"); } ;
GROUP     : ('G'|'g')('R'|'r')('O'|'o')('U'|'u')('P'|'p') { setText("GROUP"); } ;
ORDER     : ('O'|'o')('R'|'r')('D'|'d')('E'|'e')('R'|'r') { setText("ORDER"); } ;
BY        : ('B'|'b')('Y'|'y') { setText("BY"); } ;
UNION     : ('U'|'u')('N'|'n')('I'|'i')('O'|'o')('N'|'n') { setText("UNION"); } ;
AS        : ('A'|'a')('S'|'s') { setText("AS"); } ;
ASC       : ('A'|'a')('S'|'s')('C'|'c') { setText("ASC"); } ;
DESC      : ('D'|'d')('E'|'e')('S'|'s')('C'|'c') { setText("DESC"); } ;
JOIN      : ('J'|'j')('O'|'o')('I'|'i')('N'|'n') { setText("JOIN"); } ;
OUTER     : ('O'|'o')('U'|'u')('T'|'t')('E'|'e')('R'|'r') { setText("OUTER"); } ;
ON        : ('O'|'o')('N'|'n') { setText("ON"); } ;
CHILD     : ('C'|'c')('H'|'h')('I'|'i')('L'|'l')('D'|'d') { setText("CHILD"); } ;
PARENT    : ('P'|'p')('A'|'a')('R'|'r')('E'|'e')('N'|'n')('T'|'t') { setText("PARENT"); } ;
ANCESTOR  : ('A'|'a')('N'|'n')('C'|'c')('E'|'e')('S'|'s')('T'|'t')('O'|'o')('R'|'r') { setText("ANCESTOR"); } ;
COUNT     : ('C'|'c')('O'|'o')('U'|'u')('N'|'n')('T'|'t') { setText("COUNT"); } ;
AND       : ('A'|'a')('N'|'n')('D'|'d') { setText("AND"); } ;
OR        : ('O'|'o')('R'|'r') { setText("OR"); } ;
NOT       : ('N'|'n')('O'|'o')('T'|'t') { setText("NOT"); } ;
LIKE      : ('L'|'l')('I'|'i')('K'|'k')('E'|'e') { setText("LIKE"); } ;
IN        : ('I'|'i')('N'|'n') { setText("IN"); } ;
CONTAINS  : ('C'|'c')('O'|'o')('N'|'n')('T'|'t')('A'|'a')('I'|'i')('N'|'n')('S'|'s') { setText("CONTAINS"); } ;
ISNULL    : ('I'|'i')('S'|'s') (' '|'\t'|'\r'|'\n')+ ('N'|'n')('U'|'u')('L'|'l')('L'|'l') { setText("IS NULL"); } ;
ISNOTNULL : ('I'|'i')('S'|'s') (' '|'\t'|'\r'|'\n')+ ('N'|'n')('O'|'o')('T'|'t') (' '|'\t'|'\r'|'\n')+ ('N'|'n')('U'|'u')('L'|'l')('L'|'l') { setText("IS NOT NULL"); } ;
TRUE      : ('T'|'t')('R'|'r')('U'|'u')('E'|'e') { setText("true"); } ;
FALSE     : ('F'|'f')('A'|'a')('L'|'l')('S'|'s')('E'|'e') { setText("false"); } ;
DATE      : ('D'|'d')('A'|'a')('T'|'t')('E'|'e') { setText("DATE"); } ;

NEQ       : ('<>' | '!=') { setText("<>"); } ;
LTEQ      : '<=' ;
GTEQ      : '>=' ;
LT        : '<' ;
GT        : '>' ;
EQ        : '=' ;
STAR      : '*' ;
DOT       : '.' ;
COMMA     : ',' ;
LPAR      : '(' ;
RPAR      : ')' ;

DECIMAL_LIT : '-'? ('0'..'9')+ '.' ('0'..'9')+ ;
INTEGER_LIT : '-'? ('0'..'9')+ ;

// The text is the value between one pair of quotes: a quote written doubled ('') or escaped (\')
// is one quote of the value; other escapes stay as written.
QUOTED_STRING
@init { StringBuilder value = new StringBuilder(); }
  : QUOTE
    ( e=ESCAPE { value.append("\\'".equals($e.text) ? "'" : $e.text); }
    | QUOTE QUOTE { value.append('\''); }
    | c=~('\\' | '\'') { value.append((char) $c); }
    )*
    QUOTE { setText("'" + value + "'"); }
  ;

// A name in square brackets keeps its brackets and may hold spaces and ':'.
ENTITY
  : LSQBRA (~']')* RSQBRA
  | ('a'..'z' | 'A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '_' | '0'..'9')*
  ;

WS : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;

fragment QUOTE : '\'' ;
fragment ESCAPE : '\\' . ;
fragment LSQBRA : '[' ;
fragment RSQBRA : ']' ;
