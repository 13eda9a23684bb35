// Stand-in for the platform's display type helper: the display type catalogue of the seed, and the parameters of a display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.admin.DisplayType;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.cache.SeedReader;
import com.openpages.sdk.common.ObjectId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DisplayTypeHelper {

    /**
     * Seed lines "id = name | class [| parameter=value ...]" (class: the simple name of a display type
     * class of this package; the parameters are the defaults of a field of that display type).
     */
    static final String SEED = "admin-display-types.txt";

    private static List<DisplayType> catalogue;

    private DisplayTypeHelper() {
    }

    /** The parameters of a display type by name (e.g. "columns" of a Text). */
    public static Map<String, String> getParamMap(AbstractDisplayType displayType) {
        return displayType.getParams();
    }

    public static synchronized List<DisplayType> getDisplayTypes() {
        if (catalogue == null) {
            List<DisplayType> loaded = new ArrayList<DisplayType>();
            for (String line : SeedReader.lines(SEED)) {
                String[] kv = SeedReader.keyValue(line);
                String[] parts = kv[1].split("\\|");
                Map<String, String> defaults = new LinkedHashMap<String, String>();
                for (int i = 2; i < parts.length; i++) {
                    String[] param = SeedReader.keyValue(parts[i]);
                    defaults.put(param[0], param[1]);
                }
                loaded.add(new DisplayType(new ObjectId(Long.parseLong(kv[0])), parts[0].trim(), parts[1].trim(),
                        Collections.unmodifiableMap(defaults)));
            }
            catalogue = Collections.unmodifiableList(loaded);
        }
        return catalogue;
    }

    /** The catalogue entry of an id or a name, or null. */
    public static DisplayType getDisplayType(Object idOrName) {
        for (DisplayType type : getDisplayTypes()) {
            if (type.getDisplayTypeId().equals(idOrName) || type.getName().equals(idOrName)) {
                return type;
            }
        }
        return null;
    }

    /** A display type of the catalogue with its default parameters overridden by the given ones. */
    public static AbstractDisplayType create(DisplayType type, Map<String, String> params) {
        Map<String, String> all = new LinkedHashMap<String, String>(type.getDefaults());
        all.putAll(params);
        try {
            Class<?> cls = Class.forName(DisplayTypeHelper.class.getPackage().getName() + "." + type.getKind());
            return (AbstractDisplayType) cls.getConstructor(ObjectId.class, Map.class)
                    .newInstance(type.getDisplayTypeId(), all);
        }
        catch (ReflectiveOperationException e) {
            throw new CacheException("Unknown display type class " + type.getKind(), e);
        }
    }
}
