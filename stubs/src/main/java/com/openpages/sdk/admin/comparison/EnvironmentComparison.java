// Stand-in for the platform's environment comparison: runs the configuration comparison tool on two uploaded
// exports, in a working folder per comparison, and reads its summary.
package com.openpages.sdk.admin.comparison;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.openpages.sdk.OpenpagesSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The tool (a separate program of this code base) runs as its own Java process with this
 * process's class path (a web application's included); its summary is a JSON object with the counts "info", "warn" and "error"
 * and the flag "truncated", its detail an Excel workbook.
 */
public class EnvironmentComparison {

    static final String TOOL = "com.ibm.openpages.env.comparison.CompareEnvironmentsTool";

    /** The tool's rules configuration: each rule's "categoryOverride" names its category. */
    static final String RULES = "/com/ibm/openpages/env/comparison/engine/rulesconfig.json";

    /** The severities and change types the tool's filter names. */
    static final String[] SEVERITIES = { "Error", "Warning", "Info" };
    static final String[] CHANGE_TYPES = { "Add", "Update", "NotPresent", "Remove", "ValidationIssue" };

    private static File root() {
        return new File(System.getProperty("java.io.tmpdir"), "envcompare");
    }

    private static File folder(String comparisonId) {
        return new File(root(), comparisonId);
    }

    /**
     * Makes the working folder of a new comparison and keeps its parameters: the filter, and the names of the two files;
     * returns the comparison's id. Once it has any parameter the tool filters by category, severity and change type, so a
     * filter that names none of one takes them all.
     */
    public String setup(OpenpagesSession session, String sourceName, String targetName, String filterJson) throws IOException {
        String comparisonId = UUID.randomUUID().toString();
        File folder = folder(comparisonId);
        if (!folder.mkdirs()) {
            throw new IOException("Cannot make " + folder);
        }
        JSONObject parameters = JSONObject.parse(filterJson == null || filterJson.trim().isEmpty() ? "{}" : filterJson);
        if (!parameters.containsKey("categories")) {
            parameters.put("categories", ruleCategories());
        }
        if (!parameters.containsKey("severities")) {
            parameters.put("severities", list(SEVERITIES));
        }
        if (!parameters.containsKey("changeTypes")) {
            parameters.put("changeTypes", list(CHANGE_TYPES));
        }
        parameters.put("sourceFileName", sourceName);
        parameters.put("targetFileName", targetName);
        Files.write(new File(folder, "parameters.json").toPath(), parameters.serialize().getBytes(StandardCharsets.UTF_8));
        return comparisonId;
    }

    private static JSONArray list(String[] values) {
        JSONArray list = new JSONArray();
        list.addAll(Arrays.asList(values));
        return list;
    }

    /** The categories of the tool's comparison rules (its rules configuration on the class path). */
    private static JSONArray ruleCategories() throws IOException {
        JSONArray categories = new JSONArray();
        try (InputStream in = EnvironmentComparison.class.getResourceAsStream(RULES)) {
            if (in == null) {
                return categories;
            }
            for (Object rule : (JSONArray) JSONObject.parse(in).get("rulesConfiguration")) {
                Object category = ((JSONObject) rule).get("categoryOverride");
                if (category != null && !category.toString().isEmpty() && !categories.contains(category)) {
                    categories.add(category);
                }
            }
        }
        return categories;
    }

    public File getSourceTempFile(String comparisonId) {
        return new File(folder(comparisonId), "source.xml");
    }

    public File getTargetTempFile(String comparisonId) {
        return new File(folder(comparisonId), "target.xml");
    }

    public String getExportFilePath(String comparisonId) {
        return new File(folder(comparisonId), "detail.xlsx").getPath();
    }

    /** This process's class path, with the jars and folders of a web application's class loader. */
    private static String classPath() {
        StringBuilder path = new StringBuilder(System.getProperty("java.class.path"));
        for (ClassLoader loader = EnvironmentComparison.class.getClassLoader(); loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) loader).getURLs()) {
                    if ("file".equals(url.getProtocol())) {
                        try {
                            path.append(File.pathSeparator).append(new File(url.toURI()).getPath());
                        }
                        catch (java.net.URISyntaxException e) {
                            path.append(File.pathSeparator).append(url.getPath());
                        }
                    }
                }
            }
        }
        return path.toString();
    }

    /** Runs the tool on the two files and returns its summary. */
    public JSONObject compare(String comparisonId) throws IOException, InterruptedException {
        File folder = folder(comparisonId);
        File summary = new File(folder, "summary.json");
        List<String> command = new ArrayList<String>();
        command.add(new File(new File(System.getProperty("java.home"), "bin"), "java").getPath());
        command.add("-cp");
        command.add(classPath());
        command.add(TOOL);
        command.add("compare");
        command.add(getSourceTempFile(comparisonId).getPath());
        command.add(getTargetTempFile(comparisonId).getPath());
        command.add(summary.getPath());
        command.add(getExportFilePath(comparisonId));
        command.add(new File(folder, "parameters.json").getPath());
        java.lang.Process tool = new ProcessBuilder(command).directory(folder)
                .redirectErrorStream(true).redirectOutput(new File(folder, "tool.log")).start();
        int exit = tool.waitFor();
        if (exit != 0 || !summary.isFile()) {
            throw new IOException("The comparison tool ended with exit code " + exit + "; see " + new File(folder, "tool.log"));
        }
        try (InputStream in = new FileInputStream(summary)) {
            return JSONObject.parse(in);
        }
    }
}
