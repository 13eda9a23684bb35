package com.ibm.openpages.service.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.openpages.sdk.OpenpagesServiceException;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The query service as the API calls it: query text in, rows of the reporting tables out.
 */
class QueryServiceTest {

  private static final String RATING = "OPSS-Risk.Residual Rating";

  private static QueryService queryService;

  @BeforeAll
  static void objects() throws Exception {
    queryService = new QueryService(ReportingFixture.signIn());
    long process = ReportingFixture.save("SOXProcess", "QS-P1");
    ReportingFixture.associate(process, ReportingFixture.save("SOXRisk", "QS-R1", RATING, "High"));
    ReportingFixture.associate(process, ReportingFixture.save("SOXRisk", "QS-R2", RATING, "High"));
    ReportingFixture.save("SOXRisk", "QS-R3", RATING, "Low");
  }

  @Test
  void objectsOfOneTypeComeBackByAFieldAndThroughTheirParent() throws Exception {
    IRepositoryRowSet byField = queryService.query("SELECT [SOXRisk].[Resource ID], [SOXRisk].[Name] FROM [SOXRisk]"
        + " WHERE [SOXRisk].[OPSS-Risk:Residual Rating] = 'High' AND [SOXRisk].[Name] LIKE 'QS-%'"
        + " ORDER BY [SOXRisk].[Name]", 1, new QueryOptions());
    assertEquals(List.of("QS-R1", "QS-R2"), ReportingFixture.column(byField, "Name"));
    assertEquals(2, byField.size());

    IRepositoryRowSet byParent = queryService.query("SELECT [SOXRisk].[Name] FROM [SOXProcess]"
        + " JOIN [SOXRisk] ON PARENT([SOXProcess]) WHERE [SOXProcess].[Name] = 'QS-P1' ORDER BY [SOXRisk].[Name]", 1,
        new QueryOptions());
    assertEquals(List.of("QS-R1", "QS-R2"), ReportingFixture.column(byParent, "Name"));
  }

  @Test
  void anUnknownFieldFailsWithItsCode() {
    OpenpagesServiceException e = assertThrows(OpenpagesServiceException.class, () -> queryService
        .query("SELECT [SOXRisk].[No Such Field] FROM [SOXRisk]", 1, new QueryOptions()));
    assertEquals(List.of(-60002, -60005), ReportingFixture.codes(e));
  }
}
