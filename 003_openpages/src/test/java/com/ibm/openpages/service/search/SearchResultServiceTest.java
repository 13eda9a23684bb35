/*
 * Saves two risks, then asks the search result service to resolve three hits of the risk type. One
 * hit points at an id the test never saved. The check is that only the two saved risks come back,
 * in hit order, each carrying its hit rank as its score.
 */
package com.ibm.openpages.service.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.openpages.service.query.ReportingFixture;
import com.openpages.sdk.metadata.MetadataCache;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Search hits resolved to the resources the user may see, as the API's search service asks for them.
 */
class SearchResultServiceTest {

  @Test
  void hitsComeBackAsTheirResourcesWithTheirRank() throws Exception {
    long risk = MetadataCache.getContentType("SOXRisk").getContentTypeId().getId();
    long first = ReportingFixture.save("SOXRisk", "SR-1");
    long second = ReportingFixture.save("SOXRisk", "SR-2");

    ObjectTypeSummary type = new ObjectTypeSummary();
    type.setObjectTypeId(risk);
    TreeSet<ObjectTypeSummary> types = new TreeSet<>();
    types.add(type);
    List<SearchResultId> hits = new ArrayList<>();
    // The fourth argument is the rank; the expected output shows score 1 and 2 from these ranks,
    // not the 2.5 and 1.0 values.
    hits.add(new SearchResultId(risk, second, 2.5, 1));
    hits.add(new SearchResultId(risk, first, 1.0, 2));
    // No object is saved with this id, and it is missing from the expected result.
    hits.add(new SearchResultId(risk, 999999999L, 0.5, 3));
    FindVisibleOptions options = new FindVisibleOptions();
    options.setObjectTypes(types);
    options.setResultIds(hits);
    options.setResultCacheSize(10);
    // The insert batch size is below the three hits, while the cache size of 10 is above them.
    options.setInsertBatchSize(2);

    List<SearchResourceInstance> found = new SearchResultService(ReportingFixture.signIn(), true)
        .findVisibleResources(options);
    List<String> names = new ArrayList<>();
    for (SearchResourceInstance instance : found) {
      names.add(String.valueOf(instance.getName()) + "@" + instance.getScore());
    }
    assertEquals(List.of("SR-2@1", "SR-1@2"), names);
  }
}
