package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.QueryParserException;
import com.ibm.openpages.aurora.parsers.TokenMap;
import com.ibm.openpages.aurora.parsers.TokenMapFactory;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.antlr.runtime.tree.RewriteEmptyStreamException;

/**
 *
 * The Class QuerySyntaxParser.
 *
 * Implements parsing the Aurora syntax provided in the V3 grammar using ANTLR parsers.
 *
 */
public class QuerySyntaxParser {

	private TokenMapFactory tokenMapFactory = null;

	/**
	 * Instantiates a new query syntax parser.
	 *
	 * @param tokenMapFactory
	 *            the token map factory
	 */
	public QuerySyntaxParser(TokenMapFactory tokenMapFactory) {
		this.tokenMapFactory = tokenMapFactory;
	}

	/**
	 * Parses the input String and emits the resulting query.
	 *
	 * @param rule
	 *            Input string that must comform to the Aurora syntax.
	 * @return Returns the generated query, or null for an empty rule.
	 * @throws Exception
	 *             the exception
	 */
	public String parseQueryString(final String rule) throws Exception {
		// One reporter is shared by the lexer, parser and tree walker, so their errors are
		// gathered in one place.
		IQueryErrorReporter errorReporter = new QueryErrorReporter();
		String query = null;
		ANTLRStringStream stream;
		QueryNode ruleNode;
		TokenMap map;
		try {
			stream = new ANTLRStringStream(rule);
			V3Lexer lexer = new V3Lexer(stream);
			lexer.setErrorReporter(errorReporter);
			CommonTokenStream tokens = new CommonTokenStream(lexer);
			V3Parser rlsParser = new V3Parser(tokens);
			rlsParser.setErrorReporter(errorReporter);
			CommonTree tree = rlsParser.rule().getTree();
			// Lexer and parser errors about parameters are raised here, before the tree is walked.
			errorReporter.handleParamsErrors();
			V3Checker walker = new V3Checker(new CommonTreeNodeStream(tree));
			walker.setErrorReporter(errorReporter);
			ruleNode = walker.rule().result;
			// Each call uses a new map, so no state carries over between rules.
			map = tokenMapFactory.newInstance();
			query = (String) ruleNode.emit(map);
			query = map.sanitize(query);
			// Remaining reported errors are raised only after the query has been built and
			// sanitized.
			errorReporter.handleErrors();

		} catch (QueryParserException e) {
			throw e;
		} catch (RewriteEmptyStreamException e) {
			errorReporter.handleParamsErrors();
			errorReporter.handleErrors();
		} catch (Exception e) {
			throw e;
		}

		return query;
	}

}
