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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Rule to identify a number of elements of a certain type within an XML document and compare them
 * to the elements of the same type within a second XML document.
 */
public class CompareElementsRule extends AbstractElementRule {
	
	private static Logger slf4jLogger = SimpleLoggerFactory.getSimpleLogger( CompareElementsRule.class );
	
	/**
	 * These counters are shared by top-level and nested evaluation, so the exit totals include
	 * nested elements as well.
	 */
	private int adds = 0;
	private int updates = 0;
	private int noDiff = 0;
	private int notPresent = 0;
	

	public CompareElementsRule(JSONObject jsonRuleParams) {
		super(jsonRuleParams);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<RuleResult> evaluate(Document sourceDoc, Document targetDoc) {
		
		// The common top-level evaluation method
		// For all source elements ...
		//     If element not in target ...
		//         add to 'added' list
		//     Else
		//     	   perform attribute-by-attribute comparison
		// Then evaluate any nested rules for the element
		
		String dbg = "evaluate (enter)";
		// Elapsed time is logged at exit as the difference of nanoTime readings.
		Long startTime = System.nanoTime();
		
		LogUtils.formalizeDebug(slf4jLogger, CompareElementsRule.class.getName(), "evaluate", dbg, null, ruleParameters);
		
		List<RuleResult> results = new ArrayList<>();
		
		try {
		
			String elementName = (String) ruleParameters.get("elementName");
			slf4jLogger.debug("CompareElementsRule ({})", elementName);
			
			XPathFactory xPathFactory = XPathFactory.newInstance();
			XPath xpath = xPathFactory.newXPath();
			
			// A list of the values of the unique attribute of each source element
			Set<String> srcElementIds = new HashSet<>();
			
			String srcQuery = (String) ruleParameters.get("srcQuery");
			String uniqueAttrName = (String) ruleParameters.get("uniqueAttributeName");
			String categoryOverride = (String) ruleParameters.get("categoryOverride");
			String reportingCategory = (categoryOverride != null ? categoryOverride : elementName);
			// Kept in a field because nested results and removal results report under this
			// top-level category rather than their own.
			this.topCategory = reportingCategory;	
			Set<String> excludedAttributes = (Set<String>) ruleParameters.get("excludeAttributes");
			if(excludedAttributes == null) {
				excludedAttributes = Collections.emptySet();
			}
			String explicitListingAttribute = (String) ruleParameters.get("explicitListingAttribute");	
			List<String> customAttributes = (List<String>) ruleParameters.get("customXpathAttributes");
			List<Map<String,Object>> nestedRules = (List<Map<String,Object>>) ruleParameters.get("nestedRules");
			String validationMessage = (String) ruleParameters.get("message");	
			String removeSeverity = (String) ruleParameters.get("removeSeverity");
			slf4jLogger.debug("Scanning source for {} elements. category = {}", elementName,
					reportingCategory + " ; categoryOverride =" + categoryOverride);
			NodeList nodes = (NodeList) xpath.evaluate(srcQuery, sourceDoc, XPathConstants.NODESET);
			slf4jLogger.debug("Scanning target for {} elements. category = {}", elementName, reportingCategory);
			// The same query runs against both documents, so source and target elements are
			// selected by identical criteria.
			NodeList targetNodes = (NodeList) xpath.evaluate(srcQuery, targetDoc, XPathConstants.NODESET);
			
			slf4jLogger.trace("CompareElementsRule; uniqueattributename = " + uniqueAttrName);		
			// Index the target nodes by unique attribute to speed up processing
			Map<String,Node> indexedTargetNodes = indexNodesByAttribute(targetNodes, elementName, uniqueAttrName);			
			
            // Reassigned for every source element, so only the value from the last source element
            // reaches the removal scan. With no source elements it stays false, and missing
            // targets are reported as NOTPRESENT rather than REMOVE.
            boolean explicitListing = false;
            
			if (nodes != null) {
				slf4jLogger.debug("{} nodes returned by source xpath", nodes.getLength());
				
				// Iterate over the Source document's elements that match the XPath provided in the rule
				for (int i = 0; i < nodes.getLength(); i++) {
					RuleResult thisNodesResult = null;
					// The element must carry uniqueAttrName. When it is absent, getNamedItemNS
					// returns null and the resulting NullPointerException lands in the general
					// catch. That ends the whole scan with one error result and skips the removal
					// scan. Unlike the nested path, there is no fallback to the node name here.
					Node srcElementNode = nodes.item(i);
					
					explicitListing = determineExplicitListing(explicitListingAttribute, srcElementNode);					
					slf4jLogger.debug("Explicit Listing from parent: {}", explicitListing);
					
					// Get the value of the unique attribute
					// We'd better have one!
					String srcElementId = srcElementNode.getAttributes().getNamedItemNS(null, uniqueAttrName)
							.getTextContent();
					
                    Integer srcLineNumber = (Integer) srcElementNode.getUserData("startLine");
					
					// Add to array of ids
					srcElementIds.add(srcElementId);
					
					slf4jLogger.debug("Line {}: {} {}", srcLineNumber, elementName, srcElementId);
					
					Map<String,String> contextIds = createContextIdsMap(srcElementId, elementName);
					
					// Look for the source element in the target document
					// The index of target elements by unique attribute speeds up the processing 
					Node targetElementNode = indexedTargetNodes.get(srcElementId);					
					
					// For an added element targetElementNode stays null, and it is still handed to
					// the nested rules below.
					if (targetElementNode == null) {
						// Not present in the target document
						String message = String.format("%s %s is not present and will be added", elementName,
								srcElementId);
						slf4jLogger.debug(message);
						adds++;
						thisNodesResult = new RuleResult(Arrays.asList(srcElementId), reportingCategory, elementName, message,
								Level.INFO, Type.ADD, null, null, srcLineNumber, null, contextIds);
					} else {
						
                        Integer targetLineNumber = (Integer) targetElementNode.getUserData("startLine");
                        
						List<AttributeResult> attributeDiff = compareNodeAttributes(srcElementNode, targetElementNode,
								excludedAttributes, customAttributes, xpath);
						if (!attributeDiff.isEmpty()) {
							String message = String.format("%s %s is updated", elementName, srcElementId);
							slf4jLogger.debug("{} {}", message, attributeDiff);
							updates++;
							thisNodesResult = new RuleResult(Arrays.asList(srcElementId), reportingCategory, elementName, message,
									Level.INFO, Type.UPDATE, attributeDiff, null, srcLineNumber, targetLineNumber, contextIds);
						} else {
							slf4jLogger.trace("No difference");
							noDiff++;
						}
					}		
					
					// If nested rules were specified, process them now
					String[] identifyingAttributes = new String[] {srcElementId};
					if (nestedRules != null) {
						for (Map<String,Object> nestedRule : nestedRules) {
							List<RuleResult> nestedResults;
	
							// A "class" key means the nested rule is a separate rule
							// implementation. Otherwise the map itself describes nested elements
							// to compare inline.
							if (nestedRule.containsKey("class") ) {
								AbstractElementRule nestedRuleInstance = super.loadNestedRule(nestedRule, topCategory);
								
								if (nestedRuleInstance == null) {
									results.add(new RuleResult(Arrays.asList("General"), "Error", "CompareElementsRule unable to process nested element due to missing class name",
											Level.ERROR, Type.CONFLICT, null));
									nestedResults = null;
								} else {
									nestedResults = nestedRuleInstance.evaluateAsNested(srcElementNode, targetElementNode, identifyingAttributes, xpath, contextIds);
								}
							} else {
								// Evaluate the element names within the current element
								nestedResults = evaluateNestedElements(nestedRule, srcElementNode, targetElementNode, identifyingAttributes, xpath, contextIds);
							}												
														
							// thisNodesResult may still be null here when the element itself had
							// no difference. Nested results are folded into it so the element
							// yields one result.
							if (nestedResults != null && !nestedResults.isEmpty()) {
								// A non-empty list returned
								thisNodesResult = addNestedResults(thisNodesResult, identifyingAttributes, elementName, reportingCategory, srcElementId, identifyingAttributes, nestedResults, srcLineNumber, contextIds);
							}
						}
					}					
					// Only add in a single result for element.
					if(thisNodesResult != null) {
						results.add(thisNodesResult);
					}
				}
			}
			slf4jLogger.debug("Scanning source done");
			// Determine which elements in the target document are not in the source document
			slf4jLogger.debug("Scanning target for {} elements", elementName);			
			// Runs only after the loop, so srcElementIds holds every source id. Null context ids
			// make each removal build a fresh top-level context, and the empty array gives
			// removals a path of just their own id.
			List<RuleResult>  removedResults = checkTargetForMissingElements(targetNodes, elementName, reportingCategory,
					uniqueAttrName, srcElementIds, new String[0], explicitListing, null, validationMessage, removeSeverity);
			
			results.addAll(removedResults);
			slf4jLogger.debug("Scanning target done");
			
		} catch (XPathExpressionException e) {
			slf4jLogger.error("CompareElementsRule XPath evaluation error", e);
			results.add(new RuleResult(Arrays.asList("General"), "Error", "CompareElementsRule failed to evaluate due to " + e.getMessage(),
					Level.ERROR, Type.CONFLICT, null));
		} catch (DOMException e) {
			slf4jLogger.error("CompareElementsRule XML parsing error", e);
			results.add(new RuleResult(Arrays.asList("General"), "Error", "CompareElementsRule failed to evaluate due to " + e.getMessage(),
					Level.ERROR, Type.CONFLICT, null));
		} catch (Exception e) {
			slf4jLogger.error("CompareElementsRule general error", e);
			results.add(new RuleResult(Arrays.asList("General"), "Error", "CompareElementsRule failed to evaluate due to " + e.getMessage(),
					Level.ERROR, Type.CONFLICT, null));
		}

		String resultTotals = String.format("{Adds=%d} {Updates=%d} {Not Present=%d} {No-ops=%d}",adds,updates,notPresent,noDiff);
		LogUtils.formalizeDebug(slf4jLogger, CompareElementsRule.class.getName(), "evaluate", "evaluate (exit)", (Long) (System.nanoTime() - startTime), resultTotals);
        
		return results;
	}
	
	
	
	
	/**
	 * Reports target elements whose id is absent from srcElementIds. Returns null when
	 * nodesFromTarget is null, otherwise a list that may be empty.
	 */
	private List<RuleResult> checkTargetForMissingElements(final NodeList nodesFromTarget, 
			final String element, final String category, final String uniqueAttribute, final Set<String> srcElementIds, 
			final String[] identifyingAttributes, final boolean explicitListing, final Map<String,String> contextIds,
			String validationMessage, String removeSeverity) throws XPathExpressionException {		
		
		
		List<RuleResult> missingElements = null;
		
		if (nodesFromTarget != null) {
			missingElements = new ArrayList<>();
			slf4jLogger.debug("{} nodes returned by xpath", nodesFromTarget.getLength());
			
			
			for (int j=0; j<nodesFromTarget.getLength(); ++j) {
				Node trgtElementNode = nodesFromTarget.item(j);
				
				// With no unique attribute configured, the id falls back to a tag built from the
				// node name, so all such elements of one name share one id. With an attribute
				// configured but missing on the node, the same node-name fallback applies.
				Node trgtIdAttr = ((uniqueAttribute!=null)  &&  (!"".equals(uniqueAttribute))) ? trgtElementNode.getAttributes().getNamedItemNS(null, uniqueAttribute)
						: null;
				String tempTrgtElementId = (trgtIdAttr != null) ? trgtIdAttr.getTextContent() : "";
				
               if ( (tempTrgtElementId == null) || (tempTrgtElementId.isEmpty()) ) {
            			String nodeName = trgtElementNode.getNodeName();
            			tempTrgtElementId = getNodeNameAsTag(nodeName);
               }	
               final String trgtElementId = tempTrgtElementId;
				String[] nestedIdPath = createNestedIdPath(identifyingAttributes, trgtElementId);
				Map<String,String> localContextIds=null;
				if (contextIds==null)
					localContextIds =  createContextIdsMap(trgtElementId, element);
				else
					localContextIds = createNestedContextIdsMap(contextIds, trgtElementId, element);	
				
                Integer lineNumber = (Integer) trgtElementNode.getUserData("startLine");

				// Matching is by id only; attribute differences play no part in removal.
				if (!srcElementIds.contains(trgtElementId)) {
					String removedMessage = String.format("%s %s is present in target but not present in source",
							element, trgtElementId);	
					removedMessage += (explicitListing? " and explicitListing is true" : "");
					// explicitListing turns a plain "not present" into a removal.
					Type removalType = (explicitListing ? Type.REMOVE : Type.NOTPRESENT);
					slf4jLogger.debug(removedMessage);
					notPresent++;
					Level removeLevel = Level.INFO;

					// A null removeSeverity keeps INFO and the generated message. An empty value
					// also keeps them and only logs a hint. A non-empty value sets the level and
					// replaces the message with the rule's "message", which is null if the rule
					// has none.
					if(removeSeverity != null ){
						// Check if removeSeverity is present but its value is empty
						if (removeSeverity.isEmpty()){
							slf4jLogger.debug("Check removeSeverity value in rule for element {}.  ",element);
						}else{
						// If removeSeverity is present and has a value, use it with the rule's message
							removeLevel =  getLevel(removeSeverity);	
							removedMessage =validationMessage;
						}
					}

					// The source line slot is null and lineNumber fills the target line slot,
					// since the element exists only in the target.
					RuleResult missingResult = new RuleResult(Arrays.asList(nestedIdPath),topCategory, element, removedMessage,
							removeLevel, removalType, null, null,null,lineNumber, localContextIds);
					missingElements.add(missingResult);
				}
			}
		}
		
		return missingElements;

	}
	
	
	// Evaluates a nested element rule within the given source and target parent nodes
	private List<RuleResult> evaluateNestedElements(Map<String,Object> nestedRule, Node srcParentNode, Node targetParentNode, 
			String[] identifyingAttributes, XPath xpath, Map<String,String> parentContextIds) {		
		
		// The source nodes matched by the nested query
		NodeList nodes;	
		
		List<RuleResult> results = new ArrayList<>();
		
		// A list of the values of the unique attribute of each source element
		Set<String> srcElementIds = new HashSet<>();
		
		String nestedSrcQuery = (String) nestedRule.get("srcQuery");		
		String idAttrName = (String) nestedRule.get("uniqueAttributeName");
		String nestedElementName = (String) nestedRule.get("elementName");
		String nestedCategoryOverride = (String) nestedRule.get("categoryOverride");
		String reportingCategory = (nestedCategoryOverride != null ? nestedCategoryOverride : nestedElementName);
		
		Set<String> excludedAttributes = (Set<String>) nestedRule.get("excludeAttributes");
		if(excludedAttributes == null) {
			excludedAttributes = Collections.emptySet();
		}
		String nestedExplicitListingAttribute = (String) nestedRule.get("explicitListingAttribute");
		List<String> customAttributes = (List<String>) nestedRule.get("customXpathAttributes");		

		boolean explicitListing = false;
		String validationMessage = (String) nestedRule.get("message");	
		String removeSeverity = (String) nestedRule.get("removeSeverity");					
		
		slf4jLogger.debug("Evaluating nested element: {}", nestedElementName);
		
		try {
			
			// Evaluate the nested elements within the context of the parent node
			nodes =  optimizedEvaluate(srcParentNode, xpath, nestedSrcQuery);
			
			slf4jLogger.debug("Scanning target for {} elements. category = {}", nestedElementName,
					reportingCategory );
			NodeList targetNodes = optimizedEvaluate(targetParentNode, xpath, nestedSrcQuery);
			
			Map<String,Node> indexedTargetNodes = indexNodesByAttribute(targetNodes, nestedElementName, idAttrName);			
				
			// Iterate over the Source document's elements that match the XPath provided in the rule
			for (int i = 0; i < nodes.getLength(); i++) {
				RuleResult thisNodesResult = null;

				Node srcElementNode = nodes.item(i);
								
				explicitListing = determineExplicitListing(nestedExplicitListingAttribute, srcElementNode);
				
				slf4jLogger.debug("Explicit Listing from parent: {}", explicitListing);
				slf4jLogger.debug("id attribute name: {}" , idAttrName);
				
				// An empty or absent idAttrName falls back to the node-name tag, the same rule
				// used by the removal scan, so ids on both sides line up.
				Node srcIdAttr = ((idAttrName!=null)  &&  (!"".equals(idAttrName))) ? srcElementNode.getAttributes().getNamedItemNS(null, idAttrName)
						: null;
				String srcElementId = (srcIdAttr != null) ? srcIdAttr.getTextContent() : "";
				
				/*
				 * If the source element id is not present, then use the node name
				 * as a tag for the element id.
				 */
				if ( (srcElementId == null) || (srcElementId.isEmpty()) ) {
					
					String nodeName = srcElementNode.getNodeName();
					srcElementId = getNodeNameAsTag(nodeName);
				}
				
				// Add to array of ids
				srcElementIds.add(srcElementId);
				
				Integer lineNumber = (Integer) srcElementNode.getUserData("startLine");
				
				slf4jLogger.debug("Line: {}, {} {}", lineNumber, nestedElementName, srcElementId);
				
				String[] nestedIdPath = createNestedIdPath(identifyingAttributes, srcElementId);				
				
				Map<String,String> nestedContextIds = createNestedContextIdsMap(parentContextIds, srcElementId, nestedElementName);				
				
				Node targetElementNode = indexedTargetNodes.get(srcElementId);
				
				if (targetElementNode == null) {
					// Not present in the target document

					String message = String.format("%s %s is not present and will be added", nestedElementName,
							formatIds(srcElementId, identifyingAttributes));
					slf4jLogger.debug(message);
					adds++;
					thisNodesResult = new RuleResult(Arrays.asList(nestedIdPath), topCategory, nestedElementName, message,
							Level.INFO, Type.ADD, null, null, lineNumber, null, nestedContextIds);
				} else {
					
                    Integer targetLineNumber = (Integer) targetElementNode.getUserData("startLine");
                    
					List<AttributeResult> attributeDiff = compareNodeAttributes(srcElementNode, targetElementNode,
							excludedAttributes, customAttributes, xpath);
					if (!attributeDiff.isEmpty()) {
						String message = String.format("%s %s is updated", nestedElementName,
								formatIds(srcElementId, identifyingAttributes));
						slf4jLogger.debug("{} {}", message, attributeDiff);
						updates++;
						thisNodesResult = new RuleResult(Arrays.asList(nestedIdPath), topCategory, nestedElementName, message,
								Level.INFO, Type.UPDATE, attributeDiff, null, lineNumber, targetLineNumber, nestedContextIds);
					} else {
						slf4jLogger.trace("No difference");
						noDiff++;
					}
				}				
				
				// Any nested nested rules?
				List<Map<String,Object>> nestedRules = (List <Map<String,Object>>)nestedRule.get("nestedRules");
				
				if (nestedRules != null) {
					// Evaluate each nested rule of each child node					
					for (Map<String,Object> nestedNestedRule : nestedRules) {
						
						List<RuleResult> nestedResults = null;

						if (nestedNestedRule.containsKey("class")) {							
							// The rule class is loaded per child element, so each evaluation gets
							// a fresh instance.
							nestedResults = loadRuleClassAndEvaluate(results, xpath, nestedContextIds, srcElementNode,
									nestedIdPath, targetElementNode, nestedNestedRule, slf4jLogger);
						} else {						
							nestedResults = evaluateNestedElements(nestedNestedRule, srcElementNode, targetElementNode, nestedIdPath, xpath, nestedContextIds);							
						}
						// Called for every nested rule, even when nestedResults is null or empty,
						// unlike the top-level loop.
						thisNodesResult = addNestedResults(thisNodesResult, identifyingAttributes, nestedElementName, reportingCategory, srcElementId, nestedIdPath, nestedResults, lineNumber, nestedContextIds);
						
						// updates is raised once per nested rule that returned results, on top of
						// any update already counted for the element itself.
						if (nestedResults != null && !nestedResults.isEmpty()) {
							// At least one child result returned
							updates++;
						}					
					}	
				}
	
				// Only add in a single result for element.
				if(thisNodesResult != null) {
					results.add(thisNodesResult);
				}
			}
			
			// Determine which elements in the target document are not in the source document
			List<RuleResult>  removedResults =checkTargetForMissingElements(targetNodes, nestedElementName, reportingCategory,
					idAttrName, srcElementIds, identifyingAttributes, explicitListing, parentContextIds,
					validationMessage, removeSeverity);
			results.addAll(removedResults);
			
			
		} catch (XPathExpressionException e) {
			slf4jLogger.error("CompareElementsRule XPath evaluation error for nested element", e);
			results.add(new RuleResult(Arrays.asList("General"), "Error", "CompareElementsRule failed to evaluate nested element due to " + e.getMessage(),
					Level.ERROR, Type.CONFLICT, null));
		}catch (DOMException e) {
			slf4jLogger.error("CompareElementsRule XPath evaluation error for nested element", e);
			results.add(new RuleResult(Arrays.asList("General"), "Error", "CompareElementsRule failed to evaluate nested element due to " + e.getMessage(),
					Level.ERROR, Type.CONFLICT, null));
		}
		return results;
	
	}
	
	
	@Override
	  public List<RuleResult> evaluateAsNested(Node srcParentNode, Node targetParentNode, String[] identifyingAttributes, XPath xpath, Map<String,String> parentContextIds) 
	  {
		// Uses this rule's own parameters as the nested specification, so a class-based nested
		// rule of this type behaves like an inline nested element.
		return evaluateNestedElements(this.ruleParameters, srcParentNode, targetParentNode, identifyingAttributes, xpath, parentContextIds);
	  
	 }
	
}
