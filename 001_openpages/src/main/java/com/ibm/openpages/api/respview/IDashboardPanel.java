package com.ibm.openpages.api.respview;

import com.ibm.openpages.api.metadata.Id;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Defines the dashboard panel.
 */
public interface IDashboardPanel {
	
	/**
	 * Defines the dashboard panel type.
	 */
	public enum DashboardPanelType {
		/**
		 * Declaration order fixes ordinal(); add new constants after search so the ordinals of the
		 * existing ones stay the same.
		 */
		custom,
		/**
		 * custom, myTasks, subscribed and oversight share their names with
		 * IDashboardTab.DashboardTabType constants, but the two enums are distinct types, so
		 * matching between them can only go through name().
		 */
		myTasks,
		subscribed,
		oversight,
		/**
		 * Spelled reports here but report in IDashboardTab.DashboardTabType, so passing one enum's
		 * name() to the other's valueOf throws IllegalArgumentException. getFieldNames and
		 * getReportDataSource are documented for this type.
		 */
		reports,
		/**
		 * getChartType, getChartDataField and getChartAttrs are documented for this type.
		 * IDashboardWidget.DashboardWidgetType also has a chart constant, but widgets have no
		 * counterpart to getChartAttrs.
		 */
		chart,
		favoriteObjects,
		/**
		 * getColumn2Field, getSearchFOT and getSearchFFP are documented as belonging to this panel
		 * type. The semicolon must stay after the last constant if members are ever declared below
		 * it.
		 */
		search;
	}

	/**
	 * @return Name of the panel
	 */
	public String getName();
	
	/**
	 * @return Unique identifier of the panel
	 */
	public UUID getUuid();
	
	/**
	 * @param uuid Unique identifier of the panel
	 */
	public void setUuid(UUID uuid);
	
	/** 
	 * @return Returns if the panel is locked or not
	 */
	public boolean isLocked();
	
	/**
	 * @param locked Sets if the panel is locked or not
	 */
	public void setLocked(boolean locked);

	/**
	 * @return Returns if the panel is hidden or not
	 */
	public boolean isHidden();

	/** 
	 * @param hidden Sets if the panel is hidden or not
	 */
	public void setHidden(boolean hidden);
	
	/**
	 * @return Returns the dashboard panel type
	 */
	public DashboardPanelType getType();

	/**
	 * @return List of name labels for the panel
	 */
	public List<ILabel> getNameLabels();

	/**
	 * @param nameLabels Set name labels for the panel
	 */
	public void setNameLabels(List<ILabel> nameLabels);

	/**
	 * @return Widgets belonging to the panel
	 */
	public List<IDashboardWidget> getWidgets();

	/**
	 * @param widgets Set widgets belonging to the panel
	 */
	public void setWidgets(List<IDashboardWidget> widgets);
	
	/**
	 * @return Returns the object type name associated
	 */
	public String getObjectTypeName();

	/**
	 * @param objectType Set the object type
	 */
	public void setObjectTypeName(String objectType);

	/** 
	 * @return Returns the filter id associated to the panel
	 */
	public Id getFilterId();

	/**
	 * @param filterId Set filter id for the panel
	 */
	public void setFilterId(Id filterId);

	/**
	 * @return Returns the chart type
	 */
	public String getChartType();

	/**
	 * @param chartType Set the chart type
	 */
	public void setChartType(String chartType);

	/**
	 * @return Returns the data field for the chart
	 */
	public String getChartDataField();

	/**
	 * @param chartDataField Set the chart field
	 */
	public void setChartDataField(String chartDataField);
	
	/**
	 * @return Returns the field names for report panel type
	 */
	public List<String> getFieldNames();
	
	/**
	 * @param fieldNames Set the field names for report panel type
	 */
	public void setFieldNames(List<String> fieldNames);
	
	/** 
	 * @return Return chart attributes
	 */
	public Map<String, Object> getChartAttrs();
	
	/** 
	 * @param chartAttr Set the chart attributes
	 */
	public void setChartAttrs(Map<String, Object> chartAttr);
	
	/**
	 * @return due soon cut off date time in days
	 */
	public Integer getDueSoonCutoff();
	
	/**
	 * @param dueSoonCutoff the due soon cut off time in days
	 */
	public void setDueSoonCutoff(Integer dueSoonCutoff);
	
	/**
	 * @return Returns a map of category colors
	 */
	public Map<String, String> getDueDateCategoryColors();
	
	/**
	 * @param dueDateCategoryColors Set the value of due date category colors
	 */
	public void setDueDateCategoryColors(Map<String, String> dueDateCategoryColors);
	
	/**
	 * @return Returns column 2 field for search panel type
	 */
	public String getColumn2Field();
	
	/**
	 * @return Returns the report data source
	 */
	public String getReportDataSource();
	
	/**
	 * @param column2Field Set the column 2 field for search panel type
	 */
	public void setColumn2Field(String column2Field);
	
	/**
	 * @param reportDataSource Set the report data source
	 */
	public void setReportDataSource(String reportDataSource);
	
	/** 
	 * @return Returns the search panel's FOT values
	 */
	public String[] getSearchFOT();
	
	/**
	 * @param searchFOT Set the search panel's FOT values
	 */
	public void setSearchFOT(String[] searchFOT);
	
	/**
	 * @return Returns the search panel's FFP values
	 */
	public String[] getSearchFFP();
	
	/**
	 * @param searchFFP Set the search panel's FFP values
	 */
	public void setSearchFFP(String[] searchFFP);

	/**
	 * @return Returns the panel's summary type
	 */
	public String getSummaryType();

	/**
	 * @param summaryType Set the panel's summary type
	 */
	public void setSummaryType(String summaryType);

	/**
	 * @return Returns the panel's aggregation field name
	 */
	public String getAggregationFieldName();

	/**
	 * @param aggregationFieldName set the panel's aggregation field name
	 */
	public void setAggregationFieldName(String aggregationFieldName);

	/**
	 * @return Returns the panel's sort direction
	 */
	public String getSortDirection();

	/**
	 * @param sortDirection sets the panel's sort direction
	 */
	public void setSortDirection(String sortDirection);
}
