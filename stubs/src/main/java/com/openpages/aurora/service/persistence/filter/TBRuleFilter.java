// Stand-in for the platform's rule definition search: rules (not deleted) meeting the criteria, and whose actions carry the property values asked for.
package com.openpages.aurora.service.persistence.filter;

import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TBRuleFilter extends PersistentObjectFilter {

    /** Rule versions in these states are searched: draft and published. */
    private static final int DRAFT = -1;
    private static final int PUBLISHED = 0;

    private final Map<String, List<String>> actionPropertyFilters = new LinkedHashMap<>();

    public TBRuleFilter() {
        super("findRules");
    }

    /** Keeps rules with an action property of this name holding one of the values. */
    public void addActionPropertyFilter(String propertyName, List<String> values) {
        actionPropertyFilters.put(propertyName, values);
    }

    @Override
    public boolean accept(PersistentObject row) {
        if (isTrue(row, "isDeleted") || !super.accept(row)) {
            return false;
        }
        for (Map.Entry<String, List<String>> propertyFilter : actionPropertyFilters.entrySet()) {
            if (!hasActionProperty(row, propertyFilter.getKey(), propertyFilter.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasActionProperty(PersistentObject rule, String propertyName, List<String> values) {
        List<PersistentObject> types = PersistenceManager.storedWhere("TBRuleDefinitionPropertyType_", "name", propertyName);
        if (types.isEmpty()) {
            return false;
        }
        for (PersistentObject version : PersistenceManager.storedWhere("TBRuleDefinitionVer_", "ruleDefinitionId", rule.getObjectId())) {
            int state = ((Number) version.getAttribute("state")).intValue();
            if (state != DRAFT && state != PUBLISHED) {
                continue;
            }
            for (PersistentObject action : PersistenceManager.storedWhere("TBRuleDefinitionAction_", "ruleDefinitionVerId", version.getObjectId())) {
                for (PersistentObject property : PersistenceManager.storedWhere("TBRuleDefinitionActionProperty_", "ruleActionId", action.getObjectId())) {
                    if (types.get(0).getObjectId().equals(property.getAttribute("rulePropertyId"))
                            && values.contains(String.valueOf(property.getAttribute("value")))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public Criteria getDefaultOrder() {
        return orderBy("name");
    }
}
