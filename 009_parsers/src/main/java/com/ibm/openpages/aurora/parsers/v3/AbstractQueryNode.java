/*
 * Base for query tree nodes: emitValue emits a child, switching to a nested TokenMap for FOR
 * expressions, while getToken and getTokens turn child nodes or raw values into typed Tokens for
 * the TokenMap. It also keeps an optional field node, which QueryBinaryNode sets on the value side
 * of a comparison whose other side is a QueryFieldNode.
 */
package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.Token;
import com.ibm.openpages.aurora.parsers.TokenMap;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractQueryNode implements QueryNode {
	private QueryNode fieldNode;

	public String emitValue(TokenMap map, Object exp) throws Exception {

		if (exp instanceof QueryForExpNode) {

			TokenMap nestedTokenMap = map.getNestedMap(null);

			// The flag is set only when the current map is neither marked as first FOR nor nested;
			// otherwise the nested map keeps whatever getNestedMap gave it.
			if (!map.isFirstFor() && !map.isNestedMap()) {
				nestedTokenMap.setIsFirstFor(true);
			}

			return ((QueryNode) exp).emit(nestedTokenMap).toString();
		} else {
			return ((QueryNode) exp).emit(map).toString();
		}
		
	}

	protected Token getToken(QueryNode node, TokenMap map) throws Exception {

		Token out = null;

		if (node instanceof QueryFieldNode) {

			// Emitting a field node checks its type and field name and throws if either is
			// unknown; the emitted attribute is discarded and the token keeps the "type.attribute"
			// name instead.
			node.emit(map);
			out = new Token(((QueryFieldNode) node).getFieldName(), Token.Type.FIELD);

		} else if (node instanceof QueryKeywordNode) {
			
			out = new Token((String)node.emit(map), Token.Type.KEYWORD);
			
		} else if (node instanceof QueryLeafNode) {

			QueryLeafNode leafNode = (QueryLeafNode) node;

			if (leafNode.isDateNode()) {
				
				out = new Token((String)leafNode.emitDate(map), Token.Type.EXPRESSION);
				
			} else {
				
				out = new Token(((QueryLeafNode) node).getValue(), Token.Type.LITERAL);
				
			}
			
		} else if (node == null) {
			
			return null;

		} else {
			out = new Token((String)node.emit(map), Token.Type.EXPRESSION);
		}

		return out;
	}

	protected List<Token> getTokens(List<Object> children, TokenMap map) throws Exception {

		List<Token> out = new ArrayList<Token>();

		for (Object child : children) {

			if (child instanceof QueryNode) {
				out.add(getToken((QueryNode) child, map));
			} else {
				// Any non-node child, null included, becomes a VALUE token holding the raw object.
				out.add(new Token(child, Token.Type.VALUE));
			}

		}

		return out;
	}

	public QueryNode getFieldNode() {
		return fieldNode;
	}
	
	public void setFieldNode(QueryNode node) {
		this.fieldNode = node;
	}
}
