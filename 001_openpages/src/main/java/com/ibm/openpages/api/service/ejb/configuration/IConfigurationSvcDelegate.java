/*
 * Declares the client-side contract for managing responsive views and dashboards: each kind can be
 * fetched by id or by a natural key in a requested RespViewState, created, updated, published or
 * reverted from draft, and listed, while views can also have rules reordered, be deleted and be
 * enabled or disabled. Every method declares RemoteException, so callers must handle remote
 * failures alongside the not-found, already-exists, permission and stale-update exceptions each
 * operation lists.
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

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public interface IConfigurationSvcDelegate {
    /**
     * The viewState argument selects which stored content of the view is returned.
     */
    public IRespView getRespView(Id id, RespViewState viewState) throws RespViewNotFoundException, ConfigurationSvcException, RemoteException;
    public IRespView getRespView(Id contentTypeId, RespViewType viewType, String viewName, RespViewState viewState) throws RespViewNotFoundException, ConfigurationSvcException, RemoteException;
    /**
     * Fails with RespViewExistsException when a view matching the given one is already present.
     */
    public IRespView createRespView(IRespView respView) throws RespViewExistsException, IllegalOperationException, ConfigurationSvcException, RemoteException;
    /**
     * Declares NotUpToDateException, which callers must handle in addition to not-found and
     * permission failures.
     */
    public IRespView updateRespView(IRespView respView) throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException, NotUpToDateException, RemoteException;
    /**
     * Publishing and reverting take only the view id and return the resulting view.
     */
    public IRespView publishDraftViewContent(Id viewId) throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException, RemoteException;
    public IRespView revertDraftViewContent(Id viewId) throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException, RemoteException;
    /**
     * The map pairs each rule Id with an Integer for the given view and view type.
     */
    public void reorderRespViewRules(Id viewId, RespViewType viewType, Map<Id,Integer> ruleOrderList) throws IllegalOperationException, ConfigurationSvcException, RemoteException;
    public void deleteRespView(Id viewId) throws IllegalOperationException, ConfigurationSvcException, RemoteException;
    /**
     * Returns a plain list for a RespViewFilter, while the overload below returns a RespViewList
     * for find options and a state.
     */
    public List<IRespView> getRespViews(RespViewFilter filter) throws ConfigurationSvcException, RemoteException;
    public RespViewList getRespViews(IFindOptions findCriteria, RespViewState state) throws ConfigurationSvcException, RemoteException;
    /**
     * Returns the view's RespViewType rather than the updated view.
     */
    public RespViewType enableRespView(Id viewId, Boolean enable) throws IllegalOperationException, ConfigurationSvcException, RespViewNotFoundException, RemoteException;

    /**
     * Dashboards mirror the view operations but have no delete, reorder or enable method here.
     */
    public IDashboardView getDashboard(Id id, RespViewState viewState) throws RespViewNotFoundException, ConfigurationSvcException, RemoteException;
    /**
     * Dashboards are looked up by profile and name. Views are looked up by content type, type and name.
     */
    public IDashboardView getDashboard(Id profileId, String viewName, RespViewState viewState) throws RespViewNotFoundException, ConfigurationSvcException, RemoteException;
    public IDashboardView createDashboard(IDashboardView dashboard) throws RespViewExistsException, IllegalOperationException, ConfigurationSvcException, RemoteException;
    /**
     * Lists dashboards with the same find options and state arguments as getRespViews.
     */
    public DashboardList getDashboards(IFindOptions findCriteria, RespViewState state) throws ConfigurationSvcException, RemoteException;
    public IDashboardView updateDashboard(IDashboardView dashboard) throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException, NotUpToDateException, RemoteException;
    public IDashboardView publishDraftDashboardContent(Id dashboardId) throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException, RemoteException;
    public IDashboardView revertDraftDashboardContent(Id dashboardId) throws RespViewNotFoundException, IllegalOperationException, ConfigurationSvcException, RemoteException;
}
