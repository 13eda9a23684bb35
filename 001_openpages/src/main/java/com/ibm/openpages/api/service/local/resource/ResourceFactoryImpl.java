/*
 * Builds new in-memory folders, GRC objects and documents over SDK Resource objects and fills in
 * their fields. Object and document creation first build a Resource through createResource, then
 * wrap it, then call setFields. setFields handles the Resource ID core attribute first, then the
 * system bundle fields, then every bundle of the content type, creating missing bundles from
 * defaults; a handler from one shared FieldHandlerFactory writes each property into the object.
 * When the filter asks for it, computed report fields are evaluated first so that the handlers can
 * use their results. Workflow and calculation status are copied from the resource last.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResourceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.configuration.CurrentReportingPeriodImpl;
import com.ibm.openpages.api.service.local.metadata.SystemBundleType;
import com.ibm.openpages.api.service.local.resource.fieldhandler.FieldHandlerFactory;
import com.ibm.openpages.api.service.local.resource.fieldhandler.IFieldHandler;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.BundleTypeId;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.FileTypeId;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.ClassifierProperty;
import com.openpages.sdk.repository.CurrencyProperty;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceTypeId;
import com.openpages.sdk.repository.Version;
import com.openpages.sdk.repository.computation.ComputationHandlerUtil;
import com.openpages.sdk.repository.computation.ComputationOptions;
import com.openpages.sdk.repository.computation.ComputedResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Implementation of IResourceFactory
 */
public class ResourceFactoryImpl implements IResourceFactory {

	/**
	 * Required to be non-null; used for computation, for metadata lookups and by the field handler
	 * factory.
	 */
	private final OpenpagesSession session;
	/**
	 * Passed to every wrapper this factory creates; unlike the session, it is not null-checked.
	 */
	private final ResourceServiceImpl resourceService;

	/**
	 * Constructs a ResourceFactoryImpl given an OpenPages SDK session
	 * and an IResourceService.
	 * 
	 * @param session
	 *            the session to use for the factory
	 * @param resourceService
	 *            the resource service used by the factory
	 */
	ResourceFactoryImpl(OpenpagesSession session, ResourceServiceImpl resourceService) {
		Check.checkNotNull(session, "session cannot be null.");

		this.session = session;
		this.resourceService = resourceService;
	}

	@Override
	public IFolder createFolder(String name, IFolder parentFolder) {
		Check.checkNotNull(name);

		Resource resource = new Resource();
		resource.setName(name);
		// Folders use resource type id 2, while createResource uses 1 for objects and documents.
		resource.setResourceTypeId(new ResourceTypeId(2L));

		FolderImpl folderImpl = new FolderImpl(resource, new CurrentReportingPeriodImpl(), resourceService);
		// Only the name is checked, so a null parent folder is passed through to setParentFolder
		// unchanged.
		folderImpl.setParentFolder(parentFolder);
		return folderImpl;
	}

	/**
	 * creates an IGRCObject
	 * 
	 * @param name
	 *            value of the object's name field
	 * @param typeDefinition
	 *            type of the object
	 * @return IGRCObject
	 */
	@Override
	public IGRCObject createGRCObject(String name, ITypeDefinition typeDefinition) {
		Check.checkNotNull(name, "name cannot be null.");
		Check.checkNotNull(typeDefinition, "typeDefinition cannot be null.");

		// Any exception, including metadata or computation failures inside setFields, is wrapped
		// in an OpenPagesException that keeps the cause.
		try {
			Resource sdkResource = createResource(name, typeDefinition);
			GRCObjectImpl grcObject = new GRCObjectImpl(sdkResource, typeDefinition, new CurrentReportingPeriodImpl(), resourceService);
			setFields(grcObject, sdkResource);
			return grcObject;
		} catch (Exception e) {
			throw new OpenPagesException("Failed to create IGRCObject instance.", e);
		}
	}

	/**
	 * Creates an IGRCObject. This IGRCObject's name field will be set up for
	 * auto-naming.
	 * 
	 * Preconditions: The ITypeDefinition must be configured for auto-naming.
	 * 
	 * @param typeDefinition
	 *            the type definition
	 * @return IGRCObject
	 */
	@Override
	public IGRCObject createAutoNamedGRCObject(ITypeDefinition typeDefinition) {
		Check.checkNotNull(typeDefinition, "typeDefinition cannot be null.");
		// The auto-naming check runs before any resource is built, so a type that is not set up
		// for auto-naming fails without creating anything.
		Check.checkArgument(true == ObjectNameUtil.isAutoNamed(typeDefinition.getName(), 1),
				typeDefinition.getName() + " type is not configured for auto naming.");

		try {
			// A null name is passed, which leaves the name unset on the resource.
			Resource sdkResource = createResource(null, typeDefinition);
			GRCObjectImpl grcObject = new GRCObjectImpl(sdkResource, typeDefinition, new CurrentReportingPeriodImpl(),
					resourceService);
			setFields(grcObject, sdkResource);
			return grcObject;
		} catch (Exception e) {
			throw new OpenPagesException("Failed to create IGRCObject instance.", e);
		}
	}

	/**
	 * Creates an IDocument Resource.
	 * 
	 * Preconditions:
	 * <ul>
	 * <li>TypeDefinition must support FileTypes.</li>
	 * </ul>
	 * 
	 * @param name
	 *            value of the object's name field
	 * @param typeDefinition
	 *            type of the object
	 * @param fileTypeDefinition
	 *            file type of the object
	 * @return IDocument
	 */
	@Override
	public IDocument createDocument(String name, ITypeDefinition typeDefinition,
			IFileTypeDefinition fileTypeDefinition) {

		Check.checkNotNull(name, "name cannot be null.");
		Check.checkNotNull(typeDefinition, "typeDefinition cannot be null.");
		Check.checkNotNull(fileTypeDefinition, "fileTypeDefinition cannot be null.");
		Check.checkArgument(true == typeDefinition.hasFileTypes(),
				"Invalid typeDefinition.  TypeDefinition " + typeDefinition.getName() + " is not a document.");

		try {
			Resource resource = createResource(name, typeDefinition);
			// The file type id is set on the resource before the DocumentImpl is built and its
			// fields are filled.
			FileTypeId fileTypeId = Helper.convert(FileTypeId.class, fileTypeDefinition.getId());
			resource.setFileTypeId(fileTypeId);

			DocumentImpl document = new DocumentImpl(resource, typeDefinition, fileTypeDefinition, resourceService);

			setFields(document, resource);

			return document;
		} catch (Exception e) {
			throw new OpenPagesException("Failed to create IDocument instance.", e);
		}
	}

	/**
	 * Sets the name (possibly null), the content type from the type definition's id and resource
	 * type id 1, and makes sure a latest version exists, adding a one-element version list when
	 * there is none. setFields later adds any missing bundles to that version.
	 */
	private Resource createResource(String name, ITypeDefinition typeDefinition) {
		Resource resource = new Resource();
		resource.setName(name);
		resource.setResourceTypeId(new ResourceTypeId(1L));
		resource.setContentTypeId(Helper.convert(ContentTypeId.class, typeDefinition.getId()));

		Version version = resource.getLatestVersion();
		if (version == null) {
			version = new Version();
			ArrayList<Version> versions = new ArrayList<Version>();
			versions.add(version);
			resource.setVersions(versions);
		}
		// getLatestVersion is read again so that it resolves to the version just added; the
		// content length starts at zero.
		resource.getLatestVersion().setContentLength(0L);

		return resource;
	}

	/**
	 * Uses a default filter built on the current reporting period.
	 */
	void setFields(GRCObjectImpl grcObject, Resource resource) throws Exception {
		setFields(grcObject, resource, new GRCObjectFilter(new CurrentReportingPeriodImpl()));
	}

	void setFields(GRCObjectImpl grcObject, Resource resource, GRCObjectFilter objectFilter) throws Exception {
		Check.checkNotNull(grcObject, "grcObject cannot be null.");
		Check.checkNotNull(resource, "resource cannot be null.");

		// An empty field filter set means no restriction: getReportPropertyTypes then picks every
		// computed report property.
		Set<IFieldDefinition> fieldDefinitions = objectFilter.getFieldFilters();

		Map<PropertyTypeId, Object> computedResults = null;

		// computedResults stays null when evaluation is not requested or no matching report
		// property exists, and the handlers receive that null.
		if (objectFilter.getEvaluateComputedFields()) {
			List<PropertyType> propertyTypes = getReportPropertyTypes(resource.getContentTypeId(), fieldDefinitions);

			if ((propertyTypes != null) && (!propertyTypes.isEmpty())) {
				// Computation runs for this single resource id, and only that resource's map of
				// property type id to value is kept.
				ComputedResults result = ComputationHandlerUtil.compute(session,
						Collections.singletonList(resource.getResourceId()), propertyTypes, new ComputationOptions());

				computedResults = result.get(resource.getResourceId());
			}
		}

		FieldHandlerFactory fieldHandlerFactory = new FieldHandlerFactory(this.session, fieldDefinitions,
				computedResults);

		// Set Core Attributes (i.e. the ID field ...)
		BundleType coreBundleType = getBundleType("Core Attributes");
		// Of the core bundle, only the "Resource ID" property gets a handler, and the loop stops
		// at the first match.
		for (PropertyType propertyType : coreBundleType.getPropertyTypes()) {
			if (propertyType.getName().equals("Resource ID")) {
				IFieldHandler handler = fieldHandlerFactory.createCoreAttributesFieldHandler(resource, propertyType);
				handler.update(grcObject);
				break;
			}
		}

		// Set System Fields
		BundleType systemBundleType = new SystemBundleType(this.session).getBundleType();
		for (PropertyType propertyType : systemBundleType.getPropertyTypes()) {

			// Do not set Orphan unless requested by filter
			if (objectFilter.getIncludeOrphanField() == false) {
				// Orphan is skipped unless the filter asks to include it; every other system
				// property is handled.
				if ("Orphan".equals(propertyType.getName())) {
					continue;
				}
			}

			IFieldHandler handler = fieldHandlerFactory.createSystemFieldHandler(resource, propertyType);
			handler.update(grcObject);
		}

		// Set all other fields
		ContentType ct = this.session.getMetaDataService().getContentType(resource.getContentTypeId());
		ArrayList<BundleType> bundles = ct.getBundleTypes();
		Version version = resource.getLatestVersion();
		for (BundleType bundleType : bundles) {
			BundleTypeId bundleTypeId = bundleType.getBundleTypeId();
			Bundle bundle = resource.getBundle(bundleTypeId);
			// A bundle absent from the resource is created with default-valued properties and
			// added to the latest version, so a new resource still yields a field for every
			// property of its content type.
			if (bundle == null) {
				bundle = createBundle(bundleType);
				version.addBundle(bundle);
			}

			List<Property> properties = bundle.getProperties();
			for (Property property : properties) {
				// Each property's handler is created with the bundle's own type and then updates
				// the object.
				IFieldHandler handler = fieldHandlerFactory.create(property, bundle.getBundleType());
				handler.update(grcObject);
			}
		}

		// Set Active Workflows
		if (resource.getActiveWorkflowIds() != null) {
			// Each active workflow id is converted to its API id before it is stored on the
			// object.
			grcObject.setActiveWorkflowIds(resource.getActiveWorkflowIds().stream()
					.map(e -> Helper.convert(e))
					.collect(Collectors.toList()));
		}

		// Set Calculations Status
		if (resource.getHasCalcInQueue() != null) {
			grcObject.setHasCalcInQueue(resource.getHasCalcInQueue());
		}

		// Set Calculation Errors Status
		if (resource.getHasCalcLogs() != null) {
			grcObject.setHasCalcLogs(resource.getHasCalcLogs());
		}

		// Set Calculation Details
		if (resource.getCalcLogs() != null && resource.getCalcLogs().size() > 0) {
			// Logs are grouped by converted calc id: each calc id maps to a list of
			// OpenPagesExceptions built from the log's error id and parameters. An empty or null
			// log list leaves the object's logs unset.
			grcObject.setCalcLogs(resource.getCalcLogs().stream()
					.collect(Collectors.groupingBy(item -> Helper.convert(item.getCalcId()),
							Collectors.mapping(
									item -> new OpenPagesException(new ErrorCode(item.getErrorId().getId()),
											item.getErrorParams()),
									Collectors.toList()))));
		}
	}

	/**
	 * Selects the properties of every bundle that are computed and have data type 3. With a
	 * non-empty filter, a property is kept only when the name Helper.makeSystemName gives for its
	 * bundle and property names equals the name of one of the filter's definitions.
	 */
	private List<PropertyType> getReportPropertyTypes(ContentTypeId ctId, Set<IFieldDefinition> fieldDefinitions)
			throws CacheException, OpenpagesSessionException, OpenpagesServiceException, ContentTypeNotFoundException {

		List<PropertyType> reportPropertyTypes = new ArrayList<PropertyType>();

		ContentType ct = this.session.getMetaDataService().getContentType(ctId);

		Set<String> fieldNames = new HashSet<String>();

		for (IFieldDefinition fieldDef : fieldDefinitions) {
			fieldNames.add(fieldDef.getName());
		}

		ArrayList<BundleType> bundles = ct.getBundleTypes();

		for (BundleType bundleType : bundles) {
			List<PropertyType> propertyTypes = bundleType.getPropertyTypes();

			for (PropertyType propertyType : propertyTypes) {
				if ((propertyType.getIsComputed()) && (propertyType.getDataType() == 3)
						&& ((fieldNames.isEmpty())
								|| (fieldNames.contains(Helper.makeSystemName(bundleType.getName(), propertyType.getName()))))) {
					reportPropertyTypes.add(propertyType);
				}
			}
		}

		return reportPropertyTypes;
	}

	/**
	 * Throws when the metadata service returns null for the name; setFields relies on this for the
	 * core bundle.
	 */
	BundleType getBundleType(String bundleTypeName) throws Exception {
		BundleType bundleType = this.session.getMetaDataService().getBundleType(bundleTypeName);
		if (bundleType == null) {
			throw new OpenPagesException("Missing system fields.");
		} else {
			return bundleType;
		}
	}

	private Bundle createBundle(BundleType bundleType) {
		Check.checkNotNull(bundleType, "bundleType cannot be null.");

		ArrayList<Property> properties = createProperties(bundleType);
		Bundle bundle = new Bundle(properties, bundleType);
		return bundle;
	}

	/**
	 * One new property per property type, in the bundle type's order.
	 */
	private ArrayList<Property> createProperties(BundleType bundleType) {
		Check.checkNotNull(bundleType, "bundleType cannot be null.");

		ArrayList<Property> properties = new ArrayList<Property>();
		List<PropertyType> propertyTypes = bundleType.getPropertyTypes();
		for (PropertyType propertyType : propertyTypes) {
			Property newProperty = createProperty(propertyType);
			properties.add(newProperty);
		}
		return properties;
	}

	/**
	 * Data type 5 gets a CurrencyProperty with no default, data type 12 a ClassifierProperty and
	 * any other type a plain Property; the last two carry the type's default value or null. Every
	 * new property is marked materialized.
	 */
	private Property createProperty(PropertyType propertyType) {
		Check.checkNotNull(propertyType, "propertyType cannot be null.");

		Property property = null;

		if (propertyType.getDataType() == 5) {
			property = new CurrencyProperty(propertyType);
		} else {
			Object propertyValue = null;

			// Set default value if supplied
			if (propertyType.getDefaultValue() != null) {
				propertyValue = propertyType.getDefaultValue();
			}

			if (propertyType.getDataType() == 12) {
				property = new ClassifierProperty(propertyValue, propertyType);
			} else {
				property = new Property(propertyValue, propertyType);
			}
		}
		property.setMaterialized(true);
		return property;
	}
}
