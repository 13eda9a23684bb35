/*
 * Wraps a repository Resource together with its type definition and holds everything a caller can
 * read or change before the object is saved. Fields registered through addField are indexed by
 * name and by id and kept in insertion order. Parent and child associations, workflow ids and
 * calculation state are held locally rather than read from the resource. getResource is the
 * write-back point: it copies calculation state and changed field values into the resource's
 * latest version, then returns the resource. The primary parent is loaded lazily through the
 * resource service, and a flag records whether a caller set it explicitly.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.fieldhandler.IUpdatable;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.TBCalcLog;
import com.openpages.sdk.repository.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GRCObjectImpl extends ResourceImpl implements IGRCObject, IUpdatable {
	private final ITypeDefinition typeDefinition;
	/**
	 * These three collections hold the same field objects; only addField fills them, which keeps
	 * them in step, and orderedFields keeps the order in which fields were added.
	 */
	private Map<String, IField> fieldsByName = new HashMap<String, IField>();
	private Map<Id, IField> fieldsById = new HashMap<Id, IField>();
	private List<IField> orderedFields = new ArrayList<IField>();
	private List<IAssociationNode> parentsAssociation = new ArrayList<IAssociationNode>();
	private List<IAssociationNode> childrenAssociation = new ArrayList<IAssociationNode>();
	private List<Id> activeWorkflowIds = new ArrayList<Id>();
	/**
	 * Null means the value was never set, and updateCalcValues then leaves the resource's own
	 * value untouched.
	 */
	private Boolean hasCalcInQueue; 
	private Boolean hasCalcLogs; 	
	private Map<Id, List<OpenPagesException>> calcLogs;
	
	private Id primaryParentId = null;
	/**
	 * True only after a public setPrimaryParent call; initPrimaryParent resets it, so loading the
	 * parent from storage never counts as a change.
	 */
	private boolean primaryParentChanged = false;
	
	public GRCObjectImpl(Resource resource, ITypeDefinition typeDefinition, IReportingPeriod reportingPeriod,
			ResourceServiceImpl resourceService) {
		super(resource, reportingPeriod, resourceService);
		Check.checkNotNull(typeDefinition, "typeDefinition cannot be null.");
		this.typeDefinition = typeDefinition;

	}
		
	public Id getPrimaryParent() {
		// The lookup runs only while no parent is cached and the id does not read "-1". Any
		// exception from the service is ignored, so the result can still be null.
		if(primaryParentId==null && !"-1".equals(this.getId().toString())) {
			try {				
				this.resourceService.setPrimaryParent(this, this.reportingPeriod);
			}catch(Exception e) {
				//do nothing
			}
		}
		return this.primaryParentId;
	}

	/** {@inheritDoc} */
	public ITypeDefinition getType() {
		return typeDefinition;
	}

	/** {@inheritDoc} */
	public IField getField(String systemName) {
		Check.checkNotNull(systemName, "systemName cannot be null.");
		return fieldsByName.get(systemName);
	}

	/** {@inheritDoc} */
	public IField getField(Id fieldId) {
		Check.checkNotNull(fieldId, "fieldId cannot be null.");
		return fieldsById.get(fieldId);
	}

	/** {@inheritDoc} */
	public List<IField> getFields() {
		// Returns the live list rather than a copy, and getResource iterates this same list when
		// it writes values back.
		return orderedFields;
	}

	/** {@inheritDoc} */
	public List<IAssociationNode> getParents() {
		return parentsAssociation;
	}
	
	public void addParents(List<Id> parents) {
		// Replaces the whole list instead of appending to it; a null argument leaves the list null
		// rather than empty.
		parentsAssociation = parents != null ? parents.stream()
				.map(id -> new AssociationNodeImpl(id))
				.collect(Collectors.toList()) : null;
	}

	/** {@inheritDoc} */
	public List<IAssociationNode> getChildren() {
		return childrenAssociation;
	}
	
	public void addChildren(List<Id> children) {
		childrenAssociation = children != null ? children.stream()
				.map(id -> new AssociationNodeImpl(id))
				.collect(Collectors.toList()) : null;
	}

	/** {@inheritDoc} */
	public List<Id> getActiveWorkflowIds() {
		return activeWorkflowIds;
	}
	
	/** {@inheritDoc} */
	public Boolean hasCalcInQueue() {
		return hasCalcInQueue;
	}

	/** {@inheritDoc} */
	public Boolean hasCalcLogs() {
		return hasCalcLogs;
	}

	/** {@inheritDoc} */
	public Map<Id, List<OpenPagesException>> getCalcLogs() {
		// Callers get a read-only view of the copy made in setCalcLogs, so they cannot change the
		// stored map.
		return calcLogs != null ? Collections.unmodifiableMap(calcLogs) : null;
	}

	/** {@inheritDoc} */
	public boolean isCheckedOut() {
		return this.resource.getCheckedOut();
	}

	/** {@inheritDoc} */
	public boolean isLocked() {
		return this.resource.getIsLocked();
	}


	public IFieldDefinition getFieldDefinition(String systemFieldName) {
		return getType().getField(systemFieldName);
	}

	/** {@inheritDoc} */
	
	public void setPrimaryParent(IGRCObject grcObject) {
		// Passing null clears the parent but still marks it as changed.
		this.primaryParentId = grcObject==null?null:grcObject.getId();
		this.primaryParentChanged = true;
	}

	/** {@inheritDoc} */
	 
	public void setPrimaryParent(Id grcObjectId) {
		this.primaryParentId = grcObjectId;
		this.primaryParentChanged = true;
	}
	
	/**
	 * intended to be used internally when the source is not the end user
	 * that would explicitly set the primary parent
	 * 
	 * @param grcObjectId
	 */
	void initPrimaryParent(Id grcObjectId) {
		this.primaryParentId = grcObjectId;
		this.primaryParentChanged = false;
	}
	
	public boolean isPrimaryParentChanged() {
		return this.primaryParentChanged;
	}

	/** {@inheritDoc} */
	public void addField(IField field) {
		Check.checkNotNull(field, "cannot add null field.");
		String name = field.getName();
		// A second field with an existing name is ignored, so the first one registered under that
		// name is kept in all three collections.
		if (fieldsByName.containsKey(name))
			return;

		fieldsByName.put(name, field);
		fieldsById.put(field.getId(), field);
		orderedFields.add(field);

	}

	/** {@inheritDoc} */
	@Override
	public Resource getResource() {
		// Calculation state is copied before the bundles are rebuilt, and both happen before the
		// resource is returned, so the caller always receives current values.
		updateCalcValues();
		updateResourceBundles();
		return super.getResource();
	}

	void addParentAssociation(IAssociationNode association) {
		Check.checkNotNull(association, "association cannot ber null.");
		parentsAssociation.add(association);
	}

	void addChildAssociation(IAssociationNode association) {
		Check.checkNotNull(association, "association cannot and null.");
		childrenAssociation.add(association);
	}

	void setActiveWorkflowIds(List<Id> activeWorkflowIds) {
		this.activeWorkflowIds = activeWorkflowIds;
	}

	void setHasCalcInQueue(Boolean hasCalcInQueue) {
		this.hasCalcInQueue = hasCalcInQueue;
	}

	public void setHasCalcLogs(Boolean hasCalcLogs) {
		this.hasCalcLogs = hasCalcLogs;
	}

	public void setCalcLogs(Map<Id, List<OpenPagesException>> calcLogs) {
		// Only the map is copied; the exception lists inside it are still the caller's lists.
		this.calcLogs = calcLogs != null ? new HashMap<>(calcLogs) : null;
	}

	private void updateCalcValues() {
		// Each flag is written only when it was set.
		if (hasCalcInQueue != null) {
			resource.setHasCalcInQueue(hasCalcInQueue);
		}
		if (hasCalcLogs != null) {
			resource.setHasCalcLogs(hasCalcLogs);
		}
		if (calcLogs != null) {
			List<TBCalcLog> logs = new ArrayList<>();			
			// Each exception becomes one TBCalcLog keyed by its rule id. For example, {r1: [e1,
			// e2], r2: [e3]} yields three logs. An empty map yields an empty list, which still
			// replaces the resource's logs.
			calcLogs.entrySet().forEach(
				item -> item.getValue().stream()
					.forEach(ex -> logs.add(
							new TBCalcLog(
									Helper.convert(TBRuleDefinitionId.class, item.getKey()), 
									new ErrorMessageId(ex.getCode().getCode()), 
									ex.getParameters())
						)
					)
			);
			
			resource.setCalcLogs(logs);
		}
	}

	private void updateResourceBundles() {
		Map<String, Bundle> bundlesByTypeName = getBundlesByTypeName();
		Map<String, ArrayList<Property>> bundleNameProperties = new HashMap<>();

		// Collects each field's updated property under its bundle name, so that every bundle can
		// then be given its new property list.
		for (IField field : getFields()) {
			String fieldName = field.getName();
			String bundleName = Helper.getBundleName(fieldName);
			String propertyName = Helper.getPropertyName(fieldName);
			// A field whose name yields no bundle name is not written to any bundle; the system
			// fields that may be set (Title, Description, Comment) are written to the resource.
			if (bundleName == null) {
				// Only changed, writable string fields are written to the resource; all other
				// fields without a bundle name are skipped.
				if (field.hasChanged() && !field.getFieldDefinition().isReadOnly() && field instanceof IStringField) {
					String value = ((IStringField) field).getValue();
					if ("Title".equals(propertyName)) {
						resource.setTitle(value);
					} else if ("Description".equals(propertyName)) {
						resource.setDescription(value);
					} else if ("Comment".equals(propertyName)) {
						resource.getLatestVersion().setComment(value);
					}
				}
				continue;
			}
			// Assumes that every bundle name derived from a field exists among the latest
			// version's bundles.
			Bundle bundle = bundlesByTypeName.get(bundleName);
			Property property = bundle.getProperty(propertyName);
			Check.checkNotNull(property, "property cannot be null.");
			PropertyHandler propertyHandler = new PropertyHandler(property);
			// The handler copies the field's value into the property and returns the property to
			// store.
			property = propertyHandler.update(field);

			ArrayList<Property> properties = bundleNameProperties.get(bundleName);
			if (properties == null) {
				properties = new ArrayList<Property>();
				bundleNameProperties.put(bundleName, properties);
			}
			properties.add(property);
		}

		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
		for (Bundle bundle : bundlesByTypeName.values()) {
			// A bundle that is already stored but has no field in this object gets an empty
			// property list, so only the properties built above are written for stored bundles.
			ArrayList<Property> properties = bundleNameProperties.get(bundle.getBundleType().getName());
			if (properties == null) {
				// bundles not yet stored keep their own properties
				if(bundle.getBundleId()==null) {
					properties = bundle.getProperties();
				}else {
					properties = new ArrayList<Property>();
				}
			}
			
			bundle.setProperties(properties);
			bundles.add(bundle);
		}

		// The rebuilt list replaces the version's bundles.
		resource.getLatestVersion().setBundles(bundles);
	}
	
	private Map<String, Bundle> getBundlesByTypeName() {
		Version latestVersion = this.resource.getLatestVersion();
		Map<String, Bundle> bundles = new HashMap<>();
		for (Bundle bundle : latestVersion.getBundles()) {
			// If two bundles share a type name, the later one wins.
			bundles.put(bundle.getBundleType().getName(), bundle);
		}
		return bundles;
	}
	
	/** {@inheritDoc} */
	@Override
	public String getName() {
		String grcObjectName  = this.resource.getName();

		// Only names ending in Helper.fileExtension have that extension removed; all other names
		// are returned unchanged.
		if (Helper.getFileExtension(grcObjectName).equals(Helper.fileExtension)) {
			return Helper.removeExtension(grcObjectName);
		} else {
			return grcObjectName;
		}
	}
}
