/*
 * Reports configured attributes whose value differs between a source element and its target
 * counterpart as conflict results. evaluateAsNested wraps evaluteNodes with enter and exit debug
 * logging and timing. evaluteNodes reads the inherited ruleParameters into a list of attribute
 * checks and calls compareNodeAttribute for each one. It turns each difference into a RuleResult
 * carrying line numbers from the nodes' "startLine" user data. Whole-document evaluate is not
 * supported and returns an empty list.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AttributeChangedValidationRule extends AbstractElementRule {
	
	private static org.slf4j.Logger slf4jLogger = SimpleLoggerFactory
			.getSimpleLogger(AttributeChangedValidationRule.class);

	@Override
	public List<RuleResult> evaluate(Document sourceDoc, Document targetDoc) {
		slf4jLogger.warn("Method evaluate() not implemented");
		return Collections.emptyList();
	}

	@Override
	public List<RuleResult> evaluateAsNested(Node srcParentNode, Node targetParentNode, String[] identifyingAttributes,
			XPath xpath, Map<String, String> parentContextIds) {

		LogUtils.formalizeDebug(slf4jLogger, AttributeChangedValidationRule.class.getName(), "evaluateAsNested",
				"evaluateAsNested (enter)", null, ruleParameters);
		Long startTime = System.nanoTime();
		List<RuleResult> results = evaluteNodes(srcParentNode, targetParentNode, identifyingAttributes,
				parentContextIds);
		LogUtils.formalizeDebug(slf4jLogger, AttributeChangedValidationRule.class.getName(), "evaluateAsNested",
				"evaluateAsNested (exit)", (System.nanoTime() - startTime), "");
		return results;

	}

	protected List<RuleResult> evaluteNodes(Node srcParentNode, Node targetParentNode, String[] identifyingAttributes,
			Map<String, String> parentContextIds) {

		List<RuleResult> results = new ArrayList<>();

		try {
			String elementName = (String) ruleParameters.get("elementName");
			slf4jLogger.debug("AttributeChangedValidatonRule ({})", elementName);

			// "validateAttributes" may be a single Map, a JSONArray of objects, or anything else,
			// including absent, in which case the flat "attribute", "message" and "severity" keys
			// on ruleParameters are used; every path yields maps with the same keys.
			Object validateAttrs = ruleParameters.get("validateAttributes");
			List<Map<String, Object>> validateAttributes = new ArrayList<>();
			
			if (validateAttrs instanceof Map) {
				validateAttributes.add((Map<String,Object>) validateAttrs);
			} else if (validateAttrs instanceof JSONArray) { // JSONArray
				JSONArray validateArray = (JSONArray) validateAttrs;
				for (int i = 0; i < validateArray.size(); i++) {
					// A non-object entry or a non-string value fails its cast, and the catch below
					// turns that into an error result.
					JSONObject validateEntry = (JSONObject) validateArray.get(i);					
					Map<String, Object> attrEntry = new HashMap<>();
					attrEntry.put("attribute", (String) validateEntry.get("attribute"));
					attrEntry.put("message", (String) validateEntry.get("message"));
					attrEntry.put("severity", (String) validateEntry.get("severity"));
					// targetValue is stored only when present, so a later get returns null and the
					// old-value filter is skipped.
					String targetValue = (String) validateEntry.get("targetValue");  // OK for it to be null
					if (targetValue != null) {
						attrEntry.put("targetValue", targetValue);
					}
					validateAttributes.add(attrEntry);
				}				
			} else {  // handle old format
				Map<String, Object> attrEntry = new HashMap<>();
				attrEntry.put("attribute", (String) ruleParameters.get("attribute"));
				attrEntry.put("message", (String) ruleParameters.get("message"));
				attrEntry.put("severity", (String) ruleParameters.get("severity"));
				validateAttributes.add(attrEntry);
			}


			for (Map<String, Object> validateAttr : validateAttributes) {
				
				// Severity defaults to INFO; "error" gives ERROR and "warning" or "warn" gives
				// WARN, ignoring case; null or any other text stays INFO.
				Level validationSeverity = Level.INFO;
				String attribute =          (String) validateAttr.get("attribute");
				String message =            (String) validateAttr.get("message");
				String severityParam =      (String) validateAttr.get("severity"); 

				if ("error".equalsIgnoreCase(severityParam)) {
					validationSeverity = Level.ERROR;
				} else if ("warning".equalsIgnoreCase(severityParam) 
						|| "warn".equalsIgnoreCase(severityParam)) {
					validationSeverity = Level.WARN;
				}

				// A null result means there is no reportable difference for this attribute.
				AttributeResult attributeChange = compareNodeAttribute(srcParentNode, targetParentNode, attribute);
				if (attributeChange != null) {
					
					// When a targetValue is given, skip changes whose old value differs from it (ignoring case)
					String targetValue = (String) validateAttr.get("targetValue");
					// With targetValue "Draft", an old value of "draft" is reported and "Final" is
					// skipped; a null old value, meaning the attribute is new, is always reported.
					if (targetValue != null && attributeChange.getOldValue() != null 
							&& 0 != attributeChange.getOldValue().compareToIgnoreCase(targetValue)) {
						continue;

					}

					// The target line number stays null when there is no target node.
					Integer srcLineNumber = (Integer) srcParentNode.getUserData("startLine");
					Integer targetLineNumber = null;
					if (targetParentNode != null) {
						targetLineNumber = (Integer) targetParentNode.getUserData("startLine");
					}
					
					RuleResult validationResult = new RuleResult(Arrays.asList(identifyingAttributes),
							topCategory, elementName, message, validationSeverity, Type.CONFLICT,
							Arrays.asList(attributeChange), null, srcLineNumber, targetLineNumber, parentContextIds);
					slf4jLogger.trace("AttributeChangeValidationRule conflict result found: {}", validationResult);
					results.add(validationResult);
				}
			}
		} catch (Exception e) {
			slf4jLogger.error("AttributeChangedValidatonRule general error", e);
			// An exception stops the loop and appends one ERROR result with category "General", an
			// empty element name and no attribute list; results found before it are kept.
			results.add(new RuleResult(Arrays.asList(identifyingAttributes), "General", "",
					"AttributeChangedValidatonRule failed to evaluate due to " + e.getMessage(), Level.ERROR,
					Type.CONFLICT, null, null, null, null, parentContextIds));
		}

		return results;
	}

	/**
	 * Gives a result only when the source has the attribute and a target node exists. If the
	 * target lacks it, the result is "New" with a null old value. If the texts differ, it is
	 * "Updated", e.g. source status="A" and target status="B" give old B, new A. Otherwise it
	 * returns null, including when only the target has the attribute.
	 */
	protected AttributeResult compareNodeAttribute(Node source, Node target, String attribute)
			throws XPathExpressionException {

		NamedNodeMap srcAttributes = source.getAttributes();
		AttributeResult attrResult = null;
		Node srcAttr = srcAttributes.getNamedItem(attribute);
		if (srcAttr != null && target != null) {
			NamedNodeMap targetAttributes = target.getAttributes();
			Node targetAttr = targetAttributes.getNamedItem(attribute);
			if (targetAttr == null) {
				attrResult = new AttributeResult(source.getNodeName(), attribute, 
						"New", null, srcAttr.getTextContent());
			} else if (srcAttr.getTextContent() != null 
					&& !srcAttr.getTextContent().equals(targetAttr.getTextContent())) {
				attrResult = new AttributeResult(source.getNodeName(), attribute, 
						"Updated", targetAttr.getTextContent(), srcAttr.getTextContent());
			}
		}
		
		return attrResult;
	}

}
