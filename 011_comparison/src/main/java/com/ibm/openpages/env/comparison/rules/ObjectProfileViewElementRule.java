/*
 * Runs the same element comparison as its parent, but first strips ObjectProfileView elements
 * whose type is 'Home Page' from the source list when more than one is present, and appends a WARN
 * result. The target list is filtered the same way only when the source list was filtered.
 * Matching, update detection, nested rules and the target-only scan then run as in the parent, on
 * the reduced lists. Because evaluateNodes is overridden, the parent's evaluate and
 * evaluateAsNested run this version, and so does the recursion for nested rules without a class
 * key. All of these share the parent's counters.
 */
package com.ibm.openpages.env.comparison.rules;

import com.ibm.json.java.JSONObject;
import com.ibm.openpages.env.comparison.dom.SimpleNodeListImpl;
import com.ibm.openpages.env.comparison.engine.AttributeResult;
import com.ibm.openpages.env.comparison.engine.Level;
import com.ibm.openpages.env.comparison.engine.RuleResult;
import com.ibm.openpages.env.comparison.engine.Type;
import com.ibm.openpages.env.comparison.logging.SimpleLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Variant of {@link MultiAttributeElementRule} which, when more than one
 * ObjectProfileView with the type attribute value of 'Home Page' is found in
 * the source document, filters those elements out of the source document and
 * target document and reports a warning.
 *
 */
public class ObjectProfileViewElementRule extends MultiAttributeElementRule {

	private static Logger slf4jLogger = SimpleLoggerFactory.getSimpleLogger(ObjectProfileViewElementRule.class);

	public static final String TYPE_ATTRIBUTE_NAME = "type";

	/**
	 * Both the constants are used in the filter loop, where this value is compared by exact string
	 * equality against the text of the type attribute.
	 */
	public static final String HOMEPAGE_VALUE = "Home Page";

	public ObjectProfileViewElementRule() {
	}

	public ObjectProfileViewElementRule(JSONObject jsonParameters) {
		super(jsonParameters);

	}

	@Override
	protected void evaluateNodes(Map<String, Object> ruleParameters, Node sourceDoc, Node targetDoc,
			List<RuleResult> results, XPath xpath, String[] identifyingAttributes, Map<String, String> localContextIds) {
		try {

			// As in the parent, parameters come from the map passed in, so nested rule definitions
			// reach this method with their own settings.
			String elementName = (String) ruleParameters.get("elementName");
			slf4jLogger.debug("ObjectProfileViewElementRule ({})", elementName);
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
			// The length is taken before filtering so the next lines can tell whether any Home
			// Page elements were removed.
			int srcNodesLength = nodes.getLength();
			nodes = removeDuplicateHomePageNodes(nodes, elementName, results);
			// This is true only when filtering shrank the source list, which happens after more
			// than one Home Page element was found. By this point the warning result is already in
			// results.
			boolean homePageWarning = nodes.getLength() != srcNodesLength;
			slf4jLogger.debug("Scanning target for {} elements. category = {}", elementName, reportingCategory);

			NodeList targetNodes = null;
			Map<String, Node> indexedTargetNodes;
			if (targetDoc != null) {
				targetNodes = optimizedEvaluate(targetDoc, xpath, targetQuery != null ? targetQuery : srcQuery);
				// The target is filtered only after a source warning, and it gets no warning of
				// its own. The helper reapplies its own more-than-one test, so a target holding a
				// single Home Page element keeps it, and that element can later be reported as not
				// present.
				if (homePageWarning) {
					targetNodes = removeDuplicateHomePageNodes(targetNodes, elementName, null);
				}
				indexedTargetNodes = indexNodesByAttributes(targetNodes, elementName, idAttrNames, slf4jLogger);

			} else {
				indexedTargetNodes = new HashMap<String, Node>();
				targetNodes = null;
			}

			boolean explicitListing = false;
			if (nodes != null) {

				slf4jLogger.debug("{} nodes returned by xpath", nodes.getLength());
				XPath targetXpath = xpath;
				for (int i = 0; i < nodes.getLength(); ++i) {
					RuleResult thisNodesResult = null;
					Node srcElementNode = nodes.item(i);
					String srcNodeName = srcElementNode.getNodeName();
					// As in the parent, the flag from the last source element is the one that
					// reaches the target scan.
					explicitListing = determineExplicitListing(explicitListingAttribute, srcElementNode);
					slf4jLogger.debug("Explicit Listing from parent: {}", explicitListing);
					
					String formattedSrcIds = combineAttributesToUniqueId(idAttrNames, srcElementNode);
					
					Integer srcLineNumber = (Integer) srcElementNode.getUserData("startLine");
					// A combined id carrying the node-name tag is the empty-id case named in the
					// log message. Such an element is skipped without a result and is not added to
					// srcElementIds.
					if (formattedSrcIds.contains(getNodeNameAsTag(srcNodeName)))
					{
						String message = String.format(
								"All the unique attribute values for - %s - are empty; Source line number: %s",
								idAttrNames, srcLineNumber);
						slf4jLogger.debug(message);
					}
					else
					{
						srcElementIds.add(formattedSrcIds);
						
						slf4jLogger.debug("Line {}: {} {}", srcLineNumber, elementName, formattedSrcIds);

						String[] nestedIdPath = createNestedIdPath(identifyingAttributes, formattedSrcIds);
						Map<String, String> contextIds = createNestedContextIdsMap(localContextIds, formattedSrcIds, elementName);
						// The lookup uses the same combined id the target index was built with. A
						// null result means the element is reported as an ADD.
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
	
						// The recursive evaluateNodes call below dispatches to this override.
						// Nested element lists therefore also go through Home Page filtering, each
						// with its own possible warning.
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
								
								thisNodesResult = addNestedResults(thisNodesResult, identifyingAttributes, elementName,
										reportingCategory, formattedSrcIds, nestedIdPath, nestedResults, srcLineNumber, contextIds);
								// Counts one update for each nested rule that returned results,
								// independent of the element's own add or update count.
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

			// Runs after the source loop so that srcElementIds is complete. Home Page elements
			// removed from the target list are never seen here.
			if (targetNodes != null) {
				List<RuleResult> removedResults = checkTargetForMissingElements(targetNodes, elementName,
						reportingCategory, idAttrNames, srcElementIds, identifyingAttributes, explicitListing);
				results.addAll(removedResults);
			}
			slf4jLogger.debug("Scanning target done");

		} catch (XPathExpressionException e) {
			slf4jLogger.error("ObjectProfileViewElementRule XPath evaluation error", e);
			results.add(new RuleResult(Arrays.asList("General"), "Error",
					"CompareElementsRule failed to evaluate due to " + e.getMessage(), Level.ERROR, Type.CONFLICT, null));
		} catch (DOMException e) {
			slf4jLogger.error("ObjectProfileViewElementRule XML parsing error", e);
			results.add(new RuleResult(Arrays.asList("General"), "Error",
					"CompareElementsRule failed to evaluate due to " + e.getMessage(), Level.ERROR, Type.CONFLICT, null));
		} catch (Exception e) {
			slf4jLogger.error("ObjectProfileViewElementRule general error", e);
			results.add(new RuleResult(Arrays.asList("General"), "Error",
					"CompareElementsRule failed to evaluate due to " + e.getMessage(), Level.ERROR, Type.CONFLICT, null));

		}

	}

	/**
	 * Method to filter out the objectprofileviews that have the 'Home Page'
	 * type attribute when more than one of them is present.
	 * 
	 * @param nodes
	 * @param elementName
	 * @param results
	 *            list receiving a warning result, or null for no warning
	 * @return nodes without the 'Home Page' elements, or the given nodes if
	 *         there are no duplicates
	 */
	private NodeList removeDuplicateHomePageNodes(NodeList nodes, String elementName, List<RuleResult> results) {
		// The list is sized to the input length, which is the upper bound on how many nodes can be
		// kept.
		SimpleNodeListImpl modifiedNodes = new SimpleNodeListImpl(nodes.getLength());

		// More than one Home Page element counts as duplicates
		NodeList homePageNodes = findMatchingNodesByAttribute(nodes, elementName, true, TYPE_ATTRIBUTE_NAME,
				HOMEPAGE_VALUE);
		// With zero or one match, the input list is returned unchanged. For example, five views
		// containing one Home Page all stay, while five views containing two Home Pages return the
		// other three.
		if (homePageNodes.getLength() > 1) {
			slf4jLogger.debug("Multiple Home Page elements found");

			Integer lineNumber = null;
			for (int i = 0; i < nodes.getLength(); ++i) {

				// Each node must be an element, because getAttributes returns null for other DOM
				// node types and the next line dereferences it.
				Node child = nodes.item(i);
				// Get attribute we wish to exclude
				Node filterAttribute = child.getAttributes().getNamedItem(TYPE_ATTRIBUTE_NAME);
				// Skip
				if (filterAttribute != null && HOMEPAGE_VALUE.equals(filterAttribute.getTextContent())) {
					// Only the start line of the first excluded element is kept, and it becomes
					// the warning's line number.
					if(lineNumber == null) {
						lineNumber = (Integer) child.getUserData("startLine");
					}
				} else {
					// Fallthrough - adding element to rule precessing
					modifiedNodes.add(child);
				}
			}
			// A null results list, as passed for the target, suppresses the warning while still
			// performing the filtering.
			if (results != null) {
				// The warning's id path is just the attribute name, and it is typed CONFLICT at
				// WARN level, separate from the per-element results.
				RuleResult homePageWarnResult = new RuleResult(Arrays.asList(TYPE_ATTRIBUTE_NAME), elementName,
						"Multiple ObjectProfileView elements with type 'Home Page' found. Can cause unexpected results.", Level.WARN, Type.CONFLICT,
						lineNumber);
				results.add(homePageWarnResult);
			}
			return modifiedNodes;
		}
		return nodes;
	}
}
