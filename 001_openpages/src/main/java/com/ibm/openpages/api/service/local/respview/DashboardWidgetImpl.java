/*
 * Models the settings of one dashboard widget: a UUID, name and type, an object type and filter, a
 * label, url and text, chart options, a due-soon cutoff, summary, aggregation and sort options,
 * and lists of link and text labels. Jackson reads and writes fields only and leaves out nulls. A
 * widget is a leaf in the visitor walk: accept pushes it, calls preVisit and visit, and pops it.
 * The copy constructor copies every field, but the label lists are new lists holding the same
 * ILabel objects.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.deser.std.UUIDDeserializer;
import com.fasterxml.jackson.databind.ser.std.UUIDSerializer;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IDashboardWidget;
import com.ibm.openpages.api.respview.ILabel;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.openpages.sdk.OpenpagesSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonAutoDetect(fieldVisibility=Visibility.ANY,
getterVisibility=Visibility.NONE, setterVisibility=Visibility.NONE, isGetterVisibility=Visibility.NONE)
public class DashboardWidgetImpl extends RespViewBaseImpl implements IDashboardWidget {

	private static final long serialVersionUID = 3033830925959019572L;
	public static final String LINK_I18N_KEY_SUFFIX = ".link";
	public static final String TEXT_I18N_KEY_SUFFIX = ".text";
	
    /**
     * Written and read as a standard UUID string through Jackson's UUID serializer and
     * deserializer.
     */
    @JsonSerialize(using = UUIDSerializer.class)
    @JsonDeserialize(using = UUIDDeserializer.class)
    UUID uuid;

	String name;
    /**
     * No setter exists for type; it is set only by the constructors or by deserialization.
     */
    DashboardWidgetType type;

    String objectTypeName;
    
	/**
	 * filterId and filterName are set separately; nothing in this class keeps them in step.
	 */
	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	Id  filterId;
    String filterName;
	String label;
	String url;
	String text;
	String chartType;
	String chartDataField;
	/**
	 * Boxed so an unset cutoff stays null, is left out of the JSON and is returned as null; no
	 * range is enforced.
	 */
	Integer dueSoonCutoff;
	/**
	 * Jackson builds each label as LabelImpl; the copy constructor and the setters accept any
	 * ILabel.
	 */
	@JsonDeserialize(contentAs=LabelImpl.class)
	List<ILabel> linkLabels;
	@JsonDeserialize(contentAs=LabelImpl.class)
	List<ILabel> textLabels; 
	String summaryType;
	String aggregationFieldName;
	String sortDirection;

	public DashboardWidgetImpl() {		
	}
	
	/**
	 * InitializeVisitor runs after name and type are assigned, so it can use them.
	 */
	public DashboardWidgetImpl(IServiceFactory svcFactory, OpenpagesSession opSession, DashboardWidgetType type, String name) {
		this.name = name;
		this.type = type;
		this.accept(new InitializeVisitor(svcFactory, opSession));
	}
	
	/**
	 * Unlike the tab copy, which rebuilds its panels, this copy is shallow for labels: the new
	 * lists hold the same ILabel objects as src, so changing a label object shows in both widgets,
	 * while adding to or removing from one list does not.
	 */
	public DashboardWidgetImpl( DashboardWidgetImpl src) {
		super(src);
		this.uuid = src.uuid;
		this.name = src.name;
		this.type = src.type;
		this.objectTypeName = src.objectTypeName;	
		this.filterId = src.filterId;
		this.filterName = src.filterName;
		this.label = src.label;
		this.url = src.url;
		this.text = src.text;
		this.chartType = src.chartType;
		this.chartDataField = src.chartDataField;
		this.dueSoonCutoff = src.dueSoonCutoff;
		this.sortDirection = src.sortDirection;
		this.summaryType = src.summaryType;
		this.aggregationFieldName = src.aggregationFieldName;
		if( src.linkLabels != null){
			this.linkLabels = new ArrayList<ILabel>(src.linkLabels);
		}      
		if( src.textLabels != null){
			this.textLabels = new ArrayList<ILabel>(src.textLabels);
		}
	}
	
	
	/////////////////
	// Visitor support
	/////////////////
	public void accept(AbstractRespViewNodeVisitor visitor){
		// A widget has no children, so visit follows preVisit directly and isDone is not checked
		// here; the finally block still pops the widget if a callback throws.
		visitor.segments.push(this);
		try {
			visitor.preVisitDashboardWidget(this);	
			visitor.visitDashboardWidget(this);
		}
		finally {
			visitor.segments.pop();
		}
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getUuid()
	 */
	@Override
	public UUID getUuid() {
		return uuid;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#setUuid(java.util.UUID)
	 */
	@Override
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getName()
	 */
	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getType()
	 */
	@Override
	public DashboardWidgetType getType() {
		return this.type;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getObjectTypeName()
	 */
    public String getObjectTypeName(){
    	return this.objectTypeName;
    }
    
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#setObjectTypeName(java.lang.String)
	 */
    public void setObjectTypeName( String objectTypeName ) {
    	this.objectTypeName = objectTypeName;
    }
    
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getFilterId()
	 */
    public Id getFilterId(){
    	return this.filterId;
    }

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#setFilterId(com.ibm.openpages.api.metadata.Id)
	 */
    public void setFilterId( Id filterId ) {
    	this.filterId = filterId;
    }
    
    public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getChartType()
	 */
    public String getChartType(){
    	return this.chartType;
    }
    
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#setChartType(java.lang.String)
	 */
    public void setChartType( String chartType ) {
    	this.chartType = chartType;
    }
    
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getChartDataField()
	 */
    public String getChartDataField(){
    	return this.chartDataField;
    }
    
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#setChartDataField(java.lang.String)
	 */
    public void setChartDataField( String chartDataField ) {
    	this.chartDataField = chartDataField;
    }

    /* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getSortDirection()
	 */
    public String getSortDirection(){
    	// Stored as a free-form string; no check against allowed values is done here.
    	return this.sortDirection;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#setSortDirection(java.lang.String)
	 */
    public void setSortDirection( String sortDirection ) {
    	this.sortDirection = sortDirection;
    }   
    
	public Integer getDueSoonCutoff() {
		return dueSoonCutoff;
	}

	/**
	 * Accepts null to clear the cutoff and any integer, including negatives.
	 */
	public void setDueSoonCutoff(Integer dueSoonCutoff) {
		this.dueSoonCutoff = dueSoonCutoff;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getLabel()
	 */
	@Override
	public String getLabel() {
		return label;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#setLabel(java.lang.String)
	 */
	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getLinkLabels()
	 */
	@Override
	public List<ILabel> getLinkLabels() {
		// Read-only view, or null when no link labels are set.
		return this.linkLabels != null ? Collections.unmodifiableList(this.linkLabels) : null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#setLinkLabels(java.util.List)
	 */
	@Override
	public void setLinkLabels(List<ILabel> labels) {
		// Copies the list so the caller's later changes do not leak in; null clears it.
		this.linkLabels = (labels != null ) ? new ArrayList<ILabel>(labels) : null;		
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getUrl()
	 */
	@Override
	public String getUrl() {
		return this.url;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#setUrl(java.lang.String)
	 */
	@Override
	public void setUrl(String url) {
		this.url = url;		
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getText()
	 */
	@Override
	public String getText() {
		return text;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#setText(java.lang.String)
	 */
	@Override
	public void setText(String text) {
		this.text = text;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#getTextLabels()
	 */
	@Override
	public List<ILabel> getTextLabels() {
		// Read-only view, or null when no text labels are set.
		return this.textLabels != null ? Collections.unmodifiableList(this.textLabels) : null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardWidget#setTextLabels(java.util.List)
	 */
	@Override
	public void setTextLabels(List<ILabel> labels) {
		// Copies the list so the caller's later changes do not leak in; null clears it.
		this.textLabels = (labels != null ) ? new ArrayList<ILabel>(labels) : null;
	}
	
	public String getSummaryType() {
		return summaryType;
	}

	/**
	 * Stored as given; this class does not check it against aggregationFieldName or chartType.
	 */
	public void setSummaryType(String summaryType) {
		this.summaryType = summaryType;
	}


	public String getAggregationFieldName() {
		return aggregationFieldName;
	}

	/**
	 * The parameter name differs from the field, but the value is stored unchanged in
	 * aggregationFieldName.
	 */
	public void setAggregationFieldName(String aggregationField) {
		this.aggregationFieldName = aggregationField;
	}
}
