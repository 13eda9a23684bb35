// Stand-in for the language service's analysis features; read from JSON by Gson and shown as JSON.
package com.ibm.watson.natural_language_understanding.v1.model;

import com.google.gson.GsonBuilder;

public class Features {

    /**
     * Only the classifications feature is kept here, while the SDK's Features also holds entities,
     * keywords, sentiment and other features.
     */
    private ClassificationsOptions classifications;

    public ClassificationsOptions classifications() {
        return classifications;
    }

    @Override
    public String toString() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    public static class Builder {
        private ClassificationsOptions classifications;

        public Builder classifications(ClassificationsOptions classifications) {
            this.classifications = classifications;
            return this;
        }

        public Features build() {
            Features features = new Features();
            features.classifications = classifications;
            return features;
        }
    }
}
