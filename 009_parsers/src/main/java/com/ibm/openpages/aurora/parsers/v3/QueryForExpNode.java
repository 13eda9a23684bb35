package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.QueryParserException;
import com.ibm.openpages.aurora.parsers.TokenMap;

import java.util.List;
import java.util.Stack;

/**
 *
 * Describes a For expression that contains a condition and an optional path expression. Post parse, the conditional holds a conditional emitter and
 * path expression has the path emitter
 *
 */
class QueryForExpNode extends AbstractQueryNode {

	private String intendedParentType = null;
	private QueryDirectedPathNode directedPath;
	private QueryNode cond;
	public static Stack<TokenMap> mapStack = new Stack<TokenMap>();

	/**
	 *
	 * Constructor for path inside For condition.
	 *
	 * @param intendedParentType
	 *            Intended parent type of the For-condition.
	 * @param directedPath
	 *            Path intended to be followed.
	 * @param condNode
	 *            Condition, part of the supplied path.
	 */
	public QueryForExpNode(final String intendedParentType, final QueryDirectedPathNode directedPath, final QueryNode condNode) {
		this.intendedParentType = intendedParentType;
		this.directedPath = directedPath;
		this.cond = condNode;
	}

	/**
	 *
	 * Constructor for For-condition.
	 *
	 * @param directedPath
	 *            Path intended to be followed.
	 * @param condNode
	 *            Condition, part of the supplied path.
	 *
	 */
	public QueryForExpNode(final QueryDirectedPathNode directedPath, final QueryNode condNode) {
		this.directedPath = directedPath;
		this.cond = condNode;
	}

	/**
	 *
	 * @return Returns the intended parent type.
	 */
	public String getIntendedParentType() {
		return this.intendedParentType;
	}

	/**
	 *
	 * @param intendedParentType
	 *            (Set) the parent-type for a supplied path.
	 */
	public void setIntendedParentType(final String intendedParentType) {
		this.intendedParentType = intendedParentType;
	}

	@Override
	public Object emit(final TokenMap map) throws Exception {
		String sql = "";
		String lastPathToken = null;

		// Handle the condition
		if (directedPath != null) {
			// The end token of this path is read first because a nested For condition is emitted
			// against the nested map for that token.
			lastPathToken = directedPath.getLastPathToken();
		}
		String condSql = null;
		if (cond instanceof QueryForExpNode) {
			// A nested For is emitted into the map for this path's last token and is not wrapped
			// in parentheses here.
			condSql = (String) cond.emit(map.getNestedMap(lastPathToken));
			map.setCondition(condSql);
		} else {
			condSql = (String) cond.emit(map);
			// Parentheses are added unless the condition is already a parenthesis node, so "( x )"
			// is never wrapped twice.
			if (!(cond instanceof QueryParenthesisCondNode)) {
				condSql = "(" + condSql + ")";
			}
			map.setCondition(condSql);
		}

		// Handle parent-type
		if (getIntendedParentType() != null) {
			// The parent type must be a known attribute of the map, otherwise error 1 is raised
			// with the type name.
			if (map.getAttribute(getIntendedParentType()) == null) {
				throw new QueryParserException(QueryParserException.ERROR_TYPE_DOES_NOT_EXIST, this.getIntendedParentType());
			}
			map.setIntentedParentType(getIntendedParentType());
			// generate() runs after the condition and parent type are set on the map, so it sees
			// both.
			sql = map.generate();
		}

		// Handle path
		if (directedPath != null) {
			// Check for multi-path start and end points
			if (directedPath.getPathObjList().size() > 1) {
				String type = null;
				// Every alternative path must end at the same type: [A]/[B] with [C]/[B] passes,
				// but [A]/[B] with [A]/[C] raises error 8.
				for (QueryPathHandler phObj : directedPath.getPathObjList()) {
					final String p = phObj.getPathList().get(phObj.getPathList().size() - 1);
					if ((type != null) && (!type.equals(p))) {
						throw new QueryParserException(QueryParserException.ERROR_PATH_ENDS_DONOT_MATCH);
					}
					type = p;
				}
				// Check if condition can accept multiple paths
				if (!map.isValidMultiPathConditions()) {
					final List<String> pathTokens = directedPath.getPathObjList().get(0).getPathList();
					final String endType = pathTokens.get(pathTokens.size() - 1);
					throw new QueryParserException(QueryParserException.ERROR_OUT_OF_SCOPE_CONDITION, endType);
				}
			}

			// Direction options are set once; path tokens are cleared for each path so one path's
			// tokens do not carry into the next.
			directedPath.setPathDirectionOptions(map);
			boolean first = true;
			for (QueryPathHandler phObj : directedPath.getPathObjList()) {
				map.clearPathTokens();
				if (!first) {
					// Consecutive paths are joined by the path operator, with a space on each
					// side.
					sql = sql + " " + directedPath.getPathOperator() + " ";
				}
				sql = sql + ((String) directedPath.emit(map, phObj));
				first = false;
			}

		} else if (sql == null || sql.isEmpty()) {
			sql = condSql; // No path exists, check for any condition to be appended
		}

		// Check the validity of nested FOR expressions.
		this.checkNestedPath();

		return sql;
	}

	/**
	 *
	 * Validates that a nested for-path starts where this expression's path ends.
	 *
	 * @throws QueryParserException
	 *             If the nested path does not start at the end of this path.
	 */
	private void checkNestedPath() throws QueryParserException {
		String lastPathTokenString = null;
		// Without a path, the parent type is the end point that a nested For must start from.
		if (directedPath == null) {
			lastPathTokenString = this.getIntendedParentType();
		} else {
			lastPathTokenString = directedPath.getLastPathToken();
		}

		if (cond instanceof QueryForExpNode) {
			((QueryForExpNode) cond).checkNestedForPath(lastPathTokenString);
		} else if (cond instanceof QueryBinaryNode) {
			final QueryBinaryNode bNode = (QueryBinaryNode) cond;
			bNode.checkNestedForPath(lastPathTokenString);
		}
	}

	/**
	 * A nested path must start at the token where the enclosing expression ends; error 5 reports
	 * the first path's token list.
	 */
	public void checkNestedForPath(final String lastPathTokenString) throws QueryParserException {
		final String firstPathTokenString = directedPath.getFirstPathToken();
		if (!lastPathTokenString.equals(firstPathTokenString)) {
			final QueryPathHandler pathHandler = directedPath.getPathObjList().get(0);
			throw new QueryParserException(QueryParserException.ERROR_INVALID_PATH_START, pathHandler.getPathList().toString());
		}
	}

	@Override
	public String print() {
		// Writes to stdout and also returns the path text followed by the condition text.
		System.out.println("Printing Rule Parts:");
		String p = null;
		if (this.directedPath != null) {
			p = directedPath.print();
		}
		final String c = this.cond.print();
		System.out.println("   P=" + p + "\n" + "   C=" + c);
		return (p == null ? "" : p) + c;
	}
}
