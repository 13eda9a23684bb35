/*
 * Turns computed field values into display text for batches of resources, and returns one field as
 * an HTML fragment. The batch endpoint parses the requested keys and groups property types and
 * resource ids by content type. It then runs one computation per content type, using the request's
 * label. A private helper maps each result set to formatted strings under dotted keys, and the
 * endpoint merges these into one response. Nothing is kept between requests: session, metadata
 * service and label all come from the current request.
 */
package com.ibm.openpages.components.rest.controller;

import com.openpages.apps.common.ajax.HtmlFragmentAjaxRequestHandler;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.util.BundlePropertyUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.metadata.PropertyTypeNotFoundException;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.computation.ComputationException;
import com.openpages.sdk.repository.computation.ComputationHandlerUtil;
import com.openpages.sdk.repository.computation.ComputationOptions;
import com.openpages.sdk.repository.computation.ComputedResults;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("computation")
public class ComputationController extends BaseRestController {

	/**
	 * Takes fields as a comma-separated list of dotted keys. Keys are grouped per content type, so
	 * the answer holds every resource paired with every property of that group. Requesting
	 * 5.10.100 and 5.11.200 computes properties 10 and 11 for resources 100 and 200, which gives
	 * four entries.
	 */
	@RequestMapping(method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public Map<String, String> getComputedValuesFromKeyList(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "fields", required = true) String fields)
			throws OpenpagesServiceException, OpenpagesSessionException, ComputationException, LocaleNotFoundException, ParseException, PropertyTypeNotFoundException {

		MetaDataService metaDataService = HttpContext.getMetadataService(request);

		// Both maps are keyed by the raw content type text and are filled together, so they share
		// one key set and each distinct string gets one computation.
		Map<String, Set<ResourceId>> resourceMap = new HashMap<String, Set<ResourceId>>();
		Map<String, Set<PropertyType>> propertyMap = new HashMap<String, Set<PropertyType>>();

		// Each key has the form contentTypeId.propertyTypeId.resourceId
		String[] keys = fields.split(",");
		for (String key : keys) {
			String[] tokens = key.split("\\.");
			// Keys that do not split into exactly three parts are skipped silently. A non-numeric
			// part in a three-part key makes Long.valueOf throw NumberFormatException and fails
			// the whole request.
			if (tokens.length == 3) {
				String contentTypeId = tokens[0];

				if (!propertyMap.containsKey(contentTypeId)) {
					propertyMap.put(contentTypeId, new HashSet<PropertyType>());
				}

				PropertyTypeId propertyTypeId = new PropertyTypeId(Long.valueOf(tokens[1]));
				propertyMap.get(contentTypeId).add(metaDataService.getPropertyType(propertyTypeId));

				if (!resourceMap.containsKey(contentTypeId)) {
					resourceMap.put(contentTypeId, new HashSet<ResourceId>());
				}
				resourceMap.get(contentTypeId).add(new ResourceId(Long.valueOf(tokens[2])));
			}
		}

		Map<String, String> keyValueMap = new HashMap<String, String>();

		OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		LabelId labelId = RequestUtil.getLabelId(request);

		// propertyMap.get cannot return null here because every key in resourceMap was also added
		// to propertyMap.
		for (String contentTypeIdStr : resourceMap.keySet()) {

			ComputationOptions options = new ComputationOptions();
			options.setLabelId(labelId);

			ContentTypeId contentTypeId = new ContentTypeId(Long.valueOf(contentTypeIdStr));
			options.setContentTypeId(contentTypeId);

			// The same lists go to the computation and to the mapper, so the mapper walks exactly
			// the resources and properties that were computed.
			List<ResourceId> resourceList = new ArrayList<ResourceId>();
			resourceList.addAll(resourceMap.get(contentTypeIdStr));

			List<PropertyType> propertyList = new ArrayList<PropertyType>();
			propertyList.addAll(propertyMap.get(contentTypeIdStr));

			ComputedResults computedResults = ComputationHandlerUtil.compute(session, resourceList, propertyList, options);

			// Each key starts with its content type id, so entries from different groups do not
			// overwrite each other.
			keyValueMap.putAll(computedResultsToKeyMap(computedResults, contentTypeId, resourceList, propertyList, request));
		}

		return keyValueMap;
	}

	/**
	 * Reads the value for every resource and property pair and stores its display text under the
	 * three ids joined by dots, in the same order as the request keys.
	 */
	private Map<String, String> computedResultsToKeyMap(ComputedResults computedResults, ContentTypeId contentTypeId, List<ResourceId> resourceList, List<PropertyType> propertyList,
			HttpServletRequest request) throws OpenpagesSessionException, OpenpagesServiceException, LocaleNotFoundException, ParseException {

		Map<String, String> keyValueMap = new HashMap<String, String>();

		for (ResourceId resourceId : resourceList) {
			for (PropertyType propertyType : propertyList) {
				Object value = computedResults.get(resourceId, propertyType.getPropertyTypeId());

				String formattedValue = "";
				// A missing value becomes the localized unavailable message, so the client gets
				// text for every pair.
				if (value == null) {
					formattedValue = I18NClient.getApplicationText("com.exception.computation.unavailable", request);
				} else {
					formattedValue = BundlePropertyUtil.formatPropertyValue(propertyType, value, 2, 0,
							1, request);
				}

				String key = contentTypeId + "." + propertyType.getPropertyTypeId() + "." + resourceId;

				keyValueMap.put(key, formattedValue);
			}
		}

		return keyValueMap;
	}

	/**
	 * Reads the second and third colon-separated parts as property type id and resource id; the
	 * first part is ignored. Fewer than three parts throws ArrayIndexOutOfBoundsException.
	 */
	@RequestMapping(value = "report", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public String getReportingFragmentByKey(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "field", required = true) String field)
			throws OpenpagesServiceException, OpenpagesSessionException, ComputationException, LocaleNotFoundException, ParseException, PropertyTypeNotFoundException {

		String[] tokens = field.split(":");

		PropertyTypeId propertyTypeId = new PropertyTypeId(Long.valueOf(tokens[1]));
		ResourceId resourceId = new ResourceId(Long.valueOf(tokens[2]));

		return HtmlFragmentAjaxRequestHandler.getHtmlFragmentValue(resourceId, propertyTypeId, request);
	}
}
