package com.ibm.openpages.api.respview;

import com.ibm.openpages.api.metadata.Id;

import java.util.List;

/**
 * Interface that defines the REST-based view definition for Dashboard view.
 */
public interface IDashboardView extends IRespViewContainer {
	
	/** Attribute key for Profile Id  **/
	public static final String ATTR_PROFILE_ID = "profileId";
	/** Attribute key for Profile Name  **/
	public static final String ATTR_PROFILE_NAME = "profileName";

	/** @return The profile Id associated with this dashboard view */
	public Id getProfileId();

	/** @return The tabs of this dashboard view */
	List<IDashboardTab> getTabs();

	/** @param tabs the tabs to be associated to this view */
	void setTabs(List<IDashboardTab> tabs);
}
