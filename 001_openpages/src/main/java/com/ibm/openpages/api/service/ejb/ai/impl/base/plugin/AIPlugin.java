/*
 * Turns a raw model response into checked, filtered suggestion results for an AI configuration.
 * getPredictionResults first runs validateInputs. It then fetches the prediction JSON through the
 * configuration's API helper and evaluates each output field's JSONata expression against it, plus
 * an optional confidence expression. It then runs validate, filterAndSortResults and
 * getModelAlertResult in that order, so filtering only sees data whose shape passed validation,
 * and alerts see the already filtered data. In list view, the per-field arrays are zipped into
 * rows so that sorting, confidence filtering, type checks, tag resolution and the 20-row cap drop
 * whole rows, and the rows are then split back into each field's result. In single-value view, the
 * result is kept or cleared as a whole.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.plugin;

import com.api.jsonata4java.expressions.Expressions;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.service.ITagService;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIAlertOperator;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIApiResponseException;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIConfigurationType;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIModelAlertResultImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIModelOutputResultsImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIAlert;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAICustomAlert;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIModelAlertResult;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIModelOutputResult;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIModelOutputResults;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIOutputField;
import com.ibm.openpages.api.service.ejb.tag.impl.TagManager;
import com.ibm.openpages.api.service.local.configuration.FindInConditionImpl;
import com.ibm.openpages.api.service.local.configuration.FindOptionsImpl;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.ibm.openpages.api.service.local.tag.TagImpl;
import com.ibm.openpages.api.tag.ITag;
import com.ibm.openpages.api.tag.TagList;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.util.SimpleTraceLogUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * Declares no instance fields. Every method works only on the options and results passed in, and
 * the static logger and mapper are shared by all instances.
 */
public abstract class AIPlugin implements IAIPlugin  {

	/**
	 * Tried before LONG_DATE_FORMAT when checking date-typed target fields in
	 * isModelValueValidForField.
	 */
	private static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";
	private static final String LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
    /**
     * Label under which the confidence values are stored in the results. Because the confidence
     * entry is added after every output field, it is the last column, and list sorting and
     * filtering read it by position.
     */
    public static final String CONFIDENCE_LABEL = "Confidence";
    /**
     * Cap on list rows returned, applied by restrictResultsToMaxAllowed only after every other
     * filter has run, so rows that were dropped never take a slot.
     */
    private static final int MAX_SUGGESTIONS_TO_RETURN = 20;

	private static final Logger logger = LoggerFactory.getLogger(AIPlugin.class);
	
	/**
	 * Shared by all instances for readTree, valueToTree and createObjectNode; it is never
	 * reconfigured in this class.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Message keys resolved through getErrorMessage in the session's locale. Each one is formatted
	 * with the model name and field label, except the unequal-lists key, which gets only the model
	 * name.
	 */
	private static final String ERR_JSONATA_RETURNS_NO_DATA = "machinelearning.plugin.evaluation.invalid.jsonata.returnsnodata";
	private static final String ERR_JSONATA_RETURNS_OBJECT = "machinelearning.plugin.evaluation.invalid.jsonata.objectnode";
	private static final String ERR_JSONATA_DOES_NOT_RETURN_ARRAY_FOR_LIST_CONF = "machinelearning.plugin.evaluation.invalid.jsonata.noarrayforlistconf";
	private static final String ERR_JSONATA_DOES_NOT_RETURN_VALUE_FOR_SINGLE_CONF = "machinelearning.plugin.evaluation.invalid.jsonata.noprimitivevalueforsingleconf";
	private static final String ERR_JSONATA_DOES_NOT_RETURN_VALUE_FOR_CUSTOM_ALERT_VALUE = "machinelearning.plugin.evaluation.invalid.jsonata.nonumericvalueforcustomalertfield";
	private static final String ERR_JSONATA_DOES_NOT_RETURN_LISTS_OF_EQUAL_SIZE_FOR_LIST_CONF = "machinelearning.plugin.evaluation.invalid.jsonata.unequallists";
	private static final String ERR_JSONATA_DOES_NOT_RETURN_NUMERIC_CONFIDENCE_SCORES = "machinelearning.plugin.evaluation.invalid.jsonata.nonumericconfidence";


	/**
	 * Here we want to validate the JSONata expression.
	 * 
	 * If the JSONata expression is invalid, then the try fails, and the error message gets reported to the user.
	 * 
	 * There is no need to do anything with the Expressions object here.
	 */
	public static void validateJsonata(String jsonata) throws Exception {	
		Expressions.parse(jsonata);
	}

	
	/**
	 * A non-null result from validateInputs is returned unchanged and the model is never called.
	 * Otherwise, failures inside the try block are not thrown: they come back as the result's HTTP
	 * status and localized message, and the field results are cleared when validation fails.
	 */
	@Override 
	public IAIModelOutputResults getPredictionResults(IAIOptions options) {
		final String methodName = "getPredictionResults";

		SimpleTraceLogUtil.traceStart(logger, methodName);
		
		IAIApiUtil apiUtil = getAIApiUtil(options);
		IAIModelOutputResults modelOutputResult = null;
		
		try {

			modelOutputResult = validateInputs(options, logger);
			
			if (modelOutputResult != null) {
				return modelOutputResult;
			}
			
			// Created before the model call so that failures from getPredictions, JSON parsing or
			// JSONata evaluation still have a result object to carry their status and message.
			modelOutputResult = new AIModelOutputResultsImpl(); 
			
			// The response is parsed into a tree once, and every field expression and the
			// confidence expression evaluate against that same tree.
			String predictionsOutputStr = apiUtil.getPredictions(options);
			JsonNode jsonNode = objectMapper.readTree(predictionsOutputStr);
			
			if (logger.isTraceEnabled()) {
	        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
	        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
						SimpleTraceLogUtil.getEntry(logger, methodName, "Output Fields:")
				  });
			}
			
			for (IAIOutputField outputDefinition : options.getOutputFields()) {
				
				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
		    				SimpleTraceLogUtil.getEntry(logger, outputDefinition.getLabel(), outputDefinition.getJsonata())
				      });					
				}
			
	            // Expressions are parsed again on every call. A syntax error here falls to the
	            // generic catch and yields BAD_REQUEST with the parser's message.
	            Expressions expr = Expressions.parse(outputDefinition.getJsonata());
	            JsonNode fieldNode = expr.evaluate(jsonNode);
	            // A field whose expression yields nothing is skipped rather than stored. The
	            // results can then hold fewer entries than there are output fields, which is why
	            // later code finds columns by label with getColumnIndex.
	            if (fieldNode == null) {
	            	logger.info("JSONata Evaluation returned no data for model:field : " + options.getName() + ":" + outputDefinition.getLabel());
	            	continue;
	            }

	            if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
		    				SimpleTraceLogUtil.getEntry(logger, "JSONata Evaluation", "Success")
				      });						
	            }
	            
				// Results are appended in output-field order, and that order fixes the column
				// positions used when list rows are zipped and split.
				modelOutputResult.add(outputDefinition.getLabel(), fieldNode);
			}
	        
			// The confidence expression is optional. Without it, no confidence column exists and
			// list sorting and threshold filtering are skipped.
			if (StringUtil.isGood(options.getConfidenceJsonata())) {
				Expressions expr = Expressions.parse(options.getConfidenceJsonata());
	            JsonNode fieldNode = expr.evaluate(jsonNode);
	            if (fieldNode == null) {
	            	logger.info("JSONata Evaluation returned no data for model confidence field : " + options.getName() + ": " + CONFIDENCE_LABEL);
	            } else {
		            if (logger.isTraceEnabled()) {
			        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
			        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
			    				SimpleTraceLogUtil.getEntry(logger, "JSONata Evaluation", "Success")
					      });						
		            }
					// Added after all output fields, so when present it is always the last column
					// of each zipped row.
					modelOutputResult.add(CONFIDENCE_LABEL, fieldNode);
	            }
			}
			
			// validate returns null when every field has an acceptable shape, otherwise the first
			// localized error it finds.
			String errorMessage = validate(modelOutputResult, options);
			if (!StringUtil.isGood(errorMessage)) {
				// Filtering runs before the alert check, so an alert that fires on no output also
				// fires when the model returned data but every row was filtered out.
				filterAndSortResults(modelOutputResult, options);
				IAIModelAlertResult alertResult = getModelAlertResult(modelOutputResult, options);
				modelOutputResult.setAlertResult(alertResult);
				modelOutputResult.setStatus(HttpStatus.OK);
				modelOutputResult.setErrorMessage("");
			} else {
				// On a shape error, all field data is discarded so the caller never sees partial
				// results next to the error message.
				modelOutputResult.getOutputResults().clear();
				modelOutputResult.setAlertResult(null);
				modelOutputResult.setStatus(HttpStatus.BAD_REQUEST);				
				modelOutputResult.setErrorMessage(errorMessage);
			}
		} catch (AIApiResponseException e) {
			// Uses the HTTP code carried by the API exception; HttpStatus.resolve gives null for a
			// code Spring does not define.
			modelOutputResult.setStatus(HttpStatus.resolve(e.getHttpStatus()));
			modelOutputResult.setErrorMessage(e.getLocalizedMessage());
			logger.error(e.getMessage(), e);
		}
		catch (Exception e) {
			// Any other failure, including JSONata parse errors and tag or metadata lookups thrown
			// from filtering, is reported as BAD_REQUEST.
			modelOutputResult.setStatus(HttpStatus.BAD_REQUEST);
			modelOutputResult.setErrorMessage(e.getLocalizedMessage());
			logger.error(e.getMessage(), e);
		}finally {
			SimpleTraceLogUtil.traceEnd(logger, methodName);			
		}
						
		return modelOutputResult;
	}
	

	/**
	 * True when at least one alert has a custom condition on this label. Such fields must hold a
	 * single number even in list view (validate enforces this), so the list logic excludes them
	 * from row counts, size checks and rebuilding. Example: alerts [standard, custom on "Score"]
	 * give true for "Score" and false for any other label.
	 */
	private boolean fieldUsedInCustomAlert(IAIOptions options, String fieldName) {
		// Are we using the output field in any custom alert?
		long numAlertsUsingField = options.getAlerts().stream()
			.filter(alert -> (alert.getCustomAlert() != null) && alert.getCustomAlert().getOutputFieldName().equals(fieldName))
			.count();
		
		return numAlertsUsingField > 0;
	}
	
	/**
	 * Mutates the results in place. Empty data clears everything. In single-value view, the whole
	 * result survives or is cleared. In list view, columns become rows, rows are sorted and
	 * filtered, and each surviving column is written back. Exceptions are logged and rethrown to
	 * getPredictionResults.
	 */
	private void filterAndSortResults(IAIModelOutputResults modelOutputResults, IAIOptions options) throws Exception {
		
		final String methodName = "filterAndSortResults";

		SimpleTraceLogUtil.traceStart(logger, methodName);
		
		try {	
			
			// Clearing here leaves an empty result, which getModelAlertResult treats as no model
			// output.
			boolean hasData = modelHasData(options, modelOutputResults);
			if (!hasData) {
				modelOutputResults.getOutputResults().clear();
				return;
			}
					
			// In single-value view, each result holds one value, so any failing check clears the
			// whole result instead of dropping a row.
			if (!options.getIsListOutput()) {
				boolean isValid = true;
				
				for (int fieldIndex = 0; fieldIndex < modelOutputResults.getOutputResults().size(); fieldIndex++) {
					
					IAIModelOutputResult outputResultField = modelOutputResults.getOutputResults().get(fieldIndex);

					String outputFieldLabel = outputResultField.getLabel();
					// Example: with a threshold of 0.6, a confidence of 0.45 sets isValid to false
					// and clears every field.
					if (outputFieldLabel.equals(CONFIDENCE_LABEL)) {
						// With a single output field, we only have to worry about getting rid
						// of the whole set (since it is only one output field anyway)
						// if any field fails validation
						
						if (outputResultField.getOutputResult().asDouble() < options.getConfidenceThreshold()) {
							isValid = false;
							break;
						}
						continue;
					}
			
					// Finds the field definition by label. A result whose label matches no
					// definition, such as one not defined as an output field, is left unchecked.
					Optional<IAIOutputField> field = options.getOutputFields().stream()
						.filter(outputField -> outputField.getLabel().equals(outputFieldLabel))
						.findFirst();
					
					if (!field.isPresent()) {
						continue;
					}
					else if (StringUtil.isGood(field.get().getTargetField())) {
						// Find the target field property
						PropertyType propertyType = MetadataCache.getPropertyType(field.get().getTargetField().replace(':', '.') );
						if (!isModelValueValidForField(outputResultField.getOutputResult(), propertyType)) {
							isValid = false;
							break;
						}	
					}	
					else if (StringUtil.isGood(options.getTagField()) && field.get().getLabel().equals(options.getTagField())) {
						JsonNode tagNode = getValidTag(outputResultField.getOutputResult().asText(), options);
						if (tagNode == null) {
							isValid = false;
							break;
						}
						outputResultField.setOutputResult(tagNode);
						// For a single value view, we only care about the first tag that is returned.
						// Is there anything more we have to return for this value?  
						// We may have other properties with properties, but none of them will use tags, so we can bail out here.
						break;
					}

				}

				if (!isValid) {
					modelOutputResults.getOutputResults().clear();
				}
				
				return;
			}

			// for the sake of flexibility of implementing different models as plugins,
			// we can't assume that in the List View the output results will come in the same order
			// So, first we have to make sure the entries match up
			// we have to find the entries that have the same index and are from the same result
			// This is what we want to return
			
			List<List<JsonNode>> combinedResultSets = null;
			
			// The row count comes from the first field not used in a custom alert; validate has
			// already rejected list outputs whose non-custom-alert fields differ in size.
			int datasetSize = modelOutputResults.getOutputResults().stream()
				.filter(result -> !fieldUsedInCustomAlert(options, result.getLabel()))
				.findFirst().get().getOutputResult().size();
			// Zips columns into rows. Example: Name ["a","b"] and Confidence [0.9,0.4] become rows
			// ["a",0.9] and ["b",0.4]. A custom-alert column holds a single number, and Jackson's
			// get(int) on a non-container returns null, so such columns contribute null cells that
			// are skipped when rebuilding.
			combinedResultSets = new ArrayList<List<JsonNode>>(datasetSize);
			
			for (int dataIndex = 0; dataIndex < datasetSize; dataIndex++) {
				List<JsonNode> valuesSet = new ArrayList<JsonNode>(modelOutputResults.getOutputResults().size());
				combinedResultSets.add(valuesSet);
				
				for (IAIModelOutputResult outputResult : modelOutputResults.getOutputResults()) {
					JsonNode node = outputResult.getOutputResult().get(dataIndex);
					valuesSet.add(node);
				}
			}
			
			// Sort if confidence threshold is more than zero
			// Define the comparator function for sorting in a descending order         
	        if (StringUtil.isGood(options.getConfidenceJsonata()) && (options.getConfidenceThreshold() > 0.0)) {
	        	// Sorts rows by their last cell, which is the confidence value, in descending
	        	// order, then drops rows below the threshold. Example: confidences 0.4, 0.9, 0.7
	        	// with a threshold of 0.5 become 0.9, 0.7. With a threshold of 0, the model's row
	        	// order is kept.
	        	combinedResultSets = combinedResultSets.stream()
	        		.sorted((s1, s2) -> new Double(s2.get(s2.size() - 1).asDouble()).compareTo(new Double(s1.get(s1.size() - 1).asDouble())))
	        		.collect(Collectors.toList());
	        	
	        	//Filter results per confidence threshold
	        	combinedResultSets = combinedResultSets.stream()
	        		.filter(dataset -> (dataset.get(dataset.size() - 1).asDouble() >= options.getConfidenceThreshold()))
	        		.collect(Collectors.toList());
	        }
			
	        // Target-field type checks run only for field-setting configurations and after the
	        // confidence filter, so low-confidence rows are never checked.
	        if (options.getConfigurationType() == AIConfigurationType.SET_FIELDS) {
	        	combinedResultSets = filterInvalidTargetFieldsData(combinedResultSets, modelOutputResults, options);
	        }
	        
	        // Tag resolution needs platform queries, so it runs after confidence filtering on the
	        // smaller row set.
	        if (options.getConfigurationType() == AIConfigurationType.SET_TAGS) {
	        	combinedResultSets = getValidTags(combinedResultSets, modelOutputResults, options);
	        }
	        
	        // Capping comes last so that rows dropped by earlier filters do not use up any of the
	        // 20 slots.
	        combinedResultSets = restrictResultsToMaxAllowed(combinedResultSets);
	        
	        // Now we can build the new set of outputResults
	        // We replace the values, but we keep the order and references so the new data is saved in the correct order
			for (int fieldIndex = 0; fieldIndex < modelOutputResults.getOutputResults().size(); fieldIndex++) {
				if (fieldUsedInCustomAlert(options, modelOutputResults.getOutputResults().get(fieldIndex).getLabel())) {
					continue;
				}
				int streamFieldIndex = fieldIndex;
				List<JsonNode> fieldOutputs = combinedResultSets.stream()
					.map(node -> node.get(streamFieldIndex))
					.collect(Collectors.toList());
				
				// All columns share the same row count, so the first column reached with zero rows
				// means every row was filtered out, and the whole result is cleared.
				if (fieldOutputs.size() == 0) {
					// We've been told to not return anything.
					// So, there will be no results
					// We return an empty list and the UI will display as such
					// Note: We won't ever show an alert for no data when the ML model returns data because of filter settings or non-conformant data
					// If we reach here, it means that the model returned data and we are told by the user to not return any data
					
					modelOutputResults.getOutputResults().clear();
					return;
				}
				
				// Turns the list of cells back into a JSON array for the field.
				JsonNode listNode = objectMapper.valueToTree(fieldOutputs);
				IAIModelOutputResult outputResult = modelOutputResults.getOutputResults().get(fieldIndex);
				outputResult.setOutputResult(listNode);
			}
		} catch (Exception exception) {
			logger.error("There was a problem with sorting and filtering the resultset retrieved from the model", exception);
			throw exception;
		}
		finally {
			SimpleTraceLogUtil.traceEnd(logger, methodName);
		}
	}

	/**
	 * Same {id, name} shape as getModelTagNode, but the id is the existing platform tag's id in
	 * string form.
	 */
	private JsonNode getTagNode(ITag tag) {
		ObjectNode newNode = objectMapper.createObjectNode();
		newNode.set("id", new TextNode(tag.getTagId().toString()));
		newNode.set("name", new TextNode(tag.getName()));
		return newNode;
	}
	
	/**
	 * If there is a matching tag in the Platform, return the proposed tag.
	 * If there is no matching tag and we allow new tags to be added, return the proposed tag.
	 * If there is no matching tag and we do not allow new tags to e added, return null.
	 * 
	 * @param modelTag
	 * @param options 
	 * @return
	 * @throws Exception 
	 */
	private JsonNode getValidTag(String modelTag, IAIOptions options) throws Exception {
		final String methodName = "getValidTag";
		SimpleTraceLogUtil.traceStart(logger, methodName);
		
		try {
		
			// The tag lookup runs with the access token of the session in the options.
			ServiceContext serviceContext = new ServiceContext(options.getOpenPagesSession().getAuroraSession().getAccessToken());
			TagManager tagManager = new TagManager(serviceContext);
			
			IFindOptions findOptions = new FindOptionsImpl();
			// Matches the platform's normalized tag name against the model text normalized the
			// same way, so case, underscores and whitespace differences still match.
			FindInConditionImpl findCondition = new FindInConditionImpl("normalizedName", false);
	        findCondition.setValues(Arrays.asList(getNormalizedTagFromModel(modelTag)));
			findOptions.setCondition(findCondition);
			
			TagList tagList = tagManager.getTags(findOptions);
			
			if (tagList.getTotalResultCount() == 0) {
				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
		    				SimpleTraceLogUtil.getEntry(logger, "Tag from model is not currently in the platform.  Tag Name", modelTag)
				      });
				}
				// No platform tag matched. Whether the tag is kept depends only on the auto-add
				// setting; null tells the single-value filter to clear the result.
				if (!options.getIsAutoAddTags()) {
					// Model configuration is not allowing for new tags to be added
					// and the tag from the model was not found.  So, we remove this tag
					if (logger.isTraceEnabled()) {
			        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
			        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
			    				SimpleTraceLogUtil.getEntry(logger, "Model configuration does not allow for adding new tags from the model. Tag will not be returned as a suggestion to the user. Model Tag", modelTag)
					      });
					}
					return null;
				} else {
					if (logger.isTraceEnabled()) {
			        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
			        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
			    				SimpleTraceLogUtil.getEntry(logger, "Model configuration allows new tags to be added from the model. Tag will be returned as a suggestion to the user. Mode Tag ", modelTag)
					      });
					}
				}
				// Reached only when auto-add is on. The node carries an empty id and a name built
				// from the model text.
				return getModelTagNode(modelTag);								
			}
			else {
				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
		    				SimpleTraceLogUtil.getEntry(logger, "Model Tag matches platform tag and will be returned as a suggestion to the user", ""),
		    				SimpleTraceLogUtil.getEntry(logger, "Model Tag", modelTag),
		    				SimpleTraceLogUtil.getEntry(logger, "Platform Tag", tagList.getTags().get(0).getName())
				      });
				}
				// Returns the platform tag's own id and name, not the model's text. When several
				// tags match, the first in the list is used.
				return getTagNode(tagList.getTags().get(0));
			}
		} finally {
			SimpleTraceLogUtil.traceEnd(logger, methodName);
		}
	}

	/**
	 * Example: "Data_Privacy  Risk" becomes "dataprivacyrisk": lowercased with the default locale,
	 * then all underscores and whitespace removed.
	 */
	private String getNormalizedTagFromModel(String modelTag) {
		final String methodName = "getNormalizedTagFromModel";
		SimpleTraceLogUtil.traceStart(logger, methodName);
		try {
			String normalizedTag = modelTag.toLowerCase().replaceAll("_", "").replaceAll("\\s+","");
			if (logger.isTraceEnabled()) {
	        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
	        			SimpleTraceLogUtil.getEntry(logger, "Tag From model", modelTag),
	    				SimpleTraceLogUtil.getEntry(logger, "Normalized Tag", normalizedTag)
			      });
			}
			return normalizedTag;
		} finally {
			SimpleTraceLogUtil.traceEnd(logger, methodName);
		}
	}

	/**
	 * 
	 * Note that since we have to iterate over all of the data for a given property
	 * in order to check the out put for candidate tags, we will also
	 * contain information to get the plugged in resource and obtain all already assigned tags
	 * This way, we will ensure that we do not allow duplicated tag names
	 * 
	 * @param flattenedModelOutput
	 * @param modelOutputResults
	 * @param options
	 * @return
	 * @throws Exception
	 */
	private List<List<JsonNode>> getValidTags(List<List<JsonNode>> flattenedModelOutput,
			IAIModelOutputResults modelOutputResults, IAIOptions options) throws Exception {
		
		final String methodName = "getValidTags";
		SimpleTraceLogUtil.traceStart(logger, methodName);
		
		try {
			
			// Configurations that do not set tags get the rows back untouched.
			if (options.getConfigurationType() != AIConfigurationType.SET_TAGS) {
				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
		    				SimpleTraceLogUtil.getEntry(logger, "Configuration is not for a tagging output model.  Model configuration type", options.getConfigurationType().toString())
				      });
				}
				return flattenedModelOutput;
			}
			
			String tagField = options.getTagField(); 
			// A tag configuration without a tag field cannot be resolved. The thrown error is
			// caught by getPredictionResults and reported as BAD_REQUEST.
			if (!StringUtil.isGood(tagField)) {
				String error = "The model, " + options.getName() + ", does not specify which output field contains the tags data";
				logger.error(error);
				throw new RuntimeException(error);
			}
			
			List<IAIOutputField> outputFields = options.getOutputFields();
			
			// Checks that a definition exists for the tag field. The actual column is found
			// afterwards by label, because the results can omit fields whose expressions returned
			// no data.
			int fieldIndex = 0;
			for (;fieldIndex < outputFields.size(); fieldIndex++) {
				if (outputFields.get(fieldIndex).getLabel().equals(tagField)) {
					break;
				}
			}
			
			// No output field holds the tags, so the output is returned unchanged
			if (fieldIndex == outputFields.size()) {
				return flattenedModelOutput;
			}
			
			if (logger.isTraceEnabled()) {
	        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
	        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
	    				SimpleTraceLogUtil.getEntry(logger, "Found tag output field definition", tagField)
			      });
			}
			final int tagFieldIndex = getColumnIndex(modelOutputResults, tagField);
			if (tagFieldIndex < 0) {
				return flattenedModelOutput;
			}
			
			List<JsonNode> relatedOutputsList = flattenedModelOutput.stream()
				.map(value -> value.get(tagFieldIndex))
				.collect(Collectors.toList());
			
			// Collects the distinct normalized names so that a single platform query covers every
			// row. When duplicates occur, the merge keeps the later node, but only the keys are
			// used.
			Map<String, JsonNode> searchTagsInDB = relatedOutputsList.stream()
					.collect(Collectors.toMap(
							node -> getNormalizedTagFromModel(node.asText()), 
							node -> node, 
							(s, a) -> a));

			ITagService tagService = options.getServiceFactory().createTagService();
            IFindOptions findOptions = new FindOptionsImpl();
            FindInConditionImpl findCondition = new FindInConditionImpl("normalizedName", false);
            findCondition.setValues(new ArrayList<>(searchTagsInDB.keySet()));
			findOptions.setCondition(findCondition);
			
			TagList tagList = tagService.getTags(findOptions);
			List<ITag> existingResourceTags = null;
			// The resource's existing tags for the current reporting period are loaded, so
			// suggestions already applied to the resource can be dropped. When there is no
			// resource id, this check is skipped.
			if (options.getResourceId() != null) {
				IReportingPeriod reportingPeriod = options.getServiceFactory().createConfigurationService().getCurrentReportingPeriod();
				existingResourceTags = tagService.getAssociatedTags(options.getResourceId(), reportingPeriod.getId());
			}
			
			
			Map<String, String> tagsInResult = new HashMap<>();
			// Walks backwards so that removing row i never shifts rows not yet visited. After each
			// step, every row above i holds a resolved tag object, which the duplicate scan below
			// relies on.
			for (int i = relatedOutputsList.size() - 1; i >= 0; i--) {
				JsonNode node = relatedOutputsList.get(i);
				String modelTag = node.asText();

				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
		    				SimpleTraceLogUtil.getEntry(logger, "Model Tag", modelTag)
				      });
				}

				String normalizedNode = getNormalizedTagFromModel(modelTag);
				
				// Look for tag names that have different values for the same tag name in the same resource.  We need to remove these.
				// We already have the tags stored so we can look to see if the tag has already been matched
				// If it has, then remove the ML tag, since this is invalid.
				// We will choose to only choose the first match, since it is arbitrary what we choose.
				String foundTag = tagsInResult.get(normalizedNode);
				if (foundTag != null) {
					if (logger.isTraceEnabled()) {
			        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
			        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
			    				SimpleTraceLogUtil.getEntry(logger, "Duplicate tag from model found removed. Model Tag", modelTag)
					      });
					}
					// The scan stops at row i itself because that row still holds plain text, not
					// an object, so the current row is never removed here.
					for (int indexToDelete = flattenedModelOutput.size() - 1; (indexToDelete >= i) && flattenedModelOutput.get(indexToDelete).get(tagFieldIndex).isObject(); indexToDelete--) {		
						String currentTagString = flattenedModelOutput.get(indexToDelete).get(tagFieldIndex).get("name").asText();
						if (currentTagString.equals(foundTag)) {
							flattenedModelOutput.remove(indexToDelete);
							break;
						}
					}

				}
				
				// Loop through the tag list from the DB and look for matches
				Optional<ITag> optionalTag = tagList.getTags().stream()
						.filter(tag -> ((TagImpl)tag).getNormalizedName().equals(normalizedNode))
						.findFirst();
			
				// If found in the platform, we want to use that tag
				// In this case, we do not need to add the tag to the platform even if the configuration allows for auto adding
				if (optionalTag.isPresent()) {
					ITag tag = optionalTag.get();
					
					// look for tags that are already associated with this resource.  If so, remove them
					boolean alreadyAssociatedWithResource = false;
					// The association check only runs for enabled tags, since disabled ones are
					// dropped either way.
					if (tag.isEnabled() && (existingResourceTags != null)) {
						alreadyAssociatedWithResource = existingResourceTags.stream()
							.filter(associatedTag -> associatedTag.getTagId().equals(tag.getTagId()))
							.count() > 0;
					}
					// Only allow enabled tags that are not already applied to the resource
					if (tag.isEnabled() && !alreadyAssociatedWithResource) {
						if (logger.isTraceEnabled()) {
				        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
				        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
				    				SimpleTraceLogUtil.getEntry(logger, "Found tag in platform", tag.getName()),
				    				SimpleTraceLogUtil.getEntry(logger, " Tag will be returned as a suggestion.", "") 
						      });
						}
						JsonNode tagNode = getTagNode(tag);
						// Replaces the raw text cell in place with the platform tag object and
						// records its platform name for later duplicate checks.
						flattenedModelOutput.get(i).set(tagFieldIndex, tagNode);
						tagsInResult.put(normalizedNode, tagNode.get("name").asText());
					}
					else {
						if (logger.isTraceEnabled()) {
				        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
				        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
				    				SimpleTraceLogUtil.getEntry(logger, "Found disabled tag in platform", tag.getName()),
				    				SimpleTraceLogUtil.getEntry(logger, "Model Tag", modelTag),
				    				SimpleTraceLogUtil.getEntry(logger, "Tag will not be returned in suggestions.", "") 
						      });
						}
						// Disabled tags and tags already on the resource are dropped. Their
						// normalized names are not recorded, so an earlier duplicate row is
						// checked again on its own.
						flattenedModelOutput.remove(i);
					}
				}
				else if (options.getIsAutoAddTags()) {
					// Auto-add is on and no platform tag matched, so the suggestion carries an
					// empty id and a display name built from the model text.
					JsonNode tagNode = getModelTagNode(node.asText());
					tagsInResult.put(normalizedNode, tagNode.get("name").asText());
					flattenedModelOutput.get(i).set(tagFieldIndex, tagNode);
					if (logger.isTraceEnabled()) {
			        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
			        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
			    				SimpleTraceLogUtil.getEntry(logger, "Model tag not found in the platform. Model Tag", modelTag),
			    				SimpleTraceLogUtil.getEntry(logger, "Configuration allows new tags to be added. Tag will be returned as a suggestion.", "") 
					      });
					}
				}
				else {
					// The model returned a tag which is not in the platform
					// and we are not indicating that new tags be added
					// So, we chose to remove this tag
					flattenedModelOutput.remove(i);
					if (logger.isTraceEnabled()) {
			        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
			        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
			    				SimpleTraceLogUtil.getEntry(logger, "Model tag is not found in the platform. Model tag", modelTag),
			    				SimpleTraceLogUtil.getEntry(logger, "The model configuration does not allow new tags to be added. Tag will not be returned as a suggestion.", "") 
					      });
					}
				}
			}
			return flattenedModelOutput;
		} finally {
			SimpleTraceLogUtil.traceEnd(logger, methodName);
		}
	}
			
	/**
	 * Example: "data_privacy risk" becomes the name "Data Privacy Risk", since capitalizeFully
	 * lowercases every letter but the first of each word. The empty id separates a proposed new
	 * tag from an existing one.
	 */
	private JsonNode getModelTagNode(String modelTag) {
		final String methodName = "getModelTagNode";
		SimpleTraceLogUtil.traceStart(logger, methodName);
		
		try {
			ObjectNode newNode = objectMapper.createObjectNode();
			
			String tagName = WordUtils.capitalizeFully(modelTag.replace("_", " "));
			if (logger.isTraceEnabled()) {
	        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
	        			SimpleTraceLogUtil.getEntry(logger, "Model Tag", modelTag),
	    				SimpleTraceLogUtil.getEntry(logger, "Normalized Tag from Model", tagName)
			      });
			}
			newNode.set("id", new TextNode(""));
			newNode.set("name", new TextNode(tagName));
			return newNode;
		} finally {
			SimpleTraceLogUtil.traceEnd(logger, methodName);
		}
	}
	
	/**
	 * Keeps at most the first 20 rows in their current order, so in a sorted list the
	 * highest-confidence rows survive. Example: 27 rows leave a view of the first 20, and the
	 * other 7 are only traced.
	 */
	private List<List<JsonNode>> restrictResultsToMaxAllowed(List<List<JsonNode>> combinedResultSets) {
		
		final String methodName = "restrictResultsToMaxAllowed";
		SimpleTraceLogUtil.traceStart(logger, methodName);
		
		try {
			if (combinedResultSets.size() <= MAX_SUGGESTIONS_TO_RETURN) {
				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		    				SimpleTraceLogUtil.getEntry(logger, "Number of removed items for max suggestions allowed", "0")
				      });
				}
			}
			else {
				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		    				SimpleTraceLogUtil.getEntry(logger, "Number of removed items after max suggestions allowed", String.valueOf(combinedResultSets.size() - MAX_SUGGESTIONS_TO_RETURN))
				      });
				}
				
				for (int j = MAX_SUGGESTIONS_TO_RETURN; j < combinedResultSets.size(); j++) {
		        	for (int fieldIndex = 0; fieldIndex < combinedResultSets.get(j).size(); fieldIndex++) {
		        		if (logger.isTraceEnabled()) {
		 	            	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] {
		 	            			SimpleTraceLogUtil.getEntry(logger, String.valueOf(j), combinedResultSets.get(j).get(fieldIndex).asText())
		 		              });
		        		}
		        	}
				}
				combinedResultSets = combinedResultSets.subList(0, MAX_SUGGESTIONS_TO_RETURN);
			}
			return combinedResultSets;
		} finally {
			SimpleTraceLogUtil.traceEnd(logger, methodName);
		}
	}

	/**
	 * In single-value view, any stored result counts as data. In list view, the first result must
	 * have a value, and the first column not used by a custom alert must have at least one
	 * element. Example: Name [] with custom Score 5 gives false.
	 */
	private boolean modelHasData(IAIOptions options, IAIModelOutputResults modelOutputResult) {
		boolean hasResults = (modelOutputResult != null) && (modelOutputResult.getOutputResults() != null) && modelOutputResult.getOutputResults().size() > 0;
		if (options.getIsListOutput()) {
			hasResults = hasResults && (modelOutputResult.getOutputResults().get(0).getOutputResult() != null);
			if (hasResults) {
				List<IAIModelOutputResult> outputResults = modelOutputResult.getOutputResults().stream()
					.filter(result -> !fieldUsedInCustomAlert(options, result.getLabel()))
					.collect(Collectors.toList());
				return (outputResults.get(0).getOutputResult().size() > 0);
			}
			return false;
		}
		return hasResults;
	}

	/**
	 * Each output field that has a target field narrows the rows in turn: any row whose cell fails
	 * that field's type check is dropped. Fields missing from the results are skipped.
	 */
	private List<List<JsonNode>> filterInvalidTargetFieldsData(List<List<JsonNode>> flattenedModelOutput, IAIModelOutputResults modelOutputResult, IAIOptions options) throws Exception {
		
		// This is more of a pain than the validate since the data for a field is not grouped
		// As such, we filter out the data per field.  If the data for a given field in the same dataset does not match, we get rid of it.
		
		List<IAIOutputField> outputFields = options.getOutputFields();
		
		for (int fieldIndex = 0; fieldIndex < outputFields.size(); fieldIndex++) {

			String targetField = outputFields.get(fieldIndex).getTargetField();
			
			if (!StringUtil.isGood(targetField) ) {
				continue;
			}
			int columnIndex = getColumnIndex(modelOutputResult, outputFields.get(fieldIndex).getLabel());
			if (columnIndex < 0) {
				continue;
			}
			targetField = targetField.replace(":", ".");
			// Find the target field property
			PropertyType propertyType = MetadataCache.getPropertyType(targetField);
			flattenedModelOutput = removeInvalidData(flattenedModelOutput, columnIndex, propertyType);			
		}
		return flattenedModelOutput;
	}

	/**
	 * Returns the position of the first result with this label, or -1 when none has it.
	 */
	private int getColumnIndex(IAIModelOutputResults modelOutputResults, String label) {
		List<IAIModelOutputResult> results = modelOutputResults.getOutputResults();
		for (int i = 0; i < results.size(); i++) {
			if (results.get(i).getLabel().equals(label)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Iterates backwards so that removing a row does not shift the rows still to be checked.
	 */
	private List<List<JsonNode>> removeInvalidData(List<List<JsonNode>> flattenedModelOutput, int fieldIndex, PropertyType propertyType) {
		for (int dataIndex = flattenedModelOutput.size() - 1; dataIndex >= 0; dataIndex--) {
			List<JsonNode> dataset = flattenedModelOutput.get(dataIndex);
			JsonNode field = dataset.get(fieldIndex);
			if (!isModelValueValidForField(field, propertyType)) {
				flattenedModelOutput.remove(dataIndex);
			}
		}
		return flattenedModelOutput;
	}

	/**
	 * Checks a model value against the property's data type code: codes 1, 2 and 5 need a JSON
	 * number, 3 and 11 need text, 4 needs text that parses strictly as a date, 6 needs a boolean,
	 * and 7 needs the name of one of the enum's values. Any other code is invalid.
	 */
	private boolean isModelValueValidForField(JsonNode valueNode, PropertyType propertyType) {
		boolean isValid = false;
		
		final String methodName = "isModelValueValidForField";
		SimpleTraceLogUtil.traceStart(logger, methodName);
		
		try {
			switch (propertyType.getDataType()) {
				case 1:
				case 2:
				case 5:
					isValid = valueNode.isNumber();
					break;
				case 3:
				case 11:
					isValid = valueNode.isTextual();
					break;
				case 4:
					// Non-lenient parsing rejects out-of-range parts such as month 13.
					// DateFormat.parse(String) reads from the start and may ignore trailing text,
					// so a value with a time part already passes this short pattern.
					DateFormat sdf = new SimpleDateFormat(SHORT_DATE_FORMAT);
					sdf.setLenient(false);
					try {
						sdf.parse(valueNode.asText());
						isValid = true;
						// Breaks out of the switch, so the long pattern is only tried when the
						// short one fails.
						break;
					}
					catch (ParseException e) {						
					}
					sdf = new SimpleDateFormat(LONG_DATE_FORMAT);
					sdf.setLenient(false);
					try {
						sdf.parse(valueNode.asText());
						isValid = true;
					}
					catch (ParseException e) {						
					}										
					break;
				case 6:
					isValid = valueNode.isBoolean();
					break;
				case 7:
					// Looks the value up by its text among the property's enum values; no match
					// leaves the value invalid.
					EnumVal enumVal = propertyType.getEnumType().getValueByName(valueNode.asText());
					if (enumVal != null) {
						isValid = true;
					}
					break;
			}
		}
		finally {
			if (logger.isTraceEnabled()) {
	        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
	    				SimpleTraceLogUtil.getEntry(logger, "Current Property", propertyType.getName()),
	    				SimpleTraceLogUtil.getEntry(logger, "Current Property Type", propertyType.getDataType()),
	    				SimpleTraceLogUtil.getEntry(logger, "Model Value", valueNode.asText()),
	    				SimpleTraceLogUtil.getEntry(logger, "Is valid?", isValid)
			      });
			}
			SimpleTraceLogUtil.traceEnd(logger, methodName);
		}
		return isValid;
	}
	
	
	/**
	 * Walks the configured alerts in order and returns the first one whose criteria match, or
	 * null. Example: alerts [custom Score >= 0.8, one or more outputs] with Score 0.5 skip the
	 * first and return the second when results are non-empty.
	 */
	private IAIModelAlertResult getModelAlertResult(IAIModelOutputResults outputResults, IAIOptions options) {

		final String methodName = "getModelAlertResult";
		SimpleTraceLogUtil.traceStart(logger, methodName);
		
		IAIModelAlertResult alertResult = null;
		List<IAIAlert> alerts = options.getAlerts();
		try {
			if ((alerts != null) && alerts.size() > 0) {
				for (IAIAlert alert : alerts) {
					if (logger.isTraceEnabled()) {
			        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
			        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
			    				SimpleTraceLogUtil.getEntry(logger, "Alert Type", alert.getType().toString()),
			    				SimpleTraceLogUtil.getEntry(logger, "Alert Criteria", alert.getCriteria().toString()),
			    				SimpleTraceLogUtil.getEntry(logger, "Alert Label", alert.getLabel())
					      });
					}
					switch (alert.getCriteria()) {
						case NO_MODEL_OUTPUT:
							// Matches when validation or filtering left no results at all.
							if (outputResults.getOutputResults() == null || outputResults.getOutputResults().isEmpty()) {
								//create a new alert result
								alertResult = new AIModelAlertResultImpl();
								alertResult.setLabel(alert.getLabel());
								alertResult.setDisplayLabels(alert.getDisplayLabels());
								alertResult.setType(alert.getType());
							}
							break;
						case ONE_OR_MORE_MODEL_OUTPUTS:
							if (outputResults.getOutputResults() != null && !outputResults.getOutputResults().isEmpty()) {
								//create a new alert result
								alertResult = new AIModelAlertResultImpl();
								alertResult.setLabel(alert.getLabel());
								alertResult.setDisplayLabels(alert.getDisplayLabels());
								alertResult.setType(alert.getType());
							}
							break;
						case CUSTOM:
							alertResult = getAlertForCustomCondition(alert, options, outputResults);
							break;
					}
					if (alertResult != null) {
						//we have a match, pick this alert
						break;
					}
				}
			}
		}
		finally {
			if (alertResult == null) {
				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
		    				SimpleTraceLogUtil.getEntry(logger, "No alerts criteria were met", "")
				      });
				}
			}
			else if (logger.isTraceEnabled()) {
	        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
	        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
	    				SimpleTraceLogUtil.getEntry(logger, "Alert Type", alertResult.getType().toString()),
	    				SimpleTraceLogUtil.getEntry(logger, "Alert Label", alertResult.getLabel())
			      });
			}
			SimpleTraceLogUtil.traceEnd(logger, methodName);
		}
		return alertResult;
	}

	
	/**
	 * Builds an alert result only when the custom field's value meets the condition. Null is
	 * returned when the model has no data, when the field is missing from the results, or when the
	 * condition is not met.
	 */
	private IAIModelAlertResult getAlertForCustomCondition(IAIAlert alert, IAIOptions options, IAIModelOutputResults outputResults) {

		final String methodName = "getAlertForCustomCondition";
		
		IAIModelAlertResult alertResult = null;
		IAICustomAlert customAlert = alert.getCustomAlert();
		AIAlertOperator operator = customAlert.getOperator();
		BigDecimal valueToCompare = customAlert.getValueToCompare();

		boolean conditionMet = false;
		
		try {
			if (!modelHasData(options, outputResults)) {
				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
		    				SimpleTraceLogUtil.getEntry(logger, "Model has no data to check for custom alerts", "")
				      });
				}
				return null;
			}
			
			Optional<IAIModelOutputResult> outputResultForAlert = outputResults.getOutputResults().stream()
					.filter(output -> output.getLabel().equals(customAlert.getOutputFieldName()))
					.findFirst();
			
			if (!outputResultForAlert.isPresent()) {
				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
		    				SimpleTraceLogUtil.getEntry(logger, "Model has no data for the field used for custom alerts", "")
				      });
				}
				return null;
			}

			JsonNode jsonNode = outputResultForAlert.get().getOutputResult();

			// For an array value, the check stops at the first element that meets the condition.
			if (jsonNode.isArray()) {
				// It is a list, we must return true if at least one match occurs
				for (int i = 0; i < outputResults.getOutputResults().size(); i++) {
					double jsonValue = jsonNode.get(i).asDouble();
					if (logger.isTraceEnabled()) {
			        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
			        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
			    				SimpleTraceLogUtil.getEntry(logger, "Output Field Name", customAlert.getOutputFieldName()),
			    				SimpleTraceLogUtil.getEntry(logger, "Node value", jsonValue),
			    				SimpleTraceLogUtil.getEntry(logger, "Alert Operator", operator.toString()),
			    				SimpleTraceLogUtil.getEntry(logger, "Comparison Value", valueToCompare.toString())
					      });
					}
					conditionMet = customAlertConditionMet(jsonValue, operator, valueToCompare);
					if (conditionMet) {
						break;
					}
				}
			}
			else {
				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
		    				SimpleTraceLogUtil.getEntry(logger, "Node value", jsonNode.asDouble()),
		    				SimpleTraceLogUtil.getEntry(logger, "Alert Operator", operator.toString()),
		    				SimpleTraceLogUtil.getEntry(logger, "Comparison Value", valueToCompare.toString())
				      });
				}
				// A single value is compared directly; asDouble gives 0.0 for non-numeric nodes.
				conditionMet = customAlertConditionMet(jsonNode.asDouble(), operator, valueToCompare);
			}
			
			if (conditionMet) {
				alertResult = new AIModelAlertResultImpl();
				alertResult.setType(alert.getType());
				alertResult.setLabel(alert.getLabel());
				alertResult.setDisplayLabels(alert.getDisplayLabels());
				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
		    				SimpleTraceLogUtil.getEntry(logger, "Alert Type", alertResult.getType().toString()),
		    				SimpleTraceLogUtil.getEntry(logger, "Alert Label", alertResult.getLabel())
				      });
				}
			}
			else {
				if (logger.isTraceEnabled()) {
		        	SimpleTraceLogUtil.trace(logger, methodName, new Map.Entry[] { 
		        			SimpleTraceLogUtil.getEntry(logger, "AI Configuration Name", options.getName()),
		    				SimpleTraceLogUtil.getEntry(logger, "No custom alert condition met for the model output", "")
				      });
				}
			}
		}
		finally {
			SimpleTraceLogUtil.traceEnd(logger, methodName);
		}
		return alertResult;
	}

	/**
	 * The double is turned into a BigDecimal from its decimal string form, so 0.1 equals a
	 * configured 0.1. compareTo ignores scale, so 2.0 equals 2. Example: 0.75 with
	 * GREATER_THAN_OR_EQUAL against 0.7 gives true. Other operators are logged and give false.
	 */
	private boolean customAlertConditionMet(double nodeValue, AIAlertOperator operator, BigDecimal valueToCompare) {
		
		switch (operator) {
			case EQUALS:
				if (BigDecimal.valueOf(nodeValue).compareTo(valueToCompare) == 0) {
					return true;
				}
				break;
			case LESS_THAN_OR_EQUAL:
				if (BigDecimal.valueOf(nodeValue).compareTo(valueToCompare) <= 0) {
					return true;
				}
				break;
			case GREATER_THAN_OR_EQUAL:
				if (BigDecimal.valueOf(nodeValue).compareTo(valueToCompare) >= 0) {
					return true;
				}
				break;
			default:
					logger.error("Custom Alert operator is unknown or unsupported");
		}
		
		return false;			
	}

	/**
	 * Applies the shape rules field by field and returns the first localized error. It returns
	 * null when every field passes or when there are no results at all.
	 */
	private String validate(IAIModelOutputResults outputResults, IAIOptions options) throws Exception {

		List<IAIModelOutputResult> outputResultsMap = outputResults.getOutputResults();
		
		if (outputResultsMap.size() == 0) {
			return null;
		}
		
		for (IAIModelOutputResult modelOutputResult : outputResultsMap) {
        	JsonNode jsonNode = modelOutputResult.getOutputResult();
        	
            if (jsonNode == null) {
            	String errMsg = "JSONata specified does not return any data. Field will be excluded from the results. Model:Field is: " + options.getName() + ":" + modelOutputResult.getLabel();
        		logger.error(errMsg);
        		return getErrorMessage(options.getOpenPagesSession(), ERR_JSONATA_RETURNS_NO_DATA, options.getName(), modelOutputResult.getLabel());
        	}
        	
        	// A field used by a custom alert must evaluate to one number, even in list view.
        	if (!jsonNode.isNumber() && fieldUsedInCustomAlert(options, modelOutputResult.getLabel())) {
        		return getErrorMessage(options.getOpenPagesSession(), ERR_JSONATA_DOES_NOT_RETURN_VALUE_FOR_CUSTOM_ALERT_VALUE, options.getName(), modelOutputResult.getLabel());
        	}
        	
        	if (jsonNode.isObject()) {
            	String errMsg = "JSONata specified returns an object, which is not a supported configuration. Field will be excluded from the results. Model:Field is: " + options.getName() + ":" + modelOutputResult.getLabel();
        		logger.error(errMsg);
        		return getErrorMessage(options.getOpenPagesSession(), ERR_JSONATA_RETURNS_OBJECT, options.getName(), modelOutputResult.getLabel());
        	}
        	if (options.getIsListOutput() && !fieldUsedInCustomAlert(options, modelOutputResult.getLabel())) {
        	
        		// In list view, a field must be an array, and only its first element is checked to
        		// be a scalar; an empty array passes.
        		if (!jsonNode.isArray() || (jsonNode.size() > 0 && !jsonNode.get(0).isValueNode())) {
                	String errMsg = "JSONata specified does not return an array of individual values for list view. Field will be excluded from the results. Model:Field is: " + options.getName() + ":" + modelOutputResult.getLabel();
            		logger.error(errMsg);
            		return getErrorMessage(options.getOpenPagesSession(), ERR_JSONATA_DOES_NOT_RETURN_ARRAY_FOR_LIST_CONF, options.getName(), modelOutputResult.getLabel());
        		}
        	}
        	else if (!options.getIsListOutput() && !jsonNode.isValueNode()) {
            	String errMsg = "JSONata specified does not return an individual value for Single value view. Field will be excluded from the results. Model:Field is: " + options.getName() + ":" + modelOutputResult.getLabel();
        		logger.error(errMsg);
        		return getErrorMessage(options.getOpenPagesSession(), ERR_JSONATA_DOES_NOT_RETURN_VALUE_FOR_SINGLE_CONF, options.getName(), modelOutputResult.getLabel());        		
        	}

        	// The confidence column must be numeric. In list view, only its first element is
        	// checked.
        	if (modelOutputResult.getLabel().equals(CONFIDENCE_LABEL) && StringUtil.isGood(options.getConfidenceJsonata())) {
            	if (modelOutputResult.getOutputResult() != null) {
	        		JsonNode confidenceNode = options.getIsListOutput() ? jsonNode.get(0) : jsonNode;
	            	if (confidenceNode != null && !confidenceNode.isNumber()) {
	                	String errMsg = "JSONata specified does not return a numeric value for confidence scores. Model Name: " + options.getName();
	            		logger.error(errMsg);
	            		return getErrorMessage(options.getOpenPagesSession(), ERR_JSONATA_DOES_NOT_RETURN_NUMERIC_CONFIDENCE_SCORES, options.getName(), modelOutputResult.getLabel());
	            	}
            	}
        	}
		}
		
		// Collects the sizes of all non-custom-alert columns and compares neighbouring pairs, so
		// passing means every size is equal. Example: sizes [3, 3, 2] fail at the third column.
		// filterAndSortResults relies on this equality.
		if (options.getIsListOutput()) {
			List<IAIOutputField> customAlertFields = options.getOutputFields().stream()
				.filter(outputField -> fieldUsedInCustomAlert(options, outputField.getLabel()))
				.collect(Collectors.toList());
			
			List<Integer> sizes = outputResultsMap.stream()
				.filter(entry -> customAlertFields.stream()
					.noneMatch(customAlertField -> customAlertField.getLabel().equals(entry.getLabel())))
				.map(entry -> entry.getOutputResult().size())
				.collect(Collectors.toList());

	        for (int i = 1; i < sizes.size(); i++) {
	            if (!sizes.get(i-1).equals(sizes.get(i))) {
	                logger.error("JSONata specified for the output fields does not return lists of the same size across all fields! Failed for model: " + options.getName());
	        		return getErrorMessage(options.getOpenPagesSession(), ERR_JSONATA_DOES_NOT_RETURN_LISTS_OF_EQUAL_SIZE_FOR_LIST_CONF, options.getName());
	            }
	        }
		} 
		
		return null;			
	}
	
	/**
	 * Looks up the message key in the session's locale and fills its numbered placeholders, in
	 * order, from the given parameters.
	 */
	private String getErrorMessage(OpenpagesSession openPagesSession, String errorString, String ... parameters) throws Exception {
	    I18NService i18nService = openPagesSession.getI18NService();
	    I18NApplicationString localizedMessage = i18nService.getApplicationString(errorString, openPagesSession.getLocaleId());
		return MessageFormat.format(localizedMessage.getTranslatedString(), parameters);
	}
}
