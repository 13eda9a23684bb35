/*
 * Each test runs QuerySyntaxParser end to end and checks either the query string it returns or the
 * error code and parameters of the QueryParserException it throws. Every parse gets a new
 * SchemaTokenMap through a supplier, with its nested flag false. Rule text uses bracketed type,
 * group and field names. The schema's names and relations decide which rules pass.
 */
package com.ibm.openpages.aurora.parsers.v3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.openpages.aurora.parsers.QueryParserException;

import org.junit.jupiter.api.Test;

class QuerySyntaxParserTest {

	/**
	 * Defaults: conditions over several paths are allowed, and a path may start at any type.
	 */
	private static String parse(String rule) throws Exception {
		return parse(rule, true, null);
	}

	private static String parse(String rule, boolean multiPathConditions, String pathStart) throws Exception {
		// The map comes from a supplier, so every map it yields is new, with empty path state.
		return new QuerySyntaxParser(() -> new SchemaTokenMap(multiPathConditions, pathStart, false)).parseQueryString(rule);
	}

	private static QueryParserException error(String rule) {
		// Fails the test unless the rule throws a QueryParserException, and returns that exception
		// so callers can check its code and params.
		return assertThrows(QueryParserException.class, () -> parse(rule));
	}

	@Test
	void parsesRuleIntoQuery() throws Exception {
		// STARTS WITH 'Data' comes out as LIKE 'Data%', and END_USER against an OWNER field
		// becomes $USER.
		assertEquals("RISK.CORE.NAME LIKE 'Data%' and EXISTS(PARENT PROCESS/ENTITY WHERE (ENTITY.CORE.OWNER = $USER))",
				parse("[RISK].[CORE].[NAME] STARTS WITH 'Data' and FOR (ANY PARENT [PROCESS]/[ENTITY] : [ENTITY].[CORE].[OWNER] = END_USER)"));
	}

	@Test
	void malformedRuleGivesSyntaxErrorAtItsLineAndColumn() {
		QueryParserException e = error("[RISK].[CORE].[NAME] = 'x' AND\n  OR [RISK].[CORE].[STATUS] = 'y'");

		assertEquals(QueryParserException.SYNTAX_ERROR_FROM_ANTLR, e.getErrCode());
		assertArrayEquals(new Object[] { "OR", "2", "2" }, e.getParams());
	}

	@Test
	void emptyRuleGivesNoQueryWhileStrayInputIsReported() throws Exception {
		// Empty input yields a null query, not an error.
		assertNull(parse(""));
		assertArrayEquals(new Object[] { ")", "1", "0" }, error(")").getParams());
		// The stray "#" follows 27 characters, so it is reported at column 27.
		assertArrayEquals(new Object[] { "#", "1", "27" }, error("[RISK].[CORE].[NAME] = 'x' #").getParams());
	}

	@Test
	void forExpressionsFollowTheirPaths() throws Exception {
		assertEquals("EXISTS(INTENDED PARENT PROCESS WHERE (PROCESS.CORE.NAME = 'P1'))",
				parse("FOR (INTENDED PARENT OF TYPE [PROCESS] : [PROCESS].[CORE].[NAME] = 'P1')"));
		// Paths joined by OR give one EXISTS each, joined by OR, and each keeps the PRIMARY and
		// IMMEDIATE prefixes.
		assertEquals("EXISTS(PRIMARY IMMEDIATE PARENT PROCESS/ENTITY WHERE (ENTITY.CORE.NAME = 'E'))"
				+ " OR EXISTS(PRIMARY IMMEDIATE PARENT ENTITY WHERE (ENTITY.CORE.NAME = 'E'))",
				parse("FOR (PRIMARY IMMEDIATE PARENT [PROCESS]/[ENTITY] OR [ENTITY] : [ENTITY].[CORE].[NAME] = 'E')"));
		// The inner FOR's EXISTS becomes the outer condition, and ANY adds no prefix.
		assertEquals("EXISTS(CHILD CONTROL WHERE EXISTS(PARENT CONTROL/RISK WHERE (RISK.CORE.STATUS = 'Open')))",
				parse("FOR (ANY CHILD [CONTROL] : FOR (ANY PARENT [CONTROL]/[RISK] : [RISK].[CORE].[STATUS] = 'Open'))"));
	}

	@Test
	void conditionsListsAndFunctionsGoThroughTheMap() throws Exception {
		// IN PROFILE turns into IN PROFILES, and NOW(-5) turns into SYSDATE + (-5).
		assertEquals("NOT RISK.CORE.STATUS IN ('Open', 'New') AND RISK.CORE.OWNER IN PROFILES ('Auditor')"
				+ " OR ( RISK.CORE.NAME = SYSDATE + (-5) )",
				parse("NOT [RISK].[CORE].[STATUS] IN ('Open', 'New') AND [RISK].[CORE].[OWNER] IN PROFILE ('Auditor')"
						+ " OR ([RISK].[CORE].[NAME] = NOW(-5))"));
	}

	@Test
	void namesOutsideTheSchemaAreReported() {
		QueryParserException type = error("[AUDIT].[CORE].[NAME] = 'x'");
		QueryParserException field = error("[RISK].[CORE].[COLOR] = 'x'");
		QueryParserException pathType = error("FOR (ANY PARENT [AUDIT] : [RISK].[CORE].[NAME] = 'x')");
		QueryParserException parentType = error("FOR (INTENDED PARENT OF TYPE [AUDIT] : [RISK].[CORE].[NAME] = 'x')");

		assertEquals(QueryParserException.ERROR_TYPE_DOES_NOT_EXIST, type.getErrCode());
		assertEquals(QueryParserException.ERROR_FIELD_NOT_FOUND, field.getErrCode());
		// The params of a missing field are group.field first, then the type.
		assertArrayEquals(new Object[] { "CORE.COLOR", "RISK" }, field.getParams());
		assertEquals(QueryParserException.ERROR_TYPE_DOES_NOT_EXIST, pathType.getErrCode());
		assertEquals(QueryParserException.ERROR_TYPE_DOES_NOT_EXIST, parentType.getErrCode());
		assertArrayEquals(new Object[] { "AUDIT" }, parentType.getParams());
	}

	@Test
	void pathsMustHoldTogether() {
		String cond = " : [ENTITY].[CORE].[NAME] = 'x')";

		// Going up, ENTITY/PROCESS would need PROCESS as ENTITY's parent, and the schema lists
		// only ENTITY over PROCESS.
		assertEquals(QueryParserException.ERROR_NOT_A_PARENT, error("FOR (ANY PARENT [ENTITY]/[PROCESS]" + cond).getErrCode());
		// Going down, RISK is not a child of CONTROL, because only RISK/CONTROL is listed.
		assertEquals(QueryParserException.ERROR_NOT_A_CHILD, error("FOR (ANY CHILD [CONTROL]/[RISK]" + cond).getErrCode());
		// Paths joined by OR must end on the same type, and here they end on PROCESS and ENTITY.
		assertEquals(QueryParserException.ERROR_PATH_ENDS_DONOT_MATCH, error("FOR (ANY PARENT [PROCESS] OR [ENTITY]" + cond).getErrCode());
		// The ends now match, but with multiPathConditions false the OR of paths is refused.
		QueryParserException multiPath = assertThrows(QueryParserException.class,
				() -> parse("FOR (ANY PARENT [PROCESS]/[ENTITY] OR [ENTITY]" + cond, false, null));
		assertEquals(QueryParserException.ERROR_OUT_OF_SCOPE_CONDITION, multiPath.getErrCode());
		// With pathStart PROCESS, a path beginning at ENTITY is refused, and the params give the
		// direction and the path.
		QueryParserException start = assertThrows(QueryParserException.class,
				() -> parse("FOR (ANY PARENT [ENTITY]" + cond, true, "PROCESS"));
		assertEquals(QueryParserException.ERROR_INVALID_PATH_START, start.getErrCode());
		assertArrayEquals(new Object[] { "ANY PARENT : [ENTITY]" }, start.getParams());
		// Unlike the nested FOR above, the inner path begins at RISK rather than at CONTROL, where
		// the outer path ends, and it is refused naming that path.
		QueryParserException nested = error("FOR (ANY CHILD [CONTROL] : FOR (ANY PARENT [RISK] : [RISK].[CORE].[NAME] = 'x'))");
		assertEquals(QueryParserException.ERROR_INVALID_ARGS, nested.getErrCode());
		assertArrayEquals(new Object[] { "[RISK]" }, nested.getParams());
	}

	@Test
	void valuesTheMapRefusesAreInvalidArguments() {
		// END_USER against a NAME field makes getKeyword throw, which is reported as INVALID_ARGS
		// naming the keyword.
		QueryParserException keyword = error("[RISK].[CORE].[NAME] = END_USER");
		// IN GROUP reaches getKeyword as IN_GROUPS, which it does not handle.
		QueryParserException function = error("[RISK].[CORE].[NAME] IN GROUP ('Admins')");

		assertEquals(QueryParserException.ERROR_INVALID_ARGS, keyword.getErrCode());
		assertArrayEquals(new Object[] { "END_USER" }, keyword.getParams());
		assertEquals(QueryParserException.ERROR_INVALID_ARGS, function.getErrCode());
		assertArrayEquals(new Object[] { "IN_GROUPS" }, function.getParams());
	}
}
