/*
 * Turns a remote column's field map into a field definition. The constructor reads the "name" and
 * "dataType" entries, fills a PropertyType and keeps one private FieldDefinition, which
 * getFieldDefinition returns for any name asked. A name like "Bundle:Field" is split into bundle
 * type name and field name, and a name with no colon gets the bundle "System Fields". For enum
 * columns the nested "enumValue" map becomes a one-value EnumType, and the nested TypeDefinition
 * supplies its localized label.
 */
package com.ibm.openpages.api.service.remote.query;

import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.metadata.EnumValueImpl;
import com.ibm.openpages.api.service.local.metadata.FieldDefinitionImpl;
import com.ibm.openpages.api.service.local.metadata.TypeDefinitionImpl;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.PropertyType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Result set field built from the field map of a remote repository column.
 */
public class ResultSetFieldImpl extends com.ibm.openpages.api.service.local.query.ResultSetFieldImpl {

    private FieldDefinition fieldDefinition;

    public ResultSetFieldImpl(IMetaDataService metadata, Map<String, Object> fieldMap) {

        // Passes null as the superclass's second argument; the definition is built below instead
        // and served by the getFieldDefinition override.
        super(metadata,null);

        // Example: "Risk:Name" gives ["Risk", "Name"]; a missing "name" entry throws
        // NullPointerException here.
        String[] nameParts = ((String) fieldMap.get("name")).split(":");
        PropertyType pt = new PropertyType();
        Integer dataType = null;
        String localizedLabel = "";

        // A null dataType throws NullPointerException; any type other than the three cases leaves
        // dataType null and localizedLabel empty.
        switch((String)fieldMap.get("dataType")){

			case "ID_TYPE":{
				dataType = 1;
				break;
			}
			case "STRING_TYPE":{
				dataType = 3;
				break;
			}

            case "ENUM_TYPE":{
                dataType = 7;
                // Expects a nested map with "name", an Integer "index" and "localizedLabel"; a
                // missing map throws NullPointerException on the next line.
                Map<String,Object> enumValue = (Map<String,Object>) fieldMap.get("enumValue");
                localizedLabel = (String)enumValue.get("localizedLabel");
                pt.setDataType(dataType);
                pt.setIsMultiValued(false);
                pt.setIsHierarchical(false);
                EnumVal ev = new EnumVal((String)enumValue.get("name"),(Integer) enumValue.get("index"));
                ArrayList<EnumVal> valueList = new ArrayList<EnumVal>();
                // Lists only the single value carried by this row, not every value of the enum.
                valueList.add(ev);
                EnumType et = new EnumType();
                et.setValues(valueList);
                pt.setEnumType(et);
                break;
        }

        }
        pt.setDataType(dataType);
        // Two parts give the second as field name; any other count falls back to the first part,
        // e.g. "A:B:C" yields name "A" and bundle "System Fields".
        pt.setName(nameParts.length == 2 ? nameParts[1] : nameParts[0]);
        ContentType ct=new ContentType();
        // The empty ContentType only backs the label holder; the label stays empty for non-enum
        // columns.
        ITypeDefinition typeDefinition = new TypeDefinition(ct,localizedLabel);
        this.fieldDefinition = new FieldDefinition(nameParts.length == 2 ? nameParts[0] : "System Fields", pt, typeDefinition);

    }

    @Override
    public IFieldDefinition getFieldDefinition(String systemFieldName) {
        return this.fieldDefinition;
    }

    private class FieldDefinition extends FieldDefinitionImpl {

        public FieldDefinition(String bundleTypeName, PropertyType propertyType, ITypeDefinition typeDefinition) {
            super(bundleTypeName, propertyType, typeDefinition, null);
        }

        @Override
        public String getLocalizedLabel(EnumVal enumVal) {
            // Ignores enumVal and returns the row's enum label, which is empty for ID and string
            // columns.
            return typeDefinition.getLocalizedLabel();
        }

        @Override
        public List<IEnumValue> getEnumValues() {
            List<IEnumValue> list = new ArrayList<IEnumValue>();
            EnumType enumType = propertyType.getEnumType();
            if (enumType != null) {
                List<EnumVal> enumVals = enumType.getValues();
                for (EnumVal enumVal : enumVals) {
                    IEnumValue enumValue = new EnumValueImpl(enumVal, this);
                    list.add(enumValue);
                }
            }
            return list;
        }
    }

    private class TypeDefinition extends TypeDefinitionImpl {
        private final String localizedLabel;
        public TypeDefinition(ContentType ct,String localizedLabel) {
            super(ct);
            this.localizedLabel = localizedLabel;
        }

        @Override
        public String getLocalizedLabel() {
            return this.localizedLabel;
        }
    }


}
