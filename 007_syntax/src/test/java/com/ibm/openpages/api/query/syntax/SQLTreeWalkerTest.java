/*
 * Feeds whole query strings through the shared Queries helpers and checks the walker's QueryObject
 * field by field. It also checks that a malformed query is reported through the parser's error
 * list rather than thrown. The first test relies on a well-formed query, since Queries.tree
 * already fails when the parser collected any message.
 */
package com.ibm.openpages.api.query.syntax;

import static com.ibm.openpages.api.query.syntax.Queries.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Query text through lexer, parser and walker into the QueryObject the SQL builders read.
 */
class SQLTreeWalkerTest {

  @Test
  void queryWithJoinWhereOrderByAndCountBecomesQueryObject() throws Exception {
    // walkOne asserts that the walker filled exactly one QueryObject, so this text must hold a
    // single SELECT.
    QueryObject query = Queries.walkOne("SELECT [Section].[Name], count([Section].[Resource ID]) "
        + "FROM [Section] JOIN [Template] ON CHILD ([Section]) "
        + "WHERE [Template].[Resource ID] = 42 ORDER BY [Section].[Name] DESC");

    List<ColumnReference> select = list(query.getSelectReferences());
    // A resolved column prints as type.name with its brackets dropped, and a count call wraps that
    // form.
    assertEquals("[Section.Name, count(Section.Resource ID)]", select.toString());
    assertFalse(select.get(0).isFunctionColumn());
    assertTrue(select.get(1).isCount());
    assertEquals("Section", select.get(1).getTypeName());

    assertEquals("Section", query.getFromType().getName());
    TableJoinSpec join = list(query.getTableJoinSpecs()).get(0);
    assertEquals("Template", join.getJoinTable().getName());
    // CHILD ([Section]) becomes the association predicate, and the type inside its parentheses,
    // not the joined table, is kept as the join spec's type name.
    assertEquals(JoinSpec.AssociationPredicate.CHILD, join.getJoinSpec().getAssociationPredicate());
    assertEquals("Section", join.getJoinSpec().getTypeName());
    assertFalse(join.isOuter());

    // The WHERE clause is kept as the raw parser subtree, so its text keeps the square brackets
    // that resolved references drop.
    assertEquals("(= (COL (TABLE [Template]) . [Resource ID]) (INTEGER_LITERAL 42))",
        query.getWhereClauseTree().toStringTree());
    // References are looked up by the same type.name key they print with.
    assertEquals("Template", query.getWhereClauseColumnReference("Template.Resource ID").getTypeName());

    SortSpec sort = list(query.getSortCriterias()).get(0);
    // A SortSpec prints its column and then an ascending flag, so DESC shows as false.
    assertEquals("Section.Name false", sort.toString());
    assertEquals("Section", sort.getColumnReference().getTypeName());
  }

  @Test
  void malformedQueryReportsErrorInsteadOfThrowing() throws Exception {
    SQLParser parser = Queries.parser("SELECT [Name] FROM [Risk] WHERE [Name] =");
    parser.all_queries();

    assertTrue(parser.hasErrors());
    // Column 40 is the zero-based offset just past the trailing '=' of this 40-character text,
    // where the parser meets end of input with no operand.
    assertEquals(List.of("line 1:40 no viable alternative at input '<EOF>'"), parser.getErrorMessages());
  }
}
