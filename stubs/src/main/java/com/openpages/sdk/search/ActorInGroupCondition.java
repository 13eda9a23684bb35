// Stand-in for the platform's ActorInGroupCondition: the actor named in the attribute is one of the given actors ("a" or "$;a$;b$;"), a member of one of them or a group one of them is a member of.
package com.openpages.sdk.search;

import com.openpages.sdk.metadata.PropertyTypeId;

import java.util.ArrayList;
import java.util.List;

public class ActorInGroupCondition extends Condition {

    private String value;

    public ActorInGroupCondition() {
    }

    public ActorInGroupCondition(PropertyTypeId attribute, String value) {
        setAttribute(attribute);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    List<String> getActorNames() {
        List<String> names = new ArrayList<String>();
        if (value == null || value.isEmpty()) {
            return names;
        }
        for (String name : value.split("\\$;")) {
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }

    @Override
    boolean test(Object actual, ConditionEvaluator.Source source) {
        if (actual == null) {
            return false;
        }
        for (String name : getActorNames()) {
            if (name.equals(actual.toString()) || (source != null
                    && (source.isMember(actual.toString(), name) || source.isMember(name, actual.toString())))) {
                return true;
            }
        }
        return false;
    }
}
