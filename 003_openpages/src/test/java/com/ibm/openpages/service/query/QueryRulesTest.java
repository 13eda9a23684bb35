/*
 * Exercises QueryService on a small fixture built once: risks QR-A, QR-B and QR-C, an issue QR-I
 * under QR-A, and a process QR-P over QR-A and QR-B. Parameterized cases check which rows
 * conditions select and how start row, page size, max rows and offset page them. Join, union and
 * grouping tests read columns through ReportingFixture.column. Bad queries are judged by the error
 * codes they raise, and the data access layer by the arguments it refuses.
 */
package com.ibm.openpages.service.query;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.service.db.TypeManager;
import com.ibm.openpages.service.query.impl.DataAccess;
import com.openpages.sdk.OpenpagesServiceException;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The rules a query rests on: how its conditions select rows, how results are paged, and the
 * error each kind of bad query gives.
 */
class QueryRulesTest {

  /**
   * Shared by every test and built before any of them runs.
   */
  private static QueryService queryService;

  /**
   * Resource id of QR-P, spliced as a number into the ancestor queries.
   */
  private static long process;

  /**
   * Runs once for the class, and every test only reads these rows: QR-A is rated High, QR-B Low
   * and locked, QR-C has no rating. The QR- prefix lets queries filter out other risks.
   */
  @BeforeAll
  static void objects() throws Exception {
    queryService = new QueryService(ReportingFixture.signIn());
    long issue = ReportingFixture.save("SOXIssue", "QR-I");
    long a = ReportingFixture.save("SOXRisk", "QR-A", "OPSS-Risk.Residual Rating", "High");
    long b = ReportingFixture.save("SOXRisk", "QR-B", "OPSS-Risk.Residual Rating", "Low");
    ReportingFixture.save("SOXRisk", "QR-C");
    ReportingFixture.associate(a, issue);
    ReportingFixture.lock(b);
    process = ReportingFixture.save("SOXProcess", "QR-P");
    ReportingFixture.associate(process, a);
    ReportingFixture.associate(process, b);
  }

  /**
   * The where text is appended after the LIKE 'QR-%' filter, so it must be empty or start with a
   * space; ordering by name lets expected lists compare in order.
   */
  private static List<String> names(String where, int startRow, QueryOptions options) throws Exception {
    return ReportingFixture.column(queryService.query("SELECT [SOXRisk].[Name] FROM [SOXRisk] WHERE [SOXRisk].[Name] LIKE 'QR-%'"
        + where + " ORDER BY [SOXRisk].[Name]", startRow, options), "Name");
  }

  /**
   * In the last case the backslash escapes the underscore, so 'Low' does not match and only the
   * Name branch selects QR-A; IS NULL picks QR-C, the risk saved without a rating.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
      "AND [SOXRisk].[OPSS-Risk:Residual Rating] = 'High'                         | QR-A",
      "AND [SOXRisk].[OPSS-Risk:Residual Rating] IN ('High', 'Low')               | QR-A QR-B",
      "AND [SOXRisk].[OPSS-Risk:Residual Rating] IS NULL                          | QR-C",
      "AND ([SOXRisk].[Name] = 'QR-C' OR [SOXRisk].[Name] LIKE '%B')              | QR-B QR-C",
      "AND [SOXRisk].[Name] NOT IN ('QR-A')                                       | QR-B QR-C",
      "AND [SOXRisk].[Is Locked] = true                                           | QR-B",
      "AND [SOXRisk].[Is Locked] = false                                          | QR-A QR-C",
      "AND ([SOXRisk].[OPSS-Risk:Residual Rating] LIKE 'Lo\\_' OR [SOXRisk].[Name] = 'QR-A') | QR-A" })
  void conditionsSelectTheirRows(String where, String expected) throws Exception {
    // Each expected cell is split on spaces into names in order; the IN case, for example, gives
    // [QR-A, QR-B].
    assertEquals(Arrays.asList(expected.split(" ")), names(" " + where, 1, new QueryOptions()));
  }

  @Test
  void aChildJoinFindsTheParentAndCountsGroupByAField() throws Exception {
    IRepositoryRowSet parents = queryService.query("SELECT [SOXRisk].[Name] FROM [SOXIssue]"
        + " JOIN [SOXRisk] ON CHILD([SOXIssue]) WHERE [SOXIssue].[Name] = 'QR-I'", 1, new QueryOptions());
    // QR-A is the only risk linked to QR-I, so the CHILD join from the issue returns just it.
    assertEquals(List.of("QR-A"), ReportingFixture.column(parents, "Name"));

    IRepositoryRowSet counts = queryService.query("SELECT [SOXRisk].[OPSS-Risk:Residual Rating], count(*)"
        + " FROM [SOXRisk] WHERE [SOXRisk].[Name] LIKE 'QR-%' GROUP BY [SOXRisk].[OPSS-Risk:Residual Rating]", 1,
        new QueryOptions());
    // The three risks fall into three rating groups, High, Low and none, each with a count of 1.
    assertEquals(List.of("1", "1", "1"), ReportingFixture.column(counts, "count(*)"));
  }

  @Test
  void aStarWithAColumnAfterItAndEachSelectOfAUnionSelectTheirColumns() throws Exception {
    IRepositoryRowSet starAndName = queryService.query("SELECT [SOXRisk].*, [SOXRisk].[Name] FROM [SOXRisk]"
        + " WHERE [SOXRisk].[Name] = 'QR-A'", 1, new QueryOptions());
    // One row yields QR-A twice, once from the star's columns and once from the Name column after
    // it.
    assertEquals(List.of("QR-A", "QR-A"), ReportingFixture.column(starAndName, "Name"));

    List<String> union = ReportingFixture.column(queryService.query("SELECT [SOXRisk].[Resource ID] FROM [SOXIssue]"
        + " JOIN [SOXRisk] ON CHILD([SOXIssue]) WHERE [SOXIssue].[Name] = 'QR-I'"
        + " UNION SELECT count(*) FROM [SOXRisk] WHERE [SOXRisk].[Name] LIKE 'QR-%'", 1, new QueryOptions()), "Resource ID");
    // The union takes the first select's column name, so the second select's count, 3 for the
    // three QR- risks, appears under Resource ID beside QR-A's id.
    assertEquals(2, union.size());
    assertTrue(union.contains("3"), union.toString());
  }

  @Test
  void anAncestorJoinFindsDescendantsAtAnyDepthUnderOneAncestor() throws Exception {
    IRepositoryRowSet issues = queryService.query("SELECT [SOXIssue].[Name] FROM [SOXProcess]"
        + " JOIN [SOXIssue] ON ANCESTOR([SOXProcess]) WHERE [SOXProcess].[Resource ID] = " + process, 1,
        new QueryOptions());
    assertEquals(List.of("QR-I"), ReportingFixture.column(issues, "Name"));

    IRepositoryRowSet risks = queryService.query("SELECT [SOXRisk].[Name] FROM [SOXProcess]"
        + " JOIN [SOXRisk] ON ANCESTOR([SOXProcess]) WHERE [SOXProcess].[Resource ID] = " + process
        + " AND [SOXRisk].[Name] LIKE 'QR-%' ORDER BY [SOXRisk].[Name]", 2, new QueryOptions());
    // Start row 2 skips QR-A, the first of the two risks under QR-P in name order.
    assertEquals(List.of("QR-B"), ReportingFixture.column(risks, "Name"));
  }

  @Test
  void aJoinFromATypeCorrelatedAsResourceSelectsTheJoinedTypesColumns() throws Exception {
    IRepositoryRowSet parents = queryService.query("SELECT [Resource].[Name], [SOXRisk].[Name] FROM [SOXIssue] AS [Resource]"
        + " JOIN [SOXRisk] ON CHILD([Resource]) WHERE [Resource].[Name] = 'QR-I'", 1, new QueryOptions());
    // The Resource alias names the issue, so its Name comes first, then the joined risk's.
    assertEquals(List.of("QR-I", "QR-A"), ReportingFixture.column(parents, "Name"));

    IRepositoryRowSet issues = queryService.query("SELECT [SOXIssue].[Name] FROM [SOXProcess] AS [Resource]"
        + " JOIN [SOXIssue] ON ANCESTOR([Resource]) WHERE [Resource].[Resource ID] = " + process, 1, new QueryOptions());
    assertEquals(List.of("QR-I"), ReportingFixture.column(issues, "Name"));
  }

  /**
   * Three rows match, QR-A to QR-C in order: start row 3 with page size 2 leaves QR-C alone, max
   * rows 2 stops after QR-B, and offset 1 skips QR-A, so a page of 2 gives QR-B and QR-C.
   */
  @ParameterizedTest
  @CsvSource({
      // start row, page size, max rows, offset: the rows of that page
      "1, 2, 0, 0, QR-A QR-B",
      "3, 2, 0, 0, QR-C",
      "1, 0, 2, 0, QR-A QR-B",
      "1, 2, 0, 1, QR-B QR-C" })
  void rowsArePagedByStartRowPageSizeMaxRowsAndOffset(int startRow, int pageSize, int maxRows, int offset,
      String expected) throws Exception {
    QueryOptions options = new QueryOptions();
    options.setPageSize(pageSize);
    options.setMaxRows(maxRows);
    options.setOffset(offset);
    assertEquals(Arrays.asList(expected.split(" ")), names("", startRow, options));
  }

  /**
   * Some cases expect two codes, in the order ReportingFixture.codes returns them; the rest expect
   * one.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
      "SELECT [SOXRisk].[Name] FROM [SOXRisk] WHERE                                                 | -60001",
      "SELECT [Name] FROM [No Such Type]                                                            | -60002 -60003",
      "SELECT [SOXRisk].[No Such Group:Name] FROM [SOXRisk]                                         | -60002 -60004",
      "SELECT [SOXRisk].[OPSS-Task:Due Date] FROM [SOXRisk]                                         | -60002 -60006",
      "SELECT [SOXRisk].[Name] FROM [SOXProcess] OUTER JOIN [SOXRisk] ON ANCESTOR([SOXProcess])"
          + " WHERE [SOXProcess].[Resource ID] = 1                                                  | -60007",
      "SELECT [SOXRisk].[Name] FROM [SOXProcess] JOIN [SOXRisk] ON ANCESTOR([SOXProcess])"
          + " WHERE [SOXRisk].[Name] = 'x'                                                          | -60008",
      "SELECT [SOXRisk].[Name] FROM [SOXRisk] ORDER BY [SOXRisk].[OPSS-Risk:Residual Rating]         | -60009",
      "SELECT [SOXIssue].[OPLC-Std:LCComment], count(*) FROM [SOXIssue]"
          + " GROUP BY [SOXIssue].[OPLC-Std:LCComment]                                              | -60010",
      "SELECT [SOXRisk].[Name] FROM [SOXRisk] WHERE [SOXRisk].[Resource ID] = 'x'                   | -60000" })
  void aBadQueryFailsWithItsCode(String query, String expected) {
    OpenpagesServiceException e = assertThrows(OpenpagesServiceException.class,
        () -> queryService.query(query, 1, new QueryOptions()));
    // Codes are joined by single spaces to match the expected cell; get() throws
    // NoSuchElementException if the exception carried no code.
    assertEquals(expected, ReportingFixture.codes(e).stream().map(String::valueOf).reduce((x, y) -> x + " " + y).get());
  }

  @Test
  void theDataAccessLayerRejectsBadArguments() {
    DataAccess dataAccess = new DataAccess(new TypeManager());
    String select = "SELECT 1 FROM dual";
    // assertAll runs all four checks and reports each failure: a null query, start row 0 (rows
    // count from 1), null options and a statement other than SELECT.
    assertAll(
        () -> assertThrows(IllegalArgumentException.class, () -> dataAccess.execute(null, 1, new QueryOptions())),
        () -> assertThrows(IllegalArgumentException.class, () -> dataAccess.execute(select, 0, new QueryOptions())),
        () -> assertThrows(IllegalArgumentException.class, () -> dataAccess.execute(select, 1, null)),
        () -> assertThrows(IllegalArgumentException.class,
            () -> dataAccess.execute("DELETE FROM dual", 1, new QueryOptions())));
  }
}
