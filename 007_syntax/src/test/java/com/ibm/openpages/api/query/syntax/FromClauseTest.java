/*
 * Parses and walks join queries through the Queries helpers and checks what the walk records. This
 * covers the JoinSpec's association predicate, its type and level, the outer flag, and the
 * registered join types. It also checks correlation names, which later resolve column types.
 * Semantic faults make the walk throw, while malformed text shows up as syntax errors from
 * Queries.errors.
 */
package com.ibm.openpages.api.query.syntax;

import static com.ibm.openpages.api.query.syntax.Queries.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Joins: the association predicate, its level, outer joins and correlation names.
 */
class FromClauseTest {

  /**
   * Keywords match in any case and spaces are allowed inside the parentheses; a missing level
   * reads as 0.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
      "ON child([Risk])           | CHILD    | 0",
      "ON Parent ([Risk], 3)      | PARENT   | 3",
      "on ANCESTOR([Risk])        | ANCESTOR | 0",
      "ON ancestor( [Risk] , 2 )  | ANCESTOR | 2" })
  void predicateAndLevelReachTheJoinSpec(String on, JoinSpec.AssociationPredicate predicate, int level) throws Exception {
    // Sub is a correlation name, so the predicate names the FROM type Risk.
    QueryObject query = Queries.walkOne("SELECT [Risk].[Name] FROM [Risk] JOIN [Risk] Sub " + on);

    JoinSpec joinSpec = list(query.getTableJoinSpecs()).get(0).getJoinSpec();
    assertEquals(predicate, joinSpec.getAssociationPredicate());
    assertEquals("Risk", joinSpec.getPredicateName());
    assertEquals("Risk", joinSpec.getTypeName());
    assertEquals(level, joinSpec.getLevel());
  }

  @Test
  void outerJoinIsMarkedAndEveryJoinedTypeIsRegistered() throws Exception {
    QueryObject query = Queries.walkOne("SELECT [A].[Name] FROM [A] JOIN [B] ON CHILD([A]) "
        + "OUTER JOIN [C] ON PARENT([B])");

    List<TableJoinSpec> joins = list(query.getTableJoinSpecs());
    // The inner join comes first in the list and the OUTER JOIN second.
    assertFalse(joins.get(0).isOuter());
    assertTrue(joins.get(1).isOuter());
    // The second JoinSpec's type is B, the type its PARENT predicate names, not the joined C.
    assertEquals("B", joins.get(1).getJoinSpec().getTypeName());
    // C is registered as a type spec even though it appears only in a join.
    assertNotNull(query.getTypeSpec("C"));
  }

  @Test
  void correlationNamesWithOrWithoutAsQualifyColumnsAndPredicates() throws Exception {
    // R is given with AS, and [C] without it, in brackets.
    QueryObject query = Queries.walkOne("SELECT R.[Name], [C].[Title] FROM [Risk] AS R "
        + "JOIN [Control] [C] ON CHILD(R)");

    assertEquals("R", query.getFromType().getCorrelationName());
    assertEquals("C", query.getTypeSpec("C").getCorrelationName());
    // CHILD(R) resolves the correlation name to its type Risk.
    assertEquals("Risk", list(query.getTableJoinSpecs()).get(0).getJoinSpec().getTypeName());
    List<ColumnReference> select = list(query.getSelectReferences());
    // Select columns qualified by correlation names get the resolved type names.
    assertEquals("Risk", select.get(0).getTypeName());
    assertEquals("Control", select.get(1).getTypeName());
  }

  @Test
  void levelOnAnotherTypeAndUnknownPredicateFailTheWalk() {
    // Unlike the Risk-to-Risk joins above, a level on a join from A to B makes the walk throw.
    RuntimeException level = assertThrows(RuntimeException.class,
        () -> Queries.walk("SELECT [A].[Name] FROM [A] JOIN [B] ON CHILD([A], 2)"));
    assertTrue(level.getMessage().contains("cannot specify level constraint"), level.getMessage());

    // X is neither a type nor a correlation name in this query.
    RuntimeException predicate = assertThrows(RuntimeException.class,
        () -> Queries.walk("SELECT [A].[Name] FROM [A] JOIN [B] ON CHILD([X])"));
    assertTrue(predicate.getMessage().contains("Invalid predicate name [X]"), predicate.getMessage());
  }

  /**
   * The four texts have, in turn, a missing ON, an unknown predicate keyword, a non-integer level,
   * and OUTER without JOIN.
   */
  @ParameterizedTest
  @ValueSource(strings = {
      "SELECT [A].[Name] FROM [A] JOIN [B] CHILD([A])",
      "SELECT [A].[Name] FROM [A] JOIN [B] ON SIBLING([A])",
      "SELECT [A].[Name] FROM [A] JOIN [B] ON CHILD([A], 1.5)",
      "SELECT [A].[Name] FROM [A] OUTER [B] ON CHILD([A])" })
  void malformedJoinsAreSyntaxErrors(String query) throws Exception {
    // These are found while parsing and are reported as errors rather than thrown.
    assertFalse(Queries.errors(query).isEmpty(), query);
  }
}
