/*
 * Flags a source element whose configured attribute text is longer than a configured maximum,
 * giving at most one conflict RuleResult per call. evaluateAsNested reads attribute, message,
 * maxLength and severity from ruleParameters and checks the source attribute's length. It logs
 * enter and exit with elapsed time. Whole-document evaluate is not supported and returns null.
 */
package com.ibm.openpages.env.comparison.rules;

import com.ibm.openpages.env.comparison.engine.AttributeResult;
import com.ibm.openpages.env.comparison.engine.Level;
import com.ibm.openpages.env.comparison.engine.RuleResult;
import com.ibm.openpages.env.comparison.engine.Type;
import com.ibm.openpages.env.comparison.logging.LogUtils;
import com.ibm.openpages.env.comparison.logging.SimpleLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AttributeLengthValidationRule extends AbstractElementRule {

	private static org.slf4j.Logger slf4jLogger = SimpleLoggerFactory
			.getSimpleLogger(AttributeLengthValidationRule.class);

	@Override
	public List<RuleResult> evaluate(Document sourceDoc, Document targetDoc) {
		slf4jLogger.warn("Method evaluate() not implemented");
		return null;
	}

	@Override
	public List<RuleResult> evaluateAsNested(Node srcParentNode, Node targetParentNode, String[] identifyingAttributes,
			XPath xpath, Map<String, String> parentContextIds) {

		LogUtils.formalizeDebug(slf4jLogger, AttributeLengthValidationRule.class.getName(), "evaluateAsNested",
				"evaluateAsNested (enter)", null, ruleParameters);
		Long startTime = System.nanoTime();

		List<RuleResult> results = new ArrayList<>();

		try {
			String elementName = (String) ruleParameters.get("elementName");
			slf4jLogger.debug("AttributeLengthValidatonRule ({})", elementName);

			String attribute = (String) ruleParameters.get("attribute");
			String message = (String) ruleParameters.get("message");
			// maxLength must be a numeric string; a missing or non-numeric value throws here and
			// is reported through the catch below as an error result.
			int maxLength = Integer.parseInt((String) ruleParameters.get("maxLength"));
			String severityParam = (String) ruleParameters.get("severity");

			Level validationSeverity = Level.INFO;
			if ("error".equalsIgnoreCase(severityParam)) {
				validationSeverity = Level.ERROR;
			} else if ("warning".equalsIgnoreCase(severityParam) 
					|| "warn".equalsIgnoreCase(severityParam)) {
				validationSeverity = Level.WARN;
			}

			NamedNodeMap srcAttributes = srcParentNode.getAttributes();
			Node srcAttr = srcAttributes.getNamedItem(attribute);
			// An absent attribute produces no result; the target node is used only for its line
			// number, never for the length check.
			if (srcAttr != null) {
				String attrValue = srcAttr.getTextContent();
				int actualLength = attrValue.length();
				// The limit is inclusive: with maxLength 10, a 10-character value passes and an
				// 11-character value is flagged; length counts UTF-16 chars.
				if (actualLength > maxLength) {

					Integer srcLineNumber = (Integer) srcParentNode.getUserData("startLine");
					Integer targetLineNumber = null;
					if (targetParentNode != null) {
						targetLineNumber = (Integer) targetParentNode.getUserData("startLine");
					}

					// Reported as "Updated" with a null old value and the full source value as
					// new, named by the configured elementName rather than the node name.
					AttributeResult attributeChange = new AttributeResult(elementName, attribute,
							"Updated", null, attrValue);
					RuleResult validationResult = new RuleResult(Arrays.asList(identifyingAttributes),
							topCategory, elementName, message, validationSeverity, Type.CONFLICT,
							Arrays.asList(attributeChange), null, srcLineNumber, targetLineNumber, parentContextIds);
					slf4jLogger.trace("AttributeLengthValidationRule conflict result found: {}", validationResult);
					results.add(validationResult);
				}
			}
		} catch (Exception e) {
			slf4jLogger.error("AttributeLengthValidationRule general error", e);
			// One ERROR result with category "General" replaces any outcome; the exit log below
			// still runs because it sits after the try.
			results.add(new RuleResult(Arrays.asList(identifyingAttributes), "General", "",
					"AttributeLengthValidationRule failed to evaluate due to " + e.getMessage(), Level.ERROR,
					Type.CONFLICT, null, null, null, null, parentContextIds));
		}

		LogUtils.formalizeDebug(slf4jLogger, AttributeLengthValidationRule.class.getName(), "evaluateAsNested",
				"evaluateAsNested (exit)", (System.nanoTime() - startTime), "");
		return results;
	}
}
