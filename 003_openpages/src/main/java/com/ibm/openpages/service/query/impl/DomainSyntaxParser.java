/*
 * Turns a query string into a list of QueryObject values, one per SELECT, and checks them before
 * returning them. parse runs the ANTLR lexer and parser over the string and walks the resulting
 * tree with SQLTreeWalker to fill the list. It then renames keyword correlation names and runs the
 * validations, in that order. Every failure reaches the caller as a QueryException with
 * QUERY_PARSE_ERROR: syntax and validation errors keep their own arguments, and any other
 * exception is wrapped with its message and the query text. No state is kept between calls except
 * the static logger.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.ColumnReference;
import com.ibm.openpages.api.query.syntax.JoinSpec;
import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.api.query.syntax.SQLLexer;
import com.ibm.openpages.api.query.syntax.SQLParser;
import com.ibm.openpages.api.query.syntax.SQLTreeWalker;
import com.ibm.openpages.api.query.syntax.SortSpec;
import com.ibm.openpages.api.query.syntax.TableJoinSpec;
import com.openpages.aurora.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.apache.commons.logging.Log;

public class DomainSyntaxParser implements ISyntaxParser {

    private static Log logger = LoggerFactory.getLogger(DomainSyntaxParser.class.getName());

    @Override
    public List<QueryObject> parse(String sqlQuery) throws QueryException {
        // Each call builds a fresh lexer, token stream and parser, so no parsing state carries
        // over from one query to the next.
        CharStream charStream = new ANTLRStringStream(sqlQuery);
        SQLLexer lexer = new SQLLexer(charStream);
        TokenStream tokenStream = new CommonTokenStream(lexer);
        SQLParser parser = new SQLParser(tokenStream);
        SQLParser.all_queries_return result;
        try {
            result = parser.all_queries();
            // The parser records syntax errors instead of throwing them, so a tree can still come
            // back; checking hasErrors here keeps such a result away from the tree walker.
            if (parser.hasErrors()) {
                String msg = new StringBuilder().append("Syntax error at:\n")
                        .append(parser.getErrorMessages()).toString();
                logger.error(msg);
                List<Object> args = new ArrayList<Object>(1);
                args.add(parser.getErrorMessages());
                // This is thrown inside the try, but the QueryException catch below rethrows it
                // unchanged, so the caller gets the parser's messages as the single argument
                // rather than the generic wrapper.
                throw new QueryException(Constants.QUERY_PARSE_ERROR, args);
            }

            CommonTree tree = result.getTree();
            CommonTreeNodeStream stream = new CommonTreeNodeStream(tree);
            SQLTreeWalker sqlTreeWalker = new SQLTreeWalker(stream);

            List<QueryObject> queryObjects = new ArrayList<QueryObject>();
            // The walker appends one QueryObject per SELECT to the list it is given, in query
            // order; the one-based SELECT numbers in the validation messages follow this order.
            sqlTreeWalker.buildQueryObject(queryObjects);


            handleSQLKeywords(queryObjects);

            validate(queryObjects);

            return queryObjects;
        } catch (QueryException qe) {
			// let the QueryException go to the real caller
            throw qe;
        } catch (Exception e) {
            // This handles any failure that is not already a QueryException, for example a runtime
            // error from the walker. It is logged with its stack trace and rethrown with two
            // arguments: the exception message and the original query text.
            String msg = new StringBuilder().append("Failed to parse: ").append(sqlQuery).toString();
            logger.error(msg, e);
            List<Object> args = new ArrayList<Object>(2);
            args.add(e.getMessage());
            args.add(sqlQuery);
            throw new QueryException(Constants.QUERY_PARSE_ERROR, args);
        }
    }

    private void validate(List<QueryObject> queryObjects) throws QueryException {
        // Column counts only matter when selects are combined, so a single select skips that
        // check; the aggregate check runs for every select.
        if (queryObjects.size() > 1) {
            validateColumnCounts(queryObjects);
        }

        validateAggregateFunction(queryObjects);
    }


    private void validateColumnCounts(List<QueryObject> queryObjects) throws QueryException {

        // -1 means no SELECT has been counted yet; selectCounter is the one-based position
        // reported in the error message.
        int columnTrackingCount = -1;
        int selectCounter = 1;
        for (QueryObject queryObject : queryObjects) {
            int columnCounter = 0;
            // This counts references one by one. A star counts as one reference here, because
            // expansion happens later in the transformer. Example: selects with 2, 2 and 3
            // references fail with SELECT statement number 3.
            for (ColumnReference columnReference : queryObject.getSelectReferences()) {
                columnCounter++;
            }

            // the first SELECT sets the expected column count
            if (columnTrackingCount == -1) {
                columnTrackingCount = columnCounter;
            } else {
                // compare the column count with the expected column count
                if (columnCounter != columnTrackingCount) {
                    List<Object> args = new ArrayList<Object>(1);
                    args.add(new StringBuilder()
                            .append("Incorrect number of columns specified for SELECT statment number ")
                            .append(selectCounter)
                            .append(" in a SQL Query with UNIONs")
                            .toString());
                    throw new QueryException(Constants.QUERY_PARSE_ERROR, args);
                }
            }
            selectCounter++;
        }
    }

    private void validateAggregateFunction(List<QueryObject> queryObjects) throws QueryException {

        boolean hasAggregateFunction = false;
        boolean hasOtherColumn = false;
        boolean hasDirectJoin = false;
        int selectCounter = 1;
        for (QueryObject queryObject : queryObjects) {
            // The flags are reset for each select, so one select's columns and joins do not affect
            // the next.
            hasAggregateFunction = false;
            hasOtherColumn = false;
            hasDirectJoin = false;
            for (ColumnReference columnReference : queryObject.getSelectReferences()) {
                if (columnReference.isFunctionColumn()) {
                    hasAggregateFunction = true;
                } else {
                    hasOtherColumn = true;
                }
            }
            for (TableJoinSpec joinSpec : queryObject.getTableJoinSpecs()) {
                // A first join counts as direct whenever its predicate is anything other than
                // ANCESTOR, for example CHILD or PARENT.
                if (!joinSpec.getJoinSpec().getAssociationPredicate().equals(JoinSpec.AssociationPredicate.ANCESTOR)) {
                    hasDirectJoin = true;
                }
                // Only the first join is checked; a direct join later in the list does not set the
                // flag.
                break; // we are interested only in the first join
            }

            // report a validation error
            if (hasAggregateFunction && hasDirectJoin && hasOtherColumn) {
                List<Object> args = new ArrayList<Object>(1);
                args.add(new StringBuilder()
                        .append("Aggregate functions (e.g. COUNT) cannot be used in multiple object types. Error in SELECT statement number ")
                        .append(selectCounter)
                        .append(".")
                        .toString());
                throw new QueryException(Constants.QUERY_PARSE_ERROR, args);
            } else if (!hasAggregateFunction && queryObject.getGroupByReferences().size() > 0) {
                List<Object> args = new ArrayList<Object>(1);
                args.add(new StringBuilder()
                        .append("GROUP BY clause must be used when there is any aggregation functions. Error in SELECT statement number ")
                        .append(selectCounter)
                        .append(".")
                        .toString());
                throw new QueryException(Constants.QUERY_PARSE_ERROR, args);
            }
            selectCounter++;
        }
    }

    /*
            * Handle SQL keywords used as correlation names by mapping them to a non SQL name, e.g. Resource -> Res.
            * The FROM type and the qualifiers of the select, where and sort column references are updated.
            */
    private void handleSQLKeywords(List<QueryObject> queryObjects) {
        // The FROM correlation name is compared with each keyword, ignoring case. On a match,
        // every select, where and sort reference qualified by that name gets the replacement as
        // its qualifier; references to joined types keep theirs.
        Map<String, String> keywordMap = getSQLKeywords();
        for (QueryObject queryObject : queryObjects) {
            for (Map.Entry<String, String> keyword : keywordMap.entrySet()) {

                // update the FROM type
                if (queryObject.getFromType().getCorrelationName().equalsIgnoreCase(keyword.getKey())) {
                    // The FROM alias is renamed first; the loops below still compare against the
                    // old keyword, so references written with the keyword are caught.
                    queryObject.getFromType().setCorrelationName(keyword.getValue());

                    for (ColumnReference column : queryObject.getSelectReferences()) {
                        if (column.getQualifierName().equalsIgnoreCase(keyword.getKey())) column.setQualifierName(keyword.getValue());
                    }

                    // update the where clause column references
                    for (ColumnReference column : queryObject.getWhereClauseColumnReferences()) {
                        if (column.getQualifierName().equalsIgnoreCase(keyword.getKey())) column.setQualifierName(keyword.getValue());
                    }

                    // update the sort criteria
                    for (SortSpec sortSpec : queryObject.getSortCriterias()) {
                        if (sortSpec.getColumnReference().getQualifierName().equalsIgnoreCase(keyword.getKey())) sortSpec.getColumnReference().setQualifierName(keyword.getValue());
                    }
                }
            }
        }
    }

    /**
     * A new map is built on each call. The caller compares keys ignoring case while iterating the
     * entries, so lookup by key is never used.
     */
    private Map<String, String> getSQLKeywords() {
        Map<String, String> keywordMap = new HashMap<String, String>();
        keywordMap.put("Resource", "Res");
        return keywordMap;
    }
}
