// Stand-in for the platform's LifecycleConfigurationHelper: the lifecycle configuration of each object type from the seed platform/trigger-lifecycles.xml (attributes, transitions, conditions, setters).
package com.openpages.sdk.trigger.grc;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads the seed on the first lookup and keeps each object type's element. Every later call walks
 * those elements afresh, so each call builds new maps, setters and condition groups. A missing
 * seed means no type has a lifecycle configuration. A seed that cannot be read throws
 * IllegalStateException on every lookup, because nothing is cached.
 */
public class LifecycleConfigurationHelper {

    static final String SEED = "/platform/trigger-lifecycles.xml";

    private static Map<String, Element> objectTypes;

    /** The lifecycle attributes of an object type; null when it has no lifecycle configuration. */
    public static HashMap<String, String> getAttributes(String objectType) {
        Element type = objectType(objectType);
        return type == null ? null : GRCTriggerCache.attributes(type);
    }

    public static boolean getBooleanTransitionAttribute(String objectType, String transitionName, String attributeName,
            boolean defaultValue) {
        Element transition = transition(objectType, transitionName);
        String value = transition == null ? null : GRCTriggerCache.attributes(transition).get(attributeName);
        return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }

    /** The attributes a transition has for one lifecycle (such as its next stage); null if none are configured. */
    public static HashMap<String, String> getTransitionLifecycleAttributes(String objectType, String transitionName,
            String lifecycleName) {
        Element lifecycle = lifecycle(objectType, transitionName, lifecycleName);
        return lifecycle == null ? null : GRCTriggerCache.attributes(lifecycle);
    }

    /** The transition's condition group; null if the transition has none. */
    public static IConditionType getTransitionConditions(String objectType, String transitionName) {
        Element transition = transition(objectType, transitionName);
        if (transition == null) {
            return null;
        }
        List<Element> groups = GRCTriggerCache.children(transition, "conditions");
        return groups.isEmpty() ? null : group(groups.get(0));
    }

    /** The transition's setters for every lifecycle, then those of the given lifecycle; null if there are none. */
    public static List<BaseFieldSetter> getTransitionSetters(String objectType, String transitionName, String lifecycleName) {
        Element transition = transition(objectType, transitionName);
        if (transition == null) {
            return null;
        }
        List<BaseFieldSetter> setters = new ArrayList<BaseFieldSetter>();
        for (Element setter : GRCTriggerCache.children(transition, "setter")) {
            setters.add(setter(setter));
        }
        Element lifecycle = lifecycle(objectType, transitionName, lifecycleName);
        if (lifecycle != null) {
            for (Element setter : GRCTriggerCache.children(lifecycle, "setter")) {
                setters.add(setter(setter));
            }
        }
        // An empty list becomes null, so callers test for null rather than for emptiness.
        return setters.isEmpty() ? null : setters;
    }

    private static FieldConditionGroup group(Element group) {
        List<IConditionType> conditions = new ArrayList<IConditionType>();
        for (Element condition : GRCTriggerCache.children(group, "condition")) {
            conditions.add(new FieldCondition(setter(condition),
                FieldCondition.ConditionOperator.of(condition.getAttribute("operator")), condition.getAttribute("object"),
                Boolean.parseBoolean(condition.getAttribute("parent")),
                Boolean.parseBoolean(condition.getAttribute("default"))));
        }
        for (Element nested : GRCTriggerCache.children(group, "conditions")) {
            conditions.add(group(nested));
        }
        String key = group.getAttribute("errorMessageKey");
        String params = group.getAttribute("errorMessageParams");
        // A group without an operation attribute joins its conditions by AND. An empty message key
        // or params attribute becomes null.
        return new FieldConditionGroup(group.hasAttribute("operation") ? group.getAttribute("operation") : "AND", conditions,
            key.isEmpty() ? null : key, params.isEmpty() ? null : params);
    }

    private static BaseFieldSetter setter(Element element) {
        return new BaseFieldSetter(element.getAttribute("field"), element.getAttribute("value"),
            element.getAttribute("valueField"), Boolean.parseBoolean(element.getAttribute("append")),
            Boolean.parseBoolean(element.getAttribute("empty")));
    }

    private static Element lifecycle(String objectType, String transitionName, String lifecycleName) {
        Element transition = transition(objectType, transitionName);
        if (transition != null) {
            for (Element lifecycle : GRCTriggerCache.children(transition, "lifecycle")) {
                if (lifecycle.getAttribute("name").equals(lifecycleName)) {
                    return lifecycle;
                }
            }
        }
        return null;
    }

    private static Element transition(String objectType, String transitionName) {
        Element type = objectType(objectType);
        if (type != null) {
            for (Element transition : GRCTriggerCache.children(type, "transition")) {
                if (transition.getAttribute("name").equals(transitionName)) {
                    return transition;
                }
            }
        }
        return null;
    }

    private static synchronized Element objectType(String name) {
        if (objectTypes == null) {
            Map<String, Element> loaded = new HashMap<String, Element>();
            try (InputStream in = LifecycleConfigurationHelper.class.getResourceAsStream(SEED)) {
                if (in != null) {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                    for (Element type : GRCTriggerCache.children(root, "objectType")) {
                        loaded.put(type.getAttribute("name"), type);
                    }
                }
            }
            catch (Exception e) {
                throw new IllegalStateException("Cannot read " + SEED, e);
            }
            objectTypes = loaded;
        }
        return objectTypes.get(name);
    }
}
