/*
 * Holds one dashboard panel: its identity, lock and hidden flags, its widgets, and settings whose
 * field comments mark which panel kinds use them. Jackson reads and writes it directly through its
 * fields. accept calls the visitor's panel pre-visit hook, then each widget's accept, then the
 * panel visit hook, keeping the visitor's segments stack in step so getPath can name the current
 * position. The copy constructor rebuilds every widget, so changes to the copy's widgets, such as
 * those ClearNonPersistentFieldsVisitor makes, do not reach the source panel's widgets.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.deser.std.UUIDDeserializer;
import com.fasterxml.jackson.databind.ser.std.UUIDSerializer;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IDashboardPanel;
import com.ibm.openpages.api.respview.IDashboardWidget;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.openpages.sdk.OpenpagesSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * JSON reads and writes fields directly, ignores getters and setters, and leaves out null fields.
 * Nulling a field, as ClearNonPersistentFieldsVisitor does, therefore removes it from the output,
 * and isLocked() and isHidden() add no extra properties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class DashboardPanelImpl extends RespViewBaseImpl implements IDashboardPanel {

	private static final long serialVersionUID = 7532600358334435756L;

	@JsonSerialize(using = UUIDSerializer.class)
	@JsonDeserialize(using = UUIDDeserializer.class)
    UUID uuid;      // hidden from user

    String name;

    IDashboardPanel.DashboardPanelType type;

    Boolean isLocked;

    Boolean isHidden;

    /**
     * List elements are deserialized as DashboardWidgetImpl, which the copy constructor and accept
     * rely on when they cast each widget.
     */
    @JsonDeserialize(contentAs = DashboardWidgetImpl.class)
    List<IDashboardWidget> widgets;

    String objectTypeName;
    
    /**
     * ClearNonPersistentFieldsVisitor nulls either this field or filterName, depending on its
     * options, so at most one of the two survives a clear.
     */
    @JsonDeserialize(using = IdDeSerializer.class)
    @JsonSerialize(using = IdSerializer.class)	
    Id filterId;  // used for search panels only

    String filterName;  // used for search panels only

    String chartType;  // used for chart panels only

    String chartDataField;  // used for chart panels only

    String sortDirection;  // used for report panels only

    List<String> fieldNames;  // used for report panels only

    Map<String, Object> chartAttrs;  // used for chart panels only

	Integer dueSoonCutoff;

	Map<String, String> dueDateCategoryColors;

  String column2Field;  // used for report panels only

  String reportDataSource;  // used for report panels only

  String summaryType;  // used for report panels only

  String aggregationFieldName;  // used for report panels only

  String[] searchFOT; // used for searching created from the instance search panel only

  String[] searchFFP; // used for searching created from the instance search panel only

    public DashboardPanelImpl() {
        // intentionally empty
    }

    /**
     * Sets name and type before running InitializeVisitor through accept; widgets is still null at
     * this point, so only the panel's own hooks run.
     */
    public DashboardPanelImpl(IServiceFactory factory, OpenpagesSession sess, IDashboardPanel.DashboardPanelType type, String name) {

        this.name = name;
        this.type = type;
        accept(new InitializeVisitor(factory, sess));
    }

    /**
     * Scalar fields and references such as uuid, filterId and the search arrays are copied as they
     * are. fieldNames, chartAttrs and dueDateCategoryColors get shallow clones, which requires
     * them to be an ArrayList and HashMaps. Each widget is rebuilt with the DashboardWidgetImpl
     * copy constructor.
     */
    public DashboardPanelImpl(DashboardPanelImpl panel) {

        super(panel);
        uuid = panel.uuid;
        isLocked = panel.isLocked;
        isHidden = panel.isHidden;
        name = panel.name;
        type = panel.type;
        objectTypeName = panel.objectTypeName;
        filterId = panel.filterId;
        filterName = panel.filterName;
        chartType = panel.chartType;
        chartDataField = panel.chartDataField;
        sortDirection = panel.sortDirection;
        if (panel.fieldNames != null) {
            fieldNames = (List<String>) ((ArrayList) panel.fieldNames).clone();
        }
        if (panel.chartAttrs != null) {
            chartAttrs = (Map<String, Object>) ((HashMap) panel.chartAttrs).clone();
        }
        dueSoonCutoff = panel.dueSoonCutoff;
		if (panel.dueDateCategoryColors != null) {
			dueDateCategoryColors = (Map<String, String>) ((HashMap) panel.dueDateCategoryColors).clone();
		}
        column2Field = panel.column2Field;
        reportDataSource = panel.reportDataSource;
        // These arrays are shared with the source panel rather than cloned, so writing into an
        // element changes both panels.
        searchFOT = panel.searchFOT;
        searchFFP = panel.searchFFP;
        summaryType = panel.summaryType;
        aggregationFieldName = panel.aggregationFieldName;

        // A null widget list stays null; the new list is presized to the source's size and keeps
        // the widget order.
        if (panel.widgets != null) {

            widgets = new ArrayList<>(panel.widgets.size());
            for (IDashboardWidget widget : panel.widgets) {

                widgets.add(new DashboardWidgetImpl((DashboardWidgetImpl) widget));
            }
        }
    }

    /**
     * Pushes this panel before any hook runs and pops it in the finally block, so the stack stays
     * balanced even when a hook throws. getPath includes this panel's name while its widgets are
     * visited.
     */
    public void accept(AbstractRespViewNodeVisitor visitor) {

        visitor.segments.push(this);

        try {

            visitor.preVisitDashboardPanel(this);

            if (widgets != null) {

                for (IDashboardWidget widget : widgets) {

                    // isDone is checked before each widget, so a visitor can end the widget loop
                    // early; visitDashboardPanel still runs afterwards for this panel.
                    if (visitor.isDone()) {

                        break;
                    }

                    ((DashboardWidgetImpl) widget).accept(visitor);
                }
            }

            // Runs after all widgets, so the panel's visit hook sees the results of its widgets'
            // visits.
            visitor.visitDashboardPanel(this);
        }
        finally {

            visitor.segments.pop();
        }
    }

    @Override
    public UUID getUuid() {

        return uuid;
    }

    @Override
    public void setUuid(UUID uuid) {

        this.uuid = uuid;
    }

    @Override
    public boolean isLocked() {

        // A null flag, as when the field is absent from JSON, reads as false; after setLocked the
        // field is non-null and will be serialized.
        return isLocked != null && isLocked;
    }

    @Override
    public void setLocked(boolean isLocked) {

        this.isLocked = isLocked;
    }

    @Override
    public boolean isHidden() {

        return isHidden != null && isHidden;
    }

    @Override
    public void setHidden(boolean isHidden) {

        this.isHidden = isHidden;
    }

    @Override
    public String getName() {

        return name;
    }

    @Override
    public DashboardPanelType getType() {

        return type;
    }

    @Override
    public List<IDashboardWidget> getWidgets() {

        // Returns a read-only view over the stored list, or null when there is none; callers
        // cannot add or remove widgets through it.
        return widgets != null ? Collections.unmodifiableList(widgets) : null;
    }

    @Override
    public void setWidgets(List<IDashboardWidget> widgets) {

        // Copies the caller's list, so later changes to that list do not alter the panel. Elements
        // must be DashboardWidgetImpl for accept and the copy constructor to work.
        this.widgets = widgets != null ? new ArrayList<>(widgets) : null;
    }

    @Override
    public String getObjectTypeName() {

        return objectTypeName;
    }

    @Override
    public void setObjectTypeName(String objectTypeName) {

        this.objectTypeName = objectTypeName;
    }

    @Override
    public Id getFilterId() {

        return filterId;
    }

    @Override
    public void setFilterId(Id filterId) {

        this.filterId = filterId;
    }

    public String getFilterName() {

        return filterName;
    }

    public void setFilterName(String filterName) {

        this.filterName = filterName;
    }

    @Override
    public String getChartType() {

        return chartType;
    }

    @Override
    public void setChartType(String chartType) {

        this.chartType = chartType;
    }

    @Override
    public String getChartDataField() {

        return chartDataField;
    }

    @Override
    public void setChartDataField(String chartDataField) {

        this.chartDataField = chartDataField;
    }

    @Override
    public String getSortDirection() {

        return sortDirection;
    }

    @Override
    public void setSortDirection(String sortDirection) {

        this.sortDirection = sortDirection;
    }

    @Override
    public List<String> getFieldNames() {

        // Unlike getWidgets, returns the stored list itself, so callers can change it in place.
        return fieldNames;
    }

    @Override
    public void setFieldNames(List<String> fieldNames) {

        this.fieldNames = fieldNames;
    }

    @Override
    public Map<String, Object> getChartAttrs() {

        return chartAttrs;
    }

    @Override
    public void setChartAttrs(Map<String, Object> chartAttrs) {

        this.chartAttrs = chartAttrs;
    }

	@Override
	public Integer getDueSoonCutoff() {
		return dueSoonCutoff;
	}

	@Override
	public void setDueSoonCutoff(Integer dueSoonCutoff) {
		this.dueSoonCutoff = dueSoonCutoff;
	}

	@Override
	public Map<String, String> getDueDateCategoryColors() {
		return dueDateCategoryColors;
	}

	@Override
	public void setDueDateCategoryColors(Map<String, String> dueDateCategoryColors) {
		this.dueDateCategoryColors = dueDateCategoryColors;
	}

    @Override
    public String getColumn2Field() {

        return column2Field;
    }

    @Override
    public void setColumn2Field(String column2Field) {

        this.column2Field = column2Field;
    }

    @Override
    public String getReportDataSource() {

        return reportDataSource;
    }

    @Override
    public void setReportDataSource(String reportDataSource) {

        this.reportDataSource = reportDataSource;
    }
    
    @Override
    public String[] getSearchFOT() {
    	
    	// Returns the stored array itself, so writing to its elements changes the panel.
    	return this.searchFOT;
    }

    @Override
    public void setSearchFOT(String[] searchFOT) {

    	this.searchFOT = searchFOT;
    }   
    
    @Override
    public String[] getSearchFFP() {
    	
    	return this.searchFFP;
    }

    @Override
    public void setSearchFFP(String[] searchFFP) {

    	this.searchFFP = searchFFP;
    }       

    @Override
    public String getSummaryType() {

        return summaryType;
    }

    @Override
    public void setSummaryType(String summaryType) {

        this.summaryType = summaryType;
    }

    @Override
    public String getAggregationFieldName() {

        return aggregationFieldName;
    }

    @Override
    public void setAggregationFieldName(String aggregationFieldName) {

        this.aggregationFieldName = aggregationFieldName;
    }
}
