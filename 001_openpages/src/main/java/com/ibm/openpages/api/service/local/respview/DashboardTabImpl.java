/*
 * Models one dashboard tab: its name and type, a UUID, a report given by ID or name, lock and hide
 * flags, an untyped layout object and an ordered list of panels. Jackson reads and writes fields
 * only, and leaves out nulls. A tab can be built empty, from a type and name, from a type and name
 * followed by an InitializeVisitor pass, or as a deep copy of another tab. accept walks the tab
 * and then its panels for any AbstractRespViewNodeVisitor. The list accessors copy on write and
 * return read-only views on read.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.deser.std.UUIDDeserializer;
import com.fasterxml.jackson.databind.ser.std.UUIDSerializer;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IDashboardPanel;
import com.ibm.openpages.api.respview.IDashboardTab;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.openpages.sdk.OpenpagesSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Implementation of IDashboardTab 
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonAutoDetect(fieldVisibility=Visibility.ANY,
getterVisibility=Visibility.NONE, setterVisibility=Visibility.NONE, isGetterVisibility=Visibility.NONE)
public class DashboardTabImpl extends RespViewBaseImpl implements IDashboardTab {

	@JsonIgnore
	private static final long serialVersionUID = -5352578670196940644L;
	
	private String name;
	/**
	 * reportId and reportName are two ways to point at the same report; InitializeReportVisitor
	 * reads these fields directly and fills in whichever one is missing.
	 */
	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
    Id  reportId;
    String reportName;
    /**
     * Boxed rather than primitive so an unset flag stays null and NON_NULL drops it from the JSON;
     * isLocked and isHidden treat null as false.
     */
    Boolean isLocked;
    Boolean isHidden;
    
	private DashboardTabType type; 
	
	@JsonSerialize(using=UUIDSerializer.class)
    @JsonDeserialize(using=UUIDDeserializer.class)                   
    UUID uuid;

	/**
	 * contentAs makes Jackson build every element as DashboardPanelImpl, which the casts in accept
	 * and in the copy constructor depend on.
	 */
	@JsonDeserialize(contentAs=DashboardPanelImpl.class)      
	private List<IDashboardPanel> panels;
	
	/**
	 * Kept as a plain Object, so it holds whatever JSON structure Jackson maps it to; the copy
	 * constructor shares this reference rather than copying it.
	 */
	private Object layouts;
	
	public DashboardTabImpl() {
	}
	
	/**
	 * Sets only type and name; uuid, report and panels stay null until they are set or
	 * deserialized.
	 */
	public DashboardTabImpl(DashboardTabType type, String name) {
		this.name = name;
		this.type = type;
	}
	
	/**
	 * InitializeVisitor runs after name and type are assigned, so it can see them; panels is still
	 * null here, so the walk reaches only the tab itself.
	 */
	public DashboardTabImpl(IServiceFactory svcFactory, OpenpagesSession opSession, DashboardTabType type, String name) {
		this.name = name;
		this.type = type;
		this.accept(new InitializeVisitor(svcFactory, opSession));
	}
	
	/**
	 * Deep copy: scalar fields and layouts are shared by reference, but each panel is rebuilt
	 * through the DashboardPanelImpl copy constructor. Every element of src.panels must therefore
	 * be a DashboardPanelImpl, or the cast throws ClassCastException.
	 */
	public DashboardTabImpl(DashboardTabImpl src){
		super(src);
		
		this.name = src.name;
		this.type = src.type;
		this.layouts = src.layouts;
		this.uuid = src.uuid;
		this.reportId = src.reportId;
		this.reportName = src.reportName;
		this.isHidden = src.isHidden;
		this.isLocked = src.isLocked;
		if(src.panels != null){
			this.panels = new ArrayList<IDashboardPanel>(src.panels.size());
			for(IDashboardPanel s : src.panels)
				this.panels.add(new DashboardPanelImpl((DashboardPanelImpl)s));
		}
	}
	
	public String getName() {
		return name;
	}

	public DashboardTabType getType() {
		return type;
	}

	/////////////////
	// Visitor support
	/////////////////
	public void accept(AbstractRespViewNodeVisitor visitor){
		// The tab is pushed before preVisit so it is on top of the visitor's segment stack for its
		// whole subtree; the finally block pops it even if a callback throws, which keeps the
		// stack balanced for the enclosing view.
		visitor.segments.push(this);
		try {
			visitor.preVisitDashboardTab(this);	
			if(this.panels != null)
			{
				for( IDashboardPanel panel : this.panels)
				{
					// Checked before each panel: once the visitor reports done, the remaining
					// panels are skipped, but visitDashboardTab still runs.
					if (visitor.isDone()) break;
					((DashboardPanelImpl)panel).accept(visitor);
				}
			}
			// Post-order: this call comes after all panels are visited, so visitors that override
			// it (such as InitializeReportVisitor) act after the subtree.
			visitor.visitDashboardTab(this);
		}
		finally {
			visitor.segments.pop();
		}
	}

    public Object getLayouts() {
		return layouts;
	}

	public void setLayouts(Object layouts) {
		this.layouts = layouts;
	}

	public List<IDashboardPanel> getPanels() {
		// Returns null rather than an empty list when no panels are set; the view is read-only but
		// reflects later calls to setPanels only until the field is replaced.
		return (this.panels != null) ? Collections.unmodifiableList(this.panels) : null;
	}

	public void setPanels(List<IDashboardPanel> panels) {
		// Copies the caller's list, so later changes to that list do not reach the tab; null
		// clears the panels.
		this.panels = (panels != null) ? new ArrayList<IDashboardPanel>(panels) : null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardTab#getUuid()
	 */
	@Override
	public UUID getUuid() {
		return uuid;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardTab#setUuid(java.util.UUID)
	 */
	@Override
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardTab#getReportId()
	 */
	@Override
	public Id getReportId() {
		return reportId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardTab#setReportId(com.ibm.openpages.api.metadata.Id)
	 */
	@Override
	public void setReportId(Id reportId) {
		this.reportId = reportId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardTab#isLocked()
	 */
	@Override
	public boolean isLocked() {
		// A null flag (never set or absent from JSON) reads as false.
		return Boolean.TRUE.equals(isLocked);
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardTab#setLocked(boolean)
	 */
	@Override
	public void setLocked(boolean isLocked) {
		// Autoboxed, so once this is called the flag is written to JSON even when it is false.
		this.isLocked = isLocked;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardTab#isHidden()
	 */
	@Override
	public boolean isHidden() {
		return Boolean.TRUE.equals(isHidden);
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.respview.IDashboardTab#setHidden(boolean)
	 */
	@Override
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}
}
