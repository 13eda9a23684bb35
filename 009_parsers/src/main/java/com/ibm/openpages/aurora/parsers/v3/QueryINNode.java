package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.Token;
import com.ibm.openpages.aurora.parsers.TokenMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class QueryINNode.
 *
 */
public class QueryINNode extends AbstractQueryNode {
	private QueryNode scalar;
	private ArrayList<Object> inList = new ArrayList<Object>();
	final String op = "IN";

	/**
	 * Constructor for IN-Node.
	 *
	 * @param scalar
	 *            the scalar field against which the IN array has to be checked.
	 * @param inList
	 *            the in list, which could be a list of constants/fields.
	 */
	public QueryINNode(final QueryNode scalar, final ArrayList<Object> inList) {
		this.scalar = scalar;
		this.inList = inList;

		// Only when the scalar is a field are leaf and keyword entries linked to it, so they emit
		// in that field's context; other entries stay unlinked.
		if (scalar instanceof QueryFieldNode) {
			for (Object arg : inList) {
				if (arg instanceof QueryLeafNode) {
					((QueryLeafNode) arg).setFieldNode(scalar);
				} else if (arg instanceof QueryKeywordNode) {
					((QueryKeywordNode) arg).setFieldNode(scalar);
				}
			}
		}

	}

	@Override
	public Object emit(final TokenMap map) throws Exception {
		String out = "";
		Token left = getToken(scalar, map);
		List<Token> args = getTokens(inList, map);

		// The whole list is translated by a single getKeyword call with the "IN" operator.
		out = (String) map.getKeyword(left, op, args);

		return out;
	}

	@Override
	public String print() {
		String out = "";
		out = scalar.print() + " " + op + " ( ";

		for (Object arg : inList) {
			// Every entry is cast to QueryNode, and a trailing comma is kept: "f IN ( a,b, )".
			out = out + ((QueryNode) arg).print() + ",";
		}
		out = out + " )";
		return out;
	}

}
