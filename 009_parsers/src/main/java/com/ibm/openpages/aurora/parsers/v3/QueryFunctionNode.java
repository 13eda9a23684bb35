package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.QueryParserException;
import com.ibm.openpages.aurora.parsers.Token;
import com.ibm.openpages.aurora.parsers.TokenMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class QueryFunctionNode.
 */
class QueryFunctionNode extends AbstractQueryNode {
	private QueryNode left;
	private ArrayList<Object> argList = new ArrayList<Object>();
	String funcName;

	/**
	 * These names are translated in two steps, a keyword lookup and then an expression against the
	 * field; all other names go straight to getKeyword.
	 */
	private static List<String> singleArgMappings = new ArrayList<String>();

	static {
		singleArgMappings.add("CONTAINS");
		singleArgMappings.add("LIKE");
		singleArgMappings.add("STARTS_WITH");
		singleArgMappings.add("ENDS_WITH");
	}

	/**
	 * Instantiates a new query function node.
	 *
	 * @param left
	 *            the scalar field to be searched
	 * @param singleArg
	 *            The only parameter of a single param library function.
	 * @param funcName
	 *            the library function name
	 */
	public QueryFunctionNode(final QueryNode left, final String singleArg, final String funcName) {
		this.left = left;
		argList.add(singleArg);
		this.funcName = funcName;
	}

	/**
	 * Instantiates a new query function node.
	 *
	 * @param left
	 *            the left field to be searched
	 * @param argList
	 *            the argument list
	 * @param funcName
	 *            the library function name
	 */
	public QueryFunctionNode(final QueryNode left, final ArrayList<Object> argList, final String funcName) {
		this.left = left;
		this.argList = argList;
		this.funcName = funcName;
	}

	@Override
	public Object emit(final TokenMap map) throws Exception {
		String out = "";

		try {
			Token leftTokenNode = this.getToken(left, map);
			List<Token> argTokens = getTokens(argList, map);

			// Matching here is case-sensitive, while print compares names ignoring case.
			if (singleArgMappings.contains(funcName)) {
				// Handle single-argument which are mapped to in-built functions
				String value = (String) map.getKeyword(leftTokenNode, funcName, argTokens);
				// The keyword result is wrapped as an EXPRESSION token so getExpression uses it as
				// the right-hand side.
				Token valueToken = new Token(value, Token.Type.EXPRESSION);
				out = map.getExpression(leftTokenNode, funcName, valueToken);
			} else {
				// Library function calls
				out = (String) map.getKeyword(leftTokenNode, funcName, argTokens);
			}

			return out;

		} catch (QueryParserException e) {
			throw e;

		} catch (Exception e) {
			throw new QueryParserException(QueryParserException.ERROR_INVALID_ARGS, funcName);
		}
	}

	@Override
	public String print() {
		String out = "";
		String fn = null;
		if (left instanceof QueryFieldNode) {
			fn = ((QueryFieldNode) left).getFieldName();
		}

		try {
			// Only IN_RANGE, IN_GROUPS and IN_PROFILES print text; any other name yields "", plus
			// "#field" when left is a field.
			if (funcName.equalsIgnoreCase("IN_RANGE")) {
				out = left.print() + " IN " + " " + printArgList();
			} else if (funcName.equalsIgnoreCase("IN_GROUPS")) {
				out = left.print() + " IN GROUPS" + printArgList();
			} else if (funcName.equalsIgnoreCase("IN_PROFILES")) {
				out = left.print() + " IN PROFILES" + printArgList();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		if (fn != null) {
			out = out + "#" + fn;
		}

		return out;
	}

	/**
	 * Prints the arguments as a comma-separated list in parentheses.
	 *
	 * @return the string
	 * @throws Exception
	 *             if the argument list is empty
	 */
	private String printArgList() throws Exception {
		// An empty list throws, and print catches that and returns "".
		if (argList.size() == 0) {
			throw new Exception("Validation Error: Empty arg-list specified!");
		}

		String param;
		String s = "(";
		for (int i = 0; i < argList.size(); i++) {
			Object arg = argList.get(i);

			if (arg instanceof QueryLeafNode) {
				param = (String) ((QueryLeafNode) arg).getValue();
			} else if (arg instanceof QueryKeywordNode) {
				param = ((QueryKeywordNode) arg).print();
			} else if (arg instanceof QueryFieldNode) {
				param = ((QueryFieldNode) arg).print();
			} else {
				param = arg.toString();
			}

			// Arguments a, b and c print as "(a,b,c)".
			if (i == 0) {
				s = s + param;
			} else {
				s = s + "," + param;
			}
		}
		s = s + ")";

		return s;
	}

	public ArrayList<Object> getArgList() {
		return argList;
	}

	public void setArgList(final ArrayList<Object> argList) {
		this.argList = argList;
	}

}
