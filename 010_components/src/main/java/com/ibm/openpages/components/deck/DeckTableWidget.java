/*
 * A deck widget whose fetchData reads objectType and resourceId from the query parameters. It runs
 * the inherited field query for its configured fields and returns the result under the single key
 * "fields".
 */
package com.ibm.openpages.components.deck;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * DeckTableWidget.
 * 
 */
public class DeckTableWidget extends DeckWidget {

  /**
   * Field definition names to select, in result order; omitted from JSON output when null.
   */
  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  private List<String> fields;
  
  public List<String> getFields() {
    return fields;
  }

  public void setFields(List<String> fields) {
    this.fields = fields;
  }
  
  @Override
  public Map<String, Object> fetchData(HttpServletRequest request,
      HttpServletResponse response, Map<String, String> queryParams)
      throws Exception {

    String objectType = queryParams.get("objectType");
    String resourceId = queryParams.get("resourceId");
    
    Map<String, Object> data = new HashMap<String, Object>();

    // A null resourceId leaves the query unfiltered, while a missing objectType goes into the
    // query text as is.
    List<Map<String, Object>> fieldData = executeFieldQuery(request, response, resourceId, objectType, fields);
    data.put("fields",  fieldData);
    
    return data;
  }

}
