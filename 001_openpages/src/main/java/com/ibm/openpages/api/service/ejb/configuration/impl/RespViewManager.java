/*
 * Manages stored responsive views (RespView_ records) for a content type: looking them up by id or
 * by type, view type and name, creating, updating, publishing, reverting, reordering, enabling and
 * deleting them. Queries go through the persistence manager _pm with a RespViewFilter, and each
 * record returned is turned into a RespViewImpl by po2Api, which parses the JSON content of the
 * record's version with mapper and then initializes it from the record's attributes. View content
 * (labels, sections) is kept in versions, with the record pointing at a draft and a published
 * version, while flags such as enabled, default and rule order live on the record itself. The
 * create, update, reorder, delete and enable methods call setRollbackOnly before rethrowing any
 * failure, so that earlier writes in the same call, such as undefaulting other views, are undone;
 * unexpected exceptions are wrapped in ConfigurationSvcException.
 */
package com.ibm.openpages.api.service.ejb.configuration.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IRespView;
import com.ibm.openpages.api.respview.RespViewList;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.respview.RespViewClearFieldsOptions;
import com.ibm.openpages.api.service.local.respview.RespViewImpl;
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
import com.openpages.sdk.common.IObjectOrder;
import com.openpages.sdk.common.Util;
import com.openpages.sdk.helper.ObjectIdMapper;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.security.SecurityCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RespViewManager extends AbstractRespViewContainerManager {

	public RespViewManager(ServiceContext ctx) {
		super(ctx);
		// The token supplies the actor id stamped as modifiedBy on every write and the vendor-mode
		// flag read by checkSystemView.
		_token = ctx.getAccessToken();
	}

	/**
	 * No-argument permission check, tied to the Task view type; reorderRespViewRules relies on it.
	 */
	@Override
	void checkPermission() throws IllegalOperationException {
		checkPermission(RespViewType.Task);
	}
	
	/**
	 * Finds a view by id in the given state; the state is passed both to the filter and to po2Api,
	 * and only the first matching record is returned.
	 */
	public IRespView getRespView(Id respViewId, RespViewState viewState) throws RespViewNotFoundException, ConfigurationSvcException {
		try {
			RespViewFilter filterObj = new RespViewFilter(null, null, null, null, RespViewUtil.api2Po(viewState), null,
					null, null, Helper.convert(RespViewId.class, respViewId));
			
			ArrayList<?> viewsPO = (ArrayList<?>) _pm.queryFiltered("RespView_", filterObj);
			// A null or empty result means no view with this id exists in this state; it is thrown
			// as not-found and rethrown as is rather than wrapped.
			if (viewsPO == null || viewsPO.size() == 0) {
				throw new RespViewNotFoundException(_token, respViewId, null, null, null, null);
			}
			
			return po2Api((RespView_) viewsPO.get(0), viewState);
		} catch (RespViewNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigurationSvcException(e);
		}
	}

	/**
	 * Finds a view by type definition, view type and name in the given state, returning the first
	 * match.
	 */
	public IRespView getRespView(Id typeDefinitionId, RespViewType viewType, String viewName, RespViewState viewState) throws RespViewNotFoundException, ConfigurationSvcException {
		try {
			RespViewFilter filterObj = new RespViewFilter(null, null, null, viewName, RespViewUtil.api2Po(viewState),
					Helper.convert(ContentTypeId.class, typeDefinitionId), null, RespViewUtil.api2Po(viewType), null);
			
			ArrayList<?> viewsPO = (ArrayList<?>) _pm.queryFiltered("RespView_", filterObj);
			if (viewsPO == null || viewsPO.size() == 0) {
				throw new RespViewNotFoundException(_token, null, typeDefinitionId, viewType, viewName, null);
			}
			return po2Api((RespView_) viewsPO.get(0), viewState);
		} catch (RespViewNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigurationSvcException(e);
		}
	}

	/**
	 * The order matters: permission first, then clearing the default flag on other views so that
	 * the new view can become the default, then the name check, and only then the inserts; if a
	 * later step fails, setRollbackOnly undoes the undefaulting.
	 */
	public IRespView createRespView(IRespView newRespView) throws RespViewExistsException, ConfigurationSvcException,
			IllegalOperationException {
		try {
			checkPermission(newRespView.getRespViewType());
			
			Id typeDefId = getTypeDefinitionIdOf(newRespView);
			if (newRespView.isDefault()) {
				// A null exclusion id means every current default of this type and view type is
				// undefaulted.
				undefaultViews(typeDefId, newRespView.getRespViewType(), null);
			}
			
			// Runs after undefaulting, so a name clash still rolls those updates back through the
			// catch below.
			validateUniqueName(newRespView);
			
			RespViewVersionId newVersionId = (RespViewVersionId) (Object) _pm.getNewId("RespViewVersion_");
			
			// The argument must be a RespViewImpl; the copy is cleared of non-persistent fields so
			// the caller's object stays intact while only persistent data is serialized into the
			// version content.
			RespViewImpl viewImpl = new RespViewImpl((RespViewImpl) newRespView);
			viewImpl.clearNonPersistentFields(new RespViewClearFieldsOptions());
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("assetTypeId", Helper.convert(ContentTypeId.class, typeDefId));
			params.put("verRespViewVersionId", newVersionId);
			params.put("verModifiedBy", ObjectIdMapper.getSDKActorId(_token.getActorId()));
			params.put("verViewContent", mapper.writeValueAsString(viewImpl));
			
			// The new version becomes the draft and there is no published version yet, so the view
			// is visible only in the Draft state until it is published.
			params.put("draftVersionId", newVersionId);
			params.put("publishedVersionId", null);
			
			params.put("isDeleted", false);
			// Flags are stored negated: an enabled view is stored with isDisabled false, a default
			// view with isNotDefault false.
			params.put("isDisabled", !newRespView.isEnabled());
			params.put("isNotDefault", !newRespView.isDefault());
			params.put("isSuppliedByVendor", newRespView.isSuppliedByVendor());
			params.put("modifiedBy", ObjectIdMapper.getSDKActorId(_token.getActorId()));
			params.put("name", newRespView.getName());
			params.put("description", newRespView.getDescription());
			params.put("respViewTypeId", RespViewUtil.api2Po(newRespView.getRespViewType()));
			// The rule condition is stored as JSON; a null condition stays null.
			params.put("viewRuleContent", newRespView.getRuleCondition() != null ? mapper.writeValueAsString(newRespView.getRuleCondition()) : null);
			// A rule order of -1 appends the view after all existing ones: with 3 views already
			// stored for this type and view type, the new view gets order 4.
			if (newRespView.getRuleOrder() == -1) {
				params.put("viewRuleOrder", countViews(typeDefId, newRespView.getRespViewType()) + 1);
			}
			else {
				// Shifts existing views to make room for the requested order; the new view has no
				// id yet, so reorderRules does not try to update it, and its order is written with
				// the insert instead.
				reorderRules(typeDefId, newRespView.getRespViewType(), new ArrayList<IRespView>(Collections.singletonList(newRespView)), false);
				params.put("viewRuleOrder", newRespView.getRuleOrder());
			}
			
			RespViewId id = (RespViewId) _pm.createAndGetObjectId("RespView_", params);
			// Re-reads the stored draft so the caller gets the persisted form, including ids and
			// dates filled in by storage.
			return getRespView(Helper.convert(id), RespViewState.Draft);
		} catch (RespViewExistsException | IllegalOperationException e) {
			setRollbackOnly();
			throw e;
		} catch (Exception e) {
			setRollbackOnly();
			throw new ConfigurationSvcException(e);
		}
	}

	/**
	 * Applies only the fields that the RespViewImpl marks as changed onto the stored draft record,
	 * after an optimistic concurrency check on the modified date.
	 */
	public IRespView updateRespView(IRespView respView) throws RespViewNotFoundException, ConfigurationSvcException,
			NotUpToDateException, IllegalOperationException {
		try {
			checkPermission(respView.getRespViewType());
			
			RespViewImpl viewImpl = (RespViewImpl) respView;
			Id typeDefId = getTypeDefinitionIdOf(respView);
			// Undefaults the others only when this view is newly made default, excluding this view
			// itself by its id.
			if (viewImpl.isDefault() && viewImpl.isChanged("isDefault")) {
				undefaultViews(typeDefId, viewImpl.getRespViewType(), viewImpl.getId());
			}
			
			RespViewFilter filterObj = new RespViewFilter(null, null, null, null,
					RespViewUtil.api2Po(RespViewState.Draft), null, null, null,
					Helper.convert(RespViewId.class, viewImpl.getId()));
			
			ArrayList<?> viewsPO = (ArrayList<?>) _pm.queryFiltered("RespView_", filterObj);
			if (viewsPO == null || viewsPO.size() == 0) {
				throw new RespViewNotFoundException(_token, viewImpl.getId(), null, null, null, null);
			}
			
			RespView_ currentView = (RespView_) viewsPO.get(0);
			// The vendor check runs before any field is written, so a refused change leaves the
			// record untouched.
			checkSystemView(respView, currentView);
			
			// If the stored record was modified after the caller's copy, someone else saved in
			// between; the error carries the view name, the last modifier's name and the view id.
			// A null modified date on the caller's copy skips this check.
			if (respView.getModifiedDate() != null && currentView.getModifiedDate().after(respView.getModifiedDate())) {
				ArgumentList errorParams = new ArgumentList(new Object[] {
						currentView.getName(), 
						SecurityCache.getUser(currentView.getModifiedBy()).getName(), 
						currentView.getRespViewId()});
				throw new NotUpToDateException(_token, errorParams);
			}
			
			if (viewImpl.isChanged("isEnabled")) {
				currentView.setDisabled(!respView.isEnabled());
			}
			if (viewImpl.isChanged("isDefault")) {
				currentView.setNotDefault(!respView.isDefault());
			}
			if (viewImpl.isChanged("suppliedByVendor")) {
				currentView.setSuppliedByVendor(respView.isSuppliedByVendor());
			}
			if (viewImpl.isChanged("description")) {
				currentView.setDescription(respView.getDescription());
			}
			// The modifier is stamped even when no tracked field changed.
			currentView.setModifiedBy(ObjectIdMapper.getSDKActorId(_token.getActorId()));
			if (viewImpl.isChanged("ruleCondition")) {
				currentView.setViewRuleContent(respView.getRuleCondition() != null ? mapper.writeValueAsString(respView.getRuleCondition()) : null);
			}
			if (viewImpl.isChanged("ruleOrder")) {
				// This view's id is in the reorder set and updateNewViews is false, so
				// reorderRules moves only the other views; this view's own order is set just below
				// and saved with the record.
				reorderRules(typeDefId, respView.getRespViewType(), new ArrayList<IRespView>(Collections.singletonList(respView)), false);
				currentView.setViewRuleOrder(respView.getRuleOrder());
			}
			
			// Changed labels or sections produce a new version chained to the current one through
			// its previous-version id and set as the draft; the published version id is left as it
			// was.
			if (viewImpl.isChanged("labels") || viewImpl.isChanged("sections")) {
				RespViewVersionId newVersionId = (RespViewVersionId) (Object) _pm.getNewId("RespViewVersion_");
				
				RespViewVersion_ viewVersionPO = new RespViewVersion_();
				viewVersionPO.setModifiedBy(ObjectIdMapper.getSDKActorId(_token.getActorId()));
				viewVersionPO.setRespViewId(Helper.convert(RespViewId.class, respView.getId()));
				viewVersionPO.setRespViewVersionId(newVersionId);
				viewVersionPO.setPrevRespViewVersionId(currentView.getVersion().getRespViewVersionId());
				
				RespViewImpl viewToSerialize = new RespViewImpl(viewImpl);
				viewToSerialize.clearNonPersistentFields(new RespViewClearFieldsOptions());
				
				viewVersionPO.setViewContent(mapper.writeValueAsString(viewToSerialize));
				currentView.setVersion(viewVersionPO);
				currentView.setDraftVersionId(newVersionId);
			
				_pm.updateObject(currentView, false, true);
			}
			else {
				currentView.setVersion(null); // So that it does not save a new version
				// Attribute-only changes go through the "updateViewAttributes" statement without
				// writing version content.
				_pm.updateSelective(currentView, "updateViewAttributes", false, Collections.emptyList());
			}
			
			return getRespView(respView.getId(), RespViewState.Draft);
		} catch (PersistentObjectNotFoundException e) {
			setRollbackOnly();
			throw new RespViewNotFoundException(_token, respView.getId(), getTypeDefinitionIdOf(respView), respView.getRespViewType(), respView.getName(), e);
		} catch (NotUpToDateException | RespViewNotFoundException | IllegalOperationException e) {
			setRollbackOnly();
			throw e;
		} catch (Exception e) {
			setRollbackOnly();
			throw new ConfigurationSvcException(e);
		}
	}

	/**
	 * Publishes through the inherited publishDraftContent and returns the view as now published.
	 */
	public IRespView publishDraftViewContent(Id respViewId) throws RespViewNotFoundException, ConfigurationSvcException,
			IllegalOperationException {
		publishDraftContent(respViewId);
		return getRespView(respViewId, RespViewState.Published);
	}

	/**
	 * Drops the draft through the inherited revertDraftContent and returns the published view.
	 */
	public IRespView revertDraftViewContent(Id respViewId) throws RespViewNotFoundException, ConfigurationSvcException,
			IllegalOperationException {
		revertDraftContent(respViewId);
		return getRespView(respViewId, RespViewState.Published);
	}

	/**
	 * Each map entry becomes an id-only view carrying its new order; updateNewViews is true here,
	 * so these views themselves are written, unlike the reorder done inside create or update.
	 */
	public void reorderRespViewRules(Id typeDefinitionId, RespViewType viewType, Map<Id, Integer> newOrders)
			throws ConfigurationSvcException, IllegalOperationException {
		try {
			checkPermission();
			
			List<IRespView> newViews = new ArrayList<IRespView>();
			for (Id viewId : newOrders.keySet()) {
				RespViewImpl newView = new RespViewImpl(viewId);
				// A null order in the map fails on unboxing here and surfaces as
				// ConfigurationSvcException.
				newView.setRuleOrder(newOrders.get(viewId).intValue());
				newViews.add(newView);
			}
			reorderRules(typeDefinitionId, viewType, newViews, true);
		} catch (IllegalOperationException e) {
			setRollbackOnly();
			throw e;
		} catch (Exception e) {
			setRollbackOnly();
			throw new ConfigurationSvcException(e);
		}
	}
	
	/**
	 * The record is loaded first to learn its view type for the permission check; checkSystemView
	 * gets no proposed view, so deleting a vendor-supplied view is refused outside vendor mode.
	 */
	public void deleteRespView(Id respViewId) throws ConfigurationSvcException, IllegalOperationException {
		try {
			RespView_ currentView = (RespView_) _pm.getObject("RespView_", Helper.convert(RespViewId.class, respViewId));
			checkPermission(RespViewUtil.po2Api(currentView.getRespViewTypeId()));
			checkSystemView(null, currentView);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("respViewId", Helper.convert(RespViewId.class, respViewId));
			params.put("isDeleted", true);
			params.put("modifiedBy", ObjectIdMapper.getSDKActorId(_token.getActorId()));
			
			// The delete statement receives the id, isDeleted set to true and the modifier.
			_pm.deleteObject("RespView_", params);
		} catch (IllegalOperationException e) {
			setRollbackOnly();
			throw e;
		} catch (Exception e) {
			setRollbackOnly();
			throw new ConfigurationSvcException(e);
		}
	}
	
	/**
	 * Returns the view type when the enabled state actually changes, and null when the view is
	 * already in the requested state, in which case nothing is written.
	 */
	public RespViewType enableRespView(Id id, Boolean enable) throws ConfigurationSvcException,
			IllegalOperationException, RespViewNotFoundException {
		try {
			RespView_ currentView = (RespView_) _pm.getObject("RespView_", Helper.convert(RespViewId.class, id));
			
			// A record flagged as deleted is handled like a missing one and ends up as
			// RespViewNotFoundException.
			if(currentView.isDeleted()){
				throw new PersistentObjectNotFoundException();
			}
			
			checkPermission(RespViewUtil.po2Api(currentView.getRespViewTypeId()));
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("respViewId", Helper.convert(RespViewId.class, id));
			
			// Example: enable true on a view whose isDisabled is false is already satisfied, so
			// null is returned; enable true on a disabled view goes on to store isDisabled false.
			if(enable && !currentView.isDisabled() || !enable && currentView.isDisabled())
			{
				return null;
			}
			currentView.setDisabled(!enable);
			currentView.setModifiedBy(ObjectIdMapper.getSDKActorId(_token.getActorId()));
			// Unlike updateRespView, the modified date is set here explicitly before the selective
			// update.
			currentView.setModifiedDate(new Date());
			
			_pm.updateSelective(currentView, "updateViewAttributes", false, Collections.emptyList());
			return RespViewUtil.po2Api(currentView.getRespViewTypeId());
			
		} catch (IllegalOperationException e) {
			setRollbackOnly();
			throw e;
		} catch (PersistentObjectNotFoundException e) {
			setRollbackOnly();
			throw new RespViewNotFoundException(_token, id, null, null, null, e);
		} catch (Exception e) {
			setRollbackOnly();
			throw new ConfigurationSvcException(e);
		}
	}
	
	/**
	 * Maps every field of the API filter onto the storage filter, converting the type definition
	 * id only when one is given, and converts each match using the filter's state.
	 */
	public List<IRespView> getRespViews(com.ibm.openpages.api.respview.RespViewFilter filter) throws ConfigurationSvcException {
		try {
			List<IRespView> views = new ArrayList<IRespView>();
			
			RespViewFilter filterObj = new RespViewFilter(filter.getIsDefault(), filter.getIsEnabled(),
					filter.getIsSuppliedByVendor(), filter.getName(), RespViewUtil.api2Po(filter.getRespViewState()),
					filter.getTypeDefinitionId() != null ? Helper.convert(ContentTypeId.class, filter.getTypeDefinitionId()) : null,
					null, RespViewUtil.api2Po(filter.getViewType()), null);
			
			ArrayList<?> viewsPO = (ArrayList<?>) _pm.queryFiltered("RespView_", filterObj);
			for (Object viewPO : viewsPO) {
				views.add(po2Api((RespView_) viewPO, filter.getRespViewState()));
			}
			
			return views;
		} catch (Exception e) {
			throw new ConfigurationSvcException(e);
		}
	}

	/**
	 * When only counts are requested, the list stays empty but the count is still read; it comes
	 * from each record's count column, so the last record sets it, and with no records the total
	 * is never set.
	 */
	public RespViewList getRespViews(IFindOptions options, RespViewState state) throws ConfigurationSvcException {
		try {
			RespViewList views = new RespViewList();
			
			List<RespView_> viewsPO = getViewPOs(options, state, false);
			List<IRespView> viewList = new ArrayList<IRespView>();
			for (RespView_ viewPO : viewsPO) {
				if (!options.getReturnOnlyCounts()) {
					viewList.add(po2Api(viewPO, state));
				}
				
				views.setTotalResultCount(viewPO.getCount());
			}
			views.setRespViews(viewList);
			return views;
		} catch (Exception e) {
			throw new ConfigurationSvcException(e);
		}
	}

	// ============ Private Methods ============
	
	private static Id getTypeDefinitionIdOf(IRespView respView) {
		// Resolves the type definition through MetadataCache from the view's object type name; the
		// view must be a RespViewImpl.
		return Helper.convert(MetadataCache.getContentType(((RespViewImpl) respView).getObjectTypeName()).getContentTypeId());
	}
	
	/**
	 * Uses the stored JSON of the record's version when there is one, otherwise starts from an
	 * empty view; initialize then fills in record attributes and the state, which reorderRules
	 * passes as null.
	 */
	private RespViewImpl po2Api(RespView_ viewPO, RespViewState viewState) throws JsonParseException, JsonMappingException, IOException {
		RespViewImpl apiView = null;
		if (viewPO.getVersion() != null && viewPO.getVersion().getViewContent() != null) {
			apiView = mapper.readValue(viewPO.getVersion().getViewContent(), RespViewImpl.class);
		}
		else {
			apiView = new RespViewImpl();
		}
		
		apiView.initialize(viewPO, viewState);
		
		return apiView;
	}
	
	/**
	 * Clears the default flag on every default view of this type and view type except the excluded
	 * one.
	 */
	private void undefaultViews(Id typeDefinitionId, RespViewType viewType, Id exclusionId) throws Exception {
		RespViewFilter filterObj = new RespViewFilter(true, null, null, null, null,
				Helper.convert(ContentTypeId.class, typeDefinitionId), null, RespViewUtil.api2Po(viewType), null);
		
		ArrayList<?> viewsPO = (ArrayList<?>) _pm.queryFiltered("RespView_", filterObj);
		for (Object viewPO : viewsPO) {
			RespView_ defaultView = (RespView_) viewPO;
			// The excluded id is compared as a number parsed from its text form against the
			// record's numeric id.
			if (exclusionId == null || defaultView.getRespViewId().getId() != Long.valueOf(exclusionId.toString()).longValue()) {
				defaultView.setNotDefault(true);
				defaultView.setModifiedBy(ObjectIdMapper.getSDKActorId(_token.getActorId()));
			
				_pm.updateSelective(defaultView, "updateViewAttributes", false, Collections.emptyList());
			}
		}
	}
	
	/**
	 * Any stored view of this type and view type with the same name, in any state, makes the name
	 * count as taken.
	 */
	private void validateUniqueName(IRespView view) throws Exception {
		RespViewFilter filterObj = new RespViewFilter(null, null, null, view.getName(), null,
				Helper.convert(ContentTypeId.class, getTypeDefinitionIdOf(view)), null,
				RespViewUtil.api2Po(view.getRespViewType()), null);
		
		ArrayList<?> viewsPO = (ArrayList<?>) _pm.queryFiltered("RespView_", filterObj);
		
		if (viewsPO.size() > 0) {
			throw new RespViewExistsException(_token, view.getName());
		}
	}
	
	/**
	 * Counts views of this type and view type in any state; a null result counts as zero.
	 */
	private int countViews(Id typeDefinitionId, RespViewType viewType) throws Exception {
		RespViewFilter filterObj = new RespViewFilter(null, null, null, null, null,
				Helper.convert(ContentTypeId.class, typeDefinitionId), null, RespViewUtil.api2Po(viewType), null);
		
		ArrayList<?> viewsPO = (ArrayList<?>) _pm.queryFiltered("RespView_", filterObj);
		return viewsPO != null ? viewsPO.size() : 0;
	}
	
	/**
	 * Moves existing views of this type and view type around the views in newViews, which carry
	 * their wanted orders; only records whose position changes are written.
	 */
	private void reorderRules(Id typeDefinitionId, RespViewType viewType, List<IRespView> newViews, boolean updateNewViews) throws Exception {
		Set<Id> newViewIds = new HashSet<Id>();
		for(IRespView aView : newViews) {
			if (aView.getId() != null) newViewIds.add(aView.getId());
		}

		// Don't factor in brand new views into the reordering logic
		RespViewFilter filterObj = new RespViewFilter(null, null, null, null, null,
				Helper.convert(ContentTypeId.class, typeDefinitionId), null, RespViewUtil.api2Po(viewType), null);
		
		ArrayList<?> viewsPO = (ArrayList<?>) _pm.queryFiltered("RespView_", filterObj);
		// origMap holds the current order of each view not being placed, keyed by rule order, so
		// two views sharing an order keep only the later one; poMap keeps every record by id for
		// the writes below.
		Map<Integer, IObjectOrder> origMap = new HashMap<Integer, IObjectOrder>();
		Map<Id, RespView_> poMap = new HashMap<Id, RespView_>();
		for (Object v : viewsPO) {
			RespView_ viewPO = (RespView_) v;
			Id poId = Helper.convert(viewPO.getRespViewId());
			poMap.put(poId, viewPO);
			if (newViewIds.contains(poId)) continue;

			RespViewImpl aView = po2Api(viewPO, null);
			origMap.put(aView.getObjectOrder(), aView);
		}
		
		// The merged map from Util.putItems is compared key by key with origMap; entries without
		// an id (brand new views) and entries still holding the view that was originally at that
		// key are skipped.
		Map<Integer, IObjectOrder> sortedMap = Util.putItems(origMap, newViews);
		for (Iterator<Map.Entry<Integer, IObjectOrder>> it = sortedMap.entrySet().iterator(); it.hasNext(); ) {
			final Map.Entry<Integer, IObjectOrder> entry = it.next();
			final IObjectOrder origView = origMap.get(entry.getKey());
			RespViewImpl aView = (RespViewImpl) entry.getValue();
			if (aView.getId() == null || entry.getValue().equals(origView)) continue;
			// With updateNewViews false, the views being placed are left for the caller to save
			// with its own record.
			if (!updateNewViews) {
				if (newViewIds.contains(aView.getId())) continue;
			}
			
			RespView_ viewPO = poMap.get(aView.getId());
			viewPO.setViewRuleOrder(aView.getObjectOrder());
			viewPO.setModifiedBy(ObjectIdMapper.getSDKActorId(_token.getActorId()));
			
			_pm.updateSelective(viewPO, "updateViewAttributes", false, Collections.emptyList());
		}
	}
	
	/**
	 * Vendor-supplied views, as flagged by either the proposed or the stored view, are checked
	 * only outside vendor mode: a delete (no proposed view) is refused, an unpublished view may be
	 * changed freely, and a published one may change only flags such as enabled, default and rule
	 * order, not content, rule condition, description or the vendor flag.
	 */
	private void checkSystemView(IRespView proposedView, RespView_ currentView) throws IllegalOperationException {
		boolean sysView = (proposedView != null && proposedView.isSuppliedByVendor()) || (currentView != null && currentView.isSuppliedByVendor());
		if (sysView) {
			if (!_token.getInVendorMode()) {
				if (currentView == null || proposedView == null) {
					throw new IllegalOperationException(-239);
				}
				else {
					if (currentView.getPublishedVersionId() == null) { // No published version, therefore publish is allowed
						return;
					}
					
					RespViewImpl viewImpl = (RespViewImpl) proposedView;
					if (viewImpl.isChanged("labels") || viewImpl.isChanged("sections") || viewImpl.isChanged("ruleCondition") || 
						viewImpl.isChanged("description") || viewImpl.isChanged("suppliedByVendor")) {
						throw new IllegalOperationException(-239);
					}
				}
			}
		}
	}
}
