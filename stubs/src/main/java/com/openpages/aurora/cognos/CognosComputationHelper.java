// Stand-in for the platform's report run helper: makes the report parameters and runs a report on the report server stand-in, which has no reports, so the output has a header and no rows.
package com.openpages.aurora.cognos;

import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.ParmValueItem;
import com.cognos.developer.schemas.bibus._3.ReportService_PortType;
import com.cognos.developer.schemas.bibus._3.SimpleParmValueItem;
import com.openpages.aurora.common.AuroraEnv;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CognosComputationHelper {

    /** One parameter per entry, each given value as a simple value. */
    public static ParameterValue[] createCognosParameters(Map<String, String[]> parameters) {
        List<ParameterValue> values = new ArrayList<>();
        for (Map.Entry<String, String[]> parameter : parameters.entrySet()) {
            ParameterValue value = new ParameterValue();
            value.setName(parameter.getKey());
            String[] given = parameter.getValue() == null ? new String[0] : parameter.getValue();
            ParmValueItem[] items = new ParmValueItem[given.length];
            for (int i = 0; i < given.length; i++) {
                SimpleParmValueItem item = new SimpleParmValueItem();
                item.setUse(given[i]);
                items[i] = item;
            }
            value.setValues(items);
            values.add(value);
        }
        return values.toArray(new ParameterValue[0]);
    }

    /** Runs the report; with output to a file, returns the file's path, else the output itself. */
    public static String executeReport(String reportPath, CognosReportExecOptions options, ParameterValue[] parameters,
            ReportService_PortType reportPort, ContentManagerService_PortType contentManagerPort) throws Exception {
        String output = "\"" + reportPath.replace("\"", "\"\"") + "\"" + System.lineSeparator();
        if (!options.getSaveOutputToFile()) {
            return output;
        }
        File directory = new File(AuroraEnv.getOpenpagesHomeDir(), "aurora/output/cognos");
        directory.mkdirs();
        String format = options.getOutputFormat() == null ? "CSV" : options.getOutputFormat();
        File file = File.createTempFile("report", "." + format.toLowerCase(), directory);
        Files.write(file.toPath(), output.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }
}
