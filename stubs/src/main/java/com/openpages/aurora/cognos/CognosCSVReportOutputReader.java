// Stand-in for the platform's CSV report output reader: reads the data rows (after the header row) of a report's CSV output file.
package com.openpages.aurora.cognos;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CognosCSVReportOutputReader implements ICognosReportOutputReader {

    private final String outputPath;
    private BufferedReader reader;

    public CognosCSVReportOutputReader(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void init() throws Exception {
        reader = Files.newBufferedReader(Paths.get(outputPath), StandardCharsets.UTF_8);
        reader.readLine();
    }

    @Override
    public String getNextRow() throws Exception {
        return reader.readLine();
    }

    @Override
    public void close() throws Exception {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}
