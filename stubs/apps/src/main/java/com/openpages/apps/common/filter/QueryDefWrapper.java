// Stand-in for the platform's filter wrapper: the active filter of a list (query id, label, quick filter, logic).
package com.openpages.apps.common.filter;

import java.io.Serializable;

public class QueryDefWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private String queryId;

    private String label;

    private boolean isQuickFilter;

    private String logicInput;

    public QueryDefWrapper() { }

    public QueryDefWrapper(String queryId, String label) { this.queryId = queryId; this.label = label; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public void setIsQuickFilter(boolean isQuickFilter) { this.isQuickFilter = isQuickFilter; }

    public void setLogicInput(String logicInput) { this.logicInput = logicInput; }
}
