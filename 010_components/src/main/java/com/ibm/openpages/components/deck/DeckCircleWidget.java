/*
 * Circle widget that runs two configured count queries, topSQL then bottomSQL, through the
 * inherited executeCountQuery and returns their results under "topCount" and "bottomCount".
 */
package com.ibm.openpages.components.deck;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class DeckCircleWidget extends DeckWidget {
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String topSQL;
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String bottomSQL;

    public String getTopSQL() {
	return topSQL;
    }

    public void setTopSQL(String topSQL) {
	this.topSQL = topSQL;
    }

    public String getBottomSQL() {
	return bottomSQL;
    }

    public void setBottomSQL(String bottomSQL) {
	this.bottomSQL = bottomSQL;
    }

    @Override
    public Map<String, Object> fetchData(HttpServletRequest request, HttpServletResponse response, Map<String, String> queryParams ) throws Exception {
	Map<String, Object> results = new HashMap<String, Object>();
	// The queries run one after the other; if the top query throws, the bottom one never runs and
	// no map is returned.
	Integer count1 = executeCountQuery(request, response, topSQL);
	results.put("topCount", count1);
	Integer count2 = executeCountQuery(request, response, bottomSQL);
	results.put("bottomCount", count2);
	return results;
    }
}
