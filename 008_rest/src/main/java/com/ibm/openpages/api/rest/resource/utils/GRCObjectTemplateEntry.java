/*
 * Builds Atom entries for template objects. No links are generated, and the extension carries only
 * the object's type definition id and its writable, non-system fields, so a client receives the
 * fields it may fill in.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.FieldType;
import com.ibm.openpages.api.marshalling.FieldsType;
import com.ibm.openpages.api.marshalling.GrcObjectType;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;

/**
 * Class for generating Entries for template folders. 
 */
public class GRCObjectTemplateEntry extends GRCObjectEntry 
{
	/**
	 * Construct a GRCObject template entry
	 * 
	 * @param grcObject the grcObject to generate the entry
	 */
	public GRCObjectTemplateEntry(IGRCObject grcObject) 
	{
		// Null link builders make the inherited addLinks return before it adds any link.
		super(grcObject, null);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.rest.resource.utils.GRCObjectEntry#setGrcObjectType(com.ibm.openpages.api.marshalling.GrcObjectType)
	 */
	@Override
	protected void setGrcObjectType(GrcObjectType grcObjectType) throws Exception 
	{
		FieldHelper fieldHelper = new FieldHelper();
		FieldsType fieldsType = objectFactory.createFieldsType();
		
		for (IField field : grcObject.getFields())
		{	
			// Read-only fields, and fields whose names lack a colon, are left out of the template.
			if (!field.getFieldDefinition().isReadOnly() && !isSystemField(field))
			{
				FieldType fieldType = fieldHelper.getFieldType(field);
				// The changed flag is cleared, so a template field carries no change marker.
				fieldType.setHasChanged(null);
				fieldsType.getField().add(fieldType);
			}
		}
		
		// Unlike the parent class, this sets no id, name, dates or lock state, only the type id
		// and the filtered fields.
		grcObjectType.setTypeDefinitionId(grcObject.getType().getId().toString());
		grcObjectType.setFields(fieldsType);
	}
}
