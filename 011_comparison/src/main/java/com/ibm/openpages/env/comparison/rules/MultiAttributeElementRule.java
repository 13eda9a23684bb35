/*
 * Compares elements selected by XPath in a source and a target DOM, matches them by a combined id
 * built from a configured list of attributes, and turns each difference into a RuleResult. Both
 * evaluate and evaluateAsNested delegate to evaluateNodes. evaluateNodes first indexes the target
 * elements by id, then walks the source elements and classifies each one as added, updated or
 * unchanged. For each source element it also recurses into the configured nested rules, using the
 * matched element pair as the new roots. After the source pass, the collected source ids drive a
 * scan of the target for elements the source lacks. The four protected counters are shared by
 * every call on the instance, including recursive ones, and are read here only for the totals in
 * the debug log.
 */
package com.ibm.openpages.env.comparison.rules;

import com.ibm.json.java.JSONObject;
import com.ibm.openpages.env.comparison.engine.AttributeResult;
import com.ibm.openpages.env.comparison.engine.Level;
import com.ibm.openpages.env.comparison.engine.RuleResult;
import com.ibm.openpages.env.comparison.engine.Type;
import com.ibm.openpages.env.comparison.logging.LogUtils;
import com.ibm.openpages.env.comparison.logging.SimpleLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of an Element comparison rule which will mine a source doc for
 * a set of specific element types. This will then compare to a target doc based
 * on some a set of predifined attribute keys to determin if the element had a
 * 1. Match 2. Update 3. Added from target to source 4. A child element.
 * 
 */
public class MultiAttributeElementRule extends AbstractElementRule {

	private static Logger slf4jLogger = SimpleLoggerFactory.getSimpleLogger(MultiAttributeElementRule.class);
	// Counters to track diff
	protected int adds = 0;
	/**
	 * Like the other counters, updates is not reset by evaluate or evaluateAsNested. The logged
	 * totals therefore add up over every call made on this instance, nested recursion included.
	 */
	protected int updates = 0;
	protected int noDiff = 0;
	protected int notPresent = 0;

	public MultiAttributeElementRule() {

	}

	public MultiAttributeElementRule(JSONObject jsonParameters) {
		super(jsonParameters);

	}

	@Override
	public List<RuleResult> evaluate(Document sourceDoc, Document targetDoc) {
		LogUtils.formalizeDebug(slf4jLogger, MultiAttributeElementRule.class.getName(), "evaluate",
				"evaluate (enter)", null, ruleParameters);
		Long startTime = System.nanoTime();
		List<RuleResult> results = new ArrayList<>();

		// Create a new XPathFactory
		XPathFactory xPathFactory = XPathFactory.newInstance();
		// Create a XPath object
		XPath xpath = xPathFactory.newXPath();
		// A top-level run starts with no parent context ids and an empty parent id path. Nested
		// runs supply their own values through evaluateAsNested or through the recursion inside
		// evaluateNodes.
		Map<String, String> localContextIds = new LinkedHashMap<String, String>(1);
		String[] identifyingAttributes = {};
		evaluateNodes(ruleParameters, sourceDoc, targetDoc, results, xpath, identifyingAttributes, localContextIds);
		String resultTotals = String.format("{Adds=%d} {Updates=%d} {Not Present=%d} {No-ops=%d}", adds, updates,
				notPresent, noDiff);
		LogUtils.formalizeDebug(slf4jLogger, MultiAttributeElementRule.class.getName(), "evaluate",
				"evaluate (exit)", System.nanoTime() - startTime, resultTotals);
		return results;
	}

	/**
	 * Reads every setting from the parameter map passed in rather than from the field, so the same
	 * method serves both this rule and each nested rule definition. A null targetDoc gives an
	 * empty index: every source element then becomes an ADD, and the scan for target-only elements
	 * is skipped. Any exception ends the pass by appending one ERROR/CONFLICT result after
	 * whatever results were already added.
	 */
	protected void evaluateNodes(Map<String, Object> ruleParameters, Node sourceDoc, Node targetDoc,
			List<RuleResult> results, XPath xpath, String[] identifyingAttributes, Map<String,String> localContextIds) {
		try {

			String elementName = (String) ruleParameters.get("elementName");
			slf4jLogger.debug("MultiAttributeElementRule ({})", elementName);
			Set<String> srcElementIds = new HashSet<String>();
			String srcQuery = (String) ruleParameters.get("srcQuery");
			String targetQuery = (String) ruleParameters.get("targetQuery");
			@SuppressWarnings("unchecked")
			List<String> idAttrNames = (List<String>) ruleParameters.get("uniqueAttributeName");
			String categoryOverride = (String) ruleParameters.get("categoryOverride");
			String reportingCategory = categoryOverride != null ? categoryOverride : elementName;
			@SuppressWarnings("unchecked")
			Set<String> excludedAttributes = (Set<String>) ruleParameters.get("excludeAttributes");
			if (excludedAttributes == null) {
				excludedAttributes = Collections.emptySet();
			}
			String explicitListingAttribute = (String) ruleParameters.get("explicitListingAttribute");
			@SuppressWarnings("unchecked")
			List<String> customAttributes = (List<String>) ruleParameters.get("customXpathAttributes");
			
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> nestedRules = (List<Map<String, Object>>) ruleParameters.get("nestedRules");


			slf4jLogger.debug("Scanning source for {} elements. category = {}", elementName, reportingCategory);
			NodeList nodes = optimizedEvaluate(sourceDoc, xpath, srcQuery);
			slf4jLogger.debug("Scanning target for {} elements. category = {}", elementName, reportingCategory);

			NodeList targetNodes = null;
			Map<String, Node> indexedTargetNodes;
			if (targetDoc != null) {
				targetNodes = optimizedEvaluate(targetDoc, xpath, targetQuery != null ? targetQuery : srcQuery);
				// Target elements are indexed by the same combined id later built for source
				// elements, so each source element is matched with a map lookup. The target query
				// falls back to srcQuery when no targetQuery is configured.
				indexedTargetNodes = indexNodesByAttributes(targetNodes, elementName, idAttrNames, slf4jLogger);

			} else {
				indexedTargetNodes = new HashMap<String, Node>();
				targetNodes = null;
			}

			// This flag is overwritten for every source element. The value handed to the target
			// scan afterwards is therefore the one computed for the last source element, or false
			// when the source query returns no elements.
			boolean explicitListing = false;
			if (nodes != null) {

				slf4jLogger.debug("{} nodes returned by xpath", nodes.getLength());
				XPath targetXpath = xpath;
				for (int i = 0; i < nodes.getLength(); ++i) {
					RuleResult thisNodesResult = null;
					Node srcElementNode = nodes.item(i);
					String srcNodeName = srcElementNode.getNodeName();
					explicitListing = determineExplicitListing(explicitListingAttribute, srcElementNode);
					slf4jLogger.debug("Explicit Listing from parent: {}", explicitListing);
					
					String formattedSrcIds = combineAttributesToUniqueId(idAttrNames, srcElementNode);
					
					Integer srcLineNumber = (Integer) srcElementNode.getUserData("startLine");
					// The log message treats a combined id that contains this node-name tag as
					// meaning every unique attribute value is empty. Such an element is only
					// logged: it gets no result and is not recorded in srcElementIds.
					if (formattedSrcIds.contains(getNodeNameAsTag(srcNodeName)))
					{
						String message = String.format(
								"All the unique attribute values for - %s - are empty; Source line number: %s",
								idAttrNames, srcLineNumber);
						slf4jLogger.debug(message);
					}
					else
					{
						// The id is recorded before any comparison so that the later target scan
						// can tell which target elements have a source counterpart.
						srcElementIds.add(formattedSrcIds);
						
						slf4jLogger.debug("Line {}: {} {}", srcLineNumber, elementName, formattedSrcIds);

					
						String[] nestedIdPath = createNestedIdPath(identifyingAttributes, formattedSrcIds);
						Map<String, String> contextIds = createNestedContextIdsMap(localContextIds, formattedSrcIds, elementName);
						
						// A null here means no target element has the same combined id, which
						// includes the case where targetDoc was null.
						Node targetElementNode = indexedTargetNodes.get(formattedSrcIds);
	
						if (targetElementNode == null) {
							String message = String.format("%s %s is not present and will be added", elementName,
									formattedSrcIds);
							slf4jLogger.debug(message);
							adds++;
							thisNodesResult = new RuleResult(Arrays.asList(nestedIdPath), topCategory, elementName, message,
									Level.INFO, Type.ADD, null, null, srcLineNumber, null, contextIds);
						} else {
							Integer targetLineNumber = (Integer) targetElementNode.getUserData("startLine");
							// Only a non-empty attribute diff produces a result. An identical
							// element leaves thisNodesResult null unless the nested rules below
							// add to it.
							List<AttributeResult> attributeDiff = compareNodeAttributes(srcElementNode, targetElementNode,
									excludedAttributes, customAttributes, xpath);
							if (!attributeDiff.isEmpty()) {
								String message = String.format("%s %s is updated", elementName, formattedSrcIds);
								slf4jLogger.debug("{} {}", message, attributeDiff);
								updates++;
								thisNodesResult = new RuleResult(Arrays.asList(nestedIdPath), topCategory, elementName, message,
										Level.INFO, Type.UPDATE, attributeDiff, null, srcLineNumber, targetLineNumber, contextIds);
							} else {
								slf4jLogger.trace("No difference");
								noDiff++;
							}
						}
	
						// Each nested rule runs with the matched source and target elements as
						// roots, so its queries are relative to them. When targetElementNode is
						// null, the recursive call in the branch without a class key sees a null
						// target and reports every nested element as an ADD.
						if (nestedRules != null) {
							for(Map<String,Object> nestedNestedRule : nestedRules) {
								List<RuleResult> nestedResults = null;
								if (nestedNestedRule.containsKey("class") )
								{
									nestedResults = loadRuleClassAndEvaluate(results, xpath, contextIds, srcElementNode, nestedIdPath, targetElementNode,
											nestedNestedRule, slf4jLogger)	;	
								}
								else {
									nestedResults = new ArrayList<>();
									evaluateNodes(nestedNestedRule, srcElementNode, targetElementNode, nestedResults, xpath,
											nestedIdPath, contextIds);
								}
								
								// addNestedResults folds the nested results into this element's
								// result. That result can still be null here when the element
								// itself had no difference.
								thisNodesResult = addNestedResults(thisNodesResult, identifyingAttributes, elementName,
										reportingCategory, formattedSrcIds, nestedIdPath, nestedResults, srcLineNumber, contextIds);
								// updates is bumped once for each nested rule that returned
								// anything, on top of any add or update already counted for this
								// element. The counter can therefore exceed the number of elements
								// compared.
								if(nestedResults != null && !nestedResults.isEmpty()) {
									updates++;
								}
							}
						}
	
						if (thisNodesResult != null) {
							results.add(thisNodesResult);
						}
					}
				}
			}
			slf4jLogger.debug("Scanning source done");
			slf4jLogger.debug("Scanning target for {} elements", elementName);

			// The target scan has to run after the source loop because it depends on the complete
			// srcElementIds set.
			if (targetNodes != null) {
				List<RuleResult> removedResults = checkTargetForMissingElements(targetNodes, elementName,
						reportingCategory, idAttrNames, srcElementIds, identifyingAttributes, explicitListing);
				results.addAll(removedResults);
			}
			slf4jLogger.debug("Scanning target done");

		} catch (XPathExpressionException e) {
			slf4jLogger.error("MultiAttributeElementRule XPath evaluation error", e);
			// Every exception type produces the same single error result; only the logged text
			// differs between the three handlers.
			results.add(new RuleResult(Arrays.asList("General"), "Error",
					"CompareElementsRule failed to evaluate due to " + e.getMessage(), Level.ERROR, Type.CONFLICT, null));
		} catch (DOMException e) {
			slf4jLogger.error("MultiAttributeElementRule XML parsing error", e);
			results.add(new RuleResult(Arrays.asList("General"), "Error",
					"CompareElementsRule failed to evaluate due to " + e.getMessage(), Level.ERROR, Type.CONFLICT, null));
		} catch (Exception e) {
			slf4jLogger.error("MultiAttributeElementRule general error", e);
			results.add(new RuleResult(Arrays.asList("General"), "Error",
					"CompareElementsRule failed to evaluate due to " + e.getMessage(), Level.ERROR, Type.CONFLICT, null));

		}

	}

	/**
	 * Utility method to create a xpath query fragment based on the attriute
	 * of an element from the source. This query expression can then be used
	 * to retrieve the matching element from the target document by its
	 * attribute values.
	 * 
	 * @param srcIds
	 * @return String representing the matched attributes otf an element
	 */
	protected String createXpathCondition(Map<String, String> srcIds) {
		// Conditions follow the key order of srcIds. For example, an ordered map {name=Risk,
		// type=Custom} yields @name="Risk" and @type="Custom", and an empty map yields an empty
		// string.
		boolean isFirst = true;
		StringBuilder sb = new StringBuilder();
		for (String attribute : srcIds.keySet()) {
			// Join conditions with 'and'
			if (!isFirst) {
				sb.append(" and ");
			} else {
				isFirst = false;
			}
			sb.append('@');
			sb.append(attribute);
			sb.append('=');
			// assume attr value is an String
			sb.append('"');
			String attrValue = srcIds.get(attribute);
			// A null value is written as "", so that condition matches only an attribute that is
			// present with an empty value.
			sb.append(attrValue == null ? "" : attrValue);
			sb.append('"');
		}
		return sb.toString();
	}

	/**
	 * Utility method to check the target nodes to determine which elements
	 * are missing from the source doc but are still present in the target
	 * doc. This respects the {@code explicitListing} flag determing if these
	 * elements should be marked as removed etc
	 * 
	 * @param nodesFromTarget
	 * @param element
	 * @param category
	 * @param idAttrNames
	 * @param srcElementIds
	 * @param identifyingAttributes
	 * @param explicitListing
	 *            flag to determine if these elements should be marked as
	 *            REMOVED
	 * @return List representing the elements missing from source present in
	 *         target
	 * @throws XPathExpressionException
	 */
	protected List<RuleResult> checkTargetForMissingElements(NodeList nodesFromTarget, String element,
			String category, List<String> idAttrNames, Set<String> srcElementIds, String[] identifyingAttributes,
			boolean explicitListing) throws XPathExpressionException {
		// The result stays null only when nodesFromTarget is null. evaluateNodes calls this method
		// only with a non-null list, because it passes the return value straight to addAll.
		List<RuleResult> missingElements = null;
		if (nodesFromTarget != null) {
			missingElements = new ArrayList<>();
			slf4jLogger.debug("{} nodes returned by xpath", nodesFromTarget.getLength());

			for (int j = 0; j < nodesFromTarget.getLength(); ++j) {

				Node trgtElementNode = nodesFromTarget.item(j);
				String targetNodeName = trgtElementNode.getNodeName();
				String trgtElementId = combineAttributesToUniqueId(idAttrNames, trgtElementNode);
				Integer targetLineNumber = (Integer) trgtElementNode.getUserData("startLine");

				
				// Target elements without a usable id are skipped exactly as in the source pass,
				// so they are never counted as not present.
				if (trgtElementId.contains(getNodeNameAsTag(targetNodeName)))
				{
					String message = String.format("All the unique attribute values for - %s - are empty; target line number: %s",
							idAttrNames, targetLineNumber);
					slf4jLogger.debug(message);
				}
				else
				{
					// Unlike the source pass, this context map is built from the target element's
					// id and element name alone, with no parent context ids passed in.
					Map<String, String> contextIds = createContextIdsMap(trgtElementId, element);
					String[] nestedIdPath = createNestedIdPath(identifyingAttributes, trgtElementId);
					


					// Elements known from the source need no result
					if (!srcElementIds.contains(trgtElementId)) {
						String removedMessage = String.format("%s %s is present in target but not present in source",
								element, trgtElementId);
						removedMessage = removedMessage + (explicitListing ? " and explicitListing is true" : "");
						// explicitListing picks the type. For example, an id found only in the
						// target becomes REMOVE when the flag is true and NOTPRESENT when it is
						// false, and the message gets a matching suffix.
						Type removalType = explicitListing ? Type.REMOVE : Type.NOTPRESENT;
						slf4jLogger.debug(removedMessage);
						notPresent++;
						// The source line slot is null because no source element exists; only the
						// target line number is filled in.
						RuleResult missingResult = new RuleResult(Arrays.asList(nestedIdPath), topCategory, element, removedMessage,
								Level.INFO, removalType, null, null, null, targetLineNumber, contextIds);
						missingElements.add(missingResult);
					}
				}

			}
		}
		return missingElements;
	}

	
	/**
	 * This is the entry point when a parent rule runs this rule inside an element. It runs the
	 * same evaluateNodes pass, but rooted at the given parent nodes and carrying the caller's id
	 * path, context ids and XPath object instead of fresh ones.
	 */
	@Override
	public List<RuleResult> evaluateAsNested(Node srcParentNode, Node targetParentNode, String[] identifyingAttributes, XPath xpath, Map<String,String> parentContextIds  ) {
		LogUtils.formalizeDebug(slf4jLogger, MultiAttributeElementRule.class.getName(), "evaluateAsNested", "evaluateAsNested (enter)", null, ruleParameters);
		Long startTime = System.nanoTime();

		List<RuleResult> results = new ArrayList<>();
		evaluateNodes(ruleParameters, srcParentNode, targetParentNode, results, xpath, identifyingAttributes, parentContextIds);
		
		String resultTotals = String.format("{Adds=%d} {Updates=%d} {Not Present=%d} {No-ops=%d}", adds, updates,
				notPresent, noDiff);
		LogUtils.formalizeDebug(slf4jLogger, MultiAttributeElementRule.class.getName(), "evaluateAsNested", "evaluateAsNested (exit)", System.nanoTime() - startTime, resultTotals);

		return results;
	}

}
