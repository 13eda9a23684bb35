// Part of the platform stand-in: reads the seed data files under platform/ on the class path.
package com.openpages.sdk.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class SeedReader {

    private SeedReader() {
    }

    /** The lines of platform/name without blank lines and '#' comment lines, leading blanks kept. */
    public static List<String> lines(String name) {
        List<String> lines = new ArrayList<String>();
        InputStream in = SeedReader.class.getResourceAsStream("/platform/" + name);
        if (in == null) {
            throw new CacheException("Seed file platform/" + name + " is missing", null);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.length() > 0 && !trimmed.startsWith("#")) {
                    lines.add(line.replaceAll("\\s+$", ""));
                }
            }
        }
        catch (IOException e) {
            throw new CacheException("Seed file platform/" + name + " could not be read", e);
        }
        return lines;
    }

    /** Splits "key = value" at the first '='; the value may be empty. */
    public static String[] keyValue(String line) {
        int at = line.indexOf('=');
        if (at < 0) {
            return new String[] { line.trim(), "" };
        }
        return new String[] { line.substring(0, at).trim(), line.substring(at + 1).trim() };
    }
}
