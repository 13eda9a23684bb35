/*
 * Runs CompareEnvironmentsTool.main on the sample source and target XML under examples/. Each run
 * writes a JSON summary and an xlsx detail workbook into a per-test temporary directory, and the
 * test reads both back. compare assembles the arguments and, when given a parameters string,
 * writes it to a file passed as the sixth argument. rows turns one sheet into lists of formatted
 * cell text. The tests cover an unfiltered run, filtering by category, severity and change type,
 * truncation by maxRows, and a run that writes only the summary.
 */
package com.ibm.openpages.env.comparison;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.json.java.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompareEnvironmentsToolTest {

	/**
	 * JUnit supplies a fresh directory for each test, so no test reads another's outputs.
	 */
	@TempDir
	Path dir;

	@Test
	void compareWritesSummaryCountsAndDifferenceRows() throws Throwable {
		JSONObject summary = compare();

		// Counts are compared as Long values, while truncated is the string "false".
		assertEquals(2L, summary.get("error"));
		assertEquals(1L, summary.get("warn"));
		assertEquals(7L, summary.get("info"));
		assertEquals("false", summary.get("truncated"));

		List<List<String>> rows = rows("Differences");
		// Eleven rows: a header plus ten differences, matching 2 errors, 1 warning and 7 infos.
		assertEquals(11, rows.size());
		assertEquals("Top Category", rows.get(0).get(0));
		// Sorted by category, severity, type, context: errors first.
		assertEquals(List.of("Fields", "ERROR", "CONFLICT", "Risk > Inherent Rating: Residual", "propertyType",
				"The field name holds characters that field names should not hold", "18", "", "name",
				"Inherent Rating: Residual", "", "bundleType: Risk", "propertyType: Inherent Rating: Residual"), rows.get(1));
		// An update row holds both line numbers (16 and 16), the attribute "required", and its
		// values true and false.
		assertEquals(List.of("Fields", "INFO", "UPDATE", "Risk > Likelihood", "propertyType", "propertyType Risk:Likelihood is updated",
				"16", "16", "required", "true", "false", "bundleType: Risk", "propertyType: Likelihood"), rows.get(5));
		assertEquals(List.of("Fields", "INFO", "REMOVE", "Risk > Legacy Code", "propertyType",
				"propertyType Legacy Code is present in target but not present in source and explicitListing is true", "", "18", "",
				"", "", "bundleType: Risk", "propertyType: Legacy Code"), rows.get(7));
		// This context reaches a display type property, so the row has one more trailing context
		// column than the others.
		assertEquals(List.of("Fields", "INFO", "CONFLICT", "Risk > Owner > startingGroup", "displayTypeProperty",
				"The starting group of the user or group selector changes", "11", "11", "displayTypePropertyValue/@name",
				"Risk Owners", "All Users", "bundleType: Risk", "propertyType: Owner", "displayTypeProperty: startingGroup"),
				rows.get(8));
		assertEquals(List.of("Profiles", "INFO", "ADD", "objectType=Risk;name=Assessment;", "ObjectProfileView",
				"ObjectProfileView objectType=Risk;name=Assessment; is not present and will be added", "27", "", "", "", "",
				"ObjectProfileView: objectType=Risk;name=Assessment;"), rows.get(9));
		// Index 6 of the Context sheet records the selected change types, which default to "All
		// (Default)" when no parameters are given.
		assertEquals(List.of("Selected Change Types", "All (Default)"), rows("Context").get(6));
	}

	@Test
	void parametersSelectCategoriesSeveritiesAndChangeTypes() throws Throwable {
		// The parameters narrow the run to Fields, Error and ValidationIssue.
		JSONObject summary = compare("{\"categories\":[\"Fields\"],\"severities\":[\"Error\"],\"changeTypes\":[\"ValidationIssue\"]}");

		assertEquals(2L, summary.get("error"));
		assertEquals(0L, summary.get("warn"));
		assertEquals(0L, summary.get("info"));
		List<List<String>> rows = rows("Differences");
		// A header plus the two validation errors.
		assertEquals(3, rows.size());
		assertEquals("Risk > Inherent Rating: Residual", rows.get(1).get(3));
		assertEquals("Risk > Score", rows.get(2).get(3));
		List<List<String>> context = rows("Context");
		assertEquals(List.of("Selected Categories", "Fields"), context.get(4));
		assertEquals(List.of("Selected Severity", "Error"), context.get(5));
		assertEquals(List.of("Selected Change Types", "ValidationIssue"), context.get(6));
	}

	@Test
	void rowsPastMaxRowsAreTruncated() throws Throwable {
		// All filters are listed explicitly, but maxRows 3 caps the output.
		JSONObject summary = compare("{\"categories\":[\"Fields\",\"Profiles\"],\"severities\":[\"Error\",\"Warning\",\"Info\"],"
				+ "\"changeTypes\":[\"Add\",\"Update\",\"NotPresent\",\"Remove\",\"ValidationIssue\"],\"maxRows\":3}");

		assertEquals("true", summary.get("truncated"));
		assertEquals(2L, summary.get("error"));
		List<List<String>> rows = rows("Differences");
		// Four rows: the header, the truncation notice at index 1, then differences, with "Risk >
		// Score" at index 3. The error count still covers every error.
		assertEquals(4, rows.size());
		// Only the first 27 characters of the notice are compared.
		assertEquals("Results have been truncated", rows.get(1).get(0).substring(0, 27));
		assertEquals("Risk > Score", rows.get(3).get(3));
	}

	@Test
	void parametersWithOnlyMaxRowsFilterNothing() throws Throwable {
		// A file with only maxRows applies no filter, so all counts match the unfiltered run, yet
		// the output is still truncated.
		JSONObject summary = compare("{\"maxRows\":3}");

		assertEquals(2L, summary.get("error"));
		assertEquals(1L, summary.get("warn"));
		assertEquals(7L, summary.get("info"));
		assertEquals("true", summary.get("truncated"));
	}

	@Test
	void compareWithASummaryFileAloneWritesTheSummary() throws Throwable {
		// Without a workbook path, files named comparison-detail-result-... can appear in the
		// working directory. The listing taken before the run lets the cleanup delete only files
		// new to this run.
		File here = new File(".").getAbsoluteFile();
		List<File> before = List.of(here.listFiles());
		CompareEnvironmentsTool.main(new String[] { "compare", "examples/source.xml", "examples/target.xml",
				dir.resolve("summary.json").toString() });
		for (File file : here.listFiles()) {
			if (!before.contains(file) && file.getName().startsWith("comparison-detail-result-")) {
				file.delete();
			}
		}

		assertEquals(2L, JSONObject.parse(Files.readString(dir.resolve("summary.json"))).get("error"));
	}

	private JSONObject compare(String... parameters) throws Throwable {
		// The example paths are relative, so the tests must run from the module directory that
		// holds examples/.
		List<String> args = new ArrayList<>(List.of("compare", "examples/source.xml", "examples/target.xml",
				dir.resolve("summary.json").toString(), dir.resolve("details.xlsx").toString()));
		if (parameters.length > 0) {
			// Only the first parameters string is used; it is written to parameters.json and
			// appended as the sixth argument.
			Path parameterFile = Files.writeString(dir.resolve("parameters.json"), parameters[0]);
			args.add(parameterFile.toString());
		}
		CompareEnvironmentsTool.main(args.toArray(new String[0]));
		return JSONObject.parse(Files.readString(dir.resolve("summary.json")));
	}

	private List<List<String>> rows(String sheetName) throws Exception {
		List<List<String>> rows = new ArrayList<>();
		DataFormatter formatter = new DataFormatter();
		try (Workbook workbook = WorkbookFactory.create(new File(dir.resolve("details.xlsx").toString()))) {
			Sheet sheet = workbook.getSheet(sheetName);
			for (Row row : sheet) {
				List<String> cells = new ArrayList<>();
				// getLastCellNum is one past the last cell index, and a gap becomes "" so columns
				// stay aligned. A row with no cells gives -1 and adds an empty list.
				for (int i = 0; i < row.getLastCellNum(); i++) {
					Cell cell = row.getCell(i);
					cells.add(cell == null ? "" : formatter.formatCellValue(cell));
				}
				rows.add(cells);
			}
		}
		return rows;
	}
}
