/*
 * Adapts an SDK field-level security entry, which holds read and update selections for one
 * property, to IFLSPropertyAccess. The flag getters and setters pass straight through to the
 * wrapped entry. The field definition is translated between the SDK property id and the API Id,
 * and the metadata service looks up the full definition.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IFLSPropertyAccess;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.admin.rls.FLSPropertyAccess;
import com.openpages.sdk.metadata.PropertyTypeId;

public class FLSPropertyAccessImpl implements IFLSPropertyAccess {

	/**
	 * Protected so that subclasses can reach the wrapped entry directly.
	 */
	protected final FLSPropertyAccess flsPropertyAccess;
	private final IMetaDataService metadata;
	
	FLSPropertyAccessImpl(FLSPropertyAccess flsPropertyAccess, IMetaDataService metadata) {
		Check.checkNotNull(flsPropertyAccess,"flsPropertyAccess cannot be null.");
		this.flsPropertyAccess = flsPropertyAccess;
		// metadata is not checked here, and only getFieldDefinition uses it.
		this.metadata = metadata;
	}

	@Override
	public Boolean getReadSelected() {
		return flsPropertyAccess.getReadSelected();
	}

	@Override
	public void setReadSelected(Boolean selected) {
		flsPropertyAccess.setReadSelected(selected);
	}

	@Override
	public Boolean getUpdateSelected() {
		return flsPropertyAccess.getUpdateSelected();
	}	
	
	@Override
	public void setUpdateSelected(Boolean selected) {
		flsPropertyAccess.setUpdateSelected(selected);
	}	
	
	@Override
	public IFieldDefinition getFieldDefinition() {
		Id id = Helper.convert(flsPropertyAccess.getProperty());
		return metadata.getField(id);
	}

	@Override
	public void setFieldDefinition(IFieldDefinition fielddefinition) {
		// Only the definition's id is kept: it is converted to a PropertyTypeId and set on the
		// entry, so a later getFieldDefinition reloads the definition through the metadata
		// service.
		PropertyTypeId propertyTypeId = Helper.convert(PropertyTypeId.class,fielddefinition.getId());
		flsPropertyAccess.setProperty(propertyTypeId);
	}
	
}
