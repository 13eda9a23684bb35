/*
 * Returns the value of one field of one object as plain UTF-8 text, read within the request's
 * reporting period. It loads the object with just the requested property, finds that property's
 * bundle type through metadata, and returns the value's string form. It returns an empty string
 * when the field has no value.
 */
package com.ibm.openpages.components.rest.controller;

import com.ibm.openpages.components.common.util.CommonUtil;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Simple rest method to get the value of a single field of an object as plain text.
 */
@Controller
public class FieldController extends BaseRestController {
    @RequestMapping(value = "field/{id}/{ptId}", produces = "text/plain; charset=utf-8")
    @ResponseBody
    public String getObjectFieldValue(HttpServletRequest request, HttpServletResponse response,@PathVariable long id, @PathVariable long ptId) throws Exception
    {
        // Stays empty when the property is absent or its value is null, so callers receive ""
        // rather than an error for unset fields.
        String returnString = "";
        ResourceId resourceId = new ResourceId(id);
        PropertyTypeId propertyTypeId = new PropertyTypeId(ptId);
        // If no reporting period is found, a null label id is passed on to the resource lookup.
        Label reportingPeriod = CommonUtil.getReportingPeriod(request, null);
        LabelId reportingPeriodId = (reportingPeriod != null) ? reportingPeriod.getLabelId() : null;

        // Only this single property type is requested, so the object load is limited to the field
        // being returned.
        List<PropertyTypeId> propertyTypeIdList = new ArrayList<PropertyTypeId>();
        propertyTypeIdList.add(propertyTypeId);

        Resource resource = ResourceClient.getResourceProperties(resourceId, propertyTypeIdList, reportingPeriodId, request);
        MetaDataService metadataService = HttpContext.getMetadataService(request);
        PropertyType propertyType = metadataService.getPropertyType(propertyTypeId);
        // Properties are keyed by bundle type as well as property type, so the property type's
        // metadata is needed to get its bundle id before the value can be read.
        Property property = resource.getProperty(propertyType.getBundleTypeId(), propertyTypeId);
        if ((property != null) && (property.getValue() != null)) {
            String value = property.getValue().toString();
            returnString = value;
        }
        return returnString;
    }
}
