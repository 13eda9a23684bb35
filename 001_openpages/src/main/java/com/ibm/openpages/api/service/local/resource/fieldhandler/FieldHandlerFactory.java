/*
 * Creates three kinds of field handler, all sharing the session and filter set captured at
 * construction. create builds a handler for an ordinary bundle property and also hands it the
 * computed-results map. The system and core-attribute methods build handlers that read values from
 * a Resource for one PropertyType. Each method rejects null arguments before constructing a
 * handler.
 */
package com.ibm.openpages.api.service.local.resource.fieldhandler;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.Resource;

import java.util.Map;
import java.util.Set;

public class FieldHandlerFactory {
	private final OpenpagesSession session;
	private final Set<IFieldDefinition> fieldFilters;

	/**
	 * Holds precomputed values keyed by property type id, used for computed and report fields.
	 * Unlike the other two arguments it is not null-checked, and a null map gives those fields a
	 * null value.
	 */
	private final Map<PropertyTypeId, Object> computedResults;

	public FieldHandlerFactory(OpenpagesSession session,
			Set<IFieldDefinition> fieldFilters,
			Map<PropertyTypeId, Object> computedResults) {
		Check.checkNotNull(session, "session cannot be null.");
		Check.checkNotNull(fieldFilters, "fieldFilters cannot be null.");

		this.session = session;
		this.fieldFilters = fieldFilters;
		this.computedResults = computedResults;
	}

	/**
	 * Create FieldHandler instance associated with {@code property} and {@code
	 * bundleType}.
	 * 
	 * @param property
	 *            Property instance for which to construct a FieldHandler
	 * @param bundleType
	 *            BundleType instance containing context information for
	 *            {@code property}
	 * @return FieldHandler instance associated with {@code property}
	 * @throws Exception
	 */
	public IFieldHandler create(Property property, BundleType bundleType)
			throws Exception {
		Check.checkNotNull(property, "property cannot be null.");
		Check.checkNotNull(bundleType, "bundleType cannot be null.");

		IFieldHandler handler = new FieldHandlerImpl(session, property,
				bundleType, fieldFilters, computedResults);
		return handler;
	}

	/**
	 * The handler constructors are package-private, so code outside this package can obtain
	 * handlers only through these methods.
	 */
	public IFieldHandler createSystemFieldHandler(Resource resource,
			PropertyType propertyType) throws Exception {
		Check.checkNotNull(resource, "resource cannot be null.");
		Check.checkNotNull(propertyType, "propertyType cannot be null.");

		IFieldHandler fieldHandler = new SystemFieldHandlerImpl(session,
				resource, propertyType, fieldFilters);
		return fieldHandler;
	}

	public IFieldHandler createCoreAttributesFieldHandler(Resource resource,
			PropertyType propertyType) throws Exception {
		Check.checkNotNull(resource, "resource cannot be null.");
		Check.checkNotNull(propertyType, "propertyType cannot be null.");

		IFieldHandler fieldHandler = new CoreAttributesFieldHandlerImpl(session,
				resource, propertyType, fieldFilters);
		return fieldHandler;
	}
}
