/*
 * Runs a fixed set of rule-language strings through the generated V3 lexer and parser and prints
 * the syntax tree built for each. Each string becomes an ANTLR string stream, then a token stream,
 * then a parser whose start rule returns the tree. The inputs cover field comparisons, END_USER
 * tests, FOR path clauses over parents and children (including nested ones), IN lists, IN PROFILE
 * and function-style date values.
 */
package com.ibm.openpages.aurora.parsers.v3;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.tree.CommonTree;

public class V3SyntaxParser {
	/**
	 * Takes no command-line input; every test string is hard-coded below.
	 */
	public static void main(String[] args) {
		String rule1 = "[SOXBUSENTITY].[SYSTEMFIELD].[USER] STARTS WITH 'Alex' AND [SOXBUSENTITY].[ORM].[VALUE] = '1000'";
		String rule2 = "FOR (ANY PARENT [AUDIT] : [AUDIT].[XYZ].[LEADAUDITOR] = END_USER)";
		String end_user = "END_USER IN 'ALEX'";
		String simple_cond = "[TEST].[NAME] LIKE 'ALEX'";
		String rule3 = "END_USER IN ([RISK].[XYZ].[OWNER], [RISK].[XYZ].[REVIEWER], " +
				"[RISK].[XYZ].[APPROVER]) AND [RISK].[XYZ].[STATUS] = 'UNDER DEVELOPMENT' " +
				"AND [RISK].[XYZ].[OWNER] = END_USERAND [RISK].[XYZ].[STATUS] = 'UNDER REVIEW' " +
				"AND [RISK].[XYZ].[REVIEWER] = END_USER";
		// Java concatenation inserts no spaces, so the lexer sees the pieces joined exactly as
		// written, for example "OR[LOSSEVENT]/..." with no gap after OR.
		String rule4 = "FOR (PRIMARY IMMEDIATE PARENT [LOSSEVENT]/[SOXBUSENTITY] OR" +
				"[LOSSEVENT]/[COSTCENTER]/[SOXBUSENTITY] OR" +
				"[COSTCENTER]/[SOXBUSENTITY] : " +
				"END_USER IN " +
				"[SOXBUSENTITY].[XYZ].[LOSSEVENTROLE])";
		String path1 = "FOR (PRIMARY IMMEDIATE PARENT [LOSSEVENT]/[SOXBUSENTITY] : END_USER = 'ALEX')";
		String path2 = "FOR (PRIMARY IMMEDIATE PARENT [SOXBUSENTITY]: END_USER = 'ALEX')";
		String path3 = "END_USER = 'ALEX'";
		String path4 ="FOR (PRIMARY IMMEDIATE PARENT [LOSSEVENT]/[SOXBUSENTITY] OR"
				+ "[LOSSEVENT]/[COSTCENTER]/[SOXBUSENTITY] OR"
				+ "[COSTCENTER]/[SOXBUSENTITY] :"
				+ "END_USER IN [SOXBUSENTITY].[XYZ].[LOSSEVENTROLE])";
		// A FOR clause whose condition is itself a FOR clause, which exercises nested path
		// expressions.
		String pathExprecur = "FOR (ANY CHILD [LOSSIMPACT] :" +
				"FOR (PRIMARY IMMEDIATE PARENT " +
				"[COSTCENTER]/[SOXBUSENTITY] : END_USER IN [SOXBUSENTITY].[XYZ].[OWNER]))";
		String scenarion7 = "[SOXRISK].[XYZ].[TYPE] IN 'KEY' AND" +
				"FOR (ANY CHILD [SOXCONTROL]: " +
				"[SOXCONTROL].[XYZ].[EFFECTIVENESS] = 'INEFFECTIVE' AND " +
				"[SOXCONTROL].[XYZ].[EFFECTIVENESS] = 'EFFECTIVE') AND" +
				"FOR (PRIMARY PARENT [SOXPROCESS]/[SOXBUSENTITY]: " +
				"[SOXBUSENTITY].[XYZ].[BUSINESSOWNER] = END_USER)";
		String scenario8 = "[SOXBUSENTITY].[TYPE].[VALUE]='Alex'";
		String break1 = "END_USER = 'Sam' OR FOR (ANY PARENT [A]: [X].[G1].[F1] = 'Alex')";
		
		// Three nested FOR clauses, mixing a path list joined by OR with field-to-field
		// comparison.
		String case_serge = "END_USER = 'Sam' OR FOR (INTENDED PARENT OF TYPE [X]: [X].[G1].[F1] > '5'  "
				+ "AND FOR (ANY PARENT [Y]/[Z]   OR [Z]   : [X].[G1].[F1] > [Z].[G2].[F2]     AND "
				+ "FOR (ANY CHILD [Y] : [Y].[G3].[F3] = 'Hello') ))";
		String caseserge2 = "END_USER = 'Sam' OR FOR  (INTENDED PARENT OF TYPE [X] : "
				+ "[X].[G1].[F1] > '5'"
				+ "AND FOR   (ANY PARENT [Y]/[Z]   OR  [Z] : [X].[G1].[F1] > [Z].[G2].[F2] AND "
				+ "FOR (ANY CHILD [Y] : [Y].[G3].[F3] = 'Hello')))";
		String newCase = "FOR (ANY CHILD [LOSSIMPACT] :FOR(PRIMARY IMMEDIATE PARENT [COSTCENTER]/[SOXBUSENTITY] :"
				+ "END_USER IN ([SOXBUSENTITY].[XYZ].[OWNER], 'Alex')))";
		String sud_case = "END_USER IN [SOXBUSENTITY].[XYZ].[LOSSEVENTROLE]";
		String sauravCase = "FOR (INTENDED PARENT OF TYPE [SOXBUSENTITY]:[ALEX].[NAME]='Alex'AND FOR(INTENDED PARENT OF TYPE[SOXISSUE]:[SOXISSUE].[NAME]='value'))";
		// IN is followed here by a parenthesised list that mixes a quoted string and a bare
		// number.
		String newOne = "END_USER = 'Sam' OR FOR (ANY PARENT [A]: [X].[G1].[F1] IN ('Alex', 100))";
		String inProfiles = "END_USER = 'Sam' OR FOR (ANY PARENT [A]: [X].[G1].[F1] IN PROFILE ('Alex', 'Test'))";
		// Function-style values take a signed offset and a format string as arguments.
		String date1 = "END_USER = NOW(-5, 'mm/dd/yyyy')";
		String date2 = "END_USER = 'Sam' OR FOR (ANY PARENT [A]: [X].[G1].[F1] = tommorow(+5, 'mm/dd/yyyy'))";
		// Output follows the order of these adds, not the order of the declarations above.
		List<String> tests = new ArrayList<String>();
		tests.add(rule1);
		tests.add(rule2);
		tests.add(end_user);
		tests.add(simple_cond);
		tests.add(rule3);
		tests.add(rule4);
		tests.add(case_serge);
		tests.add(path1);
		tests.add(path2);
		tests.add(path3);
		tests.add(path4);
		tests.add(pathExprecur);
		tests.add(scenarion7);
		tests.add(scenario8);
		tests.add(break1);
		tests.add(caseserge2);
		tests.add(newCase);
		tests.add(sauravCase);
		tests.add(sud_case);
		tests.add(newOne);
		tests.add(inProfiles);
		tests.add(date1);
		tests.add(date2);
		
		// The try encloses the whole loop, so the first exception ends the run and no later
		// strings are parsed.
		try {
			V3Lexer lexer = null;
			CommonTokenStream tokens = null;
			V3Parser v3Parser = null;
			CommonTree tree = null;
			for(String test:tests) {
				// A new lexer, token stream and parser are built on each pass, because each one is
				// bound to a single input stream.
				lexer = new V3Lexer(new ANTLRStringStream(test));
				tokens = new CommonTokenStream(lexer);
				v3Parser = new V3Parser(tokens);
				// rule() is the start rule; toStringTree prints the tree in nested parenthesised
				// form, with each root before its children.
				tree = v3Parser.rule().getTree();
				System.out.println(tree.toStringTree().toString());
				lexer = null;
				tokens = null;
				v3Parser = null;
				tree = null;
			}
		} catch(Exception e) {
			// Only the exception's toString is printed, not its stack trace.
			System.out.println(e);
		}
		
	}
}
