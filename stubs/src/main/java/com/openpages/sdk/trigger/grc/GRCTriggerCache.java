// Stand-in for the platform's GRCTriggerCache: the trigger definitions of the seed platform/trigger-definitions.xml whose rule is on the class path, by position and operation in seed order.
package com.openpages.sdk.trigger.grc;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads the seed once, on the first getCache() call, and keeps it for the life of the class. A
 * missing seed gives an empty cache. A trigger whose rule class cannot be found is dropped at load
 * time, so getGRCTriggerDefinition never returns it. The position is matched without regard to
 * case, and the operation is matched exactly.
 */
public class GRCTriggerCache {

    static final String SEED = "/platform/trigger-definitions.xml";

    private static GRCTriggerCache cache;

    private final List<GRCTriggerDefinition> definitions = new ArrayList<GRCTriggerDefinition>();

    public static synchronized GRCTriggerCache getCache() throws Exception {
        if (cache == null) {
            GRCTriggerCache loaded = new GRCTriggerCache();
            loaded.load();
            cache = loaded;
        }
        return cache;
    }

    /** The definitions of one position ("pre" or "post") and operation, in the order of the seed. */
    public List<GRCTriggerDefinition> getGRCTriggerDefinition(String position, String operation) {
        List<GRCTriggerDefinition> result = new ArrayList<GRCTriggerDefinition>();
        for (GRCTriggerDefinition definition : definitions) {
            if (definition.getPosition().equalsIgnoreCase(position) && definition.getOperation().equals(operation)) {
                result.add(definition);
            }
        }
        return result;
    }

    private void load() throws Exception {
        try (InputStream in = GRCTriggerCache.class.getResourceAsStream(SEED)) {
            if (in == null) {
                return;
            }
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            for (Element trigger : children(root, "trigger")) {
                Element rule = children(trigger, "rule").get(0);
                if (!onClassPath(rule.getAttribute("class"))) {
                    continue;
                }
                List<GRCTriggerEventHandlerDefinition> handlers = new ArrayList<GRCTriggerEventHandlerDefinition>();
                for (Element handler : children(trigger, "handler")) {
                    HashMap<String, HashMap<String, String>> transitions = new HashMap<String, HashMap<String, String>>();
                    for (Element transition : children(handler, "transition")) {
                        transitions.put(transition.getAttribute("name"), attributes(transition));
                    }
                    handlers.add(new GRCTriggerEventHandlerDefinition(handler.getAttribute("class"),
                        handler.getAttribute("exclusiveOperationBy"), attributes(handler), transitions));
                }
                String objectType = trigger.getAttribute("objectType");
                definitions.add(new GRCTriggerDefinition(trigger.getAttribute("name"), trigger.getAttribute("position"),
                    trigger.getAttribute("operation"), objectType.isEmpty() ? null : objectType,
                    new GRCTriggerRuleDefinition(rule.getAttribute("class"), attributes(rule)), handlers));
            }
        }
    }

    /** Whether the class is there: the trigger of a rule from a part the program runs without is left out. */
    static boolean onClassPath(String className) {
        try {
            Class.forName(className, false, GRCTriggerCache.class.getClassLoader());
            return true;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The element's direct children of the given name. */
    static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** The element's <attribute name=".." value=".."/> children as a map. */
    static HashMap<String, String> attributes(Element parent) {
        HashMap<String, String> result = new HashMap<String, String>();
        for (Element attribute : children(parent, "attribute")) {
            result.put(attribute.getAttribute("name"), attribute.getAttribute("value"));
        }
        return result;
    }
}
