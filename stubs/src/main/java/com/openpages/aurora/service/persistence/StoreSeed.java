// Stand-in for the platform's shipped store rows: loads the seed rows (rule action property types, vendor-supplied themes) from platform/persistence-*.txt.
package com.openpages.aurora.service.persistence;

import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.common.objectid.ActorId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class StoreSeed {

    private StoreSeed() {
    }

    static void load() {
        // each line "name|multivalued" is one rule action property type
        for (String[] fields : lines("persistence-rule-property-types.txt")) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("name", fields[0].trim());
            row.put("isMultivalued", Boolean.valueOf(fields[1].trim()));
            insert("TBRuleDefinitionPropertyType_", row);
        }
        // each line "name|default|description" is an enabled vendor-supplied theme made by the system user
        for (String[] fields : lines("persistence-themes.txt")) {
            ActorId system = UserGroupCache.getActor("OPSystem").getActorId();
            HashMap<String, Object> row = new HashMap<>();
            row.put("name", fields[0].trim());
            row.put("isDefault", Boolean.valueOf(fields[1].trim()));
            row.put("description", fields[2].trim());
            row.put("isEnabled", true);
            row.put("isSuppliedByVendor", true);
            row.put("createdBy", system);
            row.put("modifiedBy", system);
            insert("Theme_", row);
        }
    }

    private static void insert(String table, HashMap<String, Object> row) {
        try {
            PersistenceManager.insert(table, row);
        } catch (UndefinedORMapException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of each line of the seed file that is not empty or a comment. */
    private static List<String[]> lines(String file) {
        List<String[]> lines = new ArrayList<>();
        try (InputStream in = StoreSeed.class.getResourceAsStream("/platform/" + file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    lines.add(line.split("\\|"));
                }
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("platform/" + file + " cannot be read", e);
        }
        return lines;
    }
}
