/*
 * Runs a configured set of comparison rules over two XML files. compareFiles loads the rule list
 * from a JSON resource and parses the source and then the target into DOM documents with one
 * DomLineNumberParser. For each rule entry that passes canProcessRule, it builds a rule object by
 * reflection through loadRule, has the rule convert its JSON parameters, evaluates both documents
 * and collects the results. Rule constructors are cached by class name for the engine's lifetime,
 * and the category filter comes from the parameters given at construction.
 */
package com.ibm.openpages.env.comparison.engine;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.env.comparison.dom.DomLineNumberParser;
import com.ibm.openpages.env.comparison.logging.SimpleLoggerFactory;
import com.ibm.openpages.env.comparison.rules.AbstractElementRule;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ComparisonEngine {

	private static Logger slf4jLogger = SimpleLoggerFactory.getSimpleLogger(ComparisonEngine.class);	
	/**
	 * Class.getResourceAsStream resolves this name relative to this class's package, so the file
	 * must sit beside ComparisonEngine on the classpath.
	 */
	public static final String rulesConfigFileName = "rulesconfig.json";
	private JSONObject rulesJson;
	/**
	 * There is one cache per engine instance, so cached constructors carry over across
	 * compareFiles calls on the same engine.
	 */
	private RuleConstructorsCache ruleConstructors;
	
	/**
	 * Parameters that can be passed in to the comparison tool.
	 */
	private JSONObject parameters = null;

	public ComparisonEngine(JSONObject parameters){
		this.parameters = parameters;
		ruleConstructors = new RuleConstructorsCache();
	}
	
	public List<RuleResult> compareFiles(File source, File target) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException, ClassNotFoundException, InstantiationException, IllegalAccessException, ClassCastException, NullPointerException, NoSuchMethodException, SecurityException {
		Runtime runtime = Runtime.getRuntime();
		JSONArray configuredRules = null;
		
		printMemoryUsage(runtime);
		
		try {
			String configFileName = rulesConfigFileName;
			slf4jLogger.info("Loading Rules configuration");
			// The config is reread on every compareFiles call, and try-with-resources closes the
			// stream even when parsing fails.
			try (InputStream rulesConfigStream = ComparisonEngine.class.getResourceAsStream(configFileName)) {
				rulesJson = JSONObject.parse(rulesConfigStream);
			}
			slf4jLogger.info("Success parsing rulesconfig.json"); 
			
			// load the rules configuration here
			configuredRules = (JSONArray) rulesJson.get("rulesConfiguration");
			
			slf4jLogger.info( new StringBuilder().append("Number of Configured Rules in ").append(rulesConfigFileName).append(" is: ").append(configuredRules.size()) .toString());
		}
		catch (IOException e) {
			slf4jLogger.error("Error Loading Rules configuration", e);
			throw e;
		}

		/*
		 * Parse the Source.
		 */
		DomLineNumberParser domParser = new DomLineNumberParser();
		FileInputStream  sourceStream = new FileInputStream(source);
		slf4jLogger.info("Parsing source");
		try {
			domParser.parse(new InputSource(sourceStream));
		} finally {
			sourceStream.close();
		}
		// The same parser instance is reused for the target, so the source document must be taken
		// from it before the second parse.
		Document sourceDoc = domParser.getDocument();
		slf4jLogger.info("Done with source");
		
		printMemoryUsage(runtime);
		
		/*
		 * Parse the Target.
		 */
		FileInputStream  targetStream = new FileInputStream(target);
		slf4jLogger.info("Parsing target");
		try {
			domParser.parse(new InputSource(targetStream));
		} finally {
			targetStream.close();
		}
		Document targetDoc = domParser.getDocument();
		slf4jLogger.info("Done with target");
		
		printMemoryUsage(runtime);
		
		AbstractElementRule rule;
		slf4jLogger.info("Compare Rules");
		
		List<RuleResult> results;
		// ArrayList to store the ultimate result.
		ArrayList<RuleResult> totalResults = new ArrayList<RuleResult>();
		// Rule entries run in their array order, and each entry gets a fresh rule object built
		// from its own JSON.
		for(int i = 0; i < configuredRules.size(); i++){
			JSONObject jsonRule = (JSONObject)configuredRules.get(i);
			
			if(jsonRule == null){
				slf4jLogger.error(new StringBuilder().append("Comparison rule is null. Rule position is: ").append(i).toString());
			}

			if(canProcessRule(jsonRule)){
				slf4jLogger.debug( new StringBuilder().append("Processing Rule: ").append(jsonRule).toString());

				// Any exception from building or running one rule, including a null rule returned
				// by loadRule, is logged and printed here and the loop moves on, so one bad entry
				// drops only its own results.
				try{
					rule = loadRule(jsonRule);
					
					// convertJsonParameters must run before evaluate on each new instance, because
					// the constructor only receives the raw JSON.
					rule.convertJsonParameters();

					results = rule.evaluate(sourceDoc, targetDoc);
					
					slf4jLogger.debug("Number of toplevel results for rule: {}", results.size());
					
					// Results are appended only after evaluate returns, so a rule that throws
					// contributes none; nothing is sorted here.
					totalResults.addAll(results);
				} catch ( Exception e ) {
					slf4jLogger.debug("Exception processing rules: {}", e.getMessage());
					e.printStackTrace();
				}
			}
			
		}
		
		slf4jLogger.info("Done Comparing Rules");
		
		printMemoryUsage(runtime);
		
	 	return totalResults;
	}

	
	private void printMemoryUsage(Runtime runtime) {
		// Sizes are reported in whole megabytes by integer division; for example, 268435456 total
		// and 104857600 free bytes give Used 156, Free 100 and Total 256, all at trace level.
		int mb = 1024*1024;
		
		long total = runtime.totalMemory();
	    long free = runtime.freeMemory();

		long used = (total - free) / mb;
		
		
		slf4jLogger.trace("\n*********************************************************\nMemory");
		slf4jLogger.trace(new StringBuilder().append("Used: ").append(used).toString());
		slf4jLogger.trace(new StringBuilder().append("Free: ").append(free / mb).toString());
		slf4jLogger.trace(new StringBuilder().append("Total: ").append(total / mb).toString());
		slf4jLogger.trace(new StringBuilder().append("Max: ").append(runtime.maxMemory() / mb).toString());
		slf4jLogger.trace("*********************************************************");
	}

	/**
	 * If we are able to process the rule, return true. Else false.
	 * @param rule The rule to be processed.
	 */
	private boolean canProcessRule(JSONObject rule){
		boolean canProcess = false;
		
		// With null or empty parameters every rule runs. Otherwise a rule runs only when its
		// non-empty categoryOverride is listed in the "categories" parameter (or that parameter is
		// absent), and rules without a category are skipped.
		if(parameters == null || parameters.isEmpty()){
			canProcess = true;
			slf4jLogger.debug("No filter options specified. Allow all");
		}
		else{
			
			String ruleCategory = (String)rule.get("categoryOverride");
			
			if(ruleCategory != null && !ruleCategory.isEmpty()){
				// A "categories" value that is not a JSON array fails this cast with a
				// ClassCastException, which is not caught inside compareFiles.
				JSONArray categories = (JSONArray)parameters.get("categories");
				
				if(categories == null || categories.contains(ruleCategory)){
					canProcess = true;
				}
				
				slf4jLogger.trace( new StringBuilder().append("Rule with category - ").append(ruleCategory).append((canProcess ? " - should be processed." : "- should not be processed")).toString());
			}
			else{
				slf4jLogger.trace("No rule category specified.  Rule will be ignored.");
			}
		}
		
		return canProcess;
	}
	
	private AbstractElementRule loadRule(JSONObject ruleParameters)
			throws ClassNotFoundException, NoSuchMethodException,
			SecurityException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		
		// A missing or empty "class" value makes loadRule return null rather than throw.
		String className = (String) ruleParameters.get("class");
		if (!isValidString(className)) {
			return null;
		}

		// Check if we have a cached constructor for this class (e.g. rule)
		Constructor<AbstractElementRule> constructor = ruleConstructors.getRuleConstructor(className);
		if (constructor == null) {
			Class ruleClass = getRuleClass(className);
			Class[] paramTypes = new Class[] { JSONObject.class };
			// getConstructor finds only a public constructor taking exactly one JSONObject; a rule
			// class without one raises NoSuchMethodException, which the caller's catch turns into
			// a skipped rule.
			constructor = ruleClass.getConstructor(paramTypes);
			ruleConstructors.putRuleConstructor(className, constructor);
		}
		AbstractElementRule rule = constructor.newInstance(ruleParameters);

		return rule;
	}

	private Class getRuleClass(String className) throws ClassNotFoundException {
		// Class.forName loads the class with this class's loader and initializes it on first use.
		return Class.forName(className);
	}

	private boolean isValidString(String toCheck) {
		if (toCheck != null && !toCheck.isEmpty()) {
			return true;
		}
		return false;
	}

}
