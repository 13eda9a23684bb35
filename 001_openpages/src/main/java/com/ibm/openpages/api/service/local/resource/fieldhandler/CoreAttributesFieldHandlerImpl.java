/*
 * Supplies the value of one core attribute of a repository resource to the shared update logic.
 * update first skips the property when a non-empty filter set leaves it out. It then requires the
 * target to define a field with the property's name and passes the value from getValue to the
 * three-argument base update.
 */
package com.ibm.openpages.api.service.local.resource.fieldhandler;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.Resource;

import java.util.Set;

public class CoreAttributesFieldHandlerImpl extends BaseFieldHandler {

	private Resource resource;
	private PropertyType propertyType;

	CoreAttributesFieldHandlerImpl(OpenpagesSession session,
			Resource resource, PropertyType propertyType,
			Set<IFieldDefinition> fieldFilters) {
		super(session, fieldFilters);
		Check.checkNotNull(resource, "resource cannot be null.");
		Check.checkNotNull(propertyType, "propertyType cannot be null.");
		this.resource = resource;
		this.propertyType = propertyType;
	}

	/**
	 * {@inheritDoc} Update field belonging to a core attribute.
	 */
	@Override
	public IUpdatable update(IUpdatable grcObject) throws Exception {
		Check.checkNotNull(grcObject, "grcObject cannot be null.");

		String propertyName = propertyType.getName();

		if (!fieldFilters.isEmpty() && !containsFieldDefinition(propertyName)) {
			return grcObject;
		}

		IFieldDefinition fieldDefinition = grcObject
				.getFieldDefinition(propertyName);
		Check.checkNotNull(fieldDefinition, "invalid  name: " + propertyName);

		Object value = getValue(propertyName);
		return update(grcObject, fieldDefinition, value);
	}

	/**
	 * Only "Resource ID" yields a value, namely the resource id. Every other name gives null, so
	 * its field is built with a null value.
	 */
	private Object getValue(String propertyName) {
		Object value = null;

		if (("Resource ID").equals(propertyName)) {
			value = resource.getResourceId();
		}
		return value;
	}

}
