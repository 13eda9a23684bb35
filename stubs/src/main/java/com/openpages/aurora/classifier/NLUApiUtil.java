// Stand-in for the platform's NLU client (the cloud language service is not rebuilt): an analysis that finds nothing, so the callers run.
package com.openpages.aurora.classifier;

import com.ibm.watson.natural_language_understanding.v1.model.AnalyzeOptions;

public class NLUApiUtil {

    /** The service's addresses and key are not used: there is no service to call. */
    public NLUApiUtil(String authUrl, String nluUrl, String apiKey) {
    }

    /** The analysis as the service's JSON: the text's length, and no categories, concepts, entities or keywords. */
    public String analyzeJson(AnalyzeOptions options) {
        String text = options.text() == null ? "" : options.text();
        return "{\"usage\":{\"text_characters\":" + text.length() + ",\"features\":0},\"categories\":[],\"concepts\":[],"
            + "\"entities\":[],\"keywords\":[]}";
    }
}
