/*
 * Tests the local query service against the reporting tables, using objects saved once before all
 * tests. One test filters by field value and by parent association. Another runs a query inside a
 * separate class loader, so that the query is the platform's first call there. The last checks
 * that a query naming an unknown field fails with the error codes along its cause chain.
 */
package com.ibm.openpages.service.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.openpages.sdk.LoginOptions;
import com.openpages.sdk.Openpages;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The query service as the API calls it: query text in, rows of the reporting tables out.
 */
class QueryServiceTest {

  /**
   * Saving uses the "Field Group.Field" form of the field name, while the queries name the same
   * field with a colon.
   */
  private static final String RATING = "OPSS-Risk.Residual Rating";

  private static QueryService queryService;

  /**
   * Seeds one process with two "High" risks as children and a third "Low" risk with no parent; the
   * third is what both queries must leave out.
   */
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
    // The LIKE prefix keeps out objects from other tests, and the rating filter drops QS-R3, so
    // two rows remain.
    IRepositoryRowSet byField = queryService.query("SELECT [SOXRisk].[Resource ID], [SOXRisk].[Name] FROM [SOXRisk]"
        + " WHERE [SOXRisk].[OPSS-Risk:Residual Rating] = 'High' AND [SOXRisk].[Name] LIKE 'QS-%'"
        + " ORDER BY [SOXRisk].[Name]", 1, new QueryOptions());
    assertEquals(List.of("QS-R1", "QS-R2"), ReportingFixture.column(byField, "Name"));
    assertEquals(2, byField.size());

    // Only QS-R1 and QS-R2 are associated with QS-P1, so the join finds them and not QS-R3.
    IRepositoryRowSet byParent = queryService.query("SELECT [SOXRisk].[Name] FROM [SOXProcess]"
        + " JOIN [SOXRisk] ON PARENT([SOXProcess]) WHERE [SOXProcess].[Name] = 'QS-P1' ORDER BY [SOXRisk].[Name]", 1,
        new QueryOptions());
    assertEquals(List.of("QS-R1", "QS-R2"), ReportingFixture.column(byParent, "Name"));
  }

  /** The names of a type's objects, by a query as the platform's first call in this class's class loader. */
  static List<String> namesByAFirstQuery(String type) throws Exception {
    // Opens its own session instead of the shared fixture session, so that in a fresh class loader
    // nothing from the platform has been called before the query.
    OpenpagesSession session = Openpages.getInstance("local", "local").createSession("OpenPagesAdministrator",
        "OpenPages.Admin1", new LoginOptions());
    return ReportingFixture.column(new QueryService(session).query("SELECT [" + type + "].[Name] FROM [" + type + "]", 1,
        new QueryOptions()), "Name");
  }

  @Test
  void aQueryAsThePlatformsFirstCallFindsTheSeededObjects() throws Exception {
    List<URL> classPath = new ArrayList<>();
    for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
      classPath.add(new File(path).toURI().toURL());
    }
    // The loader reads the whole test class path but has only the platform loader as parent, so
    // the platform and test classes load again with their own static state.
    try (URLClassLoader fresh = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
      // Loads and initializes the H2 driver class inside the fresh loader before any platform
      // call.
      Class.forName("org.h2.Driver", true, fresh);
      // Gets the method from the fresh loader's copy of this class; setAccessible is needed
      // because the method is not public.
      Method names = fresh.loadClass(QueryServiceTest.class.getName()).getDeclaredMethod("namesByAFirstQuery", String.class);
      names.setAccessible(true);
      // These names belong to objects the platform seeds itself; the fresh copy of this class
      // never ran its seeding step.
      assertEquals(List.of("Vendor Review"), names.invoke(null, "QuestionnaireTemplate"));
      assertEquals(List.of("Loss Events"), names.invoke(null, "SOXBusEntity"));
    }
  }

  @Test
  void anUnknownFieldFailsWithItsCode() {
    OpenpagesServiceException e = assertThrows(OpenpagesServiceException.class, () -> queryService
        .query("SELECT [SOXRisk].[No Such Field] FROM [SOXRisk]", 1, new QueryOptions()));
    // The cause chain is read outermost first, and causes with code 0 are skipped.
    assertEquals(List.of(-60002, -60005), ReportingFixture.codes(e));
  }
}
