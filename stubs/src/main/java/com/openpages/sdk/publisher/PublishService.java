// Stand-in for the platform's PublishService: published pages and reports kept as repository files; the report server is not rebuilt, so a report's output is its file with the parameters put in.
package com.openpages.sdk.publisher;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.FileLocation;
import com.openpages.sdk.repository.LocationNotFoundException;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.VersionId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PublishService {

    private final OpenpagesSession session;

    public PublishService(OpenpagesSession session) {
        this.session = session;
    }

    private byte[] content(ResourceId resourceId) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            FileLocation location = session.getRepositoryService().getFileLocation(resourceId, (VersionId) null);
            location.read(out);
        }
        catch (LocationNotFoundException e) {
            return new byte[0];
        }
        return out.toByteArray();
    }

    /** The values of a published page: its file read as "key=value" lines. */
    public Map<String, Object> getPageValues(ResourceId resourceId) throws IOException {
        Properties properties = new Properties();
        properties.load(new ByteArrayInputStream(content(resourceId)));
        Map<String, Object> values = new HashMap<String, Object>();
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key));
        }
        return values;
    }

    /** Writes the report's file with each "${name}" replaced by the parameter of that name. */
    public void generateReport(ResourceId reportId, HashMap<String, String> parameters, OutputStream out) throws IOException {
        String text = new String(content(reportId), StandardCharsets.UTF_8);
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                text = text.replace("${" + parameter.getKey() + "}", String.valueOf(parameter.getValue()));
            }
        }
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
