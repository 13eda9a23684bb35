/*
 * Drives ComparisonEngine over pairs of small configuration exports written to a temporary folder
 * and checks the flattened results, each rendered as one "level type context" line. Most tests
 * build both exports with export, which puts bundle content inside bundleTypes and profile content
 * after it under configuration, then run compareFiles with empty parameters. The profile-view
 * tests instead build one rule reflectively from its JSON entry and evaluate it on two parsed
 * documents. Both paths end in lines, which flattens through
 * CompareEnvironmentsTool.flattenResults, so each expected list follows the order that call
 * returns.
 */
package com.ibm.openpages.env.comparison.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.json.java.JSONObject;
import com.ibm.openpages.env.comparison.CompareEnvironmentsTool;
import com.ibm.openpages.env.comparison.rules.AbstractElementRule;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

class ComparisonEngineTest {

	/**
	 * JUnit gives each test a fresh folder, so the fixed names source.xml and target.xml never
	 * collide between tests.
	 */
	@TempDir
	Path dir;

	@Test
	void fieldNamesAreCheckedForLegalCharactersOutsideCoreAttributes() throws Exception {
		// The same field name sits under Core Attributes and Risk, and only the Risk copy is
		// expected to conflict. The name holding an apostrophe, written as &apos; in the XML,
		// draws a WARN, and each source-only field is also reported as an INFO ADD.
		List<String> results = compare(
				"<bundleType name='Core Attributes'><propertyType name='Name: Short'/></bundleType>"
						+ "<bundleType name='Risk'><propertyType name='Name: Short'/><propertyType name='Owner&apos;s Note'/></bundleType>",
				"<bundleType name='Core Attributes'/><bundleType name='Risk'/>");

		// assertEquals compares lists element by element, so this pins down the order
		// flattenResults produces as well as the entries.
		assertEquals(List.of(
				"ERROR CONFLICT Risk > Name: Short",
				"WARN CONFLICT Risk > Owner's Note",
				"INFO ADD Core Attributes > Name: Short",
				"INFO ADD Risk > Name: Short",
				"INFO ADD Risk > Owner's Note"), results);
	}

	@Test
	void fieldOnlyInTargetIsRemovedOnlyUnderExplicitListing() throws Exception {
		// Old exists only in the target under both bundles. Risk has no explicitListing, so Old is
		// expected as NOTPRESENT. Issue carries explicitListing='true' in the source, so there Old
		// becomes REMOVE. The matching Score fields report nothing.
		List<String> results = compare(
				"<bundleType name='Risk'><propertyType name='Score'/></bundleType>"
						+ "<bundleType name='Issue' explicitListing='true'><propertyType name='Score'/></bundleType>",
				"<bundleType name='Risk'><propertyType name='Score'/><propertyType name='Old'/></bundleType>"
						+ "<bundleType name='Issue'><propertyType name='Score'/><propertyType name='Old'/></bundleType>");

		assertEquals(List.of("INFO NOTPRESENT Risk > Old", "INFO REMOVE Issue > Old"), results);
	}

	@Test
	void fieldsWithoutNameAreMatchedByElementName() throws Exception {
		// Neither propertyType has a name attribute, so the context falls back to the element name
		// in angle brackets. The differing dataType yields both a conflict and an update.
		List<String> results = compare("<bundleType name='Risk'><propertyType dataType='ENUM_TYPE'/></bundleType>",
				"<bundleType name='Risk'><propertyType dataType='DATE_TYPE'/></bundleType>");

		assertEquals(List.of("ERROR CONFLICT Risk > <propertyType>", "INFO UPDATE Risk > <propertyType>"), results);
	}

	@Test
	void duplicateHomePageViewsAreWarnedAndLeftOut() throws Exception {
		// The source has two Home Page views for Risk. The single expected WARN CONFLICT with
		// context "type", and no ADD for either view, shows the duplicates are left out. Detail
		// matches the target and reports nothing.
		List<String> results = compare("<objectProfiles>"
				+ "<ObjectProfileView objectType='Risk' name='Overview' type='Home Page'/>"
				+ "<ObjectProfileView objectType='Risk' name='Start' type='Home Page'/>"
				+ "<ObjectProfileView objectType='Risk' name='Detail' type='Detail Page'/>"
				+ "</objectProfiles>",
				"<objectProfiles><ObjectProfileView objectType='Risk' name='Detail' type='Detail Page'/></objectProfiles>");

		assertEquals(List.of("WARN CONFLICT type"), results);
	}

	@Test
	void profileViewsOfTheTargetAreSelectedByTheTargetQuery() throws Exception {
		// Both rule classes are held to the same result. The view sits under objectProfiles in the
		// source but under profiles in the target, so only targetQuery can find the target's copy.
		// Matched by objectType and name, the differing type gives an UPDATE rather than an ADD.
		for (String rule : List.of("MultiAttributeElementRule", "ObjectProfileViewElementRule")) {
			List<String> results = evaluate("{\"class\": \"com.ibm.openpages.env.comparison.rules." + rule + "\", \"elementName\": \"ObjectProfileView\","
					+ " \"srcQuery\": \"/configuration/objectProfiles/ObjectProfileView\", \"targetQuery\": \"/configuration/profiles/ObjectProfileView\","
					+ " \"uniqueAttributeName\": [\"objectType\", \"name\"]}",
					"<configuration><objectProfiles><ObjectProfileView objectType='Risk' name='Detail' type='Detail Page'/></objectProfiles></configuration>",
					"<configuration><profiles><ObjectProfileView objectType='Risk' name='Detail' type='Summary Page'/></profiles></configuration>");

			// The rule name is the assertion message, so a failure names the class that broke. The
			// context joins each unique attribute as name=value followed by a semicolon.
			assertEquals(List.of("INFO UPDATE objectType=Risk;name=Detail;"), results, rule);
		}
	}

	@Test
	void customAttributesListedInAnArrayAreComparedTwoElementsDown() throws Exception {
		// The path section/field/@width reaches an attribute two levels below the view. Width 10
		// against 20 is the only difference, so the expected UPDATE shows the nested attribute is
		// compared.
		List<String> results = evaluate("{\"class\": \"com.ibm.openpages.env.comparison.rules.MultiAttributeElementRule\", \"elementName\": \"ObjectProfileView\","
				+ " \"srcQuery\": \"/configuration/objectProfiles/ObjectProfileView\", \"uniqueAttributeName\": [\"objectType\", \"name\"],"
				+ " \"customXpathAttributes\": [\"section/field/@width\"]}",
				"<configuration><objectProfiles><ObjectProfileView objectType='Risk' name='Overview'><section><field width='10'/></section></ObjectProfileView></objectProfiles></configuration>",
				"<configuration><objectProfiles><ObjectProfileView objectType='Risk' name='Overview'><section><field width='20'/></section></ObjectProfileView></objectProfiles></configuration>");

		assertEquals(List.of("INFO UPDATE objectType=Risk;name=Overview;"), results);
	}

	@Test
	void malformedExportFailsTheParse() throws Exception {
		// The bundleTypes start tag is never closed, so the test expects compareFiles to throw
		// SAXParseException instead of returning results.
		Path source = Files.writeString(dir.resolve("source.xml"), "<configuration><bundleTypes></configuration>");
		Path target = Files.writeString(dir.resolve("target.xml"), "<configuration/>");

		assertThrows(SAXParseException.class, () -> new ComparisonEngine(new JSONObject()).compareFiles(source.toFile(), target.toFile()));
	}

	/** Compares two exports holding the given content and lists each flattened result as "level type context". */
	private List<String> compare(String source, String target) throws Exception {
		// export chooses where the content goes by its first tag, so each call passes either
		// bundle content or profile content, never both.
		Path sourceFile = Files.writeString(dir.resolve("source.xml"), export(source));
		Path targetFile = Files.writeString(dir.resolve("target.xml"), export(target));
		JSONObject parameters = new JSONObject();
		return lines(new ComparisonEngine(parameters).compareFiles(sourceFile.toFile(), targetFile.toFile()));
	}

	/** Evaluates one rule, given as its configuration entry, on two exports, as the engine does. */
	private List<String> evaluate(String rule, String source, String target) throws Exception {
		JSONObject json = JSONObject.parse(rule);
		// Loads the class named under "class" and calls its JSONObject constructor.
		// convertJsonParameters is then called before evaluate, the order this helper keeps for
		// every rule.
		AbstractElementRule ruleInstance = (AbstractElementRule) Class.forName((String) json.get("class")).getConstructor(JSONObject.class).newInstance(json);
		ruleInstance.convertJsonParameters();
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// Both strings are parsed with a DocumentBuilder from a default factory, which is not
		// namespace aware. The rule's raw results then go through lines like the engine's do.
		return lines(ruleInstance.evaluate(builder.parse(new InputSource(new StringReader(source))), builder.parse(new InputSource(new StringReader(target)))));
	}

	private static List<String> lines(List<RuleResult> ruleResults) {
		JSONObject parameters = new JSONObject();
		// The flattened list, not ruleResults, decides which entries appear and in what order.
		List<RuleResult> results = CompareEnvironmentsTool.flattenResults(ruleResults, parameters);
		List<String> lines = new ArrayList<>();
		for (RuleResult result : results) {
			lines.add(result.getLevel() + " " + result.getType() + " " + result.getContext());
		}
		return lines;
	}

	private static String export(String content) {
		// For example, "<bundleType name='Risk'/>" becomes
		// "<configuration><bundleTypes><bundleType name='Risk'/></bundleTypes></configuration>".
		// Content starting with <objectProfiles is placed after the empty bundleTypes, and content
		// starting with anything else is dropped.
		String bundles = content.startsWith("<bundleType") ? content : "";
		String profiles = content.startsWith("<objectProfiles") ? content : "";
		return "<configuration><bundleTypes>" + bundles + "</bundleTypes>" + profiles + "</configuration>";
	}
}
