// Stand-in for the platform web layer's service helper: the API service factory of the signed-in user, field values and texts for the app configurations.
package com.openpages.apps.common;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.sdk.admin.configuration.IConfig;

public interface IServiceHelper {

    IServiceFactory getServiceFactory(HttpServletRequest request, IConfig config);

    Object getFieldValue(IField field);

    Map<String, Object> convertFieldDefinition(IFieldDefinition fieldDefinition);

    String getLocalizedApplicationText(IConfigurationService configService, String key);
}
