/*
 * Stores and retrieves dashboard responsive views. Each dashboard is a RespView_ row plus a
 * RespViewVersion_ row whose content is the JSON form of a DashboardViewImpl. Reads look up rows
 * through a RespViewFilter and rebuild the API object from that JSON with po2ApiDashboard. Writes
 * check dashboard permission, stamp the caller's actor id as modifier, and return the saved draft
 * by reading it back through getDashboard. Any failed write marks the transaction rollback-only;
 * unexpected exceptions are wrapped in ConfigurationSvcException.
 */
package com.ibm.openpages.api.service.ejb.configuration.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.DashboardList;
import com.ibm.openpages.api.respview.IDashboardView;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.respview.DashboardViewImpl;
import com.ibm.openpages.api.service.local.respview.RespViewClearFieldsOptions;
import com.ibm.openpages.api.service.local.respview.RespViewUtil;
import com.openpages.aurora.common.objectid.RespViewId;
import com.openpages.aurora.common.objectid.RespViewVersionId;
import com.openpages.aurora.service.common.IllegalOperationException;
import com.openpages.aurora.service.common.NotUpToDateException;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.persistence.PersistentObjectNotFoundException;
import com.openpages.aurora.service.persistence.filter.RespViewFilter;
import com.openpages.aurora.service.persistence.store.RespViewVersion_;
import com.openpages.aurora.service.persistence.store.RespView_;
import com.openpages.aurora.util.ArgumentList;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.helper.ObjectIdMapper;
import com.openpages.sdk.security.SecurityCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DashboardViewManager extends AbstractRespViewContainerManager {

    public DashboardViewManager(ServiceContext ctx) {
        super(ctx);
        // Keeps the caller's access token. Its actor id is recorded as modifiedBy on every write,
        // and it is passed to each exception this class builds.
        _token = ctx.getAccessToken();
    }

    /**
     * Restricts every write in this class to callers with permission for the Dashboard view type.
     */
    @Override
    void checkPermission() throws IllegalOperationException {
        checkPermission(RespViewType.Dashboard);
    }

    /**
     * Checks run in a fixed order: permission, then clearing other defaults, then the
     * duplicate-name check, then the insert. A duplicate name is only rejected after the other
     * defaults have already been updated, so the rollback-only mark in the catch blocks covers
     * that case too.
     */
    public IDashboardView createDashboard(IDashboardView newDashboard) throws RespViewExistsException, ConfigurationSvcException, IllegalOperationException {

        try {
            checkPermission();
            if (newDashboard.isDefault())
                undefaultDashboard(newDashboard.getProfileId(), newDashboard.getRespViewType(), null);

            // Do not allow dashboardes with the same name and type within
            // the same profile
            validateUniqueName(newDashboard);

            RespViewVersionId newVersionId = (RespViewVersionId) _pm.getNewId("RespViewVersion_"); //$NON-NLS-1$

            // The cast means newDashboard must be a DashboardViewImpl; any other type fails and
            // surfaces as a ConfigurationSvcException.
            DashboardViewImpl viewImpl = new DashboardViewImpl((DashboardViewImpl) newDashboard);

            // Non-persistent fields are cleared before serializing, so the stored JSON holds only
            // persisted content.
            viewImpl.clearNonPersistentFields(new RespViewClearFieldsOptions());

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("objectProfileId", Helper.convert(ObjectProfileId.class, newDashboard.getProfileId()));
            params.put("verRespViewVersionId", newVersionId);
            params.put("verModifiedBy", ObjectIdMapper.getSDKActorId(_token.getActorId()));
            params.put("verViewContent", mapper.writeValueAsString(viewImpl));
            params.put("draftVersionId", newVersionId);
            params.put("publishedVersionId", null);
            params.put("isDeleted", false);
            // The stored flags are the inverse of the API flags. For example, enabled=true,
            // default=false is stored as isDisabled=false, isNotDefault=true.
            params.put("isDisabled", !newDashboard.isEnabled());
            params.put("isNotDefault", !newDashboard.isDefault());
            params.put("isSuppliedByVendor", newDashboard.isSuppliedByVendor());
            params.put("modifiedBy", ObjectIdMapper.getSDKActorId(_token.getActorId()));
            params.put("name", newDashboard.getName());
            params.put("description", newDashboard.getDescription());
            params.put("respViewTypeId", RespViewUtil.api2Po(newDashboard.getRespViewType()));

            RespViewId id = (RespViewId) _pm.createAndGetObjectId("RespView_", params);
            return getDashboard(Helper.convert(id), RespViewState.Draft);

        } catch (RespViewExistsException | IllegalOperationException e) {
            setRollbackOnly();
            throw e;
        } catch (Exception e) {
            setRollbackOnly();
            throw new ConfigurationSvcException(e);
        }
    }

    /**
     * Matches on the requested state, the Dashboard type and the id. The same id in Draft and
     * Published state can therefore yield different content.
     */
    public IDashboardView getDashboard(Id dashboardId, RespViewState viewState) throws RespViewNotFoundException, ConfigurationSvcException {

        try {
            RespViewFilter filterObj = new RespViewFilter(null, null, null, null, RespViewUtil.api2Po(viewState), null, null,
                    RespViewUtil.api2Po(RespViewType.Dashboard), Helper.convert(RespViewId.class, dashboardId));
            ArrayList<?> viewsPO = _pm.queryFiltered("RespView_", filterObj); //$NON-NLS-1$
            // A null or empty result means not found. If several rows match, only the first is
            // used.
            if (viewsPO == null || viewsPO.size() == 0) // Single
            // dashboard is
            // expected
            {
                throw new RespViewNotFoundException(_token, dashboardId, null, null, null, null);
            }

            return po2ApiDashboard((RespView_) viewsPO.get(0), viewState);

        } catch (RespViewNotFoundException e) {
            throw e;

        } catch (Exception e) {
            throw new ConfigurationSvcException(e);
        }
    }

    /**
     * Looks a dashboard up by profile and name instead of by id. The not-found exception carries
     * the type and name rather than an id.
     */
    public IDashboardView getDashboard(Id profileId, String viewName, RespViewState viewState) throws RespViewNotFoundException, ConfigurationSvcException {

        try {
            RespViewFilter filterObj = new RespViewFilter(null, null, null, viewName, RespViewUtil.api2Po(viewState), null, Helper.convert(ObjectProfileId.class, profileId),
                    RespViewUtil.api2Po(RespViewType.Dashboard), null);
            ArrayList<?> viewsPO = _pm.queryFiltered("RespView_", filterObj); //$NON-NLS-1$
            if (viewsPO == null || viewsPO.size() == 0) // Single
            // dashboard is
            // expected
            {
                throw new RespViewNotFoundException(_token, null, null, RespViewType.Dashboard, viewName, null);
            }

            return po2ApiDashboard((RespView_) viewsPO.get(0), viewState);

        } catch (RespViewNotFoundException e) {
            throw e;

        } catch (Exception e) {
            throw new ConfigurationSvcException(e);
        }
    }

    /**
     * When the options request counts only, the dashboard list stays empty but the total count is
     * still taken from the rows.
     */
    public DashboardList getDashboards(IFindOptions options, RespViewState state) throws ConfigurationSvcException {

        try {
            DashboardList views = new DashboardList();
            List<RespView_> viewsPO = getViewPOs(options, state, true);
            List<IDashboardView> viewList = new ArrayList<IDashboardView>();
            for (RespView_ viewPO : viewsPO) {
                if (!options.getReturnOnlyCounts()) {
                    viewList.add(po2ApiDashboard(viewPO, state));
                }
                // Each row carries the total count, so the value from the last row is the one
                // kept. With no rows, the total count is never set.
                views.setTotalResultCount(viewPO.getCount());
            }
            views.setDashboards(viewList);
            return views;
        } catch (Exception e) {
            throw new ConfigurationSvcException(e);
        }

    }

    /**
     * Works on the draft row only. It clears other defaults if needed, rejects stale edits,
     * updates the row attributes, and adds a new content version only when the serialized content
     * has changed.
     */
    public IDashboardView updateDashboard(IDashboardView dashboard) throws RespViewNotFoundException, ConfigurationSvcException, NotUpToDateException, IllegalOperationException {

        try {
            checkPermission();
            RespViewFilter filterObj = new RespViewFilter(null, null, null, null, RespViewUtil.api2Po(RespViewState.Draft), null, null,
                    RespViewUtil.api2Po(RespViewType.Dashboard), Helper.convert(RespViewId.class, dashboard.getId()));
            ArrayList<?> viewsPO = _pm.queryFiltered("RespView_", filterObj); //$NON-NLS-1$
            if (viewsPO == null || viewsPO.size() == 0) {
                throw new RespViewNotFoundException(_token, dashboard.getId(), null, null, null, null);
            }

            RespView_ currentView = (RespView_) viewsPO.get(0);
            DashboardViewImpl dashboardImpl = (DashboardViewImpl) dashboard;
            // Other dashboards are only cleared when this one is becoming default, meaning the
            // stored row is still marked not-default. Its own id is excluded so it is not touched.
            if (dashboardImpl.isDefault()) {
                if (currentView.isNotDefault())
                    undefaultDashboard(dashboard.getProfileId(), dashboardImpl.getRespViewType(), dashboardImpl.getId());
            }
            // Optimistic concurrency check: if the stored modified date is later than the one the
            // caller read, someone saved in between, and the error names the view, the last
            // modifier and the id. A caller with no modified date skips the check.
            if (dashboard.getModifiedDate() != null) {
                if (currentView.getModifiedDate().after(dashboard.getModifiedDate())) {
                    ArgumentList errorParams = new ArgumentList(new Object[] { currentView.getName(), SecurityCache.getUser(currentView.getModifiedBy()).getName(),
                            currentView.getRespViewId() });
                    throw new NotUpToDateException(_token, errorParams);
                }
            }

            currentView.setDisabled(!dashboard.isEnabled());
            currentView.setNotDefault(!dashboard.isDefault());
            currentView.setSuppliedByVendor(dashboard.isSuppliedByVendor());
            currentView.setDescription(dashboard.getDescription());
            currentView.setModifiedBy(ObjectIdMapper.getSDKActorId(_token.getActorId()));

            String newViewContent = null;
            // Content is serialized only when the caller's object has a version id. Without one,
            // only the attributes are updated.
            if (dashboardImpl.getVersionId() != null) {
                DashboardViewImpl viewToSerialize = new DashboardViewImpl(dashboardImpl);
                viewToSerialize.clearNonPersistentFields(new RespViewClearFieldsOptions());
                newViewContent = mapper.writeValueAsString(viewToSerialize);
            }
            // See if there is anything to update in the content
            if (dashboardImpl.getVersionId() != null && !com.google.common.base.Objects.equal(currentView.getVersion().getViewContent(), newViewContent)) {
                // Create a new version for the dashboard
                RespViewVersionId newVersionId = (RespViewVersionId) _pm.getNewId("RespViewVersion_"); //$NON-NLS-1$
                // The new version links back to the current version through its previous-version
                // id and becomes the draft. The published version is left as it was.
                RespViewVersion_ viewVersionPO = new RespViewVersion_();
                viewVersionPO.setModifiedBy(ObjectIdMapper.getSDKActorId(_token.getActorId()));
                viewVersionPO.setRespViewId(Helper.convert(RespViewId.class, dashboard.getId()));
                viewVersionPO.setRespViewVersionId(newVersionId);
                viewVersionPO.setPrevRespViewVersionId(currentView.getVersion().getRespViewVersionId());
                viewVersionPO.setViewContent(newViewContent);
                currentView.setVersion(viewVersionPO);
                currentView.setDraftVersionId(newVersionId);
                _pm.updateObject(currentView, false, true);

            } else {
                // The content is unchanged or absent, so the version is detached and only the view
                // attributes are written through the updateViewAttributes statement.
                currentView.setVersion(null);
                _pm.updateSelective(currentView, "updateViewAttributes", false, Collections.emptyList()); //$NON-NLS-1$
            }

            return getDashboard(dashboard.getId(), RespViewState.Draft);
        } catch (PersistentObjectNotFoundException e) {
            setRollbackOnly();
            throw new RespViewNotFoundException(_token, dashboard.getId(), null, dashboard.getRespViewType(), dashboard.getName(), e);
        } catch (NotUpToDateException | RespViewNotFoundException | IllegalOperationException e) {
            setRollbackOnly();
            throw e;
        } catch (Exception e) {
            setRollbackOnly();
            throw new ConfigurationSvcException(e);
        }
    }

    /**
     * After publishing, the Published state is read back, so the result shows the content that was
     * just published.
     */
    public IDashboardView publishDraftDashboardContent(Id dashboardId) throws RespViewNotFoundException, ConfigurationSvcException, IllegalOperationException {
        publishDraftContent(dashboardId);
        return getDashboard(dashboardId, RespViewState.Published);
    }

    /**
     * After the draft is reverted, the Published state is what gets returned.
     */
    public IDashboardView revertDraftDashboardContent(Id dashboardId) throws RespViewNotFoundException, ConfigurationSvcException, IllegalOperationException {
        revertDraftContent(dashboardId);
        return getDashboard(dashboardId, RespViewState.Published);
    }

    /**
     * Rebuilds the API object from the stored JSON, or from an empty DashboardViewImpl when there
     * is no version or content. initialize then applies the row and the requested state to it.
     */
    private DashboardViewImpl po2ApiDashboard(RespView_ viewPO, RespViewState viewState) throws JsonParseException, JsonMappingException, IOException {
        DashboardViewImpl apiView = null;
        if (viewPO.getVersion() != null && viewPO.getVersion().getViewContent() != null) {
            apiView = mapper.readValue(viewPO.getVersion().getViewContent(), DashboardViewImpl.class);
        } else {
            // this is not expected
            apiView = new DashboardViewImpl();
        }

        apiView.initialize(viewPO, viewState);
        return apiView;
    }

    /**
     * Runs the filter with its first argument set to true for the given profile and type, and
     * marks each returned view not-default under the caller's actor id. The only exception is the
     * view matching exclusionId.
     */
    private void undefaultDashboard(Id profileId, RespViewType viewType, Id exclusionId) throws Exception {
        RespViewFilter filterObj = new RespViewFilter(true, null, null, null, null, null, Helper.convert(ObjectProfileId.class, profileId), RespViewUtil.api2Po(viewType), null);
        ArrayList<?> viewsPO = _pm.queryFiltered("RespView_", filterObj); //$NON-NLS-1$
        for (Object viewPO : viewsPO) {
            RespView_ defaultView = (RespView_) viewPO;
            // exclusionId is matched by parsing its string form as a long. For example, an
            // exclusionId of "42" skips the row whose id is 42. A null exclusionId, as on the
            // create path, updates every returned row.
            if (exclusionId == null || defaultView.getRespViewId().getId() != Long.valueOf(exclusionId.toString()).longValue()) {
                defaultView.setNotDefault(true);
                defaultView.setModifiedBy(ObjectIdMapper.getSDKActorId(_token.getActorId()));
                _pm.updateSelective(defaultView, "updateViewAttributes", false, Collections.emptyList()); //$NON-NLS-1$;
            }
        }
    }

    /**
     * Matches name, profile and type in any state. One match is enough to reject the name, so a
     * name used only by a published view still counts as taken.
     */
    private void validateUniqueName(IDashboardView view) throws Exception {
        RespViewFilter filterObj = new RespViewFilter(null, null, null, view.getName(), null, null, Helper.convert(ObjectProfileId.class, view.getProfileId()),
                RespViewUtil.api2Po(view.getRespViewType()), null);
        ArrayList<?> viewsPO = _pm.queryFiltered("RespView_", filterObj); //$NON-NLS-1$
        if (viewsPO.size() > 0)
            throw new RespViewExistsException(_token, view.getName());
    }
}
