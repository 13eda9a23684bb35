/*
 * Bar chart widget for the deck whose fetchData supplies no data and returns null instead of a
 * result map.
 */
package com.ibm.openpages.components.deck;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeckBarChartWidget extends DeckWidget {
    @Override
    public Map<String, Object> fetchData(HttpServletRequest request, HttpServletResponse response, Map<String, String> queryParams) throws Exception {
        return null;
    }
}
