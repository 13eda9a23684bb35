/*
 * Compares two uploaded environment files and offers the detailed result as an Excel download. The
 * compare endpoint registers a comparison, stores both uploads in the temp files it names, runs
 * it, and returns counts plus the comparison id. A later export call with that id streams the file
 * the comparison wrote. The id is the only state carried between the two calls.
 */
package com.ibm.openpages.components.rest.controller;

import com.ibm.json.java.JSONObject;
import com.ibm.openpages.components.common.util.ExportExcelUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.aurora.service.registry.AuroraRegistry;
import com.openpages.sdk.admin.comparison.EnvironmentComparison;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("envCompare")
public class EnvComparisonController extends BaseRestController {
	private final static Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@RequestMapping(value = "compare", method = RequestMethod.POST, headers = { "Content-Type=multipart/form-data" }, produces = { "text/html; charset=UTF-8" })
	@ResponseBody
	public String compare(HttpServletRequest request, HttpServletResponse response, @RequestParam("filterData") String filterDataJSON, @RequestParam("uploadedfile") MultipartFile sourceFile,
			@RequestParam("uploadedfile1") MultipartFile targetFile) throws Exception {

		log.info("Environment Comparison filter options: " + filterDataJSON);

		EnvironmentComparison ec = new EnvironmentComparison();
		// setup must run first because it issues the id that the temp-file lookups and compare
		// need.
		String comparisonId = ec.setup(HttpContext.getOpenpagesSession(request), sourceFile.getOriginalFilename(), targetFile.getOriginalFilename(), filterDataJSON);

		sourceFile.transferTo(ec.getSourceTempFile(comparisonId));
		targetFile.transferTo(ec.getTargetTempFile(comparisonId));

		JSONObject ecResult = ec.compare(comparisonId);

		Object errs = ecResult.get("error");
		Object warns = ecResult.get("warn");
		Object info = ecResult.get("info");

		// Each count may be a numeric string or a Long. A missing key fails the unboxing with
		// NullPointerException, and any other number type fails the cast.
		int errors = errs instanceof String ? Integer.parseInt((String) errs) : (int) (long) errs;
		int warnings = warns instanceof String ? Integer.parseInt((String) warns) : (int) (long) warns;
		int infos = info instanceof String ? Integer.parseInt((String) info) : (int) (long) info;
		String exportMessage = null;
		if (ecResult.containsKey("truncated")) {
			boolean isTruncated;
			Object truncatedFlag = ecResult.get("truncated");
			// Only a string flag is read; a Boolean truncated value leaves exportMessage null.
			if (truncatedFlag instanceof String) {
    			isTruncated = Boolean.parseBoolean((String) ecResult.get("truncated"));
    			
    			if (isTruncated) {
    				// The registry value, defaulting to 100000, is used only to fill in the
    				// localized truncation message.
    				int maxRows = AuroraRegistry.getIntValue("/OpenPages/Platform/CompareEnvironments/Export Max Rows", 100000); 
    				exportMessage = RequestUtil.getMessage(request, "env.compare.export.truncated", String.valueOf(maxRows));
    			}

			}
		}

		// The info count is passed as the differences field.
		ResultSummary results = new ResultSummary(infos, errors, warnings, comparisonId, exportMessage);

		ObjectMapper mapper = new ObjectMapper();
		// The JSON is wrapped in a textarea element and sent as text/html, so the client must
		// strip the wrapper before parsing.
		return "<textarea>" + mapper.writeValueAsString(results) + "</textarea>";
	}

	@RequestMapping(value = "export/{compareId}", method = RequestMethod.GET, produces = "text/html")
	public void export(HttpServletRequest request, HttpServletResponse response, @PathVariable String compareId) throws Exception {

		Cookie downloadCookie = new Cookie("downloadExcel", "done");
		downloadCookie.setPath("/");
		// The downloadExcel cookie is added to the response before the id is checked.
		response.addCookie(downloadCookie);

		if (!isSinglePathName(compareId)) {
			throw new IllegalArgumentException("Invalid comparison id: " + compareId);
		}

		EnvironmentComparison ec = new EnvironmentComparison();
		String exportFilePath = ec.getExportFilePath(compareId);

		log.debug("Environment Comparison export file path: " + exportFilePath);

		File file = new File(exportFilePath);
		ExportExcelUtil.downloadFile(createFileName("Environment Comparison Details"), file, response);
	}

	/**
	 * Accepts only a name that File.getName leaves unchanged, that is not empty, . or .., and that
	 * has no slash, backslash or NUL. So abc123 passes, while ../x or a/b is refused before
	 * reaching getExportFilePath.
	 */
	private static boolean isSinglePathName(String name) {
		return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0 && new File(name).getName().equals(name);
	}

	/**
	 * URL-encoding turns spaces into plus signs, which are then replaced, so Environment
	 * Comparison Details becomes Environment_Comparison_Details.xlsx.
	 */
	private String createFileName(String initialName) throws Exception {
		String exportFileName = URLEncoder.encode(initialName, StandardCharsets.UTF_8.name());
		exportFileName = exportFileName.replaceAll("[+]", "_");
		return exportFileName + ".xlsx";
	}

	/**
	 * Counts and export note that Jackson serializes through the public getters as differences,
	 * errors, warnings, compareId and exportMessage; exportMessage stays null unless the result
	 * was truncated.
	 */
	class ResultSummary {

		int differences = 0;
		int errors = 0;
		int warnings = 0;
		String compareId;
		String exportMessage;

		ResultSummary(int differences, int errors, int warnings, String compareId, String exportMessage) {
			this.differences = differences;
			this.errors = errors;
			this.warnings = warnings;
			this.compareId = compareId;
			this.exportMessage = exportMessage;
		}

		public int getDifferences() {
			return differences;
		}

		public int getErrors() {
			return errors;
		}

		public int getWarnings() {
			return warnings;
		}

		public String getCompareId() {
			return compareId;
		}
		
		public String getExportMessage() {
			return exportMessage;
		}
		
	}
}
