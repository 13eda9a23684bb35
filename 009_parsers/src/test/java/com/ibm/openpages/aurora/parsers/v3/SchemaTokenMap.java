/*
 * Implements TokenMap over a fixed schema of four types, seven fields and four parent/child
 * relations. Name lookups check the static sets. The parser sets per-FOR state through the
 * setters: direction, the primary and immediate flags, path tokens, condition and intended parent.
 * generate then reads that state back into one EXISTS clause. Only clearPathTokens empties state;
 * primary and immediate stay true once set.
 */
package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.QueryParserException;
import com.ibm.openpages.aurora.parsers.Token;
import com.ibm.openpages.aurora.parsers.TokenMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The TokenMap a caller of QuerySyntaxParser hands in, over a small schema: types, fields named
 * "type.group.field", and "parent/child" relations. Conditions come out as "field op value" and
 * each FOR path as "EXISTS(direction path WHERE condition)".
 */
class SchemaTokenMap implements TokenMap {

	private static final Set<String> TYPES = new HashSet<String>(Arrays.asList("ENTITY", "PROCESS", "RISK", "CONTROL"));
	private static final Set<String> FIELDS = new HashSet<String>(Arrays.asList("ENTITY.CORE.OWNER", "ENTITY.CORE.NAME",
			"PROCESS.CORE.NAME", "RISK.CORE.NAME", "RISK.CORE.STATUS", "RISK.CORE.OWNER", "CONTROL.CORE.STATUS"));
	/**
	 * Each entry is "parent/child", so ENTITY/PROCESS means ENTITY is a parent of PROCESS.
	 */
	private static final Set<String> RELATIONS = new HashSet<String>(Arrays.asList("ENTITY/PROCESS", "ENTITY/RISK",
			"PROCESS/RISK", "RISK/CONTROL"));

	private final boolean multiPathConditions;
	private final String pathStart;
	private final boolean nested;
	/**
	 * Only stored and returned for the parser; nothing in this class reads it.
	 */
	private boolean firstFor;
	/**
	 * Picks PARENT or CHILD in generate, and which way isValidRelation reads a pair.
	 */
	private boolean up;
	private boolean primary;
	private boolean immediate;
	private String condition;
	private String intendedParent;
	private final List<String> pathTokens = new ArrayList<String>();

	/**
	 * multiPathConditions false refuses conditions over several paths; a pathStart lets paths
	 * start only at that type.
	 */
	SchemaTokenMap(boolean multiPathConditions, String pathStart, boolean nested) {
		this.multiPathConditions = multiPathConditions;
		this.pathStart = pathStart;
		this.nested = nested;
	}

	public String getAttribute(String name) {
		// Returns the name itself when it is known, and null otherwise.
		return isValid(name) ? name : null;
	}

	public boolean isValid(String name) {
		// Types and full field names share one lookup, so both "RISK" and "RISK.CORE.NAME" are
		// valid.
		return TYPES.contains(name) || FIELDS.contains(name);
	}

	public boolean isValidRelation(String srcObj, String targetObj) {
		// A null source is accepted unchecked. Going up, source PROCESS and target ENTITY are read
		// as "ENTITY/PROCESS", which is listed. Going down, source RISK and target CONTROL give
		// "RISK/CONTROL".
		return srcObj == null || RELATIONS.contains(up ? targetObj + "/" + srcObj : srcObj + "/" + targetObj);
	}

	public Object getKeyword(Token left, String operator, Object right) {
		// END_USER never reads right. It returns $USER when there is no left token or when the
		// left field ends in .OWNER, and throws for any other field.
		if (operator.equalsIgnoreCase("END_USER")) {
			if (left != null && !left.getExpressionAsString().endsWith(".OWNER")) {
				throw new IllegalArgumentException("END_USER needs a user field");
			}
			return "$USER";
		}
		List<String> values = new ArrayList<String>();
		// Every other operator needs right to be a List of Tokens.
		for (Object token : (List<?>) right) {
			values.add(((Token) token).getExpressionAsString());
		}
		if (operator.equals("STARTS_WITH")) {
			// Only the first value is used, and its closing quote gets a % before it: 'Data'
			// becomes 'Data%'.
			return values.get(0).replaceAll("'$", "%'");
		} else if (operator.equals("IN")) {
			// For example, STATUS with 'Open' and 'New' gives RISK.CORE.STATUS IN ('Open', 'New').
			return left.getExpressionAsString() + " IN (" + String.join(", ", values) + ")";
		} else if (operator.equals("IN_PROFILES")) {
			return left.getExpressionAsString() + " IN PROFILES (" + String.join(", ", values) + ")";
		} else if (operator.equalsIgnoreCase("NOW")) {
			return "SYSDATE + (" + values.get(0) + ")";
		}
		// Any other operator, such as IN_GROUPS, ends here.
		throw new UnsupportedOperationException(operator);
	}

	public Object getOperator(String operator, String value) {
		return operator;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setIntentedParentType(String type) {
		this.intendedParent = type;
	}

	public void addPathTokens(String operator, List<String> tokens) {
		pathTokens.addAll(tokens);
	}

	public void setPrimaryPathOnly() {
		primary = true;
	}

	public void setImmediateOnly() {
		immediate = true;
	}

	public String generate() {
		// No path tokens means an INTENDED PARENT FOR. With tokens PROCESS and ENTITY, primary,
		// immediate and up set, the result reads "PRIMARY IMMEDIATE PARENT PROCESS/ENTITY".
		String from = pathTokens.isEmpty() ? "INTENDED PARENT " + intendedParent
				: (primary ? "PRIMARY " : "") + (immediate ? "IMMEDIATE " : "") + (up ? "PARENT " : "CHILD ") + String.join("/", pathTokens);
		return "EXISTS(" + from + " WHERE " + condition + ")";
	}

	public TokenMap getNestedMap(String filter) {
		// The filter is ignored. The new map copies the two settings, starts with empty state and
		// reports itself as nested.
		return new SchemaTokenMap(multiPathConditions, pathStart, true);
	}

	public boolean isValidMultiPathConditions() {
		return multiPathConditions;
	}

	public void setDirectionDown() {
		up = false;
	}

	public void setDirectionUp() {
		up = true;
	}

	public void clearPathTokens() {
		pathTokens.clear();
	}

	public String sanitize(String value) {
		return value.trim();
	}

	public String getExpression(Token left, String operator, Token right) {
		// Together with the % that getKeyword adds, this makes the rule read LIKE 'Data%'.
		String op = operator.equals("STARTS_WITH") ? "LIKE" : operator;
		return left.getExpressionAsString() + " " + op + " " + right.getExpressionAsString();
	}

	public boolean isValidPathStartElement(String element) {
		// A null pathStart lets a path start at any type.
		return pathStart == null || pathStart.equals(element);
	}

	public boolean isFirstFor() {
		return firstFor;
	}

	public void setIsFirstFor(boolean firstFor) {
		this.firstFor = firstFor;
	}

	public boolean isNestedMap() {
		return nested;
	}
}
