/*
 * Shared base for managers of responsive views and dashboards, which both live as RespView_ rows
 * distinguished by their type id. It publishes or reverts draft content by copying version ids
 * between the draft and published slots, builds paged, sorted queries that turn IFindOptions into
 * a Criteria filter, and checks admin permissions chosen by view type. Subclasses supply
 * checkPermission(), which publish and revert call before touching data; on any failure those
 * methods mark the transaction rollback-only before rethrowing. The persistence manager and access
 * token belong to each instance, the token taken from the ServiceContext at construction.
 */
package com.ibm.openpages.api.service.ejb.configuration.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.openpages.api.configuration.IFindCondition;
import com.ibm.openpages.api.configuration.IFindGroupCondition;
import com.ibm.openpages.api.configuration.IFindInCondition;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.configuration.IFindSimpleCondition;
import com.ibm.openpages.api.configuration.SortField;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.respview.RespViewUtil;
import com.openpages.aurora.common.objectid.RespViewId;
import com.openpages.aurora.service.common.IllegalOperationException;
import com.openpages.aurora.service.framework.AbstractServiceManager;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.aurora.service.persistence.PersistentObjectNotFoundException;
import com.openpages.aurora.service.persistence.QueryFailedException;
import com.openpages.aurora.service.persistence.UndefinedORMapException;
import com.openpages.aurora.service.persistence.UndefinedQueryException;
import com.openpages.aurora.service.persistence.filter.RespViewFindFilter;
import com.openpages.aurora.service.persistence.store.RespView_;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.sdk.helper.ObjectIdMapper;

import java.util.Collections;
import java.util.List;

public abstract class AbstractRespViewContainerManager extends AbstractServiceManager {
    /**
     * Required for every view type except Dashboard; the next path is required for dashboards.
     */
    static final String RESPONSIVE_VIEW_PERMISSION = "All/SOX/Administration/Task Focused UI";
    static final String DASHBOARD_ADMIN_PERMISSION = "All/SOX/Administration/Dashboards";
    static ObjectMapper mapper = new ObjectMapper();

    /**
     * Each manager instance uses its own persistence manager for all reads and updates below.
     */
    PersistenceManager _pm = new PersistenceManager(1);
    AuroraAccessToken _token;

    public AbstractRespViewContainerManager(ServiceContext context) {
        super(context);
        _token = context.getAccessToken();
    }
    /**
     * Publishing points the published version at the current draft, so afterwards both ids match
     * and the hasDraft filter below treats the view as having no pending draft.
     */
    public void publishDraftContent(Id respViewId) throws RespViewNotFoundException, ConfigurationSvcException, IllegalOperationException {
        try {
            checkPermission();
            RespView_ currentView = (RespView_)_pm.getObject("RespView_",
                    Helper.convert(RespViewId.class, respViewId));
            currentView.setPublishedVersionId(currentView.getDraftVersionId());
            currentView.setModifiedBy(ObjectIdMapper.getSDKActorId(_token.getActorId()));
            currentView.setVersion(null);
            _pm.updateSelective(currentView, "updateViewAttributes", false, Collections.<String>emptyList());
        } catch (PersistentObjectNotFoundException e) {
            setRollbackOnly();
            throw new RespViewNotFoundException(_token, respViewId, null, null, null, e);
        } catch (IllegalOperationException e) {
            setRollbackOnly();
            // Permission failures are rethrown unchanged so callers see the original error code
            // rather than a wrapped ConfigurationSvcException.
            throw e;
        } catch(Exception e) {
            setRollbackOnly();
            throw new ConfigurationSvcException(e);
        }
    }

    public void revertDraftContent(Id respViewId) throws RespViewNotFoundException, ConfigurationSvcException, IllegalOperationException {
        try {
            checkPermission();
            RespView_ currentView = (RespView_)_pm.getObject("RespView_",
                    Helper.convert(RespViewId.class, respViewId));
            // Reverting discards draft changes by pointing the draft at the published version; on
            // a view whose published id is null the draft id becomes null as well.
            currentView.setDraftVersionId(currentView.getPublishedVersionId());
            currentView.setModifiedBy(ObjectIdMapper.getSDKActorId(_token.getActorId()));
            currentView.setVersion(null);
            _pm.updateSelective(currentView, "updateViewAttributes", false, Collections.<String>emptyList());
        } catch (PersistentObjectNotFoundException e) {
            setRollbackOnly();
            throw new RespViewNotFoundException(_token, respViewId, null, null, null, e);
        } catch (IllegalOperationException e) {
            setRollbackOnly();
            throw e;
        } catch(Exception e) {
            setRollbackOnly();
            throw new ConfigurationSvcException(e);
        }
    }

    /**
     * Paging is off only when resultsPerPage is Integer.MAX_VALUE; otherwise pages are 1-based
     * with inclusive row bounds, e.g. page 3 at 20 per page gives rows 41 to 60.
     */
    List<RespView_> getViewPOs(IFindOptions options, RespViewState state, boolean isDashboard) throws UndefinedORMapException, UndefinedQueryException, QueryFailedException {
        RespViewFindFilter filterObj = new RespViewFindFilter();
        filterObj.setIsPagingEnabled(options.getResultsPerPage() != Integer.MAX_VALUE);
        filterObj.setRetrieveCount(options.getIncludeTotalCount());
        if (filterObj.getIsPagingEnabled()) {
            filterObj.setStartRow(((options.getPageNum() - 1) * options.getResultsPerPage()) + 1);
            filterObj.setLastRow(options.getPageNum() * options.getResultsPerPage());
        }
        filterObj.setRespViewState(RespViewUtil.api2Po(state));

        Criteria filter = new Criteria();
        filter.openBlock();
        // Dashboard queries keep rows whose type id equals the Dashboard type, and view queries
        // keep all other rows, so one table serves both managers.
        filter.addCondition("respViewTypeId",
            isDashboard ? "=" : "<>",
            RespViewUtil.api2Po(RespViewType.Dashboard).toString());
        // The caller's condition is converted inside the same block as the type filter.
        if (options.getCondition() != null) {
            convertCondition(options.getCondition(), filter);
        }
        filter.closeBlock();
        if (options.getSortFields() != null) {
			// Sort fields are applied in the order given, each mapped to its stored attribute and
			// to a direction that accounts for inverted storage.
			for (SortField sortField: options.getSortFields()) {
				filter.setOrderBy(RespViewUtil.api2PoAttr(sortField.getName(), true), getSortOrderInDb(sortField));
			}
        }
        filterObj.setFilter(filter);
        return (List<RespView_>)_pm.queryFiltered("RespView_", filterObj);
    }

    /**
     * Fields stored inverted sort in the opposite direction: "enabled" falls through to "default"
     * and both flip, so Asc on "enabled" yields "desc", while Asc on "name" yields "asc".
     */
    String getSortOrderInDb(SortField sortField) {
    	boolean isAsc = sortField.getDirection().equals(SortField.SortDirection.Asc);
    	switch(sortField.getName()) {
    	case "enabled":
    		// flip Y/N order in DB
    	case "default":
    		// flip true/false
    		isAsc = !isAsc;
    		break;
    	default:
    		// do nothing, default is correct
    	}
    	return isAsc ? "asc" : "desc";
    }

    /**
     * Implemented by each subclass and called first by publishDraftContent and revertDraftContent.
     */
    abstract void checkPermission() throws IllegalOperationException;
    /**
     * Dashboards need the dashboard permission and fail with -241; every other type needs the
     * responsive view permission and fails with -238. A null type throws NullPointerException.
     */
    void checkPermission(RespViewType viewType) throws IllegalOperationException {
        if (viewType.equals(RespViewType.Dashboard)) {
            if (!SecurityUtil.hasPermission(_token.getActorId(), DASHBOARD_ADMIN_PERMISSION)) {
                throw new IllegalOperationException(-241);
            }
        } else if (!SecurityUtil.hasPermission(_token.getActorId(), RESPONSIVE_VIEW_PERMISSION)) {
            throw new IllegalOperationException(-238);
        }
    }
    /**
     * Recursively appends one API find condition to the criteria; unrecognized condition types add
     * nothing.
     */
    static void convertCondition(IFindCondition condition, Criteria criteria) {
        switch (condition.getType()) {
        case Group:
            IFindGroupCondition gCond = (IFindGroupCondition)condition;
            criteria.openBlock();
            boolean first = true;
            // The and/or flag goes only between children, so a group of three gets two flags and
            // an empty group yields an empty block.
            for (IFindCondition childCondition : gCond.getConditions()) {
                if (first) {
                    first = false;
                } else {
                    criteria.addAndOrFlag(gCond.getLogicalOperator().equals(IFindGroupCondition.LogicalOp.And) ? "and" : "or");
                }
                convertCondition(childCondition, criteria);
            }
            criteria.closeBlock();
            break;
        case In:
            IFindInCondition inCond = (IFindInCondition)condition;
            String attributeName = RespViewUtil.api2PoAttr(inCond.getAttribute(), false);
            boolean invert = inCond.isInvertMatch();
            StringBuilder valueStr = new StringBuilder();
            // Values are rendered by the data type utility and joined with ", " before being
            // wrapped in parentheses; an empty value list produces "()".
            for (Object v : inCond.getValues()) {
                if (valueStr.length() > 0) {
                    valueStr.append(", ");
                }
                valueStr.append(PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue(v));
            }
            valueStr.insert(0, "(");
            valueStr.append(")");
            criteria.addCondition(attributeName,
                invert ? "not in" : "in",
                valueStr.toString());
            break;
        case Simple:
            IFindSimpleCondition sCond = (IFindSimpleCondition)condition;
            attributeName = RespViewUtil.api2PoAttr(sCond.getAttribute(), false);
            invert = sCond.isInvertMatch();
            String value = sCond.getValue();
            String op = null;
            // hasDraft folds invert into the value with XOR, so "true" with invert set takes the
            // equality branch; a draft exists when its id differs from the published one or
            // nothing is published.
            if ("hasDraft".equals(sCond.getAttribute())) {
                if (Boolean.valueOf(value) ^ invert) {
                    // has a draft
                    criteria.openBlock();
                    criteria.addCondition(attributeName, "<>", "rv.published_version_id");
                    criteria.addAndOrFlag("or");
                    criteria.addCondition(RespViewUtil.api2PoAttr("hasPublished", false), "is", "null");
                    criteria.closeBlock();
                } else {
                    criteria.addCondition(attributeName, "=", "rv.published_version_id");
                }
                break;
            }
            switch (sCond.getAttribute()) {
            case "enabled" :
                // flip Y/N values
                value = Boolean.valueOf(value).booleanValue() ? "'N'" : "'Y'";
                break;
            case "suppliedByVendor":
                // replace true/false with Y/N in DB
                value = Boolean.valueOf(value).booleanValue() ? "'Y'" : "'N'";
                break;
            case "default":
                // flip 0/1 values; always 0 (false) or 1 (true) in DB
                value = Boolean.valueOf(value).booleanValue() ? "0" : "1";
                break;
            case "type":
                // An unknown type name makes RespViewType.valueOf throw IllegalArgumentException.
                value = RespViewUtil.api2Po(RespViewType.valueOf(value)).toString();
                break;
            case "name":
            case "description":
            case "objectTypeName":
            case "objectTypeLabel":
            case "profileName":
                // escape value
                value = sCond.getRelationalOperator().equals(IFindSimpleCondition.RelationalOp.Like) ?
                        ("'%" + PersistenceUtil.getDataTypeUtil().getEscapedString(value) + "%'") :
                        ("'" + PersistenceUtil.getDataTypeUtil().getEscapedString(value) + "'");
                break;
            case "hasPublished":
                // check for null
                op = "is";
                if (Boolean.valueOf(value) ^ invert) {
                    value = "not null";
                } else {
                    value = "null";
                }
                break;
            default:
                // numbers as they are, anything else as a quoted literal
                value = toWhereClauseLiteral(value);
                break;
            }

            // Equals maps to = or <> and any other relational operator to like or not like,
            // depending on invert.
            if (op == null) {
                // determine comparison operator
                op = invert ?
                        (sCond.getRelationalOperator().equals(IFindSimpleCondition.RelationalOp.Equals) ? "<>" : "not like") :
                        (sCond.getRelationalOperator().equals(IFindSimpleCondition.RelationalOp.Equals) ? "=" : "like");
            }
            criteria.addCondition(attributeName, op, value, true);
            break;
        default:
            break;
        }
    }

    /**
     * Null and plain numbers such as "-12" or "3.5" pass through unquoted; anything else,
     * including "1e5" or ".5", is escaped and single-quoted.
     */
    private static String toWhereClauseLiteral(String value) {
        if (value == null || value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        return "'" + PersistenceUtil.getDataTypeUtil().getEscapedString(value) + "'";
    }
}
