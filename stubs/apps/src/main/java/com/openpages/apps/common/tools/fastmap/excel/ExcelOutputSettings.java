// Stand-in for the platform's spreadsheet export settings: profile, view and how parents are exported.
package com.openpages.apps.common.tools.fastmap.excel;


public class ExcelOutputSettings {

    private String objectProfileName;

    private String viewName;

    private String exportParentInfo = "false";

    public String getObjectProfileName() { return objectProfileName; }

    public void setObjectProfileName(String objectProfileName) { this.objectProfileName = objectProfileName; }

    public String getViewName() { return viewName; }

    public void setViewName(String viewName) { this.viewName = viewName; }

    public String getExportParentInfo() { return exportParentInfo; }

    public void setExportParentInfo(String exportParentInfo) { this.exportParentInfo = exportParentInfo; }
}
