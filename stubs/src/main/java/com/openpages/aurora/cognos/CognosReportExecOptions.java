// Stand-in for the platform's report run options: the output format and whether the output goes to a file.
package com.openpages.aurora.cognos;

public class CognosReportExecOptions {

    private String outputFormat;
    private boolean saveOutputToFile;

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public boolean getSaveOutputToFile() {
        return saveOutputToFile;
    }

    public void setSaveOutputToFile(boolean saveOutputToFile) {
        this.saveOutputToFile = saveOutputToFile;
    }
}
