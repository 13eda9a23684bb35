/*
 * Checks one name attribute of a source node against two configured regular expressions and
 * reports names that fail the strict one. evaluateAsNested first skips propertyType elements whose
 * context marks them as bundle type core attributes. It then compiles the regex and regexStrict
 * parameters into static cached patterns and tests the source value. A value failing the strict
 * pattern yields one CONFLICT result, whose severity depends on whether the looser pattern still
 * accepts it. The target node supplies only a line number.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Validate that names match the configured legal character patterns.
 */
public class LegalCharValidationRule extends AbstractElementRule {
    
	/**
	 * Together these identify the skipped case: elementName "propertyType" with the context key
	 * "Core Attributes" mapped to "bundleType".
	 */
	private static final String BUNDLE_TYPE_ELEMENT = "bundleType";
	private static final String PROPERTY_TYPE_ELEMENT = "propertyType";
	private static final String CORE_ATTRIBUTES_FIELD_GROUP = "Core Attributes";
	
	/** Simple Logger */
    private static Logger slf4jLogger = SimpleLoggerFactory.getSimpleLogger(LegalCharValidationRule.class);

    /**
     * Both patterns are static and shared by every instance. They are recompiled whenever the
     * configured regex differs from the cached pattern.
     */
    private static Pattern validNamePattern = null;
    private static Pattern strictValidNamePattern = null;
    
    @Override
    public List<RuleResult> evaluate(Document sourceDoc, Document targetDoc) {
        slf4jLogger.warn("Method evaluate() not implemented");
        return null;
    }

    /**
     * Returns at most one validation result, or one General ERROR result if anything throws.
     */
    @Override
    public List<RuleResult> evaluateAsNested(Node srcParentNode, Node targetParentNode, String[] identifyingAttributes,
    										 XPath xpath, final Map<String, String> parentContextIds) {
		LogUtils.formalizeDebug(slf4jLogger, LegalCharValidationRule.class.getName(),
				"evaluateAsNested", "evaluateAsNested (enter)", null, ruleParameters);
		Long startTime = System.nanoTime();
		
		List<RuleResult> results = new ArrayList<RuleResult>();
		try {
			String elementName = (String)ruleParameters.get("elementName");
			slf4jLogger.debug("LegalCharValidationRule ({})", elementName);
			if (PROPERTY_TYPE_ELEMENT.equals(elementName)) {
				if (parentContextIds.containsKey(CORE_ATTRIBUTES_FIELD_GROUP) &&
					BUNDLE_TYPE_ELEMENT.equals(parentContextIds.get(CORE_ATTRIBUTES_FIELD_GROUP))) {
					return results; // Don't check properties of bundle type core attributes.
				}
			}
			String attribute = (String)ruleParameters.get("uniqueAttributeName");
			String message = (String)ruleParameters.get("message");
			
			String patternRegex = (String)ruleParameters.get("regex");
			// A pattern is recompiled only when the configured text differs from the cached one,
			// so instances with different regexes recompile on each alternation. A missing regex
			// makes Pattern.compile throw, which the catch turns into a General error.
			if(validNamePattern == null || !validNamePattern.pattern().equals(patternRegex)) {
		    	validNamePattern = Pattern.compile(patternRegex);
			}
			
			String strictPatternRegex = (String)ruleParameters.get("regexStrict");
			if(strictValidNamePattern == null || !strictValidNamePattern.pattern().equals(strictPatternRegex)) {
				strictValidNamePattern = Pattern.compile(strictPatternRegex);
			}
			
			String severityParam = (String)ruleParameters.get("severity");
			Level validationSeverity = getLevel(severityParam);
			String strictSeverityParam = (String)ruleParameters.get("severityStrict");
			Level strictValidationSeverity = getLevel(strictSeverityParam);
			
			// Only the source node's attribute is read; if it is absent, no result is produced.
			Node srcAttr = srcParentNode.getAttributes().getNamedItem(attribute);
			/* This rule requires a source document only */
			if (srcAttr != null) {
				String attrValue = srcAttr.getTextContent();
				
				/* 
				 * We have two checks for name validity here. A name failing the strict pattern
				 * is reported; the severity depends on whether it still matches the less
				 * restrictive pattern.
				 */
				Matcher mStrict = strictValidNamePattern.matcher(attrValue);
				// matches() requires the whole value to fit the pattern, not just a substring.
				boolean isValidName = mStrict.matches();
				if (!isValidName) {
					// Names matching the less restrictive pattern get the non-strict severity
					boolean isStrict = true;
					Matcher m = validNamePattern.matcher(attrValue);
					// Example: with strict "[A-Za-z0-9_]+" and loose "[A-Za-z0-9_ ]+", "My Name"
					// fails strict but passes loose, so it gets severity; "My-Name" fails both and
					// gets severityStrict.
					isStrict = !m.matches();
					Level severity;
					if (isStrict) {
						severity = strictValidationSeverity;
					} else {
						severity = validationSeverity;
					}
					Integer srcLineNumber = (Integer)srcParentNode.getUserData("startLine");
					Integer targetLineNumber = null;
					// The target node is optional; without it the target line number stays null.
					if(targetParentNode != null) {
						targetLineNumber = (Integer)targetParentNode.getUserData("startLine");
					}
					// The new value is null and the offending source value is recorded as the old
					// one.
					AttributeResult attributeChange = new AttributeResult(elementName, attribute, "Updated", null, attrValue);
					RuleResult validationResult = new RuleResult(Arrays.asList(identifyingAttributes),
					topCategory, elementName, message, severity, Type.CONFLICT,
					Arrays.asList(attributeChange), null, srcLineNumber, targetLineNumber, parentContextIds);
					slf4jLogger.trace("LegalCharValidationRule conflict result found: {}", validationResult);
					results.add(validationResult);
				}
			}
		} catch (Exception e) {
			// Any failure, including a bad cast of a rule parameter, becomes one General ERROR
			// result.
			slf4jLogger.error("LegalCharValidationRule general error", e);
			results.add(new RuleResult(Arrays.asList(identifyingAttributes),
					"General", "", "LegalCharValidationRule failed to evaluate due to " + e.getMessage(), Level.ERROR, Type.CONFLICT, null, null, null, null, parentContextIds));
		}

		LogUtils.formalizeDebug(slf4jLogger, LegalCharValidationRule.class.getName(),"evaluateAsNested", "evaluateAsNested (exit)", System.nanoTime() - startTime, "");
		
		return results;
	}
}
