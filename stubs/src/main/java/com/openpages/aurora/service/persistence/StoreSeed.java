// Stand-in for the platform's shipped store rows: loads the seed rows (rule action property types) from platform/persistence-*.txt.
package com.openpages.aurora.service.persistence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

final class StoreSeed {

    private StoreSeed() {
    }

    /** Each line "name|multivalued" of the seed file is one rule action property type. */
    static void load() {
        try (InputStream in = StoreSeed.class.getResourceAsStream("/platform/persistence-rule-property-types.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|");
                HashMap<String, Object> row = new HashMap<>();
                row.put("name", fields[0].trim());
                row.put("isMultivalued", Boolean.valueOf(fields[1].trim()));
                PersistenceManager.insert("TBRuleDefinitionPropertyType_", row);
            }
        } catch (IOException | UndefinedORMapException | NullPointerException e) {
            throw new IllegalStateException("platform/persistence-rule-property-types.txt cannot be read", e);
        }
    }
}
