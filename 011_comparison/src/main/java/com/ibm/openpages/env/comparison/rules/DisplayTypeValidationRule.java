/*
 * Compares the display type of one attribute element between a source and a target configuration
 * node and reports selected changes as CONFLICT results. evaluateAsNested reads the rule
 * parameters elementName, uniqueAttributeName and displayTypeValidations, then takes the first
 * displayType child on each side and compares the attribute named by uniqueAttributeName. A
 * single-valued to multi-valued user/group change, or a URL to rich text change, is reported
 * directly. When the type is unchanged, validateDisplayTypePropertyChange compares the
 * startingGroup or rootNodeFullPath property instead. Every path ends in the eight-argument
 * createValidationResult, which takes message and severity from the matching JSON validation
 * entry.
 */
package com.ibm.openpages.env.comparison.rules;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.env.comparison.engine.AttributeResult;
import com.ibm.openpages.env.comparison.engine.Level;
import com.ibm.openpages.env.comparison.engine.RuleResult;
import com.ibm.openpages.env.comparison.engine.Type;
import com.ibm.openpages.env.comparison.logging.LogUtils;
import com.ibm.openpages.env.comparison.logging.SimpleLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configured only through the inherited ruleParameters map; the nested entry point does all the
 * work.
 */
public class DisplayTypeValidationRule extends AbstractElementRule{

    /** Simple Logger */
	private static Logger slf4jLogger = SimpleLoggerFactory.getSimpleLogger(DisplayTypeValidationRule.class);

	/*	
	 * Display Types
	 * The rules that this class supports are all related to changes of these display types:
	 * 
	 * Single valued User/Group selector ---> Multi valued User/Group selector
	 * URL ---> Rich Text
	 * URL ---> On Demand Rich Text
	 * 
	 * When the display type is unchanged, the starting group of User/Group selectors and the
	 * root node path of Business Entity Selectors are compared.
	 */
	private static final String URL_DISPLAY_TYPE = "URL";
	private static final String RICH_TEXT = "Rich Text";
	private static final String ON_DEMAND_RICH_TEXT = "On Demand Rich Text";
	private static final String BUSINESS_ENTITY_SELECTOR = "Business Entity Selector";
	
	/**
	 * Display type names are matched exactly and case-sensitively, through Set.contains or
	 * String.equals, against the display type attribute text.
	 */
	private static final String USER_SELECTOR = "User Selector";
	private static final String USER_DROPDOWN = "User Dropdown";
	private static final String GROUP_SELECTOR = "Group Selector";
	private static final String USER_GROUP_SELECTOR = "User/Group Selector";
	private static final String MULTI_VALUED_USER_SELECTOR = "Multi Valued User Selector";
	private static final String MULTI_VALUED_USER_GROUP_SELECTOR = "Multi Valued User/Group Selector";
	private static final String MULTI_VALUED_GROUP_SELECTOR = "Multi Valued Group Selector";
	
	/** Array indices for display type validations */
	private static final int MULTIVAL_SINGLE_USERGROUP_CHANGE = 0; 
	/**
	 * Positions in the displayTypeValidations JSON array, so the configured array must list its
	 * entries in this order: single-to-multi user/group, URL to rich text, starting group,
	 * Business Entity root path.
	 */
	private static final int RTF_URL_CHANGE = 1;
	private static final int STARTING_GROUP_CHANGE = 2;
	private static final int STARTING_BE_CHANGE = 3;

	/** Validation Info fields */
	private static final String VALIDATION_INFO_SEVERITY = "severity";
	/**
	 * Keys read from each validation entry; the severity text is turned into a Level by
	 * getLevelFromString.
	 */
	private static final String VALIDATION_INFO_MESSAGE = "message";
	
	/** Sets of display types */
	private final Set<String> multiValuedUserGroupTypes = new HashSet<>();
	/**
	 * Used only for membership tests in evaluateAsNested; URL and Business Entity Selector are
	 * single values and are compared with equals instead.
	 */
	private final Set<String> singleValuedUserGroupTypes;
	private final Set<String> richTextTypes;
	
	/**
	 * Fills the three sets once; nothing else in the class changes them afterwards.
	 */
	public DisplayTypeValidationRule() {
		multiValuedUserGroupTypes.add(MULTI_VALUED_GROUP_SELECTOR);
		multiValuedUserGroupTypes.add(MULTI_VALUED_USER_GROUP_SELECTOR);
		multiValuedUserGroupTypes.add(MULTI_VALUED_USER_SELECTOR);

		singleValuedUserGroupTypes = new HashSet<>();
		singleValuedUserGroupTypes.add(USER_GROUP_SELECTOR);
		singleValuedUserGroupTypes.add(USER_DROPDOWN);
		singleValuedUserGroupTypes.add(USER_SELECTOR);
		singleValuedUserGroupTypes.add(GROUP_SELECTOR);
		
		richTextTypes = new HashSet<>();
		richTextTypes.add(RICH_TEXT);
		richTextTypes.add(ON_DEMAND_RICH_TEXT);
	}
	
	@Override
	public List<RuleResult> evaluate(Document sourceDoc, Document targetDoc) {
        slf4jLogger.warn("Method evaluate() not implemented");
        return null;
    }
	
	/**
	 * The returned list is never null. It is empty when the target is null, either side has no
	 * displayType child or name attribute, or the change is not a recognised one. Example: source
	 * "User Selector" and target "Multi Valued User Selector" give one result built from entry 0.
	 */
	@Override
    public List<RuleResult> evaluateAsNested(Node srcParentNode, Node targetParentNode, String[] identifyingAttributes,
    										 XPath xpath, final Map<String, String> parentContextIds) {
		LogUtils.formalizeDebug(slf4jLogger, DisplayTypeValidationRule.class.getName(),
				"evaluateAsNested", "evaluateAsNested (enter)", null, ruleParameters);
		Long startTime = System.nanoTime();
	    
		List<RuleResult> results = new ArrayList<>();
		try {
			String elementName = (String)ruleParameters.get("elementName");
			slf4jLogger.debug("DisplayTypeValidationRule ({})", elementName);
			String attribute = (String)ruleParameters.get("uniqueAttributeName");
			JSONArray displayTypeValidations = (JSONArray)ruleParameters.get("displayTypeValidations");
		
			// With no target node nothing is compared and the empty list is returned.
			if(targetParentNode != null) {
				NodeList srcDisplayTypeNodes = optimizedEvaluate(srcParentNode, xpath, "displayType");
				NodeList targetDisplayTypeNodes = optimizedEvaluate(targetParentNode, xpath, "displayType");
				if(srcDisplayTypeNodes != null && srcDisplayTypeNodes.getLength() > 0 &&
					targetDisplayTypeNodes != null && targetDisplayTypeNodes.getLength() > 0) {
					// Only the first displayType child on each side is examined.
					Node srcDisplayTypeNode = srcDisplayTypeNodes.item(0);
					Node targetDisplayTypeNode = targetDisplayTypeNodes.item(0);
					Node srcDisplayTypeNameAttr = srcDisplayTypeNode.getAttributes().getNamedItem(attribute);
					Node targetDisplayTypeNameAttr = targetDisplayTypeNode.getAttributes().getNamedItem(attribute);
					// If either side lacks the name attribute, no result is produced.
					if (srcDisplayTypeNameAttr != null && targetDisplayTypeNameAttr != null) {
						String srcDisplayType = srcDisplayTypeNameAttr.getTextContent();
						String targetDisplayType = targetDisplayTypeNameAttr.getTextContent();
						if (!srcDisplayType.equals(targetDisplayType)) {
							// Line numbers come from the "startLine" user data on the parent
							// nodes; a node without it yields null, which the cast passes through.
							Integer srcLineNumber = (Integer)srcParentNode.getUserData("startLine");
							Integer targetLineNumber = (Integer)targetParentNode.getUserData("startLine");
	
							// Only the single-to-multi direction is flagged; multi-to-single and
							// any other pair of types fall through without a result.
							if(singleValuedUserGroupTypes.contains(srcDisplayType) &&
							   multiValuedUserGroupTypes.contains(targetDisplayType)	) {
								/* Display Type Change: User/Group Single Valued to Multi-Valued */
								JSONObject userDisplayType =
									(JSONObject)displayTypeValidations.get(MULTIVAL_SINGLE_USERGROUP_CHANGE);
								createValidationResult(identifyingAttributes, parentContextIds, results, elementName, attribute,
													   userDisplayType, srcDisplayType, targetDisplayType, srcLineNumber, targetLineNumber);
							} else if (URL_DISPLAY_TYPE.equals(srcDisplayType) &&
									   richTextTypes.contains(targetDisplayType)) {
								/* Display Type Change: URL to Rich Text (includes On Demand Rich Text) */
								JSONObject rtfDisplayType =
									(JSONObject)displayTypeValidations.get(RTF_URL_CHANGE);
								createValidationResult(identifyingAttributes, parentContextIds, results, elementName, attribute,
													   rtfDisplayType, srcDisplayType, targetDisplayType, srcLineNumber, targetLineNumber);
							}
						} else {
							// An unchanged user/group type, whether single or multi valued,
							// compares startingGroup; an unchanged Business Entity Selector
							// compares rootNodeFullPath; any other unchanged type gives nothing.
							if (singleValuedUserGroupTypes.contains(srcDisplayType) ||
								multiValuedUserGroupTypes.contains(srcDisplayType)) {
								String displayTypePropName = "startingGroup";
								validateDisplayTypePropertyChange(identifyingAttributes, xpath, parentContextIds, results,
																  (JSONObject)displayTypeValidations.get(STARTING_GROUP_CHANGE),
																  srcDisplayTypeNode, targetDisplayTypeNode, displayTypePropName);
							} else if (BUSINESS_ENTITY_SELECTOR.equals(srcDisplayType)) {
								String displayTypePropName = "rootNodeFullPath";
								validateDisplayTypePropertyChange(identifyingAttributes, xpath, parentContextIds, results,
																  (JSONObject)displayTypeValidations.get(STARTING_BE_CHANGE),
																  srcDisplayTypeNode, targetDisplayTypeNode, displayTypePropName);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Covers bad casts of rule parameters and XPath failures. Results added before the
			// failure stay in the list, and one General ERROR result is appended.
			slf4jLogger.error("DisplayTypeValidationRule general error", e);
			results.add(new RuleResult(Arrays.asList(identifyingAttributes),
					"General", "", "DisplayTypeValidationRule failed to evaluate due to " + e.getMessage(), Level.ERROR, Type.CONFLICT, null, null, null, null, parentContextIds));
		}
		
		// Logs the elapsed time in nanoseconds measured from startTime.
		LogUtils.formalizeDebug(slf4jLogger, DisplayTypeValidationRule.class.getName(),"evaluateAsNested", "evaluateAsNested (exit)", System.nanoTime() - startTime, "");
		return results;
	}
	
	// Validate if the target display type property has changed from the source display type property
	private void validateDisplayTypePropertyChange(String[] identifyingAttributes, XPath xpath,
										 		   final Map<String, String> parentContextIds,
												   List<RuleResult> results, JSONObject validationChange,
												   Node srcDisplayTypeNode, Node targetDisplayTypeNode,
												   String displayTypePropName) throws XPathExpressionException {
		// The property name is spliced between single quotes in the XPath predicate, so it must
		// not contain a quote; both names used here are fixed constants.
		NodeList srcDisplayTypeProperties = optimizedEvaluate(srcDisplayTypeNode, xpath,
				"displayTypeProperty[@name='" + displayTypePropName + "']");
		NodeList targetDisplayTypeProperties = optimizedEvaluate(targetDisplayTypeNode, xpath,
				"displayTypeProperty[@name='" + displayTypePropName + "']");
		// If the property is missing on either side, nothing is reported, so adding or removing
		// the property is not flagged here.
		if(srcDisplayTypeProperties != null && srcDisplayTypeProperties.getLength() > 0 &&
		   targetDisplayTypeProperties != null && targetDisplayTypeProperties.getLength() > 0) {
			Node srcDisplayTypePropertyNode = srcDisplayTypeProperties.item(0);
			Node targetDisplayTypePropertyNode = targetDisplayTypeProperties.item(0);
			// The inherited comparison receives the XPath "displayTypePropertyValue/@name" in its
			// list; any non-empty list it returns counts as a change.
			List<AttributeResult> displayTypePropResults = compareNodeAttributes(srcDisplayTypePropertyNode, targetDisplayTypePropertyNode,
																				 null, Arrays.asList("displayTypePropertyValue/@name"), xpath);
			if (displayTypePropResults != null && !displayTypePropResults.isEmpty()) {
				Integer srcLineNumber = (Integer)srcDisplayTypePropertyNode.getUserData("startLine");
				Integer targetLineNumber = (Integer)targetDisplayTypePropertyNode.getUserData("startLine");
	
				// The nested context and id path append the property name to the parent's, so the
				// result points at the property rather than at the attribute.
				Map<String, String> displayTypeContext = createNestedContextIdsMap(parentContextIds,
																				   displayTypePropName, "displayTypeProperty");
				String[] displayTypePropIds = createNestedIdPath(identifyingAttributes, displayTypePropName);
				// The element name is reported as "displayTypeProperty", and the attribute
				// differences from the comparison are passed on unchanged.
				createValidationResult(displayTypePropIds, displayTypeContext, results, "displayTypeProperty",
									   validationChange, srcLineNumber, targetLineNumber, displayTypePropResults);
			}
		}
	}

	
	private void createValidationResult(String[] identifyingAttributes, final Map<String, String> parentContextIds,
									    List<RuleResult> results, String elementName, String attribute,
									    JSONObject validationInfo, String srcDisplayType, String targetDisplayType,
	                                    Integer srcLineNumber, Integer targetLineNumber) {
        // The target type is passed before the source type, with status "Updated", so the new
        // value precedes the old one.
        AttributeResult attributeChange = new AttributeResult(elementName, attribute, "Updated", targetDisplayType, srcDisplayType);
		createValidationResult(identifyingAttributes, parentContextIds, results, elementName,
				               validationInfo, srcLineNumber, targetLineNumber, Arrays.asList(attributeChange));
	}
	
	private void createValidationResult(String[] identifyingAttributes, final Map<String, String> parentContextIds,
                                        List<RuleResult> results, String elementName, JSONObject validationInfo,
                                        Integer srcLineNumber, Integer targetLineNumber, List<AttributeResult> attributeChanges) {
		// A missing message gives a null message; a missing severity becomes INFO through
		// getLevelFromString.
		String message = (String)validationInfo.get(VALIDATION_INFO_MESSAGE);
		String severityParam = (String)validationInfo.get(VALIDATION_INFO_SEVERITY);
		Level validationSeverity = getLevelFromString(severityParam);
		// Every result is a CONFLICT under the inherited topCategory; the second null is an unused
		// slot in the RuleResult signature.
		RuleResult validationResult = new RuleResult(Arrays.asList(identifyingAttributes),
				topCategory, elementName, message, validationSeverity, Type.CONFLICT, attributeChanges,
				null, srcLineNumber, targetLineNumber, parentContextIds);
		slf4jLogger.trace("DisplayTypeValidationRule conflict result found: {}", validationResult);
		results.add(validationResult);
	}

	/**
	 * Matching ignores case: "ERROR" gives ERROR, and "Warn" or "warning" give WARN. Anything
	 * else, including null (equalsIgnoreCase(null) is false), gives INFO.
	 */
	private Level getLevelFromString(String severityParam) {
		Level validationSeverity = Level.INFO;
		if("error".equalsIgnoreCase(severityParam)) {
			validationSeverity = Level.ERROR;
		} else if("warning".equalsIgnoreCase(severityParam) || "warn".equalsIgnoreCase(severityParam)) {
			validationSeverity = Level.WARN;
		}
		return validationSeverity;
	}
}
