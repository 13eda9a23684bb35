/*
 * Walks a query syntax tree rooted at an ALL node, matching each subtree against fixed shapes,
 * building a copy through a TreeAdaptor and filling QueryObject instances with what it finds.
 * buildQueryObject stores the caller's list and a fresh QueryObject in fields that the lower rule
 * methods write into. The QUERY subtree and each following UNION_SELECT subtree descend through
 * the select, from, join, order, where and group rules. When one ends, its QueryObject gets the
 * WHERE condition tree, has resolveTypes called, is appended to the list and is replaced. Any
 * shape mismatch raises a RecognitionException that reaches the caller unrecovered.
 */
package com.ibm.openpages.api.query.syntax;

import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.Tree;
import org.antlr.runtime.tree.TreeAdaptor;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;
import org.antlr.runtime.tree.TreeRuleReturnScope;

/**
 * Reads the tree as a flat TreeNodeStream in which Token.DOWN and Token.UP nodes mark entry into
 * and exit from a node's children. A FROM node with one child therefore arrives as FROM, DOWN,
 * child nodes, UP. Decisions look ahead with input.LA(k), which gives the token type k nodes
 * ahead, and compare it with the int constants below. input.LT(k) gives the node itself.
 */
public class SQLTreeWalker extends TreeParser {
	/**
	 * Display names indexed by token type. Position 4 is "ALL" to match ALL = 4, and positions 0
	 * to 3 hold the invalid, end-of-rule, DOWN and UP markers, so Token.DOWN = 2 lines up with
	 * "<DOWN>". Error messages look names up here through getTokenNames. Adding or renumbering a
	 * constant without editing this array at the same index therefore puts wrong names into
	 * messages.
	 */
	public static final String[] tokenNames = new String[] { "<invalid>", "<EOR>", "<DOWN>", "<UP>", "ALL", "ANCESTOR", "AND", "AS", "ASC", "BOOLEAN_LITERAL", "BY", "CHILD", "COL", "COLCOUNT", "COMMA", "CONTAINS", "COUNT", "DATE", "DATE_LITERAL", "DECIMAL_LIT", "DECIMAL_LITERAL", "DESC", "DOT", "ENTITY", "EQ", "ESCAPE", "FALSE", "FROM", "GROUP", "GROUP_BY", "GT", "GTEQ", "IN", "INTEGER_LIT", "INTEGER_LITERAL", "ISNOTNULL", "ISNULL", "JOIN", "LIKE", "LITERAL_LIST", "LPAR", "LSQBRA", "LT", "LTEQ", "NEQ", "NOT", "NOTCONTAINS", "NOTIN", "NOTLIKE", "ON", "OR", "ORDER", "ORDER_BY", "OUTER", "PARENT", "QUERY", "QUOTE", "QUOTED_STRING", "RPAR", "RSQBRA", "SELECT", "SEL_LIST", "STAR", "STRING_LITERAL", "TABLE", "TRUE", "UNION", "UNION_SELECT", "WHERE", "WS" };
	public static final int EOF = -1;
	/**
	 * These numbers must equal the types carried by the nodes of the incoming tree, because every
	 * decision compares input.LA values against them. Several checks treat neighbouring values as
	 * a range: COL 12 to COLCOUNT 13, GT 30 to GTEQ 31, ISNOTNULL 35 to ISNULL 36, and LT 42, LTEQ
	 * 43, NEQ 44. Renumbering one of these without its neighbours changes which nodes those range
	 * tests accept.
	 */
	public static final int ALL = 4;
	public static final int ANCESTOR = 5;
	public static final int AND = 6;
	public static final int AS = 7;
	public static final int ASC = 8;
	public static final int BOOLEAN_LITERAL = 9;
	public static final int BY = 10;
	public static final int CHILD = 11;
	public static final int COL = 12;
	public static final int COLCOUNT = 13;
	public static final int COMMA = 14;
	public static final int CONTAINS = 15;
	public static final int COUNT = 16;
	public static final int DATE = 17;
	public static final int DATE_LITERAL = 18;
	public static final int DECIMAL_LIT = 19;
	public static final int DECIMAL_LITERAL = 20;
	public static final int DESC = 21;
	public static final int DOT = 22;
	public static final int ENTITY = 23;
	public static final int EQ = 24;
	public static final int ESCAPE = 25;
	public static final int FALSE = 26;
	public static final int FROM = 27;
	public static final int GROUP = 28;
	public static final int GROUP_BY = 29;
	public static final int GT = 30;
	public static final int GTEQ = 31;
	public static final int IN = 32;
	public static final int INTEGER_LIT = 33;
	public static final int INTEGER_LITERAL = 34;
	public static final int ISNOTNULL = 35;
	public static final int ISNULL = 36;
	public static final int JOIN = 37;
	public static final int LIKE = 38;
	public static final int LITERAL_LIST = 39;
	public static final int LPAR = 40;
	public static final int LSQBRA = 41;
	/**
	 * STAR is matched as a bare leaf in a select list and as the last child in the COUNT and
	 * qualifier forms. In every case its node text, not a fixed string, is what goes into the
	 * ColumnReference objects.
	 */
	public static final int LT = 42;
	public static final int LTEQ = 43;
	public static final int NEQ = 44;
	public static final int NOT = 45;
	public static final int NOTCONTAINS = 46;
	public static final int NOTIN = 47;
	public static final int NOTLIKE = 48;
	public static final int ON = 49;
	public static final int OR = 50;
	public static final int ORDER = 51;
	public static final int ORDER_BY = 52;
	public static final int OUTER = 53;
	public static final int PARENT = 54;
	public static final int QUERY = 55;
	public static final int QUOTE = 56;
	public static final int QUOTED_STRING = 57;
	public static final int RPAR = 58;
	public static final int RSQBRA = 59;
	public static final int SELECT = 60;
	public static final int SEL_LIST = 61;
	public static final int STAR = 62;
	public static final int STRING_LITERAL = 63;
	public static final int TABLE = 64;
	public static final int TRUE = 65;
	public static final int UNION = 66;
	public static final int UNION_SELECT = 67;
	public static final int WHERE = 68;
	public static final int WS = 69;

	// delegates
	public TreeParser[] getDelegates() {
		// A new empty array is returned on each call, so this walker hands no rules over to other
		// tree parsers.
		return new TreeParser[] {};
	}

	/**
	 * Starts with its own RecognizerSharedState. That state holds the follow-set stack,
	 * state.following with its top index state._fsp, which every pushFollow call and the decrement
	 * after each sub-rule call keep balanced.
	 */
	public SQLTreeWalker(final TreeNodeStream input) {
		this(input, new RecognizerSharedState());
	}

	/**
	 * Lets a caller supply the shared state, for example to read flags or the follow stack after a
	 * walk. The stream must deliver the DOWN and UP navigation nodes, because every subtree here
	 * matches them explicitly.
	 */
	public SQLTreeWalker(final TreeNodeStream input, final RecognizerSharedState state) {
		super(input, state);
	}

	/**
	 * Builds the output tree. Every rule casts the results of nil, dupNode, becomeRoot and
	 * rulePostProcessing to CommonTree. A replacement adaptor must therefore produce CommonTree
	 * nodes, or those casts throw ClassCastException.
	 */
	protected TreeAdaptor adaptor = new CommonTreeAdaptor();

	/**
	 * Each rule reads this field while it builds, so a new adaptor affects only rule calls made
	 * after the assignment. Set it before buildQueryObject for the whole output tree to come from
	 * one adaptor.
	 */
	public void setTreeAdaptor(final TreeAdaptor adaptor) {
		this.adaptor = adaptor;
	}

	public TreeAdaptor getTreeAdaptor() {
		return adaptor;
	}

	/**
	 * Returns the shared static array itself, not a copy. A caller that writes into it changes the
	 * names seen by every instance.
	 */
	public String[] getTokenNames() {
		return SQLTreeWalker.tokenNames;
	}

	/**
	 * Returns a fixed path string that the ANTLR runtime may use to name the grammar in
	 * diagnostics; no method in this class calls it.
	 */
	@Override
	public String getGrammarFileName() {
		return "src/com/ibm/openpages/api/query/syntax/SQLTreeWalker.g";
	}

	/**
	 * The caller's list, stored by buildQueryObject. query_part and union_query append to it, so
	 * after a successful walk it holds one QueryObject per subquery in tree order, with the QUERY
	 * part first. Nothing clears it, so entries already present stay in front of the new ones.
	 */
	private List<QueryObject> queryObjects;
	/**
	 * The QueryObject that the current subquery's rules are filling. buildQueryObject creates it,
	 * and query_part and union_query replace it right after adding it to queryObjects, so rules
	 * that run later write into the new object. It starts out null, so buildQueryObject must run
	 * before any other rule method is called.
	 */
	private QueryObject queryObject;

	// Returns the text between '[' and ']', or up to the end when there is no ']'
	private String strip(final String text) {
		// indexOf returns -1 when there is no '[', so adding 1 starts the copy at index 0.
		// "[Title]" gives begin 1 and end 6 and returns "Title". "Title" gives begin 0 and end 5
		// and comes back unchanged.
		final int beginIndex = text.indexOf("[") + 1;
		// Only the first ']' counts, so "[a]b]" gives begin 1 and end 2 and returns "a".
		// Everything after the first ']' is dropped.
		int endIndex = text.indexOf("]");
		if (endIndex == -1) {
			endIndex = text.length();
		}
		return text.substring(beginIndex, endIndex);
	}

	/**
	 * Result holder for buildQueryObject. start is the first node the rule saw, and tree is the
	 * rebuilt copy that getTree returns. Every rule below has a holder of this shape. Holders that
	 * also declare a value field pass a computed result up to the calling rule.
	 */
	public static class buildQueryObject_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "buildQueryObject"
	// public buildQueryObject[ List<QueryObject> qo ] : ^( ALL query_part ( union_query )* ) ;
	public final buildQueryObject_return buildQueryObject(final List<QueryObject> qo) throws RecognitionException {
		// Entry point of the walk. The stream must stand at an ALL node whose children are one
		// QUERY subtree followed by zero or more UNION_SELECT subtrees. The rebuilt tree comes
		// back in the return value, while the extracted queries go into qo. qo is not cleared, so
		// calling this twice with the same list puts the second walk's queries after the first.
		final buildQueryObject_return retval = new buildQueryObject_return();
		// Records the starting node before any match moves the stream on, so the holder can report
		// where the rule began.
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree ALL1 = null;
		query_part_return query_part2 = null;

		union_query_return union_query3 = null;

		CommonTree ALL1_tree = null;

		// Both fields must be set before the first sub-rule runs, because query_part and
		// everything below it write into them directly. Replacing queryObject here also drops any
		// object left half-filled by an earlier walk that threw.
		queryObjects = qo;
		queryObject = new QueryObject();
		try {
			{
				// A nil root is a placeholder parent. Children are added to it, and
				// rulePostProcessing unwraps it at the end when it holds exactly one child.
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				{
					// _last is saved here and restored after the subtree closes, so it again
					// refers to this level once the children have been walked.
					final CommonTree _save_last_1 = _last;
					CommonTree _first_1 = null;
					CommonTree root_1 = (CommonTree) adaptor.nil();
					_last = (CommonTree) input.LT(1);
					// match compares LA(1) with ALL, consumes the node on success and returns it.
					// On a mismatch the tree parser raises a RecognitionException subclass, which
					// the catch below passes on to the caller.
					ALL1 = (CommonTree) match(input, ALL, SQLTreeWalker.FOLLOW_ALL_in_buildQueryObject92);
					// The input node is copied, so the output tree consists of new nodes and the
					// children added below never attach to the input tree.
					ALL1_tree = (CommonTree) adaptor.dupNode(ALL1);

					// becomeRoot makes the copied ALL node the parent of everything added to
					// root_1 after this point.
					root_1 = (CommonTree) adaptor.becomeRoot(ALL1_tree, root_1);

					// Enters ALL's children. An ALL node with no children has no DOWN after it in
					// the stream, so this match throws.
					match(input, Token.DOWN, null);
					_last = (CommonTree) input.LT(1);
					// pushFollow puts this call's follow set on state.following, and the decrement
					// after the call pops it. Every sub-rule call in this class keeps that
					// pairing. Dropping a decrement would leave the stack one entry deeper for all
					// later calls.
					pushFollow(SQLTreeWalker.FOLLOW_query_part_in_buildQueryObject94);
					// query_part fills the current queryObject, appends it and installs a fresh
					// one before it returns, so the first union_query starts on an empty object.
					query_part2 = query_part();

					state._fsp--;

					adaptor.addChild(root_1, query_part2.getTree());
					// ( union_query )*
					loop1: while (true) {
						// One lookahead node decides: a UNION_SELECT node runs another
						// union_query, and any other type leaves the loop, so zero union
						// subqueries are valid. For example, a QUERY followed by two UNION_SELECT
						// subtrees runs query_part once and union_query twice, which leaves three
						// QueryObjects in the list.
						int alt1 = 2;
						final int LA1_0 = input.LA(1);

						if ((LA1_0 == SQLTreeWalker.UNION_SELECT)) {
							alt1 = 1;
						}

						switch (alt1) {
						case 1:
							// union_query
							_last = (CommonTree) input.LT(1);
							pushFollow(SQLTreeWalker.FOLLOW_union_query_in_buildQueryObject97);
							union_query3 = union_query();

							state._fsp--;

							adaptor.addChild(root_1, union_query3.getTree());

							break;

						default:
							break loop1;
						}
					}

					// UP must follow the last union subquery. A child of ALL that is not a
					// UNION_SELECT ends the loop and then makes this match throw.
					match(input, Token.UP, null);
					// The finished ALL subtree is attached to the nil root so that
					// rulePostProcessing can return it as the whole result.
					adaptor.addChild(root_0, root_1);
					_last = _save_last_1;
				}

			}

			// With one child under the nil root, rulePostProcessing returns that child, so the
			// returned tree is the copied ALL node itself.
			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	/**
	 * Carries only the rebuilt UNION_SELECT subtree. Everything this rule extracts goes into
	 * queryObject and the list rather than into a value field.
	 */
	public static class union_query_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "union_query"
	// union_query :
	// ^( UNION_SELECT select_list from_clause ( order_by_clause )? (
	// where_clause )? ( group_by_clause )? ) ;
	public final union_query_return union_query() throws RecognitionException {
		// Walks one UNION_SELECT subtree. Its children must come in this order: select list, FROM,
		// then the optional ORDER_BY, WHERE and GROUP_BY, each checked once. A WHERE placed before
		// ORDER_BY skips the ORDER_BY check and is taken as the where clause. The ORDER_BY node
		// then stands where UP is expected, so the match throws.
		final union_query_return retval = new union_query_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree UNION_SELECT4 = null;
		select_list_return select_list5 = null;

		from_clause_return from_clause6 = null;

		order_by_clause_return order_by_clause7 = null;

		where_clause_return where_clause8 = null;

		group_by_clause_return group_by_clause9 = null;

		CommonTree UNION_SELECT4_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				{
					final CommonTree _save_last_1 = _last;
					CommonTree _first_1 = null;
					CommonTree root_1 = (CommonTree) adaptor.nil();
					_last = (CommonTree) input.LT(1);
					UNION_SELECT4 = (CommonTree) match(input, UNION_SELECT, SQLTreeWalker.FOLLOW_UNION_SELECT_in_union_query114);
					UNION_SELECT4_tree = (CommonTree) adaptor.dupNode(UNION_SELECT4);

					root_1 = (CommonTree) adaptor.becomeRoot(UNION_SELECT4_tree, root_1);

					match(input, Token.DOWN, null);
					_last = (CommonTree) input.LT(1);
					// The select list is walked before FROM, so its select references reach
					// queryObject ahead of the from type and the join specs.
					pushFollow(SQLTreeWalker.FOLLOW_select_list_in_union_query116);
					select_list5 = select_list();

					state._fsp--;

					adaptor.addChild(root_1, select_list5.getTree());
					_last = (CommonTree) input.LT(1);
					pushFollow(SQLTreeWalker.FOLLOW_from_clause_in_union_query118);
					from_clause6 = from_clause();

					state._fsp--;

					adaptor.addChild(root_1, from_clause6.getTree());
					// ( order_by_clause )?
					int alt2 = 2;
					// One node of lookahead is enough, because each optional clause begins with
					// its own root type.
					final int LA2_0 = input.LA(1);

					if ((LA2_0 == ORDER_BY)) {
						alt2 = 1;
					}
					switch (alt2) {
					case 1:
						// order_by_clause
						_last = (CommonTree) input.LT(1);
						pushFollow(SQLTreeWalker.FOLLOW_order_by_clause_in_union_query120);
						order_by_clause7 = order_by_clause();

						state._fsp--;

						adaptor.addChild(root_1, order_by_clause7.getTree());

						break;

					}

					// ( where_clause )?
					int alt3 = 2;
					final int LA3_0 = input.LA(1);

					if ((LA3_0 == WHERE)) {
						alt3 = 1;
					}
					switch (alt3) {
					case 1:
						// where_clause
						_last = (CommonTree) input.LT(1);
						pushFollow(SQLTreeWalker.FOLLOW_where_clause_in_union_query123);
						where_clause8 = where_clause();

						state._fsp--;

						adaptor.addChild(root_1, where_clause8.getTree());

						break;

					}

					// ( group_by_clause )?
					int alt4 = 2;
					final int LA4_0 = input.LA(1);

					if ((LA4_0 == GROUP_BY)) {
						alt4 = 1;
					}
					switch (alt4) {
					case 1:
						// group_by_clause
						_last = (CommonTree) input.LT(1);
						pushFollow(SQLTreeWalker.FOLLOW_group_by_clause_in_union_query126);
						group_by_clause9 = group_by_clause();

						state._fsp--;

						adaptor.addChild(root_1, group_by_clause9.getTree());

						break;

					}

					match(input, Token.UP, null);
					// The finished UNION_SELECT subtree goes under the nil root;
					// rulePostProcessing later unwraps it to return the copied UNION_SELECT node.
					adaptor.addChild(root_0, root_1);
					_last = _save_last_1;
				}

			}


			{
				// Takes child 0 of the rebuilt WHERE node, which is the root of the condition,
				// either an operator node or an AND/OR node. It is null when this subquery has no
				// WHERE clause. The tree comes from the copy built by where_clause, not from the
				// input nodes.
				final Tree whereClauseTree = ((where_clause8 != null) ? where_clause8.tree : null) == null ? null : (where_clause8 != null ? where_clause8.tree : null).getChild(0);
				// resolveTypes runs only after the condition tree is stored and every nested rule
				// has added its data. Moving it earlier would run it on a partly filled object.
				queryObject.setWhereClauseTree(whereClauseTree);
				queryObject.resolveTypes();
				// The object is added only after the whole subtree has matched. A mismatch
				// anywhere inside the UNION_SELECT throws before this point, so a partly walked
				// subquery does not enter the list.
				queryObjects.add(queryObject);
				// A new object replaces the one just listed, so the next subquery's rules cannot
				// write into it.
				queryObject = new QueryObject();
			}


			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	/**
	 * Like the union holder, this carries only the rebuilt QUERY subtree. The extracted data
	 * travels through queryObject and the list.
	 */
	public static class query_part_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "query_part"
	// query_part : ^(
	// QUERY select_list from_clause ( order_by_clause )? ( where_clause )? (
	// group_by_clause )? ) ;
	public final query_part_return query_part() throws RecognitionException {
		// Walks the QUERY subtree, which must be ALL's first child. Its body matches union_query
		// clause for clause, including the fixed clause order. It finishes the same way, by adding
		// the filled queryObject to the list and starting a new one. The two methods differ only
		// in the root node they match, so a change to the clause order or to the finishing steps
		// must be made in both.
		final query_part_return retval = new query_part_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree QUERY10 = null;
		select_list_return select_list11 = null;

		from_clause_return from_clause12 = null;

		order_by_clause_return order_by_clause13 = null;

		where_clause_return where_clause14 = null;

		group_by_clause_return group_by_clause15 = null;

		CommonTree QUERY10_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				{
					final CommonTree _save_last_1 = _last;
					CommonTree _first_1 = null;
					CommonTree root_1 = (CommonTree) adaptor.nil();
					_last = (CommonTree) input.LT(1);
					QUERY10 = (CommonTree) match(input, QUERY, SQLTreeWalker.FOLLOW_QUERY_in_query_part144);
					QUERY10_tree = (CommonTree) adaptor.dupNode(QUERY10);

					root_1 = (CommonTree) adaptor.becomeRoot(QUERY10_tree, root_1);

					// The QUERY node must have children. A bare QUERY leaf has no DOWN after it
					// and is rejected at this point.
					match(input, Token.DOWN, null);
					_last = (CommonTree) input.LT(1);
					pushFollow(SQLTreeWalker.FOLLOW_select_list_in_query_part146);
					select_list11 = select_list();

					state._fsp--;

					adaptor.addChild(root_1, select_list11.getTree());
					_last = (CommonTree) input.LT(1);
					pushFollow(SQLTreeWalker.FOLLOW_from_clause_in_query_part148);
					from_clause12 = from_clause();

					state._fsp--;

					adaptor.addChild(root_1, from_clause12.getTree());
					// ( order_by_clause )?
					int alt5 = 2;
					final int LA5_0 = input.LA(1);

					if ((LA5_0 == ORDER_BY)) {
						alt5 = 1;
					}
					switch (alt5) {
					case 1:
						// order_by_clause
						_last = (CommonTree) input.LT(1);
						pushFollow(SQLTreeWalker.FOLLOW_order_by_clause_in_query_part150);
						order_by_clause13 = order_by_clause();

						state._fsp--;

						adaptor.addChild(root_1, order_by_clause13.getTree());

						break;

					}

					// ( where_clause )?
					int alt6 = 2;
					final int LA6_0 = input.LA(1);

					if ((LA6_0 == WHERE)) {
						alt6 = 1;
					}
					switch (alt6) {
					case 1:
						// where_clause
						_last = (CommonTree) input.LT(1);
						pushFollow(SQLTreeWalker.FOLLOW_where_clause_in_query_part153);
						where_clause14 = where_clause();

						state._fsp--;

						adaptor.addChild(root_1, where_clause14.getTree());

						break;

					}

					// ( group_by_clause )?
					int alt7 = 2;
					final int LA7_0 = input.LA(1);

					if ((LA7_0 == GROUP_BY)) {
						alt7 = 1;
					}
					switch (alt7) {
					case 1:
						// group_by_clause
						_last = (CommonTree) input.LT(1);
						pushFollow(SQLTreeWalker.FOLLOW_group_by_clause_in_query_part156);
						group_by_clause15 = group_by_clause();

						state._fsp--;

						adaptor.addChild(root_1, group_by_clause15.getTree());

						break;

					}

					match(input, Token.UP, null);
					adaptor.addChild(root_0, root_1);
					_last = _save_last_1;
				}

			}


			{
				// Same extraction as in union_query: child 0 of the rebuilt WHERE node, or null
				// when the optional where clause did not match.
				final Tree whereClauseTree = ((where_clause14 != null) ? where_clause14.tree : null) == null ? null : (where_clause14 != null ? where_clause14.tree : null).getChild(0);
				queryObject.setWhereClauseTree(whereClauseTree);
				queryObject.resolveTypes();
				// The QUERY part reaches the list before any union subquery, because
				// buildQueryObject calls this rule first.
				queryObjects.add(queryObject);
				queryObject = new QueryObject();
			}


			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	/**
	 * The select list returns only its rebuilt tree. The columns it finds are pushed into
	 * queryObject as they are matched.
	 */
	public static class select_list_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "select_list"
	// select_list :
	// ( STAR | ^( SEL_LIST ( select_sublist )+ ) ) ;
	public final select_list_return select_list() throws RecognitionException {
		// Accepts either a bare STAR leaf or a SEL_LIST subtree holding at least one select item,
		// and records the selected columns in queryObject in tree order.
		final select_list_return retval = new select_list_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree STAR16 = null;
		CommonTree SEL_LIST17 = null;
		select_sublist_return select_sublist18 = null;

		CommonTree STAR16_tree = null;
		CommonTree SEL_LIST17_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();


				{
					int alt9 = 2;
					final int LA9_0 = input.LA(1);

					// The first node alone picks the branch. Any type other than STAR or SEL_LIST
					// throws NoViableAltException before anything is consumed.
					if ((LA9_0 == STAR)) {
						alt9 = 1;
					}
					else if ((LA9_0 == SEL_LIST)) {
						alt9 = 2;
					}
					else {
						final NoViableAltException nvae = new NoViableAltException("", 9, 0, input);

						throw nvae;
					}
					switch (alt9) {
					case 1:
						// STAR
						{
							_last = (CommonTree) input.LT(1);
							STAR16 = (CommonTree) match(input, STAR, SQLTreeWalker.FOLLOW_STAR_in_select_list177);
							STAR16_tree = (CommonTree) adaptor.dupNode(STAR16);

							// The star is a leaf, so its copy is added to root_0 directly, with no
							// DOWN or UP to match.
							adaptor.addChild(root_0, STAR16_tree);


							{
								// A plain star select is recorded as one ColumnReference built
								// from only the STAR node's text.
								final ColumnReference columnReference = new ColumnReference(STAR16 != null ? STAR16.getText() : null);
								queryObject.addSelectReference(columnReference);
							}


						}
						break;
					case 2:
						// ^( SEL_LIST ( select_sublist )+ )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								SEL_LIST17 = (CommonTree) match(input, SEL_LIST, SQLTreeWalker.FOLLOW_SEL_LIST_in_select_list193);
								SEL_LIST17_tree = (CommonTree) adaptor.dupNode(SEL_LIST17);

								// The SEL_LIST copy becomes the root that each select item's
								// rebuilt tree is attached to, so the output keeps the list shape.
								root_1 = (CommonTree) adaptor.becomeRoot(SEL_LIST17_tree, root_1);

								match(input, Token.DOWN, null);
								// ( select_sublist )+
								int cnt8 = 0;
								// cnt8 counts matched items, so the loop can tell an empty list
								// from the end of a full one. A SEL_LIST whose first child is not
								// a select item, such as a bare ENTITY leaf, reaches the default
								// branch with cnt8 = 0 and throws EarlyExitException.
								loop8: while (true) {
									int alt8 = 2;
									final int LA8_0 = input.LA(1);

									// The accepted starts are COL and COLCOUNT (the 12 to 13
									// range), COUNT and TABLE. These are exactly the first nodes
									// select_sublist can handle. Any other node ends the list, and
									// the UP match after the loop then requires it to be the end
									// of SEL_LIST's children.
									if (((LA8_0 >= COL && LA8_0 <= COLCOUNT) || LA8_0 == COUNT || LA8_0 == TABLE)) {
										alt8 = 1;
									}

									switch (alt8) {
									case 1:
										// select_sublist
										_last = (CommonTree) input.LT(1);
										pushFollow(SQLTreeWalker.FOLLOW_select_sublist_in_select_list195);
										select_sublist18 = select_sublist();

										state._fsp--;

										adaptor.addChild(root_1, select_sublist18.getTree());

										break;

									default:
										if (cnt8 >= 1) {
											break loop8;
										}

										final EarlyExitException eee = new EarlyExitException(8, input);
										throw eee;
									}
									cnt8++;
								}

								match(input, Token.UP, null);
								// The filled SEL_LIST subtree is attached only after its UP has
								// matched, so a failed item leaves nothing half-built in the
								// result.
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}

						}
						break;

					default:
						break;
					}
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class select_sublist_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "select_sublist"
	// select_sublist : ( column_reference | qualifier DOT STAR ) ;
	public final select_sublist_return select_sublist() throws RecognitionException {
		// Handles one select item. It is either a column reference in any of its forms, or a
		// table-qualified star written as a TABLE subtree followed by DOT and STAR siblings.
		final select_sublist_return retval = new select_sublist_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree DOT21 = null;
		CommonTree STAR22 = null;
		column_reference_return column_reference19 = null;

		qualifier_return qualifier20 = null;


		CommonTree DOT21_tree = null;
		CommonTree STAR22_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();


				{
					int alt10 = 2;
					final int LA10_0 = input.LA(1);

					// The column forms start with COL, COLCOUNT or COUNT. A qualified star starts
					// directly with TABLE because it is not wrapped in a COL node, so a TABLE at
					// this level can only begin qualifier DOT STAR.
					if (((LA10_0 >= COL && LA10_0 <= COLCOUNT) || LA10_0 == COUNT)) {
						alt10 = 1;
					}
					else if ((LA10_0 == TABLE)) {
						alt10 = 2;
					}
					else {
						final NoViableAltException nvae = new NoViableAltException("", 10, 0, input);

						throw nvae;
					}
					switch (alt10) {
					case 1:
						// column_reference
						{
							_last = (CommonTree) input.LT(1);
							pushFollow(SQLTreeWalker.FOLLOW_column_reference_in_select_sublist210);
							column_reference19 = column_reference();

							state._fsp--;

							adaptor.addChild(root_0, column_reference19.getTree());

							// The ColumnReference computed by column_reference is passed on as it
							// is, so the COUNT forms land among the select references just like
							// plain columns.
							queryObject.addSelectReference(column_reference19 != null ? column_reference19.value : null);
						}
						break;
					case 2:
						// qualifier DOT STAR
						{
							_last = (CommonTree) input.LT(1);
							pushFollow(SQLTreeWalker.FOLLOW_qualifier_in_select_sublist223);
							qualifier20 = qualifier();

							state._fsp--;

							adaptor.addChild(root_0, qualifier20.getTree());
							_last = (CommonTree) input.LT(1);
							// DOT and STAR follow the TABLE subtree as siblings, not as its
							// children, so they are matched after qualifier has returned past
							// TABLE's UP.
							DOT21 = (CommonTree) match(input, DOT, SQLTreeWalker.FOLLOW_DOT_in_select_sublist225);
							DOT21_tree = (CommonTree) adaptor.dupNode(DOT21);

							adaptor.addChild(root_0, DOT21_tree);

							_last = (CommonTree) input.LT(1);
							STAR22 = (CommonTree) match(input, STAR, SQLTreeWalker.FOLLOW_STAR_in_select_sublist227);
							STAR22_tree = (CommonTree) adaptor.dupNode(STAR22);

							adaptor.addChild(root_0, STAR22_tree);
							// Recorded as a two-part reference: the stripped table name from
							// qualifier first, then the STAR node's text.
							queryObject.addSelectReference(new ColumnReference(qualifier20 != null ? qualifier20.value : null, STAR22 != null ? STAR22.getText() : null));
						}
						break;

					default:
						break;
					}
				}

			}

			// The qualified-star branch leaves three siblings under the nil root (TABLE subtree,
			// DOT, STAR). rulePostProcessing therefore returns the nil root holding them rather
			// than a single node.
			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	/**
	 * value carries the ColumnReference built by whichever of the six branches matched.
	 * select_sublist, sort_specification and value_expression read it.
	 */
	public static class column_reference_return extends TreeRuleReturnScope {
		public ColumnReference value;
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "column_reference"
	// column_reference returns [ColumnReference value] : ( ^( COL column_name )
	// | ^( COL qualifier DOT column_name ) | ^( COLCOUNT column_name ) | ^(
	// COLCOUNT qualifier DOT column_name ) | ^( COLCOUNT qualifier DOT STAR ) |
	// COUNT LPAR STAR RPAR );
	public final column_reference_return column_reference() throws RecognitionException {
		// Builds a ColumnReference from one of six shapes. The branch is chosen before anything is
		// consumed, by reading up to eight nodes ahead, because the qualified COLCOUNT forms
		// differ only after the whole qualifier subtree.
		final column_reference_return retval = new column_reference_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree COL23 = null;
		CommonTree COL25 = null;
		CommonTree DOT27 = null;
		CommonTree COLCOUNT29 = null;
		CommonTree COLCOUNT31 = null;
		CommonTree DOT33 = null;
		CommonTree COLCOUNT35 = null;
		CommonTree DOT37 = null;
		CommonTree STAR38 = null;
		CommonTree COUNT39 = null;
		CommonTree LPAR40 = null;
		CommonTree STAR41 = null;
		CommonTree RPAR42 = null;
		column_name_return column_name24 = null;

		qualifier_return qualifier26 = null;

		column_name_return column_name28 = null;

		column_name_return column_name30 = null;

		qualifier_return qualifier32 = null;

		column_name_return column_name34 = null;

		qualifier_return qualifier36 = null;


		CommonTree COL23_tree = null;
		CommonTree COL25_tree = null;
		CommonTree DOT27_tree = null;
		CommonTree COLCOUNT29_tree = null;
		CommonTree COLCOUNT31_tree = null;
		CommonTree DOT33_tree = null;
		CommonTree COLCOUNT35_tree = null;
		CommonTree DOT37_tree = null;
		CommonTree STAR38_tree = null;
		CommonTree COUNT39_tree = null;
		CommonTree LPAR40_tree = null;
		CommonTree STAR41_tree = null;
		CommonTree RPAR42_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();


				{
					// For COLCOUNT the nodes read are 1 COLCOUNT, 2 DOWN, 3 TABLE, 4 DOWN, 5
					// ENTITY, 6 UP, 7 DOT, and 8 STAR or ENTITY. An ENTITY at 3 instead means an
					// unqualified name, branch 3. At 8, STAR selects branch 5 and ENTITY selects
					// branch 4. A qualifier holding anything other than one ENTITY, such as a
					// second name at 6, throws NoViableAltException.
					int alt11 = 6;
					switch (input.LA(1)) {
					// For COL the third node decides: ENTITY means a bare column name and TABLE a
					// qualified one. In the qualified form, the DOT and column name are checked
					// later by match, not by this lookahead.
					case COL: {
						final int LA11_1 = input.LA(2);

						if ((LA11_1 == Token.DOWN)) {
							final int LA11_4 = input.LA(3);

							if ((LA11_4 == ENTITY)) {
								alt11 = 1;
							}
							else if ((LA11_4 == TABLE)) {
								alt11 = 2;
							}
							else {
								final NoViableAltException nvae = new NoViableAltException("", 11, 4, input);

								throw nvae;
							}
						}
						else {
							final NoViableAltException nvae = new NoViableAltException("", 11, 1, input);

							throw nvae;
						}
					}
					break;
					case COLCOUNT: {
						final int LA11_2 = input.LA(2);

						if ((LA11_2 == Token.DOWN)) {
							final int LA11_5 = input.LA(3);

							if ((LA11_5 == ENTITY)) {
								alt11 = 3;
							}
							else if ((LA11_5 == TABLE)) {
								final int LA11_9 = input.LA(4);

								if ((LA11_9 == Token.DOWN)) {
									final int LA11_10 = input.LA(5);

									if ((LA11_10 == ENTITY)) {
										final int LA11_11 = input.LA(6);

										if ((LA11_11 == Token.UP)) {
											final int LA11_12 = input.LA(7);

											if ((LA11_12 == DOT)) {
												final int LA11_13 = input.LA(8);

												if ((LA11_13 == STAR)) {
													alt11 = 5;
												}
												else if ((LA11_13 == ENTITY)) {
													alt11 = 4;
												}
												else {
													final NoViableAltException nvae = new NoViableAltException("", 11, 13, input);

													throw nvae;
												}
											}
											else {
												final NoViableAltException nvae = new NoViableAltException("", 11, 12, input);

												throw nvae;
											}
										}
										else {
											final NoViableAltException nvae = new NoViableAltException("", 11, 11, input);

											throw nvae;
										}
									}
									else {
										final NoViableAltException nvae = new NoViableAltException("", 11, 10, input);

										throw nvae;
									}
								}
								else {
									final NoViableAltException nvae = new NoViableAltException("", 11, 9, input);

									throw nvae;
								}
							}
							else {
								final NoViableAltException nvae = new NoViableAltException("", 11, 5, input);

								throw nvae;
							}
						}
						else {
							final NoViableAltException nvae = new NoViableAltException("", 11, 2, input);

							throw nvae;
						}
					}
					break;
					case COUNT: {
						// COUNT is accepted on sight. LPAR, STAR and RPAR are checked only when
						// branch 6 matches them one by one, so a COUNT followed by other nodes is
						// rejected there.
						alt11 = 6;
					}
					break;
					default: {
						final NoViableAltException nvae = new NoViableAltException("", 11, 0, input);

						throw nvae;
					}
					}

					switch (alt11) {
					case 1:
						// ^( COL column_name )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								// From here on the branch only confirms what the lookahead saw,
								// consuming the COL node, its children and its UP in order.
								COL23 = (CommonTree) match(input, COL, SQLTreeWalker.FOLLOW_COL_in_column_reference255);
								COL23_tree = (CommonTree) adaptor.dupNode(COL23);

								root_1 = (CommonTree) adaptor.becomeRoot(COL23_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_column_name_in_column_reference257);
								column_name24 = column_name();

								state._fsp--;

								adaptor.addChild(root_1, column_name24.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							// A bare column gets the one-argument ColumnReference holding the
							// stripped column name.
							retval.value = new ColumnReference((column_name24 != null ? column_name24.value : null));


						}
						break;
					case 2:
						// ^( COL qualifier DOT column_name )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								COL25 = (CommonTree) match(input, COL, SQLTreeWalker.FOLLOW_COL_in_column_reference271);
								COL25_tree = (CommonTree) adaptor.dupNode(COL25);

								root_1 = (CommonTree) adaptor.becomeRoot(COL25_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_qualifier_in_column_reference273);
								qualifier26 = qualifier();

								state._fsp--;

								adaptor.addChild(root_1, qualifier26.getTree());
								_last = (CommonTree) input.LT(1);
								DOT27 = (CommonTree) match(input, DOT, SQLTreeWalker.FOLLOW_DOT_in_column_reference275);
								DOT27_tree = (CommonTree) adaptor.dupNode(DOT27);

								adaptor.addChild(root_1, DOT27_tree);

								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_column_name_in_column_reference277);
								column_name28 = column_name();

								state._fsp--;

								adaptor.addChild(root_1, column_name28.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							// A qualified column passes the stripped table name first and the
							// stripped column name second.
							retval.value = new ColumnReference(qualifier26 != null ? qualifier26.value : null, column_name28 != null ? column_name28.value : null);


						}
						break;
					case 3:
						// ^( COLCOUNT column_name )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								COLCOUNT29 = (CommonTree) match(input, COLCOUNT, SQLTreeWalker.FOLLOW_COLCOUNT_in_column_reference290);
								COLCOUNT29_tree = (CommonTree) adaptor.dupNode(COLCOUNT29);

								root_1 = (CommonTree) adaptor.becomeRoot(COLCOUNT29_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_column_name_in_column_reference292);
								column_name30 = column_name();

								state._fsp--;

								adaptor.addChild(root_1, column_name30.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							// COLCOUNT forms use the four-argument constructor with
							// ColumnReference.KEYWORD_COUNT last. Without a qualifier the first
							// two arguments are null and the column name goes third.
							retval.value = new ColumnReference(null, null, column_name30 != null ? column_name30.value : null, ColumnReference.KEYWORD_COUNT);


						}
						break;
					case 4:
						// ^( COLCOUNT qualifier DOT column_name )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								COLCOUNT31 = (CommonTree) match(input, COLCOUNT, SQLTreeWalker.FOLLOW_COLCOUNT_in_column_reference308);
								COLCOUNT31_tree = (CommonTree) adaptor.dupNode(COLCOUNT31);

								root_1 = (CommonTree) adaptor.becomeRoot(COLCOUNT31_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_qualifier_in_column_reference310);
								qualifier32 = qualifier();

								state._fsp--;

								adaptor.addChild(root_1, qualifier32.getTree());
								_last = (CommonTree) input.LT(1);
								DOT33 = (CommonTree) match(input, DOT, SQLTreeWalker.FOLLOW_DOT_in_column_reference312);
								DOT33_tree = (CommonTree) adaptor.dupNode(DOT33);

								adaptor.addChild(root_1, DOT33_tree);

								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_column_name_in_column_reference314);
								column_name34 = column_name();

								state._fsp--;

								adaptor.addChild(root_1, column_name34.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							// Here the qualifier fills the first argument and the second stays
							// null, with the column name third as in the unqualified COLCOUNT
							// branch.
							retval.value = new ColumnReference(qualifier32 != null ? qualifier32.value : null, null, column_name34 != null ? column_name34.value : null, ColumnReference.KEYWORD_COUNT);


						}
						break;
					case 5:
						// ^( COLCOUNT qualifier DOT STAR )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								COLCOUNT35 = (CommonTree) match(input, COLCOUNT, SQLTreeWalker.FOLLOW_COLCOUNT_in_column_reference330);
								COLCOUNT35_tree = (CommonTree) adaptor.dupNode(COLCOUNT35);

								root_1 = (CommonTree) adaptor.becomeRoot(COLCOUNT35_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_qualifier_in_column_reference332);
								qualifier36 = qualifier();

								state._fsp--;

								adaptor.addChild(root_1, qualifier36.getTree());
								_last = (CommonTree) input.LT(1);
								DOT37 = (CommonTree) match(input, DOT, SQLTreeWalker.FOLLOW_DOT_in_column_reference334);
								DOT37_tree = (CommonTree) adaptor.dupNode(DOT37);

								adaptor.addChild(root_1, DOT37_tree);

								_last = (CommonTree) input.LT(1);
								STAR38 = (CommonTree) match(input, STAR, SQLTreeWalker.FOLLOW_STAR_in_column_reference336);
								STAR38_tree = (CommonTree) adaptor.dupNode(STAR38);

								adaptor.addChild(root_1, STAR38_tree);

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							// The counted target is the STAR node's text instead of a column name,
							// still in the third position, after the qualifier and a null.
							retval.value = new ColumnReference(qualifier36 != null ? qualifier36.value : null, null, STAR38 != null ? STAR38.getText() : null, ColumnReference.KEYWORD_COUNT);


						}
						break;
					case 6:
						// COUNT LPAR STAR RPAR
					{
						// Unlike the other five branches, COUNT, LPAR, STAR and RPAR are four
						// sibling leaves at the current level, matched one after another with no
						// DOWN or UP. All four copies are added straight to root_0.
						_last = (CommonTree) input.LT(1);
						COUNT39 = (CommonTree) match(input, COUNT, SQLTreeWalker.FOLLOW_COUNT_in_column_reference351);
						COUNT39_tree = (CommonTree) adaptor.dupNode(COUNT39);

						adaptor.addChild(root_0, COUNT39_tree);

						_last = (CommonTree) input.LT(1);
						LPAR40 = (CommonTree) match(input, LPAR, SQLTreeWalker.FOLLOW_LPAR_in_column_reference353);
						LPAR40_tree = (CommonTree) adaptor.dupNode(LPAR40);

						adaptor.addChild(root_0, LPAR40_tree);

						_last = (CommonTree) input.LT(1);
						STAR41 = (CommonTree) match(input, STAR, SQLTreeWalker.FOLLOW_STAR_in_column_reference355);
						STAR41_tree = (CommonTree) adaptor.dupNode(STAR41);

						adaptor.addChild(root_0, STAR41_tree);

						_last = (CommonTree) input.LT(1);
						RPAR42 = (CommonTree) match(input, RPAR, SQLTreeWalker.FOLLOW_RPAR_in_column_reference357);
						RPAR42_tree = (CommonTree) adaptor.dupNode(RPAR42);

						adaptor.addChild(root_0, RPAR42_tree);

						// Same arguments as the unqualified COLCOUNT shape, except that the STAR
						// text takes the third position: (null, null, star text, KEYWORD_COUNT).
						retval.value = new ColumnReference(null, null, STAR41 != null ? STAR41.getText() : null, ColumnReference.KEYWORD_COUNT);
					}
					break;

					default:
						break;
					}
				}

			}

			// Branches 1 to 5 leave one subtree under root_0, which rulePostProcessing unwraps.
			// Branch 6 leaves four siblings, so the returned tree is the nil root holding them.
			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	/**
	 * value is the stripped table name. select_sublist, column_reference and
	 * group_by_specification read it.
	 */
	public static class qualifier_return extends TreeRuleReturnScope {
		public String value;
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "qualifier"
	// qualifier returns [String value] : ^( TABLE table_name ) ;
	public final qualifier_return qualifier() throws RecognitionException {
		// Matches a TABLE node with a single table_name child. Unlike one_table it allows no
		// correlation name, so a TABLE with two ENTITY children fails at the UP match.
		final qualifier_return retval = new qualifier_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree TABLE43 = null;
		table_name_return table_name44 = null;


		CommonTree TABLE43_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				{
					final CommonTree _save_last_1 = _last;
					CommonTree _first_1 = null;
					CommonTree root_1 = (CommonTree) adaptor.nil();
					_last = (CommonTree) input.LT(1);
					TABLE43 = (CommonTree) match(input, TABLE, SQLTreeWalker.FOLLOW_TABLE_in_qualifier383);
					TABLE43_tree = (CommonTree) adaptor.dupNode(TABLE43);

					root_1 = (CommonTree) adaptor.becomeRoot(TABLE43_tree, root_1);

					match(input, Token.DOWN, null);
					_last = (CommonTree) input.LT(1);
					pushFollow(SQLTreeWalker.FOLLOW_table_name_in_qualifier385);
					table_name44 = table_name();

					state._fsp--;

					adaptor.addChild(root_1, table_name44.getTree());

					match(input, Token.UP, null);
					adaptor.addChild(root_0, root_1);
					_last = _save_last_1;
				}

			}


			// Set after the UP match. When the subtree fails to match, the exception leaves before
			// value is assigned.
			retval.value = (table_name44 != null ? table_name44.value : null);

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class column_name_return extends TreeRuleReturnScope {
		public String value;
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "column_name"
	// column_name returns [String value] : ENTITY ;
	public final column_name_return column_name() throws RecognitionException {
		// Matches one ENTITY leaf and returns its text passed through strip, so "[Due Date]"
		// becomes "Due Date" and an unbracketed name comes back unchanged.
		final column_name_return retval = new column_name_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree ENTITY45 = null;

		CommonTree ENTITY45_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				ENTITY45 = (CommonTree) match(input, ENTITY, SQLTreeWalker.FOLLOW_ENTITY_in_column_name409);
				ENTITY45_tree = (CommonTree) adaptor.dupNode(ENTITY45);

				adaptor.addChild(root_0, ENTITY45_tree);

				// Only the returned string is stripped. The copied ENTITY node in the output tree
				// keeps the original text, brackets included.
				retval.value = strip(ENTITY45 != null ? ENTITY45.getText() : null);

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class from_clause_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "from_clause"
	// from_clause : ^( FROM table_reference ) ;
	public final from_clause_return from_clause() throws RecognitionException {
		// FROM has one child sequence, table_reference, which records the base table and any joins
		// in queryObject. The FROM node itself adds nothing to the object.
		final from_clause_return retval = new from_clause_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree FROM46 = null;
		table_reference_return table_reference47 = null;


		CommonTree FROM46_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				{
					final CommonTree _save_last_1 = _last;
					CommonTree _first_1 = null;
					CommonTree root_1 = (CommonTree) adaptor.nil();
					_last = (CommonTree) input.LT(1);
					FROM46 = (CommonTree) match(input, FROM, SQLTreeWalker.FOLLOW_FROM_in_from_clause429);
					FROM46_tree = (CommonTree) adaptor.dupNode(FROM46);

					root_1 = (CommonTree) adaptor.becomeRoot(FROM46_tree, root_1);

					match(input, Token.DOWN, null);
					_last = (CommonTree) input.LT(1);
					pushFollow(SQLTreeWalker.FOLLOW_table_reference_in_from_clause431);
					table_reference47 = table_reference();

					state._fsp--;

					adaptor.addChild(root_1, table_reference47.getTree());

					// UP must follow the last join. A node after the joins that is neither JOIN
					// nor OUTER makes this match throw.
					match(input, Token.UP, null);
					adaptor.addChild(root_0, root_1);
					_last = _save_last_1;
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class table_reference_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "table_reference"
	// table_reference : one_table ( table_join )* ;
	public final table_reference_return table_reference() throws RecognitionException {
		// Walks the base table and then any number of joins at the same level. Each table_join
		// records its TableJoinSpec as it finishes, while addFromType runs only after the loop, so
		// the joins reach queryObject before the base table. For FROM A JOIN B, addTableJoinSpec
		// for B runs first and addFromType for A second.
		final table_reference_return retval = new table_reference_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		one_table_return one_table48 = null;

		table_join_return table_join49 = null;



		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				pushFollow(SQLTreeWalker.FOLLOW_one_table_in_table_reference448);
				one_table48 = one_table();

				state._fsp--;

				adaptor.addChild(root_0, one_table48.getTree());
				// ( table_join )*
				loop12: while (true) {
					// JOIN starts a plain join and OUTER an outer one. Any other node ends the
					// loop, and from_clause's UP check then requires it to be the end of FROM's
					// children.
					int alt12 = 2;
					final int LA12_0 = input.LA(1);

					if ((LA12_0 == JOIN || LA12_0 == OUTER)) {
						alt12 = 1;
					}

					switch (alt12) {
					case 1:
						// table_join
						_last = (CommonTree) input.LT(1);
						pushFollow(SQLTreeWalker.FOLLOW_table_join_in_table_reference450);
						table_join49 = table_join();

						state._fsp--;

						adaptor.addChild(root_0, table_join49.getTree());

						break;

					default:
						break loop12;
					}
				}


				{
					// Only the first table's TypeSpec goes in as the from type. Tables named in
					// joins reach queryObject through table_join instead.
					queryObject.addFromType(one_table48 != null ? one_table48.value : null);
				}


			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class table_join_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "table_join"
	// table_join : (
	// ^( JOIN one_table join_specification ) | ^( OUTER JOIN one_table
	// join_specification ) );
	public final table_join_return table_join() throws RecognitionException {
		// Handles one join subtree: JOIN(table, spec), or OUTER(JOIN, table, spec) where JOIN is a
		// plain first child rather than the root. One node of lookahead picks the form, and any
		// other type throws NoViableAltException.
		final table_join_return retval = new table_join_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree JOIN50 = null;
		CommonTree OUTER53 = null;
		CommonTree JOIN54 = null;
		one_table_return one_table51 = null;

		join_specification_return join_specification52 = null;

		one_table_return one_table55 = null;

		join_specification_return join_specification56 = null;


		CommonTree JOIN50_tree = null;
		CommonTree OUTER53_tree = null;
		CommonTree JOIN54_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();


				{
					int alt13 = 2;
					final int LA13_0 = input.LA(1);

					if ((LA13_0 == JOIN)) {
						alt13 = 1;
					}
					else if ((LA13_0 == OUTER)) {
						alt13 = 2;
					}
					else {
						final NoViableAltException nvae = new NoViableAltException("", 13, 0, input);

						throw nvae;
					}
					switch (alt13) {
					case 1:
						// ^( JOIN one_table join_specification )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								JOIN50 = (CommonTree) match(input, JOIN, SQLTreeWalker.FOLLOW_JOIN_in_table_join469);
								JOIN50_tree = (CommonTree) adaptor.dupNode(JOIN50);

								root_1 = (CommonTree) adaptor.becomeRoot(JOIN50_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_one_table_in_table_join471);
								one_table51 = one_table();

								state._fsp--;

								// The joined table comes first and the relation spec second. The
								// one_table call fills the TypeSpec and the join_specification
								// call fills the JoinSpec used below.
								adaptor.addChild(root_1, one_table51.getTree());
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_join_specification_in_table_join473);
								join_specification52 = join_specification();

								state._fsp--;

								adaptor.addChild(root_1, join_specification52.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							{
								final TypeSpec joinTable = one_table51 != null ? one_table51.value : null;
								final JoinSpec joinSpec = join_specification52 != null ? join_specification52.value : null;
								// The plain JOIN branch builds its TableJoinSpec with false as the
								// third argument. The OUTER branch passes true, and that flag is
								// the only difference between the two records.
								final TableJoinSpec tableJoinSpec = new TableJoinSpec(joinTable, joinSpec, false);
								queryObject.addTableJoinSpec(tableJoinSpec);
							}


						}
						break;
					case 2:
						// ^( OUTER JOIN one_table join_specification )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								OUTER53 = (CommonTree) match(input, OUTER, SQLTreeWalker.FOLLOW_OUTER_in_table_join489);
								OUTER53_tree = (CommonTree) adaptor.dupNode(OUTER53);

								root_1 = (CommonTree) adaptor.becomeRoot(OUTER53_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								// In the outer form JOIN is a leaf child of OUTER, so it is
								// matched and copied like any other child instead of being made a
								// root.
								JOIN54 = (CommonTree) match(input, JOIN, SQLTreeWalker.FOLLOW_JOIN_in_table_join491);
								JOIN54_tree = (CommonTree) adaptor.dupNode(JOIN54);

								adaptor.addChild(root_1, JOIN54_tree);

								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_one_table_in_table_join493);
								one_table55 = one_table();

								state._fsp--;

								adaptor.addChild(root_1, one_table55.getTree());
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_join_specification_in_table_join495);
								join_specification56 = join_specification();

								state._fsp--;

								adaptor.addChild(root_1, join_specification56.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							{
								final TypeSpec joinTable = one_table55 != null ? one_table55.value : null;
								final JoinSpec joinSpec = join_specification56 != null ? join_specification56.value : null;
								// Same record as the plain JOIN branch, built from this branch's
								// table and spec, but with true as the third argument.
								final TableJoinSpec tableJoinSpec = new TableJoinSpec(joinTable, joinSpec, true);
								queryObject.addTableJoinSpec(tableJoinSpec);
							}


						}
						break;

					default:
						break;
					}
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class join_specification_return extends TreeRuleReturnScope {
		/**
		 * value carries the JoinSpec built by the matched branch. table_join reads it and wraps it
		 * in a TableJoinSpec.
		 */
		public JoinSpec value;
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "join_specification"
	// join_specification returns [JoinSpec value] : ( ^( CHILD one_table ) |
	// ^( CHILD one_table level ) | ^( PARENT one_table ) | ^( PARENT one_table
	// level ) | ^( ANCESTOR one_table ) | ^( ANCESTOR one_table level ) );
	public final join_specification_return join_specification() throws RecognitionException {
		// Reads the relation root (CHILD, PARENT or ANCESTOR), the related table and an optional
		// numeric level, and returns a JoinSpec. Telling the form with a level from the form
		// without one means looking past the whole one_table subtree, whose length depends on
		// whether it carries a correlation name.
		final join_specification_return retval = new join_specification_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree CHILD57 = null;
		CommonTree CHILD59 = null;
		CommonTree PARENT62 = null;
		CommonTree PARENT64 = null;
		CommonTree ANCESTOR67 = null;
		CommonTree ANCESTOR69 = null;
		one_table_return one_table58 = null;

		one_table_return one_table60 = null;

		level_return level61 = null;

		one_table_return one_table63 = null;

		one_table_return one_table65 = null;

		level_return level66 = null;

		one_table_return one_table68 = null;

		one_table_return one_table70 = null;

		level_return level71 = null;


		CommonTree CHILD57_tree = null;
		CommonTree CHILD59_tree = null;
		CommonTree PARENT62_tree = null;
		CommonTree PARENT64_tree = null;
		CommonTree ANCESTOR67_tree = null;
		CommonTree ANCESTOR69_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();


				{
					// Positions read for CHILD: 1 CHILD, 2 DOWN, 3 TABLE, 4 DOWN, 5 ENTITY. Then 6
					// is UP for a table without a correlation name, or ENTITY for one with it.
					// Without it, 7 decides: UP means no level (branch 1) and INTEGER_LIT means a
					// level (branch 2). With it, 7 must be UP and 8 decides the same way. The
					// PARENT and ANCESTOR cases repeat this for branches 3/4 and 5/6.
					int alt14 = 6;
					switch (input.LA(1)) {
					case CHILD: {
						final int LA14_1 = input.LA(2);

						if ((LA14_1 == Token.DOWN)) {
							final int LA14_4 = input.LA(3);

							if ((LA14_4 == TABLE)) {
								final int LA14_7 = input.LA(4);

								if ((LA14_7 == Token.DOWN)) {
									final int LA14_10 = input.LA(5);

									if ((LA14_10 == ENTITY)) {
										final int LA14_13 = input.LA(6);

										if ((LA14_13 == Token.UP)) {
											final int LA14_16 = input.LA(7);

											if ((LA14_16 == Token.UP)) {
												alt14 = 1;
											}
											else if ((LA14_16 == INTEGER_LIT)) {
												alt14 = 2;
											}
											else {
												final NoViableAltException nvae = new NoViableAltException("", 14, 16, input);

												throw nvae;
											}
										}
										else if ((LA14_13 == ENTITY)) {
											final int LA14_17 = input.LA(7);

											if ((LA14_17 == Token.UP)) {
												final int LA14_24 = input.LA(8);

												if ((LA14_24 == Token.UP)) {
													alt14 = 1;
												}
												else if ((LA14_24 == INTEGER_LIT)) {
													alt14 = 2;
												}
												else {
													final NoViableAltException nvae = new NoViableAltException("", 14, 24, input);

													throw nvae;
												}
											}
											else {
												final NoViableAltException nvae = new NoViableAltException("", 14, 17, input);

												throw nvae;
											}
										}
										else {
											final NoViableAltException nvae = new NoViableAltException("", 14, 13, input);

											throw nvae;
										}
									}
									else {
										final NoViableAltException nvae = new NoViableAltException("", 14, 10, input);

										throw nvae;
									}
								}
								else {
									final NoViableAltException nvae = new NoViableAltException("", 14, 7, input);

									throw nvae;
								}
							}
							else {
								final NoViableAltException nvae = new NoViableAltException("", 14, 4, input);

								throw nvae;
							}
						}
						else {
							final NoViableAltException nvae = new NoViableAltException("", 14, 1, input);

							throw nvae;
						}
					}
					break;
					case PARENT: {
						final int LA14_2 = input.LA(2);

						if ((LA14_2 == Token.DOWN)) {
							final int LA14_5 = input.LA(3);

							if ((LA14_5 == TABLE)) {
								final int LA14_8 = input.LA(4);

								if ((LA14_8 == Token.DOWN)) {
									final int LA14_11 = input.LA(5);

									if ((LA14_11 == ENTITY)) {
										final int LA14_14 = input.LA(6);

										if ((LA14_14 == Token.UP)) {
											final int LA14_18 = input.LA(7);

											if ((LA14_18 == Token.UP)) {
												alt14 = 3;
											}
											else if ((LA14_18 == INTEGER_LIT)) {
												alt14 = 4;
											}
											else {
												final NoViableAltException nvae = new NoViableAltException("", 14, 18, input);

												throw nvae;
											}
										}
										else if ((LA14_14 == ENTITY)) {
											final int LA14_19 = input.LA(7);

											if ((LA14_19 == Token.UP)) {
												final int LA14_27 = input.LA(8);

												if ((LA14_27 == Token.UP)) {
													alt14 = 3;
												}
												else if ((LA14_27 == INTEGER_LIT)) {
													alt14 = 4;
												}
												else {
													final NoViableAltException nvae = new NoViableAltException("", 14, 27, input);

													throw nvae;
												}
											}
											else {
												final NoViableAltException nvae = new NoViableAltException("", 14, 19, input);

												throw nvae;
											}
										}
										else {
											final NoViableAltException nvae = new NoViableAltException("", 14, 14, input);

											throw nvae;
										}
									}
									else {
										final NoViableAltException nvae = new NoViableAltException("", 14, 11, input);

										throw nvae;
									}
								}
								else {
									final NoViableAltException nvae = new NoViableAltException("", 14, 8, input);

									throw nvae;
								}
							}
							else {
								final NoViableAltException nvae = new NoViableAltException("", 14, 5, input);

								throw nvae;
							}
						}
						else {
							final NoViableAltException nvae = new NoViableAltException("", 14, 2, input);

							throw nvae;
						}
					}
					break;
					case ANCESTOR: {
						final int LA14_3 = input.LA(2);

						if ((LA14_3 == Token.DOWN)) {
							final int LA14_6 = input.LA(3);

							if ((LA14_6 == TABLE)) {
								final int LA14_9 = input.LA(4);

								if ((LA14_9 == Token.DOWN)) {
									final int LA14_12 = input.LA(5);

									if ((LA14_12 == ENTITY)) {
										final int LA14_15 = input.LA(6);

										if ((LA14_15 == Token.UP)) {
											final int LA14_20 = input.LA(7);

											if ((LA14_20 == Token.UP)) {
												alt14 = 5;
											}
											else if ((LA14_20 == INTEGER_LIT)) {
												alt14 = 6;
											}
											else {
												final NoViableAltException nvae = new NoViableAltException("", 14, 20, input);

												throw nvae;
											}
										}
										else if ((LA14_15 == ENTITY)) {
											final int LA14_21 = input.LA(7);

											if ((LA14_21 == Token.UP)) {
												final int LA14_30 = input.LA(8);

												if ((LA14_30 == Token.UP)) {
													alt14 = 5;
												}
												else if ((LA14_30 == INTEGER_LIT)) {
													alt14 = 6;
												}
												else {
													final NoViableAltException nvae = new NoViableAltException("", 14, 30, input);

													throw nvae;
												}
											}
											else {
												final NoViableAltException nvae = new NoViableAltException("", 14, 21, input);

												throw nvae;
											}
										}
										else {
											final NoViableAltException nvae = new NoViableAltException("", 14, 15, input);

											throw nvae;
										}
									}
									else {
										final NoViableAltException nvae = new NoViableAltException("", 14, 12, input);

										throw nvae;
									}
								}
								else {
									final NoViableAltException nvae = new NoViableAltException("", 14, 9, input);

									throw nvae;
								}
							}
							else {
								final NoViableAltException nvae = new NoViableAltException("", 14, 6, input);

								throw nvae;
							}
						}
						else {
							final NoViableAltException nvae = new NoViableAltException("", 14, 3, input);

							throw nvae;
						}
					}
					break;
					default: {
						final NoViableAltException nvae = new NoViableAltException("", 14, 0, input);

						throw nvae;
					}
					}

					switch (alt14) {
					case 1:
						// ^( CHILD one_table )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								CHILD57 = (CommonTree) match(input, CHILD, SQLTreeWalker.FOLLOW_CHILD_in_join_specification519);
								CHILD57_tree = (CommonTree) adaptor.dupNode(CHILD57);

								root_1 = (CommonTree) adaptor.becomeRoot(CHILD57_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_one_table_in_join_specification521);
								one_table58 = one_table();

								state._fsp--;

								adaptor.addChild(root_1, one_table58.getTree());

								// UP right after one_table is what distinguishes this branch. An
								// INTEGER_LIT at this point would have sent the lookahead to
								// branch 2.
								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							{
								final TypeSpec predicateTable = one_table58 != null ? one_table58.value : null;
								// The enum constant is looked up by the node's text, which must
								// equal an AssociationPredicate constant name exactly, case
								// included. Otherwise Enum.valueOf throws
								// IllegalArgumentException, an unchecked exception that passes the
								// RecognitionException catch untouched.
								final JoinSpec.AssociationPredicate predicate = JoinSpec.AssociationPredicate.valueOf(CHILD57 != null ? CHILD57.getText() : null);
								// Only getName() of the related TypeSpec goes into the JoinSpec,
								// not the TypeSpec itself.
								final JoinSpec joinSpec = new JoinSpec(predicate, predicateTable.getName());
								retval.value = joinSpec;
							}


						}
						break;
					case 2:
						// ^( CHILD one_table level )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								CHILD59 = (CommonTree) match(input, CHILD, SQLTreeWalker.FOLLOW_CHILD_in_join_specification536);
								CHILD59_tree = (CommonTree) adaptor.dupNode(CHILD59);

								root_1 = (CommonTree) adaptor.becomeRoot(CHILD59_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_one_table_in_join_specification538);
								one_table60 = one_table();

								state._fsp--;

								adaptor.addChild(root_1, one_table60.getTree());
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_level_in_join_specification540);
								// level parses the INTEGER_LIT text, so a number that is too large
								// or malformed fails inside that call, before the JoinSpec is
								// built.
								level61 = level();

								state._fsp--;

								adaptor.addChild(root_1, level61.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							{
								final TypeSpec predicateTable = one_table60 != null ? one_table60.value : null;
								final JoinSpec.AssociationPredicate predicate = JoinSpec.AssociationPredicate.valueOf(CHILD59 != null ? CHILD59.getText() : null);
								// This form passes the parsed level as a third constructor
								// argument. The forms without a level use the two-argument
								// constructor and pass no level.
								final JoinSpec joinSpec = new JoinSpec(predicate, predicateTable.getName(), level61 != null ? level61.value : 0);
								retval.value = joinSpec;
							}


						}
						break;
					case 3:
						// ^( PARENT one_table )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								PARENT62 = (CommonTree) match(input, PARENT, SQLTreeWalker.FOLLOW_PARENT_in_join_specification555);
								PARENT62_tree = (CommonTree) adaptor.dupNode(PARENT62);

								root_1 = (CommonTree) adaptor.becomeRoot(PARENT62_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_one_table_in_join_specification557);
								one_table63 = one_table();

								state._fsp--;

								adaptor.addChild(root_1, one_table63.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							{
								final TypeSpec predicateTable = one_table63 != null ? one_table63.value : null;
								// PARENT branches repeat the CHILD steps, taking the predicate
								// from the PARENT node's text, so the same exact-name rule for
								// valueOf applies.
								final JoinSpec.AssociationPredicate predicate = JoinSpec.AssociationPredicate.valueOf(PARENT62 != null ? PARENT62.getText() : null);
								final JoinSpec joinSpec = new JoinSpec(predicate, predicateTable.getName());
								retval.value = joinSpec;
							}


						}
						break;
					case 4:
						// ^( PARENT one_table level )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								PARENT64 = (CommonTree) match(input, PARENT, SQLTreeWalker.FOLLOW_PARENT_in_join_specification573);
								PARENT64_tree = (CommonTree) adaptor.dupNode(PARENT64);

								root_1 = (CommonTree) adaptor.becomeRoot(PARENT64_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_one_table_in_join_specification575);
								one_table65 = one_table();

								state._fsp--;

								adaptor.addChild(root_1, one_table65.getTree());
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_level_in_join_specification577);
								level66 = level();

								state._fsp--;

								adaptor.addChild(root_1, level66.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							{
								final TypeSpec predicateTable = one_table65 != null ? one_table65.value : null;
								final JoinSpec.AssociationPredicate predicate = JoinSpec.AssociationPredicate.valueOf(PARENT64 != null ? PARENT64.getText() : null);
								final JoinSpec joinSpec = new JoinSpec(predicate, predicateTable.getName(), level66 != null ? level66.value : 0);
								retval.value = joinSpec;
							}


						}
						break;
					case 5:
						// ^( ANCESTOR one_table )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								ANCESTOR67 = (CommonTree) match(input, ANCESTOR, SQLTreeWalker.FOLLOW_ANCESTOR_in_join_specification593);
								ANCESTOR67_tree = (CommonTree) adaptor.dupNode(ANCESTOR67);

								root_1 = (CommonTree) adaptor.becomeRoot(ANCESTOR67_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_one_table_in_join_specification595);
								one_table68 = one_table();

								state._fsp--;

								adaptor.addChild(root_1, one_table68.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							{
								final TypeSpec predicateTable = one_table68 != null ? one_table68.value : null;
								// ANCESTOR branches follow the same steps again. Only the root
								// type matched and the node text handed to valueOf change.
								final JoinSpec.AssociationPredicate predicate = JoinSpec.AssociationPredicate.valueOf(ANCESTOR67 != null ? ANCESTOR67.getText() : null);
								final JoinSpec joinSpec = new JoinSpec(predicate, predicateTable.getName());
								retval.value = joinSpec;
							}


						}
						break;
					case 6:
						// ^( ANCESTOR one_table level )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								ANCESTOR69 = (CommonTree) match(input, ANCESTOR, SQLTreeWalker.FOLLOW_ANCESTOR_in_join_specification612);
								ANCESTOR69_tree = (CommonTree) adaptor.dupNode(ANCESTOR69);

								root_1 = (CommonTree) adaptor.becomeRoot(ANCESTOR69_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_one_table_in_join_specification614);
								one_table70 = one_table();

								state._fsp--;

								adaptor.addChild(root_1, one_table70.getTree());
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_level_in_join_specification616);
								level71 = level();

								state._fsp--;

								adaptor.addChild(root_1, level71.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							{
								final TypeSpec predicateTable = one_table70 != null ? one_table70.value : null;
								final JoinSpec.AssociationPredicate predicate = JoinSpec.AssociationPredicate.valueOf(ANCESTOR69 != null ? ANCESTOR69.getText() : null);
								final JoinSpec joinSpec = new JoinSpec(predicate, predicateTable.getName(), level71 != null ? level71.value : 0);
								retval.value = joinSpec;
							}


						}
						break;

					default:
						break;
					}
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class level_return extends TreeRuleReturnScope {
		/**
		 * An int rather than an Integer, so the value is unboxed as soon as level assigns it.
		 */
		public int value;
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "level"
	// level returns [int value] : INTEGER_LIT ;
	public final level_return level() throws RecognitionException {
		// Matches one INTEGER_LIT leaf and converts its text with Integer.valueOf, unboxed into
		// value: "3" gives 3. Text that is not a decimal int, or that lies beyond the int range
		// such as "3000000000", throws NumberFormatException. That exception is unchecked and
		// leaves this method past the RecognitionException catch.
		final level_return retval = new level_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree INTEGER_LIT72 = null;

		CommonTree INTEGER_LIT72_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				INTEGER_LIT72 = (CommonTree) match(input, INTEGER_LIT, SQLTreeWalker.FOLLOW_INTEGER_LIT_in_level642);
				INTEGER_LIT72_tree = (CommonTree) adaptor.dupNode(INTEGER_LIT72);

				adaptor.addChild(root_0, INTEGER_LIT72_tree);

				retval.value = Integer.valueOf(INTEGER_LIT72 != null ? INTEGER_LIT72.getText() : null);

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class one_table_return extends TreeRuleReturnScope {
		public TypeSpec value;
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "one_table"
	// one_table returns [TypeSpec value] : ( ^( TABLE table_name ) | ^( TABLE table_name
	// correlation_name ) );
	public final one_table_return one_table() throws RecognitionException {
		// Matches TABLE with a name child and an optional correlation name child, and returns a
		// TypeSpec. The fourth node decides: after TABLE, DOWN, ENTITY, an UP means name only,
		// while a second ENTITY means a correlation name follows. Both texts go through strip.
		final one_table_return retval = new one_table_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree TABLE73 = null;
		CommonTree TABLE75 = null;
		table_name_return table_name74 = null;

		table_name_return table_name76 = null;

		correlation_name_return correlation_name77 = null;


		CommonTree TABLE73_tree = null;
		CommonTree TABLE75_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();


				{
					int alt15 = 2;
					final int LA15_0 = input.LA(1);

					if ((LA15_0 == TABLE)) {
						final int LA15_1 = input.LA(2);

						if ((LA15_1 == Token.DOWN)) {
							final int LA15_2 = input.LA(3);

							if ((LA15_2 == ENTITY)) {
								final int LA15_3 = input.LA(4);

								if ((LA15_3 == Token.UP)) {
									alt15 = 1;
								}
								else if ((LA15_3 == ENTITY)) {
									alt15 = 2;
								}
								else {
									final NoViableAltException nvae = new NoViableAltException("", 15, 3, input);

									throw nvae;
								}
							}
							else {
								final NoViableAltException nvae = new NoViableAltException("", 15, 2, input);

								throw nvae;
							}
						}
						else {
							final NoViableAltException nvae = new NoViableAltException("", 15, 1, input);

							throw nvae;
						}
					}
					else {
						final NoViableAltException nvae = new NoViableAltException("", 15, 0, input);

						throw nvae;
					}
					switch (alt15) {
					case 1:
						// ^( TABLE table_name )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								TABLE73 = (CommonTree) match(input, TABLE, SQLTreeWalker.FOLLOW_TABLE_in_one_table671);
								TABLE73_tree = (CommonTree) adaptor.dupNode(TABLE73);

								root_1 = (CommonTree) adaptor.becomeRoot(TABLE73_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_table_name_in_one_table673);
								table_name74 = table_name();

								state._fsp--;

								adaptor.addChild(root_1, table_name74.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							{
								// A table with only a name gets the one-argument TypeSpec holding
								// the stripped name.
								final String tableName = table_name74 != null ? table_name74.value : null;
								final TypeSpec typeSpec = new TypeSpec(tableName);
								retval.value = typeSpec;
							}


						}
						break;
					case 2:
						// ^( TABLE table_name correlation_name )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								TABLE75 = (CommonTree) match(input, TABLE, SQLTreeWalker.FOLLOW_TABLE_in_one_table688);
								TABLE75_tree = (CommonTree) adaptor.dupNode(TABLE75);

								root_1 = (CommonTree) adaptor.becomeRoot(TABLE75_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_table_name_in_one_table690);
								table_name76 = table_name();

								state._fsp--;

								adaptor.addChild(root_1, table_name76.getTree());
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_correlation_name_in_one_table692);
								correlation_name77 = correlation_name();

								state._fsp--;

								adaptor.addChild(root_1, correlation_name77.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							{
								final String tableName = table_name76 != null ? table_name76.value : null;
								final String correlationName = correlation_name77 != null ? correlation_name77.value : null;
								// Both stripped strings go to the two-argument TypeSpec, table
								// name first: TABLE over "[Task]" and "[t]" gives ("Task", "t").
								final TypeSpec typeSpec = new TypeSpec(tableName, correlationName);
								retval.value = typeSpec;
							}


						}
						break;

					default:
						break;
					}
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class table_name_return extends TreeRuleReturnScope {
		public String value;
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "table_name"
	// table_name returns [String value] : ENTITY ;
	public final table_name_return table_name() throws RecognitionException {
		// One ENTITY leaf, converted like column_name: the returned text goes through strip while
		// the copied node keeps its brackets.
		final table_name_return retval = new table_name_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree ENTITY78 = null;

		CommonTree ENTITY78_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				ENTITY78 = (CommonTree) match(input, ENTITY, SQLTreeWalker.FOLLOW_ENTITY_in_table_name715);
				ENTITY78_tree = (CommonTree) adaptor.dupNode(ENTITY78);

				adaptor.addChild(root_0, ENTITY78_tree);

				retval.value = strip(ENTITY78 != null ? ENTITY78.getText() : null);

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class correlation_name_return extends TreeRuleReturnScope {
		public String value;
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "correlation_name"
	// correlation_name returns [String value] : ENTITY ;
	public final correlation_name_return correlation_name() throws RecognitionException {
		// Correlation names are stripped like table names, so "[t]" and "t" give the same value.
		final correlation_name_return retval = new correlation_name_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree ENTITY79 = null;

		CommonTree ENTITY79_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				ENTITY79 = (CommonTree) match(input, ENTITY, SQLTreeWalker.FOLLOW_ENTITY_in_correlation_name738);
				ENTITY79_tree = (CommonTree) adaptor.dupNode(ENTITY79);

				adaptor.addChild(root_0, ENTITY79_tree);

				retval.value = strip(ENTITY79 != null ? ENTITY79.getText() : null);

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class order_by_clause_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "order_by_clause"
	// order_by_clause : ^( ORDER_BY ( sort_specification )+ ) ;
	public final order_by_clause_return order_by_clause() throws RecognitionException {
		// Requires at least one sort item. The lookahead set is COL, COLCOUNT and COUNT only.
		// Unlike the select list it excludes TABLE, because each sort item begins with a
		// column_reference and none of those start with TABLE.
		final order_by_clause_return retval = new order_by_clause_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree ORDER_BY80 = null;
		sort_specification_return sort_specification81 = null;


		CommonTree ORDER_BY80_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				{
					final CommonTree _save_last_1 = _last;
					CommonTree _first_1 = null;
					CommonTree root_1 = (CommonTree) adaptor.nil();
					_last = (CommonTree) input.LT(1);
					ORDER_BY80 = (CommonTree) match(input, ORDER_BY, SQLTreeWalker.FOLLOW_ORDER_BY_in_order_by_clause758);
					ORDER_BY80_tree = (CommonTree) adaptor.dupNode(ORDER_BY80);

					root_1 = (CommonTree) adaptor.becomeRoot(ORDER_BY80_tree, root_1);

					match(input, Token.DOWN, null);
					// ( sort_specification )+
					int cnt16 = 0;
					loop16: while (true) {
						int alt16 = 2;
						final int LA16_0 = input.LA(1);

						if (((LA16_0 >= COL && LA16_0 <= COLCOUNT) || LA16_0 == COUNT)) {
							alt16 = 1;
						}

						switch (alt16) {
						case 1:
							// sort_specification
							_last = (CommonTree) input.LT(1);
							pushFollow(SQLTreeWalker.FOLLOW_sort_specification_in_order_by_clause760);
							sort_specification81 = sort_specification();

							state._fsp--;

							adaptor.addChild(root_1, sort_specification81.getTree());

							break;

						default:
							if (cnt16 >= 1) {
								break loop16;
							}

							// Reached when the first child of ORDER_BY is not a column start, so
							// cnt16 is still 0.
							final EarlyExitException eee = new EarlyExitException(16, input);
							throw eee;
						}
						cnt16++;
					}

					match(input, Token.UP, null);
					adaptor.addChild(root_0, root_1);
					_last = _save_last_1;
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class sort_specification_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "sort_specification"
	// sort_specification : ( column_reference ASC | column_reference DESC );
	public final sort_specification_return sort_specification() throws RecognitionException {
		// The two branches share the whole column_reference and differ only in the ASC or DESC
		// leaf after it. The decision below therefore scans forward through the column reference,
		// up to ten nodes, before anything is consumed.
		final sort_specification_return retval = new sort_specification_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree ASC83 = null;
		CommonTree DESC85 = null;
		column_reference_return column_reference82 = null;

		column_reference_return column_reference84 = null;


		CommonTree ASC83_tree = null;
		CommonTree DESC85_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();


				{
					// Example: COL, DOWN, TABLE, DOWN, ENTITY, UP, DOT, ENTITY, UP, ASC is a
					// qualified column whose direction sits at position 10. For a bare COL, DOWN,
					// ENTITY, UP, DESC it sits at 5, and for COUNT, LPAR, STAR, RPAR also at 5.
					// The qualified COL path accepts only ENTITY at 8, while the COLCOUNT path
					// accepts STAR or ENTITY, matching the forms column_reference allows.
					int alt17 = 2;
					switch (input.LA(1)) {
					case COL: {
						final int LA17_1 = input.LA(2);

						if ((LA17_1 == Token.DOWN)) {
							final int LA17_4 = input.LA(3);

							if ((LA17_4 == ENTITY)) {
								final int LA17_7 = input.LA(4);

								if ((LA17_7 == Token.UP)) {
									final int LA17_12 = input.LA(5);

									if ((LA17_12 == ASC)) {
										alt17 = 1;
									}
									else if ((LA17_12 == DESC)) {
										alt17 = 2;
									}
									else {
										final NoViableAltException nvae = new NoViableAltException("", 17, 12, input);

										throw nvae;
									}
								}
								else {
									final NoViableAltException nvae = new NoViableAltException("", 17, 7, input);

									throw nvae;
								}
							}
							else if ((LA17_4 == TABLE)) {
								final int LA17_8 = input.LA(4);

								if ((LA17_8 == Token.DOWN)) {
									final int LA17_13 = input.LA(5);

									if ((LA17_13 == ENTITY)) {
										final int LA17_19 = input.LA(6);

										if ((LA17_19 == Token.UP)) {
											final int LA17_21 = input.LA(7);

											if ((LA17_21 == DOT)) {
												final int LA17_23 = input.LA(8);

												if ((LA17_23 == ENTITY)) {
													final int LA17_25 = input.LA(9);

													if ((LA17_25 == Token.UP)) {
														final int LA17_28 = input.LA(10);

														if ((LA17_28 == ASC)) {
															alt17 = 1;
														}
														else if ((LA17_28 == DESC)) {
															alt17 = 2;
														}
														else {
															final NoViableAltException nvae = new NoViableAltException("", 17, 28, input);

															throw nvae;
														}
													}
													else {
														final NoViableAltException nvae = new NoViableAltException("", 17, 25, input);

														throw nvae;
													}
												}
												else {
													final NoViableAltException nvae = new NoViableAltException("", 17, 23, input);

													throw nvae;
												}
											}
											else {
												final NoViableAltException nvae = new NoViableAltException("", 17, 21, input);

												throw nvae;
											}
										}
										else {
											final NoViableAltException nvae = new NoViableAltException("", 17, 19, input);

											throw nvae;
										}
									}
									else {
										final NoViableAltException nvae = new NoViableAltException("", 17, 13, input);

										throw nvae;
									}
								}
								else {
									final NoViableAltException nvae = new NoViableAltException("", 17, 8, input);

									throw nvae;
								}
							}
							else {
								final NoViableAltException nvae = new NoViableAltException("", 17, 4, input);

								throw nvae;
							}
						}
						else {
							final NoViableAltException nvae = new NoViableAltException("", 17, 1, input);

							throw nvae;
						}
					}
					break;
					case COLCOUNT: {
						final int LA17_2 = input.LA(2);

						if ((LA17_2 == Token.DOWN)) {
							final int LA17_5 = input.LA(3);

							if ((LA17_5 == ENTITY)) {
								final int LA17_9 = input.LA(4);

								if ((LA17_9 == Token.UP)) {
									final int LA17_14 = input.LA(5);

									if ((LA17_14 == ASC)) {
										alt17 = 1;
									}
									else if ((LA17_14 == DESC)) {
										alt17 = 2;
									}
									else {
										final NoViableAltException nvae = new NoViableAltException("", 17, 14, input);

										throw nvae;
									}
								}
								else {
									final NoViableAltException nvae = new NoViableAltException("", 17, 9, input);

									throw nvae;
								}
							}
							else if ((LA17_5 == TABLE)) {
								final int LA17_10 = input.LA(4);

								if ((LA17_10 == Token.DOWN)) {
									final int LA17_15 = input.LA(5);

									if ((LA17_15 == ENTITY)) {
										final int LA17_20 = input.LA(6);

										if ((LA17_20 == Token.UP)) {
											final int LA17_22 = input.LA(7);

											if ((LA17_22 == DOT)) {
												final int LA17_24 = input.LA(8);

												if ((LA17_24 == STAR)) {
													final int LA17_26 = input.LA(9);

													if ((LA17_26 == Token.UP)) {
														final int LA17_29 = input.LA(10);

														if ((LA17_29 == ASC)) {
															alt17 = 1;
														}
														else if ((LA17_29 == DESC)) {
															alt17 = 2;
														}
														else {
															final NoViableAltException nvae = new NoViableAltException("", 17, 29, input);

															throw nvae;
														}
													}
													else {
														final NoViableAltException nvae = new NoViableAltException("", 17, 26, input);

														throw nvae;
													}
												}
												else if ((LA17_24 == ENTITY)) {
													final int LA17_27 = input.LA(9);

													if ((LA17_27 == Token.UP)) {
														final int LA17_30 = input.LA(10);

														if ((LA17_30 == ASC)) {
															alt17 = 1;
														}
														else if ((LA17_30 == DESC)) {
															alt17 = 2;
														}
														else {
															final NoViableAltException nvae = new NoViableAltException("", 17, 30, input);

															throw nvae;
														}
													}
													else {
														final NoViableAltException nvae = new NoViableAltException("", 17, 27, input);

														throw nvae;
													}
												}
												else {
													final NoViableAltException nvae = new NoViableAltException("", 17, 24, input);

													throw nvae;
												}
											}
											else {
												final NoViableAltException nvae = new NoViableAltException("", 17, 22, input);

												throw nvae;
											}
										}
										else {
											final NoViableAltException nvae = new NoViableAltException("", 17, 20, input);

											throw nvae;
										}
									}
									else {
										final NoViableAltException nvae = new NoViableAltException("", 17, 15, input);

										throw nvae;
									}
								}
								else {
									final NoViableAltException nvae = new NoViableAltException("", 17, 10, input);

									throw nvae;
								}
							}
							else {
								final NoViableAltException nvae = new NoViableAltException("", 17, 5, input);

								throw nvae;
							}
						}
						else {
							final NoViableAltException nvae = new NoViableAltException("", 17, 2, input);

							throw nvae;
						}
					}
					break;
					case COUNT: {
						final int LA17_3 = input.LA(2);

						if ((LA17_3 == LPAR)) {
							final int LA17_6 = input.LA(3);

							if ((LA17_6 == STAR)) {
								final int LA17_11 = input.LA(4);

								if ((LA17_11 == RPAR)) {
									final int LA17_16 = input.LA(5);

									if ((LA17_16 == ASC)) {
										alt17 = 1;
									}
									else if ((LA17_16 == DESC)) {
										alt17 = 2;
									}
									else {
										final NoViableAltException nvae = new NoViableAltException("", 17, 16, input);

										throw nvae;
									}
								}
								else {
									final NoViableAltException nvae = new NoViableAltException("", 17, 11, input);

									throw nvae;
								}
							}
							else {
								final NoViableAltException nvae = new NoViableAltException("", 17, 6, input);

								throw nvae;
							}
						}
						else {
							final NoViableAltException nvae = new NoViableAltException("", 17, 3, input);

							throw nvae;
						}
					}
					break;
					default: {
						final NoViableAltException nvae = new NoViableAltException("", 17, 0, input);

						throw nvae;
					}
					}

					switch (alt17) {
					case 1:
						// column_reference ASC
					{
						_last = (CommonTree) input.LT(1);
						pushFollow(SQLTreeWalker.FOLLOW_column_reference_in_sort_specification774);
						column_reference82 = column_reference();

						state._fsp--;

						adaptor.addChild(root_0, column_reference82.getTree());
						_last = (CommonTree) input.LT(1);
						// The direction leaf is a sibling after the column reference, not one of
						// its children, so it is matched once column_reference has returned.
						ASC83 = (CommonTree) match(input, ASC, SQLTreeWalker.FOLLOW_ASC_in_sort_specification776);
						ASC83_tree = (CommonTree) adaptor.dupNode(ASC83);

						adaptor.addChild(root_0, ASC83_tree);

						// The ASC branch passes true and the DESC branch passes false. In both,
						// the reference is the one column_reference built, so COUNT forms can be
						// sort keys.
						queryObject.addSortCriteria(column_reference82 != null ? column_reference82.value : null, true);
					}
					break;
					case 2:
						// column_reference DESC
					{
						_last = (CommonTree) input.LT(1);
						pushFollow(SQLTreeWalker.FOLLOW_column_reference_in_sort_specification789);
						column_reference84 = column_reference();

						state._fsp--;

						adaptor.addChild(root_0, column_reference84.getTree());
						_last = (CommonTree) input.LT(1);
						DESC85 = (CommonTree) match(input, DESC, SQLTreeWalker.FOLLOW_DESC_in_sort_specification791);
						DESC85_tree = (CommonTree) adaptor.dupNode(DESC85);

						adaptor.addChild(root_0, DESC85_tree);

						queryObject.addSortCriteria(column_reference84 != null ? column_reference84.value : null, false);
					}
					break;

					default:
						break;
					}
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class group_by_clause_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "group_by_clause"
	// group_by_clause : ^( GROUP_BY ( group_by_specification )+ ) ;
	public final group_by_clause_return group_by_clause() throws RecognitionException {
		// Requires at least one item, and only COL can start one. The COLCOUNT and COUNT forms
		// that select and sort lists accept are rejected here: as the first child they leave the
		// loop with cnt18 = 0, and later they make the UP match throw.
		final group_by_clause_return retval = new group_by_clause_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree GROUP_BY86 = null;
		group_by_specification_return group_by_specification87 = null;


		CommonTree GROUP_BY86_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				{
					final CommonTree _save_last_1 = _last;
					CommonTree _first_1 = null;
					CommonTree root_1 = (CommonTree) adaptor.nil();
					_last = (CommonTree) input.LT(1);
					GROUP_BY86 = (CommonTree) match(input, GROUP_BY, SQLTreeWalker.FOLLOW_GROUP_BY_in_group_by_clause811);
					GROUP_BY86_tree = (CommonTree) adaptor.dupNode(GROUP_BY86);

					root_1 = (CommonTree) adaptor.becomeRoot(GROUP_BY86_tree, root_1);

					match(input, Token.DOWN, null);
					// ( group_by_specification )+
					int cnt18 = 0;
					loop18: while (true) {
						int alt18 = 2;
						final int LA18_0 = input.LA(1);

						if ((LA18_0 == COL)) {
							alt18 = 1;
						}

						switch (alt18) {
						case 1:
							// group_by_specification
							_last = (CommonTree) input.LT(1);
							pushFollow(SQLTreeWalker.FOLLOW_group_by_specification_in_group_by_clause813);
							group_by_specification87 = group_by_specification();

							state._fsp--;

							adaptor.addChild(root_1, group_by_specification87.getTree());

							break;

						default:
							if (cnt18 >= 1) {
								break loop18;
							}

							final EarlyExitException eee = new EarlyExitException(18, input);
							throw eee;
						}
						cnt18++;
					}

					match(input, Token.UP, null);
					adaptor.addChild(root_0, root_1);
					_last = _save_last_1;
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class group_by_specification_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "group_by_specification"
	// group_by_specification : ( ^( COL column_name ) | ^( COL qualifier DOT
	// column_name ) );
	public final group_by_specification_return group_by_specification() throws RecognitionException {
		// Takes COL over either a bare column name, or a qualifier, DOT and column name. The third
		// node (ENTITY or TABLE) chooses, and the item is recorded with the matching
		// addGroupByReference overload: one stripped name, or table then column.
		final group_by_specification_return retval = new group_by_specification_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree COL88 = null;
		CommonTree COL90 = null;
		CommonTree DOT92 = null;
		column_name_return column_name89 = null;

		qualifier_return qualifier91 = null;

		column_name_return column_name93 = null;


		CommonTree COL88_tree = null;
		CommonTree COL90_tree = null;
		CommonTree DOT92_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();


				{
					int alt19 = 2;
					final int LA19_0 = input.LA(1);

					if ((LA19_0 == COL)) {
						final int LA19_1 = input.LA(2);

						if ((LA19_1 == Token.DOWN)) {
							final int LA19_2 = input.LA(3);

							if ((LA19_2 == ENTITY)) {
								alt19 = 1;
							}
							else if ((LA19_2 == TABLE)) {
								alt19 = 2;
							}
							else {
								final NoViableAltException nvae = new NoViableAltException("", 19, 2, input);

								throw nvae;
							}
						}
						else {
							final NoViableAltException nvae = new NoViableAltException("", 19, 1, input);

							throw nvae;
						}
					}
					else {
						final NoViableAltException nvae = new NoViableAltException("", 19, 0, input);

						throw nvae;
					}
					switch (alt19) {
					case 1:
						// ^( COL column_name )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								COL88 = (CommonTree) match(input, COL, SQLTreeWalker.FOLLOW_COL_in_group_by_specification828);
								COL88_tree = (CommonTree) adaptor.dupNode(COL88);

								root_1 = (CommonTree) adaptor.becomeRoot(COL88_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_column_name_in_group_by_specification830);
								column_name89 = column_name();

								state._fsp--;

								adaptor.addChild(root_1, column_name89.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							// The bare form passes only the column name string, not a
							// ColumnReference as the select and sort rules do.
							queryObject.addGroupByReference(column_name89 != null ? column_name89.value : null);


						}
						break;
					case 2:
						// ^( COL qualifier DOT column_name )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								COL90 = (CommonTree) match(input, COL, SQLTreeWalker.FOLLOW_COL_in_group_by_specification843);
								COL90_tree = (CommonTree) adaptor.dupNode(COL90);

								root_1 = (CommonTree) adaptor.becomeRoot(COL90_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_qualifier_in_group_by_specification845);
								qualifier91 = qualifier();

								state._fsp--;

								adaptor.addChild(root_1, qualifier91.getTree());
								_last = (CommonTree) input.LT(1);
								DOT92 = (CommonTree) match(input, DOT, SQLTreeWalker.FOLLOW_DOT_in_group_by_specification847);
								DOT92_tree = (CommonTree) adaptor.dupNode(DOT92);

								adaptor.addChild(root_1, DOT92_tree);

								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_column_name_in_group_by_specification849);
								column_name93 = column_name();

								state._fsp--;

								adaptor.addChild(root_1, column_name93.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							queryObject.addGroupByReference(qualifier91 != null ? qualifier91.value : null, column_name93 != null ? column_name93.value : null);


						}
						break;

					default:
						break;
					}
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class where_clause_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "where_clause"
	// where_clause : ^( WHERE search_condition ) ;
	public final where_clause_return where_clause() throws RecognitionException {
		// Matches WHERE over one condition. query_part and union_query take child 0 of the rebuilt
		// WHERE node returned here, so the condition must stay its first and only child.
		final where_clause_return retval = new where_clause_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree WHERE94 = null;
		search_condition_return search_condition95 = null;


		CommonTree WHERE94_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				{
					final CommonTree _save_last_1 = _last;
					CommonTree _first_1 = null;
					CommonTree root_1 = (CommonTree) adaptor.nil();
					_last = (CommonTree) input.LT(1);
					WHERE94 = (CommonTree) match(input, WHERE, SQLTreeWalker.FOLLOW_WHERE_in_where_clause868);
					WHERE94_tree = (CommonTree) adaptor.dupNode(WHERE94);

					root_1 = (CommonTree) adaptor.becomeRoot(WHERE94_tree, root_1);

					match(input, Token.DOWN, null);
					_last = (CommonTree) input.LT(1);
					pushFollow(SQLTreeWalker.FOLLOW_search_condition_in_where_clause870);
					search_condition95 = search_condition();

					state._fsp--;

					adaptor.addChild(root_1, search_condition95.getTree());

					match(input, Token.UP, null);
					adaptor.addChild(root_0, root_1);
					_last = _save_last_1;
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class search_condition_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "search_condition"
	// search_condition : sub_search_condition ;
	public final search_condition_return search_condition() throws RecognitionException {
		// Hands off to sub_search_condition. AND and OR nodes call back into this rule for each
		// operand, which is how conditions nested to any depth are walked.
		final search_condition_return retval = new search_condition_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		sub_search_condition_return sub_search_condition96 = null;



		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				pushFollow(SQLTreeWalker.FOLLOW_sub_search_condition_in_search_condition887);
				sub_search_condition96 = sub_search_condition();

				state._fsp--;

				adaptor.addChild(root_0, sub_search_condition96.getTree());

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class sub_search_condition_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "sub_search_condition"
	// sub_search_condition : ( ^( comparison_op value_expression literal ) |
	// ^( like_op value_expression string_literal ) | ^( null_op
	// value_expression ) | ^( contains_op value_expression string_literal ) |
	// ^( in_op value_expression list_literal ) | ^( ( AND | OR )
	// search_condition search_condition ) );
	public final sub_search_condition_return sub_search_condition() throws RecognitionException {
		// Picks the branch from the operator node alone: comparison, LIKE, null test, CONTAINS,
		// IN, or AND/OR. The five predicate branches each record their value_expression's column
		// once the subtree has matched. AND and OR record nothing themselves and recurse into both
		// operands in order, so for (a = 1 OR b IS NULL) AND c LIKE 'x' the references are
		// recorded as a, b, c.
		final sub_search_condition_return retval = new sub_search_condition_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree set111 = null;
		comparison_op_return comparison_op97 = null;

		value_expression_return value_expression98 = null;

		literal_return literal99 = null;

		like_op_return like_op100 = null;

		value_expression_return value_expression101 = null;

		string_literal_return string_literal102 = null;

		null_op_return null_op103 = null;

		value_expression_return value_expression104 = null;

		contains_op_return contains_op105 = null;

		value_expression_return value_expression106 = null;

		string_literal_return string_literal107 = null;

		in_op_return in_op108 = null;

		value_expression_return value_expression109 = null;

		list_literal_return list_literal110 = null;

		search_condition_return search_condition112 = null;

		search_condition_return search_condition113 = null;


		CommonTree set111_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();


				{
					int alt20 = 6;
					switch (input.LA(1)) {
					case EQ:
					case GT:
					case GTEQ:
					case LT:
					case LTEQ:
					case NEQ: {
						alt20 = 1;
					}
					break;
					case LIKE:
					case NOTLIKE: {
						alt20 = 2;
					}
					break;
					case ISNOTNULL:
					case ISNULL: {
						alt20 = 3;
					}
					break;
					case NOTCONTAINS:
					case CONTAINS: {
						alt20 = 4;
					}
					break;
					case IN:
					case NOTIN: {
						alt20 = 5;
					}
					break;
					case AND:
					case OR: {
						alt20 = 6;
					}
					break;
					default: {
						final NoViableAltException nvae = new NoViableAltException("", 20, 0, input);

						throw nvae;
					}
					}

					switch (alt20) {
					case 1:
						// ^( comparison_op value_expression literal )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_comparison_op_in_sub_search_condition902);
								comparison_op97 = comparison_op();

								state._fsp--;

								// The operator rule returns one copied node, which becomes the
								// root of this condition's output subtree, so the output keeps the
								// operator-over-operands shape of the input.
								root_1 = (CommonTree) adaptor.becomeRoot(comparison_op97.getTree(), root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_value_expression_in_sub_search_condition904);
								value_expression98 = value_expression();

								state._fsp--;

								adaptor.addChild(root_1, value_expression98.getTree());
								_last = (CommonTree) input.LT(1);
								// Comparisons accept any literal type. LIKE and CONTAINS below
								// require a string literal, IN requires a literal list, and the
								// null test takes no literal.
								pushFollow(SQLTreeWalker.FOLLOW_literal_in_sub_search_condition906);
								literal99 = literal();

								state._fsp--;

								adaptor.addChild(root_1, literal99.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							// Recorded after UP, so a condition whose literal fails to match does
							// not reach queryObject. Two conditions on the same column produce two
							// calls.
							queryObject.addWhereClauseColumnReference(value_expression98 != null ? value_expression98.value : null);


						}
						break;
					case 2:
						// ^( like_op value_expression string_literal )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_like_op_in_sub_search_condition918);
								like_op100 = like_op();

								state._fsp--;

								root_1 = (CommonTree) adaptor.becomeRoot(like_op100.getTree(), root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_value_expression_in_sub_search_condition920);
								value_expression101 = value_expression();

								state._fsp--;

								adaptor.addChild(root_1, value_expression101.getTree());
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_string_literal_in_sub_search_condition922);
								string_literal102 = string_literal();

								state._fsp--;

								adaptor.addChild(root_1, string_literal102.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							queryObject.addWhereClauseColumnReference(value_expression101 != null ? value_expression101.value : null);


						}
						break;
					case 3:
						// ^( null_op value_expression )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								// A null test has the column as its only child, so UP must come
								// right after value_expression.
								pushFollow(SQLTreeWalker.FOLLOW_null_op_in_sub_search_condition934);
								null_op103 = null_op();

								state._fsp--;

								root_1 = (CommonTree) adaptor.becomeRoot(null_op103.getTree(), root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_value_expression_in_sub_search_condition936);
								value_expression104 = value_expression();

								state._fsp--;

								adaptor.addChild(root_1, value_expression104.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							queryObject.addWhereClauseColumnReference(value_expression104 != null ? value_expression104.value : null);


						}
						break;
					case 4:
						// ^( contains_op value_expression string_literal )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_contains_op_in_sub_search_condition948);
								contains_op105 = contains_op();

								state._fsp--;

								root_1 = (CommonTree) adaptor.becomeRoot(contains_op105.getTree(), root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_value_expression_in_sub_search_condition950);
								value_expression106 = value_expression();

								state._fsp--;

								adaptor.addChild(root_1, value_expression106.getTree());
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_string_literal_in_sub_search_condition952);
								string_literal107 = string_literal();

								state._fsp--;

								adaptor.addChild(root_1, string_literal107.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							queryObject.addWhereClauseColumnReference(value_expression106 != null ? value_expression106.value : null);


						}
						break;
					case 5:
						// ^( in_op value_expression list_literal )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_in_op_in_sub_search_condition964);
								in_op108 = in_op();

								state._fsp--;

								// The IN operator copy becomes the root, with the column and the
								// LITERAL_LIST subtree as its two children in the output.
								root_1 = (CommonTree) adaptor.becomeRoot(in_op108.getTree(), root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_value_expression_in_sub_search_condition966);
								value_expression109 = value_expression();

								state._fsp--;

								adaptor.addChild(root_1, value_expression109.getTree());
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_list_literal_in_sub_search_condition968);
								list_literal110 = list_literal();

								state._fsp--;

								adaptor.addChild(root_1, list_literal110.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


							queryObject.addWhereClauseColumnReference(value_expression109 != null ? value_expression109.value : null);


						}
						break;
					case 6:
						// ^( ( AND | OR ) search_condition search_condition )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								// AND and OR are matched as a set by hand. The type test, consume
								// and copy take the place of match for this two-member set, and
								// clearing errorRecovery mirrors what match does after a success.
								set111 = (CommonTree) input.LT(1);
								if (!(input.LA(1) == AND || input.LA(1) == OR)) {
									throw new MismatchedSetException(null, input);
								}
								input.consume();
								set111_tree = (CommonTree) adaptor.dupNode(set111);

								root_1 = (CommonTree) adaptor.becomeRoot(set111_tree, root_1);

								state.errorRecovery = false;
								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_search_condition_in_sub_search_condition986);
								// The left operand is walked completely, recording its columns,
								// before the right one starts. Exactly two operands are allowed,
								// because UP must follow the second.
								search_condition112 = search_condition();

								state._fsp--;

								adaptor.addChild(root_1, search_condition112.getTree());
								_last = (CommonTree) input.LT(1);
								pushFollow(SQLTreeWalker.FOLLOW_search_condition_in_sub_search_condition988);
								search_condition113 = search_condition();

								state._fsp--;

								adaptor.addChild(root_1, search_condition113.getTree());

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}


						}
						break;

					default:
						break;
					}
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class comparison_op_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "comparison_op"
	// comparison_op : ( EQ | NEQ | GT | LT | GTEQ | LTEQ );
	public final comparison_op_return comparison_op() throws RecognitionException {
		// Accepts one operator node by range test: EQ (24), GT to GTEQ (30 to 31) and LT to NEQ
		// (42 to 44). NEQ = 44 passes the last range, while IN = 32 falls in none of them and
		// raises MismatchedSetException. The node is consumed without DOWN; sub_search_condition
		// matches its operands after this copy has become the root.
		final comparison_op_return retval = new comparison_op_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree set114 = null;

		CommonTree set114_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				set114 = (CommonTree) input.LT(1);
				if (!(input.LA(1) == SQLTreeWalker.EQ || (input.LA(1) >= SQLTreeWalker.GT && input.LA(1) <= SQLTreeWalker.GTEQ) || (input.LA(1) >= SQLTreeWalker.LT && input.LA(1) <= SQLTreeWalker.NEQ))) {
					throw new MismatchedSetException(null, input);
				}
				input.consume();
				set114_tree = (CommonTree) adaptor.dupNode(set114);

				adaptor.addChild(root_0, set114_tree);

				// Clearing the flag after the consumed set element matches what match does after a
				// successful single-token check.
				state.errorRecovery = false;
			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class list_literal_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "list_literal"
	// list_literal : ^( LITERAL_LIST ( literal )+ ) ;
	public final list_literal_return list_literal() throws RecognitionException {
		// Needs at least one literal. The first is matched unconditionally, and the loop then
		// takes more while the next node starts a literal. An IN list whose first child is not a
		// literal throws NoViableAltException from literal.
		final list_literal_return retval = new list_literal_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree LITERAL_LIST115 = null;
		literal_return literal116 = null;

		literal_return literal117 = null;


		CommonTree LITERAL_LIST115_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				{
					final CommonTree _save_last_1 = _last;
					CommonTree _first_1 = null;
					CommonTree root_1 = (CommonTree) adaptor.nil();
					_last = (CommonTree) input.LT(1);
					LITERAL_LIST115 = (CommonTree) match(input, LITERAL_LIST, SQLTreeWalker.FOLLOW_LITERAL_LIST_in_list_literal1055);
					LITERAL_LIST115_tree = (CommonTree) adaptor.dupNode(LITERAL_LIST115);

					root_1 = (CommonTree) adaptor.becomeRoot(LITERAL_LIST115_tree, root_1);

					match(input, Token.DOWN, null);
					_last = (CommonTree) input.LT(1);
					pushFollow(SQLTreeWalker.FOLLOW_literal_in_list_literal1057);
					literal116 = literal();

					state._fsp--;

					adaptor.addChild(root_1, literal116.getTree());
					// ( literal )*
					loop21: while (true) {
						int alt21 = 2;
						final int LA21_0 = input.LA(1);

						// The five accepted types are exactly those literal's own switch
						// dispatches on, so any node this loop takes has a matching branch there.
						if ((LA21_0 == BOOLEAN_LITERAL || LA21_0 == DATE_LITERAL || LA21_0 == DECIMAL_LITERAL || LA21_0 == INTEGER_LITERAL || LA21_0 == STRING_LITERAL)) {
							alt21 = 1;
						}

						switch (alt21) {
						case 1:
							// literal
							_last = (CommonTree) input.LT(1);
							pushFollow(SQLTreeWalker.FOLLOW_literal_in_list_literal1060);
							literal117 = literal();

							state._fsp--;

							adaptor.addChild(root_1, literal117.getTree());

							break;

						default:
							break loop21;
						}
					}

					match(input, Token.UP, null);
					adaptor.addChild(root_0, root_1);
					_last = _save_last_1;
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class in_op_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "in_op"
	// in_op : ( IN | NOTIN );
	public final in_op_return in_op() throws RecognitionException {
		// A single-node set match for IN or NOTIN. Its copy becomes the root of the IN condition
		// in sub_search_condition.
		final in_op_return retval = new in_op_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree set118 = null;

		CommonTree set118_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				set118 = (CommonTree) input.LT(1);
				if (!(input.LA(1) == SQLTreeWalker.IN || input.LA(1) == SQLTreeWalker.NOTIN)) {
					throw new MismatchedSetException(null, input);
				}
				input.consume();
				set118_tree = (CommonTree) adaptor.dupNode(set118);

				adaptor.addChild(root_0, set118_tree);

				state.errorRecovery = false;
			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class contains_op_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "contains_op"
	// contains_op : ( CONTAINS | NOTCONTAINS );
	public final contains_op_return contains_op() throws RecognitionException {
		// A single-node set match for CONTAINS or NOTCONTAINS. The caller then requires a string
		// literal as the second operand.
		final contains_op_return retval = new contains_op_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree set119 = null;

		CommonTree set119_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				set119 = (CommonTree) input.LT(1);
				if (!(input.LA(1) == SQLTreeWalker.CONTAINS || input.LA(1) == SQLTreeWalker.NOTCONTAINS)) {
					throw new MismatchedSetException(null, input);
				}
				input.consume();
				set119_tree = (CommonTree) adaptor.dupNode(set119);

				adaptor.addChild(root_0, set119_tree);

				state.errorRecovery = false;
			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class like_op_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "like_op"
	// like_op : ( LIKE | NOTLIKE );
	public final like_op_return like_op() throws RecognitionException {
		// A single-node set match for LIKE or NOTLIKE. Like CONTAINS, the caller pairs it with a
		// string literal, not any literal.
		final like_op_return retval = new like_op_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree set120 = null;

		CommonTree set120_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				set120 = (CommonTree) input.LT(1);
				if (!(input.LA(1) == SQLTreeWalker.LIKE || input.LA(1) == SQLTreeWalker.NOTLIKE)) {
					throw new MismatchedSetException(null, input);
				}
				input.consume();
				set120_tree = (CommonTree) adaptor.dupNode(set120);

				adaptor.addChild(root_0, set120_tree);

				state.errorRecovery = false;
			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class null_op_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "null_op"
	// null_op : ( ISNULL | ISNOTNULL );
	public final null_op_return null_op() throws RecognitionException {
		// ISNOTNULL (35) and ISNULL (36) are adjacent, so one range test covers both. The
		// condition built on this node has a single operand child.
		final null_op_return retval = new null_op_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree set121 = null;

		CommonTree set121_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				set121 = (CommonTree) input.LT(1);
				if (!(input.LA(1) >= SQLTreeWalker.ISNOTNULL && input.LA(1) <= SQLTreeWalker.ISNULL)) {
					throw new MismatchedSetException(null, input);
				}
				input.consume();
				set121_tree = (CommonTree) adaptor.dupNode(set121);

				adaptor.addChild(root_0, set121_tree);

				state.errorRecovery = false;
			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class value_expression_return extends TreeRuleReturnScope {
		public ColumnReference value;
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "value_expression"
	// value_expression returns [ColumnReference value] : column_reference ;
	public final value_expression_return value_expression() throws RecognitionException {
		// The left side of every condition is a column_reference, so the COUNT forms are accepted
		// there too. The ColumnReference is passed up unchanged for sub_search_condition to
		// record.
		final value_expression_return retval = new value_expression_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		column_reference_return column_reference122 = null;


		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				pushFollow(SQLTreeWalker.FOLLOW_column_reference_in_value_expression1173);
				column_reference122 = column_reference();

				state._fsp--;

				adaptor.addChild(root_0, column_reference122.getTree());

				retval.value = column_reference122 != null ? column_reference122.value : null;
			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class literal_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "literal"
	// literal : ( boolean_literal | string_literal | num_literal | date_literal );
	public final literal_return literal() throws RecognitionException {
		// Dispatches on the literal's node type, sending both DECIMAL_LITERAL and INTEGER_LITERAL
		// to num_literal. Literal values are not recorded in queryObject. They remain only in the
		// rebuilt condition tree that query_part and union_query hand to setWhereClauseTree.
		final literal_return retval = new literal_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		boolean_literal_return boolean_literal123 = null;

		string_literal_return string_literal124 = null;

		num_literal_return num_literal125 = null;

		date_literal_return date_literal126 = null;



		try {
			{

				{
					int alt22 = 4;
					switch (input.LA(1)) {
					case BOOLEAN_LITERAL: {
						alt22 = 1;
					}
					break;
					case STRING_LITERAL: {
						alt22 = 2;
					}
					break;
					case DECIMAL_LITERAL:
					case INTEGER_LITERAL: {
						alt22 = 3;
					}
					break;
					case DATE_LITERAL: {
						alt22 = 4;
					}
					break;
					default: {
						final NoViableAltException nvae = new NoViableAltException("", 22, 0, input);

						throw nvae;
					}
					}

					switch (alt22) {
					case 1:
						// boolean_literal
						{
							// Each branch creates root_0 itself. An unknown type has already
							// thrown before this switch, so root_0 is set by the time
							// rulePostProcessing runs.
							root_0 = (CommonTree) adaptor.nil();

							_last = (CommonTree) input.LT(1);
							pushFollow(SQLTreeWalker.FOLLOW_boolean_literal_in_literal1189);
							boolean_literal123 = boolean_literal();

							state._fsp--;

							adaptor.addChild(root_0, boolean_literal123.getTree());

						}
						break;
					case 2:
						// string_literal
						{
							root_0 = (CommonTree) adaptor.nil();

							_last = (CommonTree) input.LT(1);
							pushFollow(SQLTreeWalker.FOLLOW_string_literal_in_literal1195);
							string_literal124 = string_literal();

							state._fsp--;

							adaptor.addChild(root_0, string_literal124.getTree());

						}
						break;
					case 3:
						// num_literal
						{
							root_0 = (CommonTree) adaptor.nil();

							_last = (CommonTree) input.LT(1);
							pushFollow(SQLTreeWalker.FOLLOW_num_literal_in_literal1202);
							num_literal125 = num_literal();

							state._fsp--;

							adaptor.addChild(root_0, num_literal125.getTree());

						}
						break;
					case 4:
						// date_literal
						{
							root_0 = (CommonTree) adaptor.nil();

							_last = (CommonTree) input.LT(1);
							pushFollow(SQLTreeWalker.FOLLOW_date_literal_in_literal1208);
							date_literal126 = date_literal();

							state._fsp--;

							adaptor.addChild(root_0, date_literal126.getTree());

						}
						break;

					default:
						break;
					}
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class boolean_literal_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "boolean_literal"
	// boolean_literal : ^( BOOLEAN_LITERAL ( FALSE | TRUE ) ) ;
	public final boolean_literal_return boolean_literal() throws RecognitionException {
		// BOOLEAN_LITERAL must have exactly one child, FALSE or TRUE, which is matched as a set.
		// Its copy keeps the same shape in the output.
		final boolean_literal_return retval = new boolean_literal_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree BOOLEAN_LITERAL127 = null;
		CommonTree set128 = null;

		CommonTree BOOLEAN_LITERAL127_tree = null;
		CommonTree set128_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				{
					final CommonTree _save_last_1 = _last;
					CommonTree _first_1 = null;
					CommonTree root_1 = (CommonTree) adaptor.nil();
					_last = (CommonTree) input.LT(1);
					BOOLEAN_LITERAL127 = (CommonTree) match(input, BOOLEAN_LITERAL, SQLTreeWalker.FOLLOW_BOOLEAN_LITERAL_in_boolean_literal1223);
					BOOLEAN_LITERAL127_tree = (CommonTree) adaptor.dupNode(BOOLEAN_LITERAL127);

					root_1 = (CommonTree) adaptor.becomeRoot(BOOLEAN_LITERAL127_tree, root_1);

					match(input, Token.DOWN, null);
					_last = (CommonTree) input.LT(1);
					set128 = (CommonTree) input.LT(1);
					if (!(input.LA(1) == FALSE || input.LA(1) == TRUE)) {
						throw new MismatchedSetException(null, input);
					}
					input.consume();
					set128_tree = (CommonTree) adaptor.dupNode(set128);

					adaptor.addChild(root_1, set128_tree);

					state.errorRecovery = false;
					match(input, Token.UP, null);
					adaptor.addChild(root_0, root_1);
					_last = _save_last_1;
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class string_literal_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "string_literal"
	// string_literal : ^( STRING_LITERAL QUOTED_STRING ) ;
	public final string_literal_return string_literal() throws RecognitionException {
		// A STRING_LITERAL node holding one QUOTED_STRING leaf. The quoted text is copied as it
		// is, with no strip or unquoting, and is not passed to queryObject.
		final string_literal_return retval = new string_literal_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree STRING_LITERAL129 = null;
		CommonTree QUOTED_STRING130 = null;

		CommonTree STRING_LITERAL129_tree = null;
		CommonTree QUOTED_STRING130_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				{
					final CommonTree _save_last_1 = _last;
					CommonTree _first_1 = null;
					CommonTree root_1 = (CommonTree) adaptor.nil();
					_last = (CommonTree) input.LT(1);
					STRING_LITERAL129 = (CommonTree) match(input, STRING_LITERAL, SQLTreeWalker.FOLLOW_STRING_LITERAL_in_string_literal1254);
					STRING_LITERAL129_tree = (CommonTree) adaptor.dupNode(STRING_LITERAL129);

					root_1 = (CommonTree) adaptor.becomeRoot(STRING_LITERAL129_tree, root_1);

					match(input, Token.DOWN, null);
					_last = (CommonTree) input.LT(1);
					QUOTED_STRING130 = (CommonTree) match(input, QUOTED_STRING, SQLTreeWalker.FOLLOW_QUOTED_STRING_in_string_literal1256);
					QUOTED_STRING130_tree = (CommonTree) adaptor.dupNode(QUOTED_STRING130);

					adaptor.addChild(root_1, QUOTED_STRING130_tree);

					match(input, Token.UP, null);
					adaptor.addChild(root_0, root_1);
					_last = _save_last_1;
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class num_literal_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "num_literal"
	// num_literal : ( ^( INTEGER_LITERAL INTEGER_LIT ) | ^( DECIMAL_LITERAL
	// DECIMAL_LIT ) );
	public final num_literal_return num_literal() throws RecognitionException {
		// INTEGER_LITERAL wraps an INTEGER_LIT leaf and DECIMAL_LITERAL wraps a DECIMAL_LIT leaf.
		// Neither is converted here, unlike level, which turns INTEGER_LIT text into an int.
		final num_literal_return retval = new num_literal_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree INTEGER_LITERAL131 = null;
		CommonTree INTEGER_LIT132 = null;
		CommonTree DECIMAL_LITERAL133 = null;
		CommonTree DECIMAL_LIT134 = null;

		CommonTree INTEGER_LITERAL131_tree = null;
		CommonTree INTEGER_LIT132_tree = null;
		CommonTree DECIMAL_LITERAL133_tree = null;
		CommonTree DECIMAL_LIT134_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();


				{
					int alt23 = 2;
					final int LA23_0 = input.LA(1);

					if ((LA23_0 == INTEGER_LITERAL)) {
						alt23 = 1;
					}
					else if ((LA23_0 == DECIMAL_LITERAL)) {
						alt23 = 2;
					}
					else {
						final NoViableAltException nvae = new NoViableAltException("", 23, 0, input);

						throw nvae;
					}
					switch (alt23) {
					case 1:
						// ^( INTEGER_LITERAL INTEGER_LIT )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								INTEGER_LITERAL131 = (CommonTree) match(input, INTEGER_LITERAL, SQLTreeWalker.FOLLOW_INTEGER_LITERAL_in_num_literal1274);
								INTEGER_LITERAL131_tree = (CommonTree) adaptor.dupNode(INTEGER_LITERAL131);

								root_1 = (CommonTree) adaptor.becomeRoot(INTEGER_LITERAL131_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								INTEGER_LIT132 = (CommonTree) match(input, INTEGER_LIT, SQLTreeWalker.FOLLOW_INTEGER_LIT_in_num_literal1276);
								INTEGER_LIT132_tree = (CommonTree) adaptor.dupNode(INTEGER_LIT132);

								adaptor.addChild(root_1, INTEGER_LIT132_tree);

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}

						}
						break;
					case 2:
						// ^( DECIMAL_LITERAL DECIMAL_LIT )
						{
							_last = (CommonTree) input.LT(1);
							{
								final CommonTree _save_last_1 = _last;
								CommonTree _first_1 = null;
								CommonTree root_1 = (CommonTree) adaptor.nil();
								_last = (CommonTree) input.LT(1);
								DECIMAL_LITERAL133 = (CommonTree) match(input, DECIMAL_LITERAL, SQLTreeWalker.FOLLOW_DECIMAL_LITERAL_in_num_literal1284);
								DECIMAL_LITERAL133_tree = (CommonTree) adaptor.dupNode(DECIMAL_LITERAL133);

								root_1 = (CommonTree) adaptor.becomeRoot(DECIMAL_LITERAL133_tree, root_1);

								match(input, Token.DOWN, null);
								_last = (CommonTree) input.LT(1);
								DECIMAL_LIT134 = (CommonTree) match(input, DECIMAL_LIT, SQLTreeWalker.FOLLOW_DECIMAL_LIT_in_num_literal1286);
								DECIMAL_LIT134_tree = (CommonTree) adaptor.dupNode(DECIMAL_LIT134);

								adaptor.addChild(root_1, DECIMAL_LIT134_tree);

								match(input, Token.UP, null);
								adaptor.addChild(root_0, root_1);
								_last = _save_last_1;
							}

						}
						break;

					default:
						break;
					}
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	public static class date_literal_return extends TreeRuleReturnScope {
		CommonTree tree;

		@Override
		public Object getTree() {
			return tree;
		}
	};

	// $ANTLR start "date_literal"
	// date_literal : ^( DATE_LITERAL QUOTED_STRING ) ;
	public final date_literal_return date_literal() throws RecognitionException {
		// DATE_LITERAL wraps a QUOTED_STRING, the same leaf type string literals use, so only the
		// parent node marks the value as a date. The text is not parsed or checked as a date here.
		final date_literal_return retval = new date_literal_return();
		retval.start = input.LT(1);

		CommonTree root_0 = null;

		CommonTree _first_0 = null;
		CommonTree _last = null;

		CommonTree DATE_LITERAL135 = null;
		CommonTree QUOTED_STRING136 = null;

		CommonTree DATE_LITERAL135_tree = null;
		CommonTree QUOTED_STRING136_tree = null;

		try {
			{
				root_0 = (CommonTree) adaptor.nil();

				_last = (CommonTree) input.LT(1);
				{
					final CommonTree _save_last_1 = _last;
					CommonTree _first_1 = null;
					CommonTree root_1 = (CommonTree) adaptor.nil();
					_last = (CommonTree) input.LT(1);
					DATE_LITERAL135 = (CommonTree) match(input, DATE_LITERAL, SQLTreeWalker.FOLLOW_DATE_LITERAL_in_date_literal1303);
					DATE_LITERAL135_tree = (CommonTree) adaptor.dupNode(DATE_LITERAL135);

					root_1 = (CommonTree) adaptor.becomeRoot(DATE_LITERAL135_tree, root_1);

					match(input, Token.DOWN, null);
					_last = (CommonTree) input.LT(1);
					QUOTED_STRING136 = (CommonTree) match(input, QUOTED_STRING, SQLTreeWalker.FOLLOW_QUOTED_STRING_in_date_literal1305);
					QUOTED_STRING136_tree = (CommonTree) adaptor.dupNode(QUOTED_STRING136);

					adaptor.addChild(root_1, QUOTED_STRING136_tree);

					match(input, Token.UP, null);
					adaptor.addChild(root_0, root_1);
					_last = _save_last_1;
				}

			}

			retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);

		} catch (final RecognitionException e) {
			throw e;
		}
		return retval;
	}

	/**
	 * Each follow set is named after the element it follows and the rule it appears in, and is
	 * passed to match or pushFollow at that spot. A BitSet marks allowed token types by bit
	 * position, so these constants must change together with the token numbering above. They feed
	 * the runtime's error handling; branch choices come from the explicit LA tests instead.
	 */
	public static final BitSet FOLLOW_ALL_in_buildQueryObject92 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_query_part_in_buildQueryObject94 = new BitSet(new long[] { 0x0000000000000008L, 0x0000000000000008L });
	public static final BitSet FOLLOW_union_query_in_buildQueryObject97 = new BitSet(new long[] { 0x0000000000000008L, 0x0000000000000008L });
	public static final BitSet FOLLOW_UNION_SELECT_in_union_query114 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_select_list_in_union_query116 = new BitSet(new long[] { 0x0000000008000000L });
	public static final BitSet FOLLOW_from_clause_in_union_query118 = new BitSet(new long[] { 0x0010000020000008L, 0x0000000000000010L });
	public static final BitSet FOLLOW_order_by_clause_in_union_query120 = new BitSet(new long[] { 0x0000000020000008L, 0x0000000000000010L });
	public static final BitSet FOLLOW_where_clause_in_union_query123 = new BitSet(new long[] { 0x0000000020000008L });
	public static final BitSet FOLLOW_group_by_clause_in_union_query126 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_QUERY_in_query_part144 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_select_list_in_query_part146 = new BitSet(new long[] { 0x0000000008000000L });
	public static final BitSet FOLLOW_from_clause_in_query_part148 = new BitSet(new long[] { 0x0010000020000008L, 0x0000000000000010L });
	public static final BitSet FOLLOW_order_by_clause_in_query_part150 = new BitSet(new long[] { 0x0000000020000008L, 0x0000000000000010L });
	public static final BitSet FOLLOW_where_clause_in_query_part153 = new BitSet(new long[] { 0x0000000020000008L });
	public static final BitSet FOLLOW_group_by_clause_in_query_part156 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_STAR_in_select_list177 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_SEL_LIST_in_select_list193 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_select_sublist_in_select_list195 = new BitSet(new long[] { 0x0000000000013008L, 0x0000000000000001L });
	public static final BitSet FOLLOW_column_reference_in_select_sublist210 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_qualifier_in_select_sublist223 = new BitSet(new long[] { 0x0000000000400000L });
	public static final BitSet FOLLOW_DOT_in_select_sublist225 = new BitSet(new long[] { 0x4000000000000000L });
	public static final BitSet FOLLOW_STAR_in_select_sublist227 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_COL_in_column_reference255 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_column_name_in_column_reference257 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_COL_in_column_reference271 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_qualifier_in_column_reference273 = new BitSet(new long[] { 0x0000000000400000L });
	public static final BitSet FOLLOW_DOT_in_column_reference275 = new BitSet(new long[] { 0x0000000000800000L });
	public static final BitSet FOLLOW_column_name_in_column_reference277 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_COLCOUNT_in_column_reference290 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_column_name_in_column_reference292 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_COLCOUNT_in_column_reference308 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_qualifier_in_column_reference310 = new BitSet(new long[] { 0x0000000000400000L });
	public static final BitSet FOLLOW_DOT_in_column_reference312 = new BitSet(new long[] { 0x0000000000800000L });
	public static final BitSet FOLLOW_column_name_in_column_reference314 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_COLCOUNT_in_column_reference330 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_qualifier_in_column_reference332 = new BitSet(new long[] { 0x0000000000400000L });
	public static final BitSet FOLLOW_DOT_in_column_reference334 = new BitSet(new long[] { 0x4000000000000000L });
	public static final BitSet FOLLOW_STAR_in_column_reference336 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_COUNT_in_column_reference351 = new BitSet(new long[] { 0x0000010000000000L });
	public static final BitSet FOLLOW_LPAR_in_column_reference353 = new BitSet(new long[] { 0x4000000000000000L });
	public static final BitSet FOLLOW_STAR_in_column_reference355 = new BitSet(new long[] { 0x0400000000000000L });
	public static final BitSet FOLLOW_RPAR_in_column_reference357 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_TABLE_in_qualifier383 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_table_name_in_qualifier385 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_ENTITY_in_column_name409 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_FROM_in_from_clause429 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_table_reference_in_from_clause431 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_one_table_in_table_reference448 = new BitSet(new long[] { 0x0020002000000002L });
	public static final BitSet FOLLOW_table_join_in_table_reference450 = new BitSet(new long[] { 0x0020002000000002L });
	public static final BitSet FOLLOW_JOIN_in_table_join469 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_one_table_in_table_join471 = new BitSet(new long[] { 0x0040000000000820L });
	public static final BitSet FOLLOW_join_specification_in_table_join473 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_OUTER_in_table_join489 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_JOIN_in_table_join491 = new BitSet(new long[] { 0x0000000000000000L, 0x0000000000000001L });
	public static final BitSet FOLLOW_one_table_in_table_join493 = new BitSet(new long[] { 0x0040000000000820L });
	public static final BitSet FOLLOW_join_specification_in_table_join495 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_CHILD_in_join_specification519 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_one_table_in_join_specification521 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_CHILD_in_join_specification536 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_one_table_in_join_specification538 = new BitSet(new long[] { 0x0000000200000000L });
	public static final BitSet FOLLOW_level_in_join_specification540 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_PARENT_in_join_specification555 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_one_table_in_join_specification557 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_PARENT_in_join_specification573 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_one_table_in_join_specification575 = new BitSet(new long[] { 0x0000000200000000L });
	public static final BitSet FOLLOW_level_in_join_specification577 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_ANCESTOR_in_join_specification593 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_one_table_in_join_specification595 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_ANCESTOR_in_join_specification612 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_one_table_in_join_specification614 = new BitSet(new long[] { 0x0000000200000000L });
	public static final BitSet FOLLOW_level_in_join_specification616 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_INTEGER_LIT_in_level642 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_TABLE_in_one_table671 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_table_name_in_one_table673 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_TABLE_in_one_table688 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_table_name_in_one_table690 = new BitSet(new long[] { 0x0000000000800000L });
	public static final BitSet FOLLOW_correlation_name_in_one_table692 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_ENTITY_in_table_name715 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_ENTITY_in_correlation_name738 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_ORDER_BY_in_order_by_clause758 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_sort_specification_in_order_by_clause760 = new BitSet(new long[] { 0x0000000000013008L });
	public static final BitSet FOLLOW_column_reference_in_sort_specification774 = new BitSet(new long[] { 0x0000000000000100L });
	public static final BitSet FOLLOW_ASC_in_sort_specification776 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_column_reference_in_sort_specification789 = new BitSet(new long[] { 0x0000000000200000L });
	public static final BitSet FOLLOW_DESC_in_sort_specification791 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_GROUP_BY_in_group_by_clause811 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_group_by_specification_in_group_by_clause813 = new BitSet(new long[] { 0x0000000000001008L });
	public static final BitSet FOLLOW_COL_in_group_by_specification828 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_column_name_in_group_by_specification830 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_COL_in_group_by_specification843 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_qualifier_in_group_by_specification845 = new BitSet(new long[] { 0x0000000000400000L });
	public static final BitSet FOLLOW_DOT_in_group_by_specification847 = new BitSet(new long[] { 0x0000000000800000L });
	public static final BitSet FOLLOW_column_name_in_group_by_specification849 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_WHERE_in_where_clause868 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_search_condition_in_where_clause870 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_sub_search_condition_in_search_condition887 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_comparison_op_in_sub_search_condition902 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_value_expression_in_sub_search_condition904 = new BitSet(new long[] { 0x8000000400140200L });
	public static final BitSet FOLLOW_literal_in_sub_search_condition906 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_like_op_in_sub_search_condition918 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_value_expression_in_sub_search_condition920 = new BitSet(new long[] { 0x8000000000000000L });
	public static final BitSet FOLLOW_string_literal_in_sub_search_condition922 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_null_op_in_sub_search_condition934 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_value_expression_in_sub_search_condition936 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_contains_op_in_sub_search_condition948 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_value_expression_in_sub_search_condition950 = new BitSet(new long[] { 0x8000000000000000L });
	public static final BitSet FOLLOW_string_literal_in_sub_search_condition952 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_in_op_in_sub_search_condition964 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_value_expression_in_sub_search_condition966 = new BitSet(new long[] { 0x0000008000000000L });
	public static final BitSet FOLLOW_list_literal_in_sub_search_condition968 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_set_in_sub_search_condition980 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_search_condition_in_sub_search_condition986 = new BitSet(new long[] { 0x0005DC59C1008040L });
	public static final BitSet FOLLOW_search_condition_in_sub_search_condition988 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_LITERAL_LIST_in_list_literal1055 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_literal_in_list_literal1057 = new BitSet(new long[] { 0x8000000400140208L });
	public static final BitSet FOLLOW_literal_in_list_literal1060 = new BitSet(new long[] { 0x8000000400140208L });
	public static final BitSet FOLLOW_column_reference_in_value_expression1173 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_boolean_literal_in_literal1189 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_string_literal_in_literal1195 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_num_literal_in_literal1202 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_date_literal_in_literal1208 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_BOOLEAN_LITERAL_in_boolean_literal1223 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_set_in_boolean_literal1225 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_STRING_LITERAL_in_string_literal1254 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_QUOTED_STRING_in_string_literal1256 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_INTEGER_LITERAL_in_num_literal1274 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_INTEGER_LIT_in_num_literal1276 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_DECIMAL_LITERAL_in_num_literal1284 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_DECIMAL_LIT_in_num_literal1286 = new BitSet(new long[] { 0x0000000000000008L });
	public static final BitSet FOLLOW_DATE_LITERAL_in_date_literal1303 = new BitSet(new long[] { 0x0000000000000004L });
	public static final BitSet FOLLOW_QUOTED_STRING_in_date_literal1305 = new BitSet(new long[] { 0x0000000000000008L });
}
