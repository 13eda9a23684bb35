// Stand-in for the platform web layer's service helper bean: hands out the API service factory of the HTTP session and reads API fields.
package com.openpages.apps.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.ICurrencyField;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IFloatField;
import com.ibm.openpages.api.resource.IIdField;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IReferenceField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.openpages.sdk.admin.configuration.IConfig;

public class ServiceHelper implements IServiceHelper {

    /** The service factory of the user signed in to this HTTP session. */
    @Override
    public IServiceFactory getServiceFactory(HttpServletRequest request, IConfig config) {
        return ServiceFactory.getServiceFactory(request);
    }

    /** The plain value of the field: an enumeration its value, a multi-valued one its labels, currencies their base amount. */
    @Override
    public Object getFieldValue(IField field) {
        if (field == null || field.isNull()) {
            return null;
        }
        if (field instanceof IStringField) {
            return ((IStringField) field).getValue();
        } else if (field instanceof IEnumField) {
            return ((IEnumField) field).getEnumValue();
        } else if (field instanceof IMultiEnumField) {
            List<String> labels = new ArrayList<String>();
            for (IEnumValue value : ((IMultiEnumField) field).getEnumValues()) {
                labels.add(value.getLocalizedLabel());
            }
            return labels;
        } else if (field instanceof IDateField) {
            return ((IDateField) field).getValue();
        } else if (field instanceof IIntegerField) {
            return ((IIntegerField) field).getValue();
        } else if (field instanceof IFloatField) {
            return ((IFloatField) field).getValue();
        } else if (field instanceof IBooleanField) {
            return ((IBooleanField) field).getValue();
        } else if (field instanceof ICurrencyField) {
            return ((ICurrencyField) field).getBaseAmount();
        } else if (field instanceof IIdField) {
            return ((IIdField) field).getValue();
        } else if (field instanceof IReferenceField) {
            return ((IReferenceField) field).getValue();
        }
        return null;
    }

    /** The definition as a map for the page: id, name, label, data type and flags. */
    @Override
    public Map<String, Object> convertFieldDefinition(IFieldDefinition definition) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("id", definition.getId() == null ? null : definition.getId().toString());
        map.put("name", definition.getName());
        map.put("label", definition.getLocalizedLabel());
        map.put("dataType", definition.getDataType() == null ? null : definition.getDataType().name());
        map.put("required", definition.isRequired());
        map.put("readOnly", definition.isReadOnly());
        map.put("computed", definition.isComputed());
        return map;
    }

    @Override
    public String getLocalizedApplicationText(IConfigurationService configService, String key) {
        return configService.getLocalizedApplicationText(key);
    }
}
