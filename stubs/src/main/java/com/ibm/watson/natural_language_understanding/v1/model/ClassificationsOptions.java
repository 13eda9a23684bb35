// Stand-in for the language service's classification options: the model id.
package com.ibm.watson.natural_language_understanding.v1.model;

import com.google.gson.Gson;

public class ClassificationsOptions {

    private String model;

    public String model() {
        return model;
    }

    @Override
    public String toString() {
        // This gives compact JSON, unlike the SDK's models, whose toString gives pretty-printed
        // JSON.
        return new Gson().toJson(this);
    }

    public static class Builder {
        private String model;

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        public ClassificationsOptions build() {
            ClassificationsOptions options = new ClassificationsOptions();
            options.model = model;
            return options;
        }
    }
}
