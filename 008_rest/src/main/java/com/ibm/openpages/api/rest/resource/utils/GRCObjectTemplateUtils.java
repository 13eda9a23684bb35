/*
 * Template variant of GRCObjectUtils. Its setGrcObjectType override replaces the full object
 * description with the type definition id plus the writable, non-system fields. getGRCObjectType
 * and both JSON document methods of the base class fill their result through setGrcObjectType, so
 * all of them return this reduced form when called on this class.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.FieldType;
import com.ibm.openpages.api.marshalling.FieldsType;
import com.ibm.openpages.api.marshalling.GrcObjectType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;

/**
 * Utility for generating Entries for template folders. 
 */
public class GRCObjectTemplateUtils extends GRCObjectUtils
{
    /**
     * Construct a GRCObject template utils
     * 
     * @param grcObject
     *            the grcObject to generate
     */
    public GRCObjectTemplateUtils(IGRCObject grcObject)
    {
        // The base constructor rejects a null object.
        super(grcObject);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.openpages.api.rest.resource.utils.GRCObjectUtils#setGrcObjectType(com.ibm.openpages.api.marshalling.ObjectFactory, com.ibm.openpages.api.marshalling.GrcObjectType)
     */
    @Override
    protected void setGrcObjectType(ObjectFactory objectFactory, GrcObjectType grcObjectType) throws Exception
    {
        FieldHelper fieldHelper = new FieldHelper();
        FieldsType fieldsType = objectFactory.createFieldsType();

        // Each field is checked on its own. An object with no writable custom fields yields an
        // empty fields list.
        for (IField field : grcObject.getFields())
        {
            // isSystemField treats any name without a colon as a system field, so only names such
            // as A:B pass this filter.
            if (!field.getFieldDefinition().isReadOnly() && !isSystemField(field))
            {
                FieldType fieldType = fieldHelper.getFieldType(field);
                // The changed flag is set to null, so template fields carry no change marker.
                fieldType.setHasChanged(null);
                fieldsType.getField().add(fieldType);
            }
        }

        // The type definition id is set even when no field passes the filter.
        grcObjectType.setTypeDefinitionId(grcObject.getType().getId().toString());
        grcObjectType.setFields(fieldsType);
    }
}
