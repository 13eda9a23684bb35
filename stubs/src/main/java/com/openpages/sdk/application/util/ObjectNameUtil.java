// Stand-in for the platform's ObjectNameUtil: object names: the ".txt" file name of an object, display names, and automatic names for types set up for them.
package com.openpages.sdk.application.util;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ObjectNameUtil {

    private static final String AUTO_NAMING = "/OpenPages/Applications/GRCM/Auto Naming/";
    private static final String EXTENSION = ".txt";
    private static final Map<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<String, AtomicLong>();

    /** The resource name of an object: the name with ".txt" added unless it has it or is blank. */
    public static String assembleResourceName(String name) {
        if (!StringUtil.isGood(name) || name.endsWith(EXTENSION)) {
            return name;
        }
        return name + EXTENSION;
    }

    /**
     * Whether objects of the type are named automatically when made new (context 1) or copied (context 2), by the
     * settings ".../Auto Naming/&lt;type&gt;/Auto-Named/New Object" and ".../Copied Object".
     */
    public static boolean isAutoNamed(String contentTypeName, int context) {
        String what = context == 2 ? "Copied Object" : "New Object";
        return Registry.getBooleanValue(AUTO_NAMING + contentTypeName + "/Auto-Named/" + what, false);
    }

    public static boolean isAutoNameEditable(String contentTypeName) {
        return Registry.getBooleanValue(AUTO_NAMING + contentTypeName + "/Editable", false);
    }

    /** The parent name automatic names of the type start with when there is no parent (setting ".../Default Parent Name"). */
    public static String getDefaultParentName(String contentTypeName) {
        return Registry.getStringValue(AUTO_NAMING + contentTypeName + "/Default Parent Name", "");
    }

    /**
     * The next automatic name: the prefix setting (the type name by default), then the parent's name when there is
     * one, then a number counting up per type and parent, e.g. "SOXRisk-Acme-3".
     */
    public static String generateAutoName(String contentTypeName, String parentName, int increment, OpenpagesSession session) {
        String prefix = Registry.getStringValue(AUTO_NAMING + contentTypeName + "/Prefix", contentTypeName);
        String parent = StringUtil.isGood(parentName) ? StringUtil.removeExtension(parentName) : getDefaultParentName(contentTypeName);
        String base = StringUtil.isGood(parent) ? prefix + "-" + parent : prefix;
        long number = SEQUENCES.computeIfAbsent(base, k -> new AtomicLong()).addAndGet(Math.max(increment, 1));
        return base + "-" + number;
    }

    public static String generateAutoName(String contentTypeName, Resource parent, int increment, OpenpagesSession session) {
        return generateAutoName(contentTypeName, parent == null ? null : parent.getName(), increment, session);
    }

    public static String generateAutoName(String contentTypeName, Resource parent, int increment, String parentName,
            OpenpagesSession session, boolean useParentName) {
        String name = useParentName && StringUtil.isGood(parentName) ? parentName : parent == null ? null : parent.getName();
        return generateAutoName(contentTypeName, name, increment, session);
    }

    /** The name without the ".txt" of an object. */
    public static String getDisplayName(ResourceSummary resource) {
        String name = resource.getName();
        return name != null && name.endsWith(EXTENSION) ? name.substring(0, name.length() - EXTENSION.length()) : name;
    }

    /** "name - title", or the name alone when there is no title. */
    public static String getNameTitleDisplay(ResourceSummary resource) {
        String name = getDisplayName(resource);
        return StringUtil.isGood(resource.getTitle()) ? name + " - " + resource.getTitle() : name;
    }
}
