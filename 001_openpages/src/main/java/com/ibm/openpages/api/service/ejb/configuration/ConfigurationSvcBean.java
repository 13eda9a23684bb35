/*
 * Stateless session bean that serves response-view and dashboard configuration to both local and
 * remote callers. Every public method builds a fresh manager for the caller's token through one of
 * the two private helpers and hands the whole call to it, so no per-caller state outlives a call.
 * Methods without their own attribute run under SUPPORTS and join a caller's transaction when one
 * exists. Each create, update, publish, revert, reorder, delete and enable method is marked
 * REQUIRED, so its changes always run inside a transaction.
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
import com.ibm.openpages.api.service.ejb.configuration.impl.DashboardViewManager;
import com.ibm.openpages.api.service.ejb.configuration.impl.RespViewExistsException;
import com.ibm.openpages.api.service.ejb.configuration.impl.RespViewManager;
import com.ibm.openpages.api.service.ejb.configuration.impl.RespViewNotFoundException;
import com.openpages.aurora.service.common.IllegalOperationException;
import com.openpages.aurora.service.common.NotUpToDateException;
import com.openpages.aurora.service.framework.AbstractService;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.OpenpagesContext;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless(name="ConfigurationSvc", mappedName="ConfigurationSvc")
@TransactionManagement(TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
@Remote(IConfigurationSvcRemote.class)
@Local(IConfigurationSvcLocal.class)
public class ConfigurationSvcBean extends AbstractService implements IConfigurationSvcLocal, IConfigurationSvcRemote {

	/** serialVersionUID */
	private static final long serialVersionUID = -5464938406118763786L;
	
	/**
	 * Injected by the container and passed into each ServiceContext that the helpers build.
	 */
	@Resource SessionContext ctx;

	/********************************************************************************************************************
	 * Private Methods
	 ********************************************************************************************************************/

	private RespViewManager getRespViewManager(AuroraAccessToken token) {
		// A new manager per call keeps nothing shared between requests; the token goes into the
		// ServiceContext constructor and is then set again on the manager's own context.
		RespViewManager mgr = new RespViewManager(new ServiceContext(token, ctx));
		mgr.getServiceContext().setAccessToken(token);
		// The locale is set only when a token exists, and any failure while setting it is
		// swallowed so the call still goes on to the manager.
		if (token != null) {
			try {
				OpenpagesContext.setLocaleId(token.getLocaleId());
			} catch (Throwable e) {
				// ignore
			}
		}
		return mgr;
	}

	/**
	 * Same construction and locale handling as getRespViewManager, but it builds the dashboard
	 * manager.
	 */
	private DashboardViewManager getDashboardViewManager(AuroraAccessToken token) {
		DashboardViewManager mgr = new DashboardViewManager(new ServiceContext(token, ctx));
		mgr.getServiceContext().setAccessToken(token);
		if (token != null) {
			try {
				OpenpagesContext.setLocaleId(token.getLocaleId());
			} catch (Throwable e) {
				// ignore
			}
		}
		return mgr;
	}

	/********************************************************************************************************************
	 * Overriding Methods
	 ********************************************************************************************************************/

	@Override
	public IRespView getRespView(AuroraAccessToken token, Id respViewId, RespViewState viewState)
		throws RespViewNotFoundException, ConfigurationSvcException {
		// Looks up one response view by id in the requested state.
		return getRespViewManager(token).getRespView(respViewId, viewState);
	}

	@Override
	public IRespView getRespView(AuroraAccessToken token, Id contentTypeId, RespViewType viewType, String viewName, RespViewState viewState)
		throws RespViewNotFoundException, ConfigurationSvcException {
		// Finds a view by content type, view type and name instead of by id.
		return getRespViewManager(token).getRespView(contentTypeId, viewType, viewName, viewState);
	}

	/**
	 * Runs under REQUIRED, so the new view is written inside the caller's transaction or in a new
	 * one.
	 */
	@Override
	@TransactionAttribute(value=TransactionAttributeType.REQUIRED)
	public IRespView createRespView(AuroraAccessToken token, IRespView newRespView)
		throws RespViewExistsException, IllegalOperationException, ConfigurationSvcException {
		return getRespViewManager(token).createRespView(newRespView);
	}

	@Override
	@TransactionAttribute(value=TransactionAttributeType.REQUIRED)
	public IRespView updateRespView(AuroraAccessToken token, IRespView respView)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException, NotUpToDateException {
		// Besides not-found, may throw NotUpToDateException, which the manager raises.
		return getRespViewManager(token).updateRespView(respView);
	}

	@Override
	@TransactionAttribute(value=TransactionAttributeType.REQUIRED)
	public IRespView publishDraftViewContent(AuroraAccessToken token, Id respViewId)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException {
		// Publish and revert both act on the view's draft content, and each runs under REQUIRED.
		return getRespViewManager(token).publishDraftViewContent(respViewId);
	}

	@Override
	@TransactionAttribute(value=TransactionAttributeType.REQUIRED)
	public IRespView revertDraftViewContent(AuroraAccessToken token, Id respViewId)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException {
		return getRespViewManager(token).revertDraftViewContent(respViewId);
	}

	@Override
	@TransactionAttribute(value=TransactionAttributeType.REQUIRED)
	public void reorderRespViewRules(AuroraAccessToken token, Id typeDefinitionId, RespViewType viewType, Map<Id, Integer> newOrders)
		throws IllegalOperationException, ConfigurationSvcException {
		// Applies the given ordering to the rules of one view type under a type definition;
		// newOrders maps rule ids to their new order numbers.
		getRespViewManager(token).reorderRespViewRules(typeDefinitionId, viewType, newOrders);
	}

	@Override
	@TransactionAttribute(value=TransactionAttributeType.REQUIRED)
	public void deleteRespView(AuroraAccessToken token, Id respViewId)
		throws IllegalOperationException, ConfigurationSvcException {
		// Unlike the other write methods, delete does not declare RespViewNotFoundException.
		getRespViewManager(token).deleteRespView(respViewId);
	}

	@Override
	public List<IRespView> getRespViews(AuroraAccessToken token, RespViewFilter filter) throws ConfigurationSvcException {
		// The filter overload returns a plain list, while the next overload uses find options and
		// returns a RespViewList for the given state.
		return getRespViewManager(token).getRespViews(filter);
	}

	@Override
	public RespViewList getRespViews(AuroraAccessToken token, IFindOptions options, RespViewState state) throws ConfigurationSvcException {
		return getRespViewManager(token).getRespViews(options, state);
	}
	
	@Override
	@TransactionAttribute(value=TransactionAttributeType.REQUIRED)
	public RespViewType enableRespView(AuroraAccessToken token, Id respViewId, Boolean enable)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException {
		// A Boolean is passed through unchanged, so a null enable flag reaches the manager as
		// null. The result is the view's RespViewType.
		return getRespViewManager(token).enableRespView(respViewId, enable);
	}

	/********************************************************************************************************************
	 * Dashboard view methods
	 ********************************************************************************************************************/

	@Override
	public IDashboardView getDashboard(AuroraAccessToken token, Id dashboardId, RespViewState viewState)
		throws RespViewNotFoundException, ConfigurationSvcException {
		// Dashboard lookup by id; like the response-view reads, it runs under SUPPORTS.
		return getDashboardViewManager(token).getDashboard(dashboardId, viewState);
	}
	
	@Override
	public IDashboardView getDashboard(AuroraAccessToken token, Id profileId, String viewName, RespViewState viewState)
		throws RespViewNotFoundException, ConfigurationSvcException {
		// Finds a dashboard by profile id and view name instead of by its own id.
		return getDashboardViewManager(token).getDashboard(profileId, viewName, viewState);
	}
	
	@Override
	@TransactionAttribute(value=TransactionAttributeType.REQUIRED)
	public IDashboardView createDashboard(AuroraAccessToken token, IDashboardView newDashboard) 
		throws RespViewExistsException, IllegalOperationException, ConfigurationSvcException {
		// Creates a dashboard under REQUIRED and may throw RespViewExistsException.
		return getDashboardViewManager(token).createDashboard(newDashboard);
	}
	
	@Override
	public DashboardList getDashboards(AuroraAccessToken token, IFindOptions options, RespViewState state) throws ConfigurationSvcException {
		// Paged or filtered listing through find options in the given state, with no transaction
		// required.
		return getDashboardViewManager(token).getDashboards(options, state);
	}
	
	
	@Override
	@TransactionAttribute(value=TransactionAttributeType.REQUIRED)
	public IDashboardView updateDashboard(AuroraAccessToken token, IDashboardView dashboard)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException, NotUpToDateException {
		// Dashboard update also declares NotUpToDateException.
		return getDashboardViewManager(token).updateDashboard(dashboard);
	}

	@Override
	@TransactionAttribute(value=TransactionAttributeType.REQUIRED)
	public IDashboardView publishDraftDashboardContent(AuroraAccessToken token, Id dashboardId)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException {
		// Publishes a dashboard's draft content under REQUIRED.
		return getDashboardViewManager(token).publishDraftDashboardContent(dashboardId);
	}

	@Override
	@TransactionAttribute(value=TransactionAttributeType.REQUIRED)
	public IDashboardView revertDraftDashboardContent(AuroraAccessToken token, Id dashboardId)
		throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException {
		// Reverts a dashboard's draft content under REQUIRED, the counterpart of publish.
		return getDashboardViewManager(token).revertDraftDashboardContent(dashboardId);
	}
}
