/*
 * Walks a tree built by V3 and builds the QueryNode tree that emits the query. output = AST gives
 * each rule a return scope, so callers read rule().result.
 */
tree grammar V3Checker;

options {
	tokenVocab = V3;
	output = AST;
	ASTLabelType = CommonTree;
}

@header {
package com.ibm.openpages.aurora.parsers.v3;

import java.util.ArrayList;
}

@members {
	private IQueryErrorReporter errorReporter = null;

	public void setErrorReporter(IQueryErrorReporter errorReporter) {
		this.errorReporter = errorReporter;
	}

	/**
	 * Queues the offending node's text, its line, the exception and its column.
	 */
	@Override
	public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
		if (errorReporter == null) {
			super.displayRecognitionError(tokenNames, e);
			return;
		}
		errorReporter.setWalkerParams(String.valueOf(e.node));
		errorReporter.setWalkerParams(e.line);
		errorReporter.setWalkerParams(e);
		errorReporter.setWalkerParams(e.charPositionInLine);
	}

	/**
	 * "[SOXRISK]" gives "SOXRISK".
	 */
	private static String strip(String element) {
		return element.substring(1, element.length() - 1);
	}
}

rule returns [QueryNode result]
	: e=expression { $result = new QueryRuleNode($e.result); }
	;

expression returns [QueryNode result]
	: ^(op=(AND | OR) l=expression r=expression) { $result = new QueryBinaryNode($l.result, $r.result, $op.text); }
	| ^(NOT e=expression) { $result = new QueryNotNode($e.result); }
	| ^(PAREN e=expression) { $result = new QueryParenthesisCondNode($e.result); }
	| f=forExpression { $result = $f.result; }
	| c=condition { $result = $c.result; }
	;

forExpression returns [QueryNode result]
@init {
	ArrayList<QueryPathHandler> paths = new ArrayList<QueryPathHandler>();
}
	: ^(FOR ^(INTENDED t=ELEMENT) e=expression)
		{ $result = new QueryForExpNode(strip($t.text), null, $e.result); }
	| ^(FOR d=direction (p=path { paths.add(new QueryPathHandler($p.value)); })+ e=expression)
		{ $result = new QueryForExpNode(new QueryDirectedPathNode("OR", $d.value, paths), $e.result); }
	;

/*
 * The direction words joined by one space, e.g. "PRIMARY IMMEDIATE PARENT".
 */
direction returns [String value]
	: ^(DIRECTION (w=(PRIMARY | ANY | IMMEDIATE | PARENT | CHILD) { $value = $value == null ? $w.text : $value + " " + $w.text; })+)
	;

/*
 * The path elements joined by "/", e.g. "[LOSSEVENT]/[SOXBUSENTITY]".
 */
path returns [String value]
	: ^(PATH (e=ELEMENT { $value = $value == null ? $e.text : $value + "/" + $e.text; })+)
	;

condition returns [QueryNode result]
	: ^(op=(EQ | NEQ | LT | GT | LTEQ | GTEQ) l=operand r=operand) { $result = new QueryBinaryNode($l.result, $r.result, $op.text); }
	| ^(IN s=operand v=values) { $result = new QueryINNode($s.result, $v.list); }
	| ^(IN_RANGE s=operand v=values) { $result = new QueryFunctionNode($s.result, $v.list, "IN_RANGE"); }
	| ^(IN_GROUPS s=operand v=values) { $result = new QueryFunctionNode($s.result, $v.list, "IN_GROUPS"); }
	| ^(IN_PROFILES s=operand v=values) { $result = new QueryFunctionNode($s.result, $v.list, "IN_PROFILES"); }
	| ^(LIKE s=operand t=STRING) { $result = new QueryFunctionNode($s.result, $t.text, "LIKE"); }
	| ^(CONTAINS s=operand t=STRING) { $result = new QueryFunctionNode($s.result, $t.text, "CONTAINS"); }
	| ^(STARTS_WITH s=operand t=STRING) { $result = new QueryFunctionNode($s.result, $t.text, "STARTS_WITH"); }
	| ^(ENDS_WITH s=operand t=STRING) { $result = new QueryFunctionNode($s.result, $t.text, "ENDS_WITH"); }
	;

values returns [ArrayList<Object> list]
@init {
	$list = new ArrayList<Object>();
}
	: (o=operand { $list.add($o.result); })+
	;

/*
 * A field is its type and the rest of its name joined by ".": [SOXRISK].[XYZ].[TYPE] gives type
 * "SOXRISK" and attribute "XYZ.TYPE". A function call is a leaf holding its name and then its
 * arguments as written.
 */
operand returns [QueryNode result]
@init {
	String attribute = null;
	ArrayList<Object> call = new ArrayList<Object>();
}
	: ^(FIELD t=ELEMENT (a=ELEMENT { attribute = attribute == null ? strip($a.text) : attribute + "." + strip($a.text); })+)
		{ $result = new QueryFieldNode(strip($t.text), attribute); }
	| k=END_USER { $result = new QueryKeywordNode($k.text); }
	| s=STRING { $result = new QueryLeafNode($s.text); }
	| n=NUMBER { $result = new QueryLeafNode($n.text); }
	| ^(f=FUNCTION_NAME { call.add($f.text); } (a=(STRING | NUMBER) { call.add($a.text); })*)
		{ $result = new QueryLeafNode(call); }
	;
