// Stand-in for the language service's analyze request: the text and the features to run.
package com.ibm.watson.natural_language_understanding.v1.model;

import com.google.gson.Gson;

public class AnalyzeOptions {

    private String text;
    private Features features;

    public String text() {
        return text;
    }

    public Features features() {
        return features;
    }

    @Override
    public String toString() {
        // This gives compact JSON, unlike the SDK's models, whose toString gives pretty-printed
        // JSON.
        return new Gson().toJson(this);
    }

    public static class Builder {
        private String text;
        private Features features;

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder features(Features features) {
            this.features = features;
            return this;
        }

        public AnalyzeOptions build() {
            if (features == null) {
                throw new IllegalArgumentException("features cannot be null");
            }
            AnalyzeOptions options = new AnalyzeOptions();
            options.text = text;
            options.features = features;
            return options;
        }
    }
}
