// Stand-in for the platform's error message catalogue: message texts by code from the messages seed.
package com.openpages.sdk.admin;

import com.openpages.sdk.cache.SeedReader;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.ErrorMessageId;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessageCache {

    /** Seed lines "code = text"; {0}, {1}, ... stand for the message parameters. */
    static final String SEED = "admin-messages.txt";

    private static Map<Long, String> texts;

    private ErrorMessageCache() {
    }

    private static synchronized Map<Long, String> texts() {
        if (texts == null) {
            Map<Long, String> loaded = new HashMap<Long, String>();
            for (String line : SeedReader.lines(SEED)) {
                String[] kv = SeedReader.keyValue(line);
                loaded.put(Long.valueOf(kv[0]), kv[1]);
            }
            texts = loaded;
        }
        return texts;
    }

    public static ErrorMessage getMessage(int code) {
        return getMessage(new ErrorMessageId(code));
    }

    /** The message of a code; a code missing from the catalogue gets the text "Error <code>". */
    public static ErrorMessage getMessage(ErrorMessageId id) {
        String text = texts().get(id.getId());
        return new ErrorMessage(id, text != null ? text : "Error " + id.getId());
    }
}
