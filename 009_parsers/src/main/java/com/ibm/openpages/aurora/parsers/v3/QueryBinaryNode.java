package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.QueryParserException;
import com.ibm.openpages.aurora.parsers.Token;
import com.ibm.openpages.aurora.parsers.TokenMap;

/**
 * The Class QueryBinaryNode - joins a left and a right node with an operator.
 */
class QueryBinaryNode extends AbstractQueryNode {
	
	private QueryNode left;
	private QueryNode right;
	String op;

	/**
	 * Instantiates a new query binary node.
	 * 
	 * @param l
	 *            the QueryNode left
	 * 
	 * @param r
	 *            the QueryNode right
	 */
	QueryBinaryNode(QueryNode l, QueryNode r, String op) {
		
		this.left = l;
		this.right = r;
		this.op = op;

		// Tells a literal or keyword node which field it is compared with, whichever side the
		// field is on. Both "x = 5" and "5 = x" link the 5 to x.
		if (l instanceof QueryFieldNode) {
			if (r instanceof QueryLeafNode) {
				((QueryLeafNode) right).setFieldNode(l);
			} else if (r instanceof QueryKeywordNode) {
				((QueryKeywordNode) right).setFieldNode(l);
			}
		}

		if (r instanceof QueryFieldNode) {
			if (l instanceof QueryLeafNode) {
				((QueryLeafNode) left).setFieldNode(r);
			} else if (l instanceof QueryKeywordNode) {
				((QueryKeywordNode) left).setFieldNode(r);
			}
		}

	}


	/**
	 * Emit the expression for the specified binary node.
	 * 
	 * @param map
	 *            the reference to the map for token, schema and expressions
	 * 
	 * @return the emitted result
	 */
	public Object emit(TokenMap map) throws Exception {

		String out = "";

		// AND and OR match regardless of case, and the output keeps the operator as written. Each
		// side goes through emitValue so FOR subtrees get a nested map.
		if (op.equalsIgnoreCase("OR") || op.equalsIgnoreCase("AND")) {
			
			String leftEmit;
			String rightEmit;

			leftEmit = emitValue(map, left);
			rightEmit = emitValue(map, right);

			out = leftEmit + " " + op + " " + rightEmit;

		} else {

			// Perform post order traversal
			// 1-left, 2-right
	
			Token leftToken = getToken(left, map);
			// The left token is built first, so an error on the left side is reported before one
			// on the right.
			Token rightToken = getToken(right, map);
	
			// A null side reaches getExpression as a null token.
			out = map.getExpression(leftToken, op, rightToken);
		}

		return out;
	}

	public String print() {
		return left.print() + "  " + op + "  " + right.print();
	}
	
	/**
	 * Descends through nested binary nodes and calls every FOR node it finds. Field, leaf and
	 * keyword sides are skipped.
	 */
	public void checkNestedForPath(String lastPathTokenString) throws QueryParserException {
		
		if(left instanceof QueryForExpNode)	{
			QueryForExpNode forNode = (QueryForExpNode)left;
			forNode.checkNestedForPath(lastPathTokenString);
			
		} else if (left instanceof QueryBinaryNode) {
			QueryBinaryNode bNode = (QueryBinaryNode)left;
			bNode.checkNestedForPath(lastPathTokenString);
			
		}
		
		if(right instanceof QueryForExpNode)	{
			QueryForExpNode forNode = (QueryForExpNode)right;
			forNode.checkNestedForPath(lastPathTokenString);
			
		} else if (right instanceof QueryBinaryNode) {
			QueryBinaryNode bNode = (QueryBinaryNode)right;
			bNode.checkNestedForPath(lastPathTokenString);
			
		}
	}

}
