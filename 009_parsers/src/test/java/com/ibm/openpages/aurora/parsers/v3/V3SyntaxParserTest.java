/*
 * Runs V3SyntaxParser.main with no arguments and captures what it prints to standard out and
 * standard error. With no arguments, main prints 23 lines, one parse tree each, and nothing to
 * standard error. Three of the trees are compared in full.
 */
package com.ibm.openpages.aurora.parsers.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class V3SyntaxParserTest {

	@Test
	void printsTreeForEachInput() {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Autoflush makes every printed line reach the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(errors, true));
		try {
			V3SyntaxParser.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// \R splits on any line break, so the count holds with \n or \r\n endings.
		String[] trees = printed.toString().split("\\R");

		assertEquals(23, trees.length);
		assertEquals("", errors.toString());
		assertEquals("(AND (STARTS_WITH (FIELD [SOXBUSENTITY] [SYSTEMFIELD] [USER]) 'Alex') (= (FIELD [SOXBUSENTITY] [ORM] [VALUE]) '1000'))",
				trees[0]);
		// "ANDFOR (" is AND then FOR.
		assertEquals("(AND (AND (IN (FIELD [SOXRISK] [XYZ] [TYPE]) 'KEY') (FOR (DIRECTION ANY CHILD) (PATH [SOXCONTROL])"
				+ " (AND (= (FIELD [SOXCONTROL] [XYZ] [EFFECTIVENESS]) 'INEFFECTIVE') (= (FIELD [SOXCONTROL] [XYZ] [EFFECTIVENESS]) 'EFFECTIVE'))))"
				+ " (FOR (DIRECTION PRIMARY PARENT) (PATH [SOXPROCESS] [SOXBUSENTITY]) (= (FIELD [SOXBUSENTITY] [XYZ] [BUSINESSOWNER]) END_USER)))",
				trees[12]);
		// This is the last tree, at index 22.
		assertEquals("(OR (= END_USER 'Sam') (FOR (DIRECTION ANY PARENT) (PATH [A]) (= (FIELD [X] [G1] [F1]) (tommorow +5 'mm/dd/yyyy'))))",
				trees[22]);
	}
}
