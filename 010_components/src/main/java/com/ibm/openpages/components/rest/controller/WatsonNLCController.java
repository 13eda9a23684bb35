package com.ibm.openpages.components.rest.controller;

import com.google.common.base.Stopwatch;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.classifier.ClassifierConfig;
import com.openpages.apps.common.classifier.ClassifierConfigService;
import com.openpages.apps.common.classifier.ClassifierUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.session.OPAppSession;
import com.openpages.aurora.classifier.ClassifierResult;
import com.openpages.sdk.admin.objectprofile.ProfileFieldId;
import com.openpages.sdk.admin.objectprofile.ProfileObjectTypeId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.computation.ClassifierComputationOptions;
import com.openpages.sdk.repository.computation.ComputationHandlerUtil;
import com.openpages.sdk.repository.computation.ComputedResults;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * service to classify arbitrary input using a Natural Language Classifier
 * model.
 */
@Controller
@RequestMapping(value = "classifier", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.GET)
public class WatsonNLCController extends BaseRestController {
	private static final Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Input longer than this many characters is cut down to it rather than rejected.
	 */
	private static final int MAX_INPUT_SIZE = 1000;
	/**
	 * The computation is keyed by resource ID; this same placeholder ID is passed to compute and
	 * then used to read the result back, so the two uses must match.
	 */
	private static final ResourceId DUMMY_RESOURCE_ID = new ResourceId(-1L);

	@Autowired
	private ClassifierConfigService classifierConfigService;

	/**
	 * Classify the input provided
	 * 
	 * @param request
	 *            the incoming request
	 * @param profileFieldId
	 *            the profile field that contains the classifier configuration
	 * @param profileObjectTypeId
	 *            the profile object type that contains the profile field with
	 *            the classifier config
	 * @param resourceId
	 *            optional resource ID to synchronize the associations with
	 * @param input
	 *            the bit of text to classify
	 * @return the classification result
	 * @throws NumberFormatException
	 * @throws Exception
	 */
	@RequestMapping("profileFieldId/{profileFieldId}/profileObjectTypeId/{profileObjectTypeId}")
	public @ResponseBody ClassifierResult classify(HttpServletRequest request, @PathVariable long profileFieldId,
			@PathVariable long profileObjectTypeId, @RequestParam(required = false) String resourceId,
			@RequestParam String input) throws Exception {
		// Null and whitespace-only input both become empty here, so they take the empty-input
		// branch instead of failing.
		input = StringUtils.trimToEmpty(input);

		Stopwatch sw = Stopwatch.createStarted();
		OPAppSession opsession = HttpContext.getOpenpagesSession(request);
		String username = opsession.getUserName();
		// The logged length is the trimmed length, measured before any truncation.
		log.info("User {} attempting to classify input of length {}", new Object[] { username, input.length() });

		// Empty input yields a result carrying only a message, with null mapped result,
		// associations and labels, rather than an exception.
		if (input.isEmpty()) {
			log.warn("Cannot classify empty input");
			return new ClassifierResult("Cannot classify empty input", input, null /* mappedResult */,
					null /* associations */, null /* labels */);
		}
		if (input.length() > MAX_INPUT_SIZE) {
			log.warn("Classifier supports a max of {} characters", MAX_INPUT_SIZE);
			// Keeps the first characters only, e.g. a 1500-character input is classified on its
			// first 1000.
			input = input.substring(0, MAX_INPUT_SIZE);
		}

		// The path IDs are primitives and autobox to non-null Longs, so the null-argument branch
		// of findClassifierPropertyType is not taken from here.
		PropertyType classifierPropertyType = findClassifierPropertyType(request, profileFieldId, profileObjectTypeId);
		log.info("classifier property type is: {}", classifierPropertyType.getName());
		// The classifier configuration is looked up by this computation handler attribute of the
		// property type.
		String classifierName = classifierPropertyType.getComputationHandlerAttributeValue("Classifier Name");
		ClassifierComputationOptions options = ClassifierUtil.createComputationOptions(request, input,
				classifierConfigService.getConfig(classifierName, request));
		log.info("created options: {} based on classifier name: {}", options, classifierName);
		ComputedResults computedResults = ComputationHandlerUtil.compute(opsession,
				Collections.singletonList(DUMMY_RESOURCE_ID), Collections.singletonList(classifierPropertyType),
				options);
		// The cast relies on the classifier computation storing a ClassifierResult under the
		// placeholder ID and property type ID.
		ClassifierResult result = (ClassifierResult) computedResults.get(DUMMY_RESOURCE_ID,
				classifierPropertyType.getPropertyTypeId());
		// Labels are filled in first, so the association step below receives the labelled result.
		result = ClassifierUtil.populateLabels(request, result);

		// now that we have results, try populating associations, if possible
		if (resourceId != null) {
			// A non-numeric resourceId throws NumberFormatException here.
			result = ClassifierUtil.synchronizeAssociations(options, Long.valueOf(Long.parseLong(resourceId)), result,
					request);
		}

		// The elapsed time covers the whole request from the stopwatch start, including session
		// lookup and label population.
		log.info("Retrieved results for classifier {} in {} ms", classifierName, sw.elapsed(TimeUnit.MILLISECONDS));
		return result;
	}

	/**
	 * find the property type associated with the classifier
	 * 
	 * @param request
	 *            the incoming request
	 * @param profileFieldId
	 *            the ID of the profile field that contains some classifier
	 *            configuration
	 * @param profileObjectTypeId
	 *            the ID of the profile object type that the contains the
	 *            profile field that contains the classifier configuration
	 * @return the property type
	 * @throws Exception
	 */
	protected static PropertyType findClassifierPropertyType(HttpServletRequest request, Long profileFieldId,
			Long profileObjectTypeId) throws Exception {
		// Returns null instead of throwing, so a caller must check before using the result.
		if (request == null || profileFieldId == null || profileObjectTypeId == null) {
			log.warn("Do not pass null arguments here");
			return null;
		}

		ProfileFieldId pfi = new ProfileFieldId(profileFieldId);
		ProfileObjectTypeId poti = new ProfileObjectTypeId(profileObjectTypeId);
		// The field's property type is resolved through the pair of profile object type and
		// profile field.
		PropertyTypeField propertyTypeField = AdminClient.getPropertyTypeField(poti, pfi, request);

		PropertyTypeId propertyTypeId = propertyTypeField.getPropertyTypeId();
		PropertyType propertyType = MetadataCache.getPropertyType(propertyTypeId);
		return propertyType;
	}

	/**
	 * Allows the config service to be set directly in place of autowiring.
	 */
	public void setClassifierConfigService(ClassifierConfigService classifierConfigService) {
		this.classifierConfigService = classifierConfigService;
	}

	/**
	 * synchronize associations of a resource with the given associated
	 * resources
	 * 
	 * @param request
	 *            the incoming request
	 * @param profileFieldId
	 *            the ID of the profile field that contains the classifier
	 *            configuration
	 * @param profileObjectTypeId
	 *            the ID of the profile object type that contains the profile
	 *            field that contains the classifier configuration
	 * @param resourceId
	 *            the ID of the resource whose associations are synchronized
	 * @param ids
	 *            the associated resource IDs separated by "."
	 * @return a map of resource ID to boolean values. If synchronization was
	 *         not performed (e.g. if the classifier is not of the association
	 *         type), an empty map will be returned.
	 * @throws Exception
	 */
	@RequestMapping("syncAssoc/profileFieldId/{profileFieldId}/profileObjectTypeId/{profileObjectTypeId}/resourceId/{resourceId}")
	public @ResponseBody Map<Long, Boolean> synchronizeAssociations(HttpServletRequest request,
			@PathVariable long profileFieldId, @PathVariable long profileObjectTypeId, @PathVariable long resourceId,
			@RequestParam String ids) throws Exception {
		// When StringUtil.isGood rejects the ids, an empty map is returned before any classifier
		// lookup.
		if (!StringUtil.isGood(ids)) {
			// nothing to do
			return new HashMap<Long, Boolean>();
		}

		PropertyType classifierPropertyType = findClassifierPropertyType(request, profileFieldId, profileObjectTypeId);
		String classifierName = classifierPropertyType.getComputationHandlerAttributeValue("Classifier Name");
		ClassifierConfig config = classifierConfigService.getConfig(classifierName, request);
		// No text is classified on this path, so the options are built with null input; only the
		// classifier type and config are used.
		ClassifierComputationOptions options = ClassifierUtil.createComputationOptions(request, null, config);

		// The constant-first comparison also treats a null classifier type as not
		// association-type.
		if (!"Association".equals(options.getClassifierType())) {
			// we only synchronize associations for association-type classifiers
			return new HashMap<Long, Boolean>();
		}

		// Splits on a literal dot, e.g. "12.34.56" gives 12, 34 and 56; an empty segment such as
		// in "12..34" makes Long.valueOf throw NumberFormatException.
		String[] idList = ids.split("\\.");
		List<Long> associatedResourceIds = new ArrayList<Long>();
		for (String id : idList) {
			// we need all of the associated resources in order to synchronize
			// associations
			associatedResourceIds.add(Long.valueOf(id));
		}
		return ClassifierUtil.synchronizeAssociations(options, Long.valueOf(resourceId), associatedResourceIds,
				request);
	}
}
