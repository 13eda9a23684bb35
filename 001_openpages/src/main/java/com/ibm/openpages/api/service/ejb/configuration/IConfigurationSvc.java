/*
 * Declares the response-view and dashboard configuration operations as a Service. Every operation
 * takes the caller's AuroraAccessToken first, and reads take a RespViewState that picks which
 * state of a view is returned. Failures surface as the checked exceptions each method declares, so
 * callers must handle them.
 */
package com.ibm.openpages.api.service.ejb.configuration;

import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.DashboardList;
import com.ibm.openpages.api.respview.IDashboardView;
import com.ibm.openpages.api.respview.IRespView;
import com.ibm.openpages.api.respview.RespViewFilter;
import com.ibm.openpages.api.respview.RespViewList;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.service.ejb.configuration.impl.ConfigurationSvcException;
import com.ibm.openpages.api.service.ejb.configuration.impl.RespViewExistsException;
import com.ibm.openpages.api.service.ejb.configuration.impl.RespViewNotFoundException;
import com.openpages.aurora.service.common.IllegalOperationException;
import com.openpages.aurora.service.common.NotUpToDateException;
import com.openpages.aurora.service.framework.Service;
import com.openpages.aurora.service.security.AuroraAccessToken;

import java.util.List;
import java.util.Map;

public interface IConfigurationSvc extends Service {
	/********************************************************************************************************************
	 * Response view
	 ********************************************************************************************************************/

	IRespView getRespView(AuroraAccessToken token, Id respViewId, RespViewState viewState)
		throws RespViewNotFoundException, ConfigurationSvcException;

	/**
	 * The second way to find a view, by content type, view type and name rather than by id.
	 */
	IRespView getRespView(AuroraAccessToken token, Id contentTypeId, RespViewType viewType, String viewName, RespViewState viewState)
		throws RespViewNotFoundException, ConfigurationSvcException;

	/**
	 * Declares RespViewExistsException besides illegal-operation and general service failures.
	 */
	IRespView createRespView(AuroraAccessToken token, IRespView newRespView)
		throws RespViewExistsException, IllegalOperationException, ConfigurationSvcException;

	/**
	 * The only response-view method that also declares NotUpToDateException.
	 */
	IRespView updateRespView(AuroraAccessToken token, IRespView respView)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException, NotUpToDateException;

	/**
	 * Publish and revert both work on a view's draft content by view id and return the resulting
	 * view.
	 */
	IRespView publishDraftViewContent(AuroraAccessToken token, Id respViewId)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException;

	IRespView revertDraftViewContent(AuroraAccessToken token, Id respViewId)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException;

	/**
	 * newOrders maps rule ids to their new order numbers within one view type of one type
	 * definition; the method returns nothing.
	 */
	void reorderRespViewRules(AuroraAccessToken token, Id typeDefinitionId, RespViewType viewType, Map<Id, Integer> newOrders)
		throws IllegalOperationException, ConfigurationSvcException;

	/**
	 * Deletes by id and declares only illegal-operation and general service failures.
	 */
	void deleteRespView(AuroraAccessToken token, Id respViewId)
		throws IllegalOperationException, ConfigurationSvcException;
	
	/**
	 * Two listing forms: one takes a RespViewFilter and returns a List, the other takes find
	 * options and a state and returns a RespViewList.
	 */
	List<IRespView> getRespViews(AuroraAccessToken token, RespViewFilter filter) throws ConfigurationSvcException;

	RespViewList getRespViews(AuroraAccessToken token, IFindOptions options, RespViewState state) throws ConfigurationSvcException;
	
	/**
	 * Takes a Boolean flag and returns the view's RespViewType.
	 */
	RespViewType enableRespView(AuroraAccessToken token, Id respViewId, Boolean enable)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException;
	
	
	/********************************************************************************************************************
	 * Dashboard view
	 ********************************************************************************************************************/

	IDashboardView getDashboard(AuroraAccessToken token, Id dashboardId, RespViewState viewState)
		throws RespViewNotFoundException, ConfigurationSvcException;
	
	
	/**
	 * Finds a dashboard by profile id and view name, the counterpart of the id lookup above.
	 */
	IDashboardView getDashboard(AuroraAccessToken token, Id profileId, String viewName, RespViewState viewState)
		throws RespViewNotFoundException, ConfigurationSvcException;
	
	
	/**
	 * Declares RespViewExistsException like createRespView.
	 */
	IDashboardView createDashboard(AuroraAccessToken token, IDashboardView newDashboard) 
		throws RespViewExistsException, IllegalOperationException, ConfigurationSvcException;
	
	
	/**
	 * Lists dashboards with find options in a given state and returns a DashboardList.
	 */
	DashboardList getDashboards(AuroraAccessToken token, IFindOptions options, RespViewState state) throws ConfigurationSvcException;
	
	
	/**
	 * Mirrors updateRespView, including NotUpToDateException.
	 */
	IDashboardView updateDashboard(AuroraAccessToken token, IDashboardView dashboard)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException, NotUpToDateException;

	
	/**
	 * Publishes a dashboard's draft content by dashboard id.
	 */
	IDashboardView publishDraftDashboardContent(AuroraAccessToken token, Id dashboardId)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException;

	
	/**
	 * Reverts a dashboard's draft content, the counterpart of publishDraftDashboardContent.
	 */
	IDashboardView revertDraftDashboardContent(AuroraAccessToken token, Id dashboardId)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException;
}
