// Part of the platform stand-in: the saved record and field level security rules of each object type.
package com.openpages.sdk.admin.rls;

import com.openpages.sdk.metadata.ContentTypeId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RLSStore {

    private static final Map<ContentTypeId, RLSContentTypeRules> SAVED = new LinkedHashMap<ContentTypeId, RLSContentTypeRules>();

    private RLSStore() {
    }

    public static synchronized List<RLSContentTypeRules> getAll() {
        return new ArrayList<RLSContentTypeRules>(SAVED.values());
    }

    /** The saved rules of a type; disabled and empty where none were saved. */
    public static synchronized RLSContentTypeRules get(ContentTypeId contentTypeId) {
        RLSContentTypeRules rules = SAVED.get(contentTypeId);
        if (rules == null) {
            rules = new RLSContentTypeRules();
            rules.setContentTypeId(contentTypeId);
        }
        return rules;
    }

    public static synchronized RLSContentTypeRules save(RLSContentTypeRules rules) {
        if (rules.getContentTypeId() == null) {
            throw new RLSRuleException("no object type");
        }
        for (RLSRule rule : rules.getRules()) {
            if (rule.getName() == null || rule.getName().trim().isEmpty()) {
                throw new RLSRuleException("a rule has no name");
            }
        }
        SAVED.put(rules.getContentTypeId(), rules);
        return rules;
    }

}
