/*
 * Models the root of a dashboard: a view of type Dashboard that records the object profile it
 * belongs to and an ordered list of tabs, on top of state kept by RespViewContainerImpl. It is
 * built empty, for a profile and name and then initialized through a service factory and session
 * or through a Context, as a deep copy, or from a persisted RespView_ record plus a state. accept
 * starts the visitor walk at the view and descends into each tab. initializeDashbordTabs uses that
 * walk to run InitializeReportVisitor, so the tabs get their report ID or name resolved.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IDashboardTab;
import com.ibm.openpages.api.respview.IDashboardView;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.openpages.aurora.service.persistence.store.RespView_;
import com.openpages.sdk.OpenpagesSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonAutoDetect(fieldVisibility=Visibility.ANY,
getterVisibility=Visibility.NONE, setterVisibility=Visibility.NONE, isGetterVisibility=Visibility.NONE)
public class DashboardViewImpl extends RespViewContainerImpl implements IDashboardView {

	@JsonIgnore
	private static final long serialVersionUID = -5481605974566227975L;
	/**
	 * Property name passed to propertyChanged when the tab list is replaced.
	 */
	public static final String PROP_TABS = "tabs";
	
	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	Id  profileId;
	/**
	 * Jackson builds each tab as DashboardTabImpl, which the casts in accept and in the copy
	 * constructor require.
	 */
	@JsonDeserialize(contentAs=DashboardTabImpl.class) 	
	List<IDashboardTab> tabs;

	public DashboardViewImpl() {
		// Every other non-copy constructor calls this first, so viewType is set before initialize
		// runs.
		viewType = RespViewType.Dashboard.toString();
	}
	
	public DashboardViewImpl(IServiceFactory svcFactory, OpenpagesSession opSession, Id profileId, String name) {
		this();
		this.profileId = profileId;
		this.name = name;
		// initialize is called last, after profileId and name are in place.
		this.initialize(svcFactory, opSession);
	}
	
	public DashboardViewImpl(Context context, Id profileId, String name) {
		this();	
		this.profileId = profileId;
		this.name = name;
		this.initialize(context);
	}
	
	/**
	 * Each tab is rebuilt through DashboardTabImpl's copy constructor, which in turn copies its
	 * panels, so the new view shares no tab or panel objects with src.
	 */
	public DashboardViewImpl( DashboardViewImpl src) {
		super(src);		
		this.profileId = src.profileId;
		if( src.tabs != null){
			this.tabs = new ArrayList<IDashboardTab>(src.tabs.size());
			for(IDashboardTab s : src.tabs)
				this.tabs.add( new DashboardTabImpl((DashboardTabImpl)s));
		}
	}
	
	/**
	 * Copies the base container state and profileId only; tabs are left as they are.
	 */
	public void initialize( DashboardViewImpl src ) {
		super.initialize((RespViewContainerImpl)src);	
		this.profileId = src.profileId;
	}
	
	@Override
    public void initialize(RespView_ viewPO, RespViewState viewState) throws JsonParseException, JsonMappingException, IOException{
    	super.initialize(viewPO, viewState);
    	// Runs after the base initialization, then takes the profile ID from the persisted record,
    	// converted to an Id.
    	this.profileId = Helper.convert( viewPO.getObjectProfileId());
    }
	
	public Id getProfileId() {
		return profileId;
	}
	
	public List<IDashboardTab> getTabs() {
		return this.tabs != null ? Collections.unmodifiableList(this.tabs) : null;
	}

	public void setTabs(List<IDashboardTab> tabs) {
		// The change is recorded under PROP_TABS before the list is copied; the argument must not
		// be null, because new ArrayList throws on null.
		this.propertyChanged(PROP_TABS);
		this.tabs = new ArrayList<IDashboardTab>(tabs);
	}	

	public void initializeDashbordTabs(OpenpagesSession session) {
		// Walks the whole view; only the post-visit of each tab does work in this visitor.
		InitializeReportVisitor visitor = new InitializeReportVisitor(session);
		this.accept(visitor);	
	}
	
	public void accept(AbstractRespViewNodeVisitor visitor){		
			// Pushes the view so it sits under each tab on the segment stack; the finally block
			// pops it even if a callback throws.
			visitor.segments.push(this);
			
			try {
				visitor.preVisitDashboardView(this);
				if(this.tabs != null)
				{
					for( IDashboardTab t : this.tabs)
					{
						// Once the visitor reports done, the remaining tabs are skipped, but
						// visitDashboardView still runs.
						if (visitor.isDone()) break;
						((DashboardTabImpl)t).accept(visitor);
					}
				}
				visitor.visitDashboardView(this);				
			}
			finally {
				visitor.segments.pop();
			}
	}

}
