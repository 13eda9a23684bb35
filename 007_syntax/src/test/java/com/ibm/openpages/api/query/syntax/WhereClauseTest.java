/*
 * Checks the shape and node text of the saved WHERE tree for each comparison operator, each
 * literal kind and AND/OR nesting. It also checks that conditions outside those shapes are
 * rejected by the parser. The expected trees show normalised text: != becomes <>, keywords are
 * upper-cased, and multiword operators are joined by one space however the query spaced them.
 */
package com.ibm.openpages.api.query.syntax;

import static com.ibm.openpages.api.query.syntax.Queries.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Conditions: the saved tree is read by node text, so operators and literals must carry the
 * texts the where-clause builders compare, whatever case or spelling the query used.
 */
class WhereClauseTest {

  /**
   * The '|' delimiter lets NOT IN ('a','b') keep its comma inside one argument; each row pairs a
   * condition with its expected tree text.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
      "[Name] = 'x'                   | (= (COL [Name]) (STRING_LITERAL 'x'))",
      "[Name] != 'x'                  | (<> (COL [Name]) (STRING_LITERAL 'x'))",
      "[Name] < 1                     | (< (COL [Name]) (INTEGER_LITERAL 1))",
      "[Name] > 1                     | (> (COL [Name]) (INTEGER_LITERAL 1))",
      "[Name] <= 1                    | (<= (COL [Name]) (INTEGER_LITERAL 1))",
      "[Name] >= 1                    | (>= (COL [Name]) (INTEGER_LITERAL 1))",
      "[Name] like 'a%'               | (LIKE (COL [Name]) (STRING_LITERAL 'a%'))",
      "[Name] Not Like 'a\\_%'        | (NOT LIKE (COL [Name]) (STRING_LITERAL 'a\\_%'))",
      "[Name] is null                 | (IS NULL (COL [Name]))",
      "[Name] IS  NOT  NULL           | (IS NOT NULL (COL [Name]))",
      "[Name] contains 'a'            | (CONTAINS (COL [Name]) (STRING_LITERAL 'a'))",
      "[Name] not CONTAINS 'a'        | (NOT CONTAINS (COL [Name]) (STRING_LITERAL 'a'))",
      "[Name] in ('a')                | (IN (COL [Name]) (LITERAL_LIST (STRING_LITERAL 'a')))",
      "[Risk].[Name] NOT IN ('a','b') | (NOT IN (COL (TABLE [Risk]) . [Name]) (LITERAL_LIST (STRING_LITERAL 'a') (STRING_LITERAL 'b')))" })
  void operatorsCarryTheTextTheBuildersRead(String condition, String tree) throws Exception {
    // Every condition names Name, bare or qualified by Risk, so the first recorded column
    // reference resolves to Risk.Name in each row.
    QueryObject query = Queries.walkOne("SELECT [Name] FROM [Risk] WHERE " + condition);

    // A bare column stays (COL [Name]), while a qualified one adds a TABLE child and a '.' node,
    // as the last row shows.
    assertEquals(tree, query.getWhereClauseTree().toStringTree());
    ColumnReference column = list(query.getWhereClauseColumnReferences()).get(0);
    assertEquals("Name", column.getName());
    assertEquals("Risk", column.getTypeName());
  }

  @Test
  void literalsOfEachKindKeepTheirTextAndAStringItsValueInQuotes() throws Exception {
    QueryObject query = Queries.walkOne("SELECT [Name] FROM [Risk] WHERE [Name] IN "
        + "(TRUE, false, 'it''s', 7, -2.5, DATE '2024-01-31')");

    // Boolean text is lower-cased, the doubled quote in 'it''s' collapses to one, the minus sign
    // stays inside the decimal literal, and DATE keeps only its quoted text.
    assertEquals("(IN (COL [Name]) (LITERAL_LIST (BOOLEAN_LITERAL true) (BOOLEAN_LITERAL false) "
        + "(STRING_LITERAL 'it's') (INTEGER_LITERAL 7) (DECIMAL_LITERAL -2.5) (DATE_LITERAL '2024-01-31')))",
        query.getWhereClauseTree().toStringTree());
  }

  @Test
  void andBindsTighterThanOrUnlessParenthesized() throws Exception {
    // Without parentheses AND takes the B and C comparisons as its operands, leaving OR at the
    // root; all three columns are recorded as references.
    QueryObject plain = Queries.walkOne("SELECT [A] FROM [T] WHERE [A] = 1 OR [B] = 2 and [C] = 3");
    assertEquals("(OR (= (COL [A]) (INTEGER_LITERAL 1)) (AND (= (COL [B]) (INTEGER_LITERAL 2)) "
        + "(= (COL [C]) (INTEGER_LITERAL 3))))", plain.getWhereClauseTree().toStringTree());
    assertEquals(3, list(plain.getWhereClauseColumnReferences()).size());

    // Parentheses leave no node of their own: the grouped OR simply becomes AND's first child.
    QueryObject grouped = Queries.walkOne("SELECT [A] FROM [T] WHERE ([A] = 1 OR [B] = 2) AND [C] = 3");
    assertEquals("(AND (OR (= (COL [A]) (INTEGER_LITERAL 1)) (= (COL [B]) (INTEGER_LITERAL 2))) "
        + "(= (COL [C]) (INTEGER_LITERAL 3)))", grouped.getWhereClauseTree().toStringTree());
  }

  /**
   * These cover a number after LIKE, a date after CONTAINS, an aggregate in WHERE, a column
   * compared with a column, an empty IN list, a leading NOT and a dangling AND.
   */
  @ParameterizedTest
  @ValueSource(strings = {
      "SELECT [A] FROM [T] WHERE [A] LIKE 5",
      "SELECT [A] FROM [T] WHERE [A] CONTAINS DATE '2024-01-01'",
      "SELECT [A] FROM [T] WHERE count([A]) = 1",
      "SELECT [A] FROM [T] WHERE [A] = [B]",
      "SELECT [A] FROM [T] WHERE [A] IN ()",
      "SELECT [A] FROM [T] WHERE NOT [A] = 1",
      "SELECT [A] FROM [T] WHERE [A] = 1 AND" })
  void conditionsOutsideTheTreeShapesAreSyntaxErrors(String query) throws Exception {
    // Only rejection is checked, so a grammar change that accepts one of these texts fails this
    // test for that row.
    assertFalse(Queries.errors(query).isEmpty(), query);
  }
}
