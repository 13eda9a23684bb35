package com.ibm.openpages.api.query.syntax;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;

/**
 * Runs query text through lexer, parser and walker the way the query service does.
 */
final class Queries {

  private Queries() {
  }

  static SQLParser parser(String query) {
    return new SQLParser(new CommonTokenStream(new SQLLexer(new ANTLRStringStream(query))));
  }

  /** The parsed tree; fails when the parser reported errors. */
  static CommonTree tree(String query) throws RecognitionException {
    SQLParser parser = parser(query);
    CommonTree tree = (CommonTree) parser.all_queries().getTree();
    assertEquals(List.of(), parser.getErrorMessages(), query);
    return tree;
  }

  /** One QueryObject per SELECT, as the walker fills them. */
  static List<QueryObject> walk(String query) throws RecognitionException {
    List<QueryObject> queryObjects = new ArrayList<QueryObject>();
    new SQLTreeWalker(new CommonTreeNodeStream(tree(query))).buildQueryObject(queryObjects);
    return queryObjects;
  }

  static QueryObject walkOne(String query) throws RecognitionException {
    List<QueryObject> queryObjects = walk(query);
    assertEquals(1, queryObjects.size());
    return queryObjects.get(0);
  }

  /** The messages the parser collected for query text it rejects. */
  static List<String> errors(String query) throws RecognitionException {
    SQLParser parser = parser(query);
    parser.all_queries();
    return parser.hasErrors() ? parser.getErrorMessages() : List.of();
  }

  static <T> List<T> list(Iterable<T> items) {
    List<T> result = new ArrayList<T>();
    items.forEach(result::add);
    return result;
  }
}
