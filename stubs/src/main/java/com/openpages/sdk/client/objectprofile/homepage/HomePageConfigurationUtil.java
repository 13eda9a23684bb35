// Stand-in for the platform's HomePageConfigurationUtil: writes an object profile's home page panel configuration as JSON.
package com.openpages.sdk.client.objectprofile.homepage;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class HomePageConfigurationUtil {

    public static String serializeToHomePagePanelsConfiguration(Object configuration, boolean indent) throws Exception {
        if (configuration == null || configuration instanceof String) {
            return (String) configuration;
        }
        ObjectMapper mapper = new ObjectMapper();
        if (indent) {
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
        }
        return mapper.writeValueAsString(configuration);
    }
}
