/*
 * Checks how the walker resolves select-list entries, sort criteria and GROUP BY columns into
 * type-qualified references, and how a UNION splits into separate QueryObjects. It also checks
 * that misplaced clause parts come back as parser messages. As the expected strings show,
 * unqualified columns take the FROM type as their type name.
 */
package com.ibm.openpages.api.query.syntax;

import static com.ibm.openpages.api.query.syntax.Queries.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Select lists, ORDER BY, GROUP BY and UNION.
 */
class SelectClauseTest {

  @Test
  void starsAndCountsAreToldApart() throws Exception {
    List<ColumnReference> select = list(Queries.walkOne(
        "select [Risk].*, COUNT(*), count([Risk].*), count([Title]), Name from Risk").getSelectReferences());

    // COUNT(*) and count([Risk].*) both print as count(Risk.*), so only the flags tell them apart;
    // bare Name and [Title] gain the FROM type Risk.
    assertEquals("[Risk.*, count(Risk.*), count(Risk.*), count(Risk.Title), Risk.Name]", select.toString());
    assertTrue(select.get(0).isStar());
    assertFalse(select.get(1).isStar());
    // isCountStar holds for both spellings of counting all rows but not for counting a named
    // column such as [Title].
    assertTrue(select.get(1).isCountStar());
    assertTrue(select.get(2).isCountStar());
    assertFalse(select.get(3).isCountStar());
    assertFalse(select.get(4).isFunctionColumn());

    // A bare star with no table prefix still resolves to the FROM type.
    ColumnReference star = list(Queries.walkOne("SELECT * FROM [Risk]").getSelectReferences()).get(0);
    assertTrue(star.isStar());
    assertEquals("Risk", star.getTypeName());
  }

  @Test
  void sortWithoutDirectionIsAscending() throws Exception {
    List<SortSpec> sorts = list(Queries.walkOne(
        "SELECT [Name] FROM [Risk] ORDER BY [Name], count(*) desc, [Risk].[Title] ASC").getSortCriterias());

    // Only an explicit desc gives false; no direction and ASC both give true, and count(*) is
    // accepted as a sort key.
    assertEquals("[Risk.Name true, count(Risk.*) false, Risk.Title true]", sorts.toString());
  }

  @Test
  void groupByColumnsAreRecordedAndResolved() throws Exception {
    QueryObject query = Queries.walkOne("SELECT count(*) FROM [Risk] "
        + "WHERE [Status] = 'Open' GROUP BY [Risk].[Status], [Owner] ORDER BY count(*)");

    // getGroupByReferences returns a List that can be indexed directly, and its unqualified
    // [Owner] resolves to Risk.
    assertEquals("[Risk.Status, Risk.Owner]", query.getGroupByReferences().toString());
    assertEquals("Risk", query.getGroupByReferences().get(1).getTypeName());
    // ORDER BY after GROUP BY still yields its single sort criterion.
    assertEquals(1, list(query.getSortCriterias()).size());
  }

  @Test
  void unionGivesOneQueryObjectPerSelect() throws Exception {
    List<QueryObject> queries = Queries.walk("SELECT [A].[Name] FROM [A] WHERE [A].[x] = 1 "
        + "UNION SELECT [B].[Title] FROM [B] ORDER BY [B].[Title]");

    // Each side of the UNION gets its own FROM type, select list and WHERE tree. The trailing
    // ORDER BY lands on the second object only, and that object, having no WHERE, holds a null
    // tree rather than an empty one.
    assertEquals(2, queries.size());
    assertEquals("A", queries.get(0).getFromType().getName());
    assertEquals(0, list(queries.get(0).getSortCriterias()).size());
    assertEquals("B", queries.get(1).getFromType().getName());
    assertEquals("[B.Title]", list(queries.get(1).getSelectReferences()).toString());
    assertNull(queries.get(1).getWhereClauseTree());
    assertEquals(1, list(queries.get(1).getSortCriterias()).size());
  }

  @ParameterizedTest
  @ValueSource(strings = {
      "SELECT [Name] FROM [Risk] GROUP BY count(*)",
      "SELECT [Name] FROM [Risk] UNION",
      "SELECT [Name], FROM [Risk]",
      "SELECT [Name] [Risk]",
      "SELECT [Name FROM [Risk]",
      "SELECT [Name] FROM [Risk] ;" })
  void malformedClausesAreSyntaxErrors(String query) throws Exception {
    // The cases are an aggregate in GROUP BY, a dangling UNION, a trailing comma, a missing FROM,
    // an unclosed bracket and a semicolon; any non-empty message list passes.
    assertFalse(Queries.errors(query).isEmpty(), query);
  }
}
