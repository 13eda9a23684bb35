package com.ibm.openpages.api.respview;

import com.ibm.openpages.api.metadata.Id;

import java.util.List;
import java.util.UUID;

/** 
 * Defines the dashboard widget.
 */
public interface IDashboardWidget {
	
	/**
	 * Defines Dashboard widget type enum.
	 */
	public enum DashboardWidgetType {
		/**
		 * Declaration order fixes ordinal(); append new constants after chart so the ordinals of
		 * the existing ones stay the same. Apart from chart, none of these names appears in the
		 * panel or tab type enums.
		 */
		filterCount,
		globalSearch,
		createNew,
		staticLink,
		reportLink,
		guidance,
		/**
		 * Shares its name with IDashboardPanel.DashboardPanelType.chart, and both interfaces
		 * expose getChartType and getChartDataField. Only the panel has getChartAttrs, so chart
		 * attributes cannot be set on a widget through this interface.
		 */
		chart;
	}

	/**
	 * @return Name of the widget
	 */
	public String getName();
	
	/** 
	 * @return Returns the unique identifier for the widget
	 */
	public UUID getUuid();
	
	/** 
	 * @param uuid sets the unique identifier for the widget
	 */
	public void setUuid(UUID uuid);
	
	/** 
	 * @return Returns dashboard widget type
	 */
	public DashboardWidgetType getType();
	
	/**
	 * @return Returns the object type name associated
	 */
	public String getObjectTypeName();

	/**
	 * @param objectType sets the object type
	 */
	public void setObjectTypeName(String objectType);

	/** 
	 * @return Returns the filter id associated to the widget
	 */
	public Id getFilterId();

	/**
	 * @param filterId sets the filter id for the widget
	 */
	public void setFilterId(Id filterId);

	/** 
	 * @return chart type associated
	 */
	public String getChartType();

	/**
	 * @param chartType chart type associated to the widget
	 */
	public void setChartType(String chartType);
	
	/** 
	 * @return data field associated to the widget
	 */
	public String getChartDataField();

	/** 
	 * @param chartDataField data field associated to the widget
	 */
	public void setChartDataField(String chartDataField);
	
	/**
	 * @return Returns the due soon cut off time in days
	 */
	public Integer getDueSoonCutoff();
	
	/**
	 * @param dueSoonCutoff Set the due soon cut off time in days
	 */
	public void setDueSoonCutoff(Integer dueSoonCutoff);
	
	/** 
	 * @return Returns the label for the widget
	 */
	public String getLabel();
	
	/**
	 * @param label Sets the label for the widget
	 */
	public void setLabel(String label);

	/**
	 * @return Returns the link labels for the widget
	 */
	public List<ILabel> getLinkLabels();

	/**
	 * @param linkLabels Sets the link labels for the widget
	 */
	public void setLinkLabels(List<ILabel> linkLabels);
	
	/** 
	 * @return Link url of the widget
	 */
	public String getUrl();
	
	/**
	 * @param url Add url of the widget
	 */
	public void setUrl(String url);
	
	/** 
	 * @return Text of the widget
	 */
	public String getText();
	
	/**
	 * @param text Text of the widget
	 */
	public void setText(String text);
	
	/**
	 * @return Returns the text labels for the widget
	 */
	public List<ILabel> getTextLabels();

	/**
	 * @param textLabels Set the text labels for the widget
	 */
	public void setTextLabels(List<ILabel> textLabels);

	/**
	 * @return Returns the widget's summary type
	 */
	public String getSummaryType();

	/**
	 * @param summaryType sets the widget's summary type
	 */
	public void setSummaryType(String summaryType);

	/**
	 * @return Returns the widget's aggregation field name
	 */
	public String getAggregationFieldName();

	/**
	 * @param aggregationFieldName sets the widget's aggregation field name
	 */
	public void setAggregationFieldName(String aggregationFieldName);

	/**
	 * @return Returns the widget's sort direction
	 */
	public String getSortDirection();

	/**
	 * @param sortDirection sets the widget's sort direction
	 */
	public void setSortDirection(String sortDirection);
}
