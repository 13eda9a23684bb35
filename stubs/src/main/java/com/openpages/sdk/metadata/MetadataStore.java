// Part of the platform stand-in: the object types, field groups, fields, enumerations, file types and
// type associations read from the metadata seed (platform/metadata.txt).
package com.openpages.sdk.metadata;

import com.openpages.sdk.admin.currency.Currency;
import com.openpages.sdk.admin.currency.CurrencyCache;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.cache.SeedReader;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.I18NEnumValString;
import com.openpages.sdk.i18n.I18NObjectStringCache;
import com.openpages.sdk.i18n.I18NPropertyTypeString;
import com.openpages.sdk.metadata.dependency.Controller;
import com.openpages.sdk.metadata.dependency.Dependency;
import com.openpages.sdk.metadata.dependency.DependencyAssociation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Seed lines (leading blanks mark lines that belong to the line above):
 * <pre>
 * bundle NAME [| system]                 a field group
 *   field NAME | TYPE [| option ...]     a field of it; TYPE a data type name or code
 * enum NAME                              an enumeration
 *   value NAME = INT [| label=..] [| parent=NAME]
 * filetype EXT | MIME
 * type NAME [| option ...]               an object type; options label=, plural=, category=, kind=file,
 *                                        folder=, bundles=A,B, files=EXT,EXT, jsp=, fts, tagging, title, titlerequired
 * assoc PARENT > CHILD [| type=N] [| disabled] [| parents=MIN-MAX] [| children=MIN-MAX]
 * dependency TYPE | DEPENDENT <- CONTROLLER | CVALUE > DVALUE, ...   a picklist: the dependent values each controlling
 *                                        value offers; fields as Group:Field
 * </pre>
 * Field options: required, multi, computed, encrypted, hier, twofield, enum=NAME, lq=N, default=V,
 * min=V, max=V, label=.., desc=.., display=DISPLAY TYPE NAME, lookup=TABLE.COLUMN, handler.ATTRIBUTE=V.
 */
final class MetadataStore {

    static final String SEED = "metadata.txt";

    /** The behavior code of a picklist dependency. */
    private static final int PICKLIST = 4;

    private static final Map<String, Integer> DATA_TYPES = new LinkedHashMap<String, Integer>();
    static {
        DATA_TYPES.put("int", 1);
        DATA_TYPES.put("float", 2);
        DATA_TYPES.put("string", 3);
        DATA_TYPES.put("date", 4);
        DATA_TYPES.put("currency", 5);
        DATA_TYPES.put("boolean", 6);
        DATA_TYPES.put("enum", 7);
        DATA_TYPES.put("reference", 8);
        DATA_TYPES.put("report", 10);
        DATA_TYPES.put("text", 11);
        DATA_TYPES.put("classifier", 12);
    }

    private final Map<String, BundleType> bundles = new LinkedHashMap<String, BundleType>();
    private final Map<String, EnumType> enums = new LinkedHashMap<String, EnumType>();
    private final Map<String, FileType> fileTypes = new LinkedHashMap<String, FileType>();
    private final Map<String, ContentType> types = new LinkedHashMap<String, ContentType>();
    private final List<ContentTypeAssociation> associations = new ArrayList<ContentTypeAssociation>();
    private final List<Dependency> dependencies = new ArrayList<Dependency>();
    private final Map<PropertyTypeId, PropertyType> propertyTypes = new LinkedHashMap<PropertyTypeId, PropertyType>();

    MetadataStore() {
        List<String[]> typeLines = new ArrayList<String[]>();
        List<String> later = new ArrayList<String>();
        BundleType bundle = null;
        EnumType enumType = null;
        for (String line : SeedReader.lines(SEED)) {
            String[] parts = split(line.trim());
            String head = parts[0];
            if (head.startsWith("bundle ")) {
                bundle = new BundleType();
                bundle.setName(head.substring(7).trim());
                bundle.setIsSuppliedByVendor(has(parts, "system"));
                bundles.put(bundle.getName(), bundle);
            }
            else if (head.startsWith("field ")) {
                addField(bundle, head.substring(6).trim(), parts);
            }
            else if (head.startsWith("enum ")) {
                enumType = new EnumType();
                enumType.setName(head.substring(5).trim());
                enums.put(enumType.getName(), enumType);
            }
            else if (head.startsWith("value ")) {
                String[] kv = SeedReader.keyValue(head.substring(6));
                EnumVal val = new EnumVal(kv[0], Integer.parseInt(kv[1]));
                val.setObjectOrder(enumType.getValues().size() + 1);
                val.setLabel(option(parts, "label"));
                String parent = option(parts, "parent");
                if (parent != null) {
                    val.setParent(enumType.getValueByName(parent));
                }
                enumType.getValues().add(val);
            }
            else if (head.startsWith("filetype ")) {
                FileType fileType = new FileType(head.substring(9).trim(), parts[1]);
                fileTypes.put(fileType.getFileExtension() + "|" + fileType.getMimeType(), fileType);
            }
            else if (head.startsWith("type ")) {
                typeLines.add(parts);
            }
            else {
                later.add(line.trim());
            }
        }
        // enumerations may follow the fields that use them
        for (BundleType b : bundles.values()) {
            for (PropertyType p : b.getPropertyTypes()) {
                resolveEnum(p);
                if (p.getNestedBundleType() != null) {
                    for (PropertyType nested : p.getNestedBundleType().getPropertyTypes()) {
                        resolveEnum(nested);
                    }
                }
            }
        }
        for (String[] parts : typeLines) {
            addType(parts);
        }
        for (String line : later) {
            String[] parts = split(line);
            if (parts[0].startsWith("assoc ")) {
                addAssociation(parts);
            }
            else if (parts[0].startsWith("dependency ")) {
                addDependency(parts);
            }
            else {
                throw new CacheException("Unknown metadata seed line: " + line, null);
            }
        }
    }

    private static String[] split(String line) {
        String[] parts = line.split("\\|");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    private static boolean has(String[] parts, String flag) {
        return Arrays.asList(parts).subList(1, parts.length).contains(flag);
    }

    private static String option(String[] parts, String name) {
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].startsWith(name + "=")) {
                return parts[i].substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    private static int dataType(String name) {
        Integer code = DATA_TYPES.get(name);
        return code != null ? code : Integer.parseInt(name);
    }

    private void addField(BundleType bundle, String name, String[] parts) {
        int dataType = dataType(parts[1]);
        PropertyType p = dataType == 5 ? new CurrencyPropertyType() : new PropertyType();
        p.setName(name);
        p.setDataType(dataType);
        p.setBundleTypeId(bundle.getBundleTypeId());
        p.setIsRequired(has(parts, "required"));
        p.setIsMultiValued(has(parts, "multi"));
        p.setIsComputed(has(parts, "computed"));
        p.setIsEncrypted(has(parts, "encrypted"));
        p.setIsHierarchical(has(parts, "hier"));
        p.setLabel(option(parts, "label"));
        p.setDescription(Objects.toString(option(parts, "desc"), ""));
        p.setDisplayTypeName(option(parts, "display"));
        String lq = option(parts, "lq");
        p.setLengthQualifier(lq != null ? Integer.parseInt(lq) : dataType == 11 ? 1 : 0);
        p.setDefaultValue(value(dataType, option(parts, "default")));
        p.setMinValue(value(dataType, option(parts, "min")));
        p.setMaxValue(value(dataType, option(parts, "max")));
        String lookup = option(parts, "lookup");
        if (lookup != null) {
            p.setLookup(lookup.substring(0, lookup.indexOf('.')), lookup.substring(lookup.indexOf('.') + 1));
        }
        String enumName = option(parts, "enum");
        if (enumName != null) {
            p.setEnumType(new EnumTypeRef(enumName));
        }
        for (int i = 2; i < parts.length; i++) {
            if (parts[i].startsWith("handler.")) {
                String[] kv = SeedReader.keyValue(parts[i].substring(8));
                p.setComputationHandlerAttribute(kv[0], kv[1]);
            }
        }
        if (p instanceof CurrencyPropertyType) {
            ((CurrencyPropertyType) p).setIsTwoField(has(parts, "twofield"));
            p.setNestedBundleType(currencyAttributes());
        }
        bundle.getPropertyTypes().add(p);
        propertyTypes.put(p.getPropertyTypeId(), p);
    }

    /** The nested group of a currency field: local amount and code, exchange rate, base amount and code. */
    private BundleType currencyAttributes() {
        BundleType nested = new BundleType();
        nested.setName("Currency Attributes");
        String[][] parts = { { "LA", "float" }, { "LC", "int" }, { "ER", "float" }, { "BA", "float" }, { "BC", "int" } };
        for (String[] part : parts) {
            PropertyType p = new PropertyType();
            p.setName(part[0]);
            p.setDataType(dataType(part[1]));
            p.setBundleTypeId(nested.getBundleTypeId());
            if (part[0].equals("LC")) {
                p.setEnumType(currencies());
            }
            nested.getPropertyTypes().add(p);
            propertyTypes.put(p.getPropertyTypeId(), p);
        }
        return nested;
    }

    private EnumType currencyCodes;

    /** The currencies as an enumeration: ISO code by currency id. */
    private EnumType currencies() {
        if (currencyCodes == null) {
            currencyCodes = new EnumType();
            currencyCodes.setName("Currency");
            for (Currency currency : CurrencyCache.getCurrencies(false)) {
                EnumVal val = new EnumVal(currency.getIsoCode(), (int) currency.getCurrencyId().getId());
                val.setLabel(currency.getName());
                val.setIsHidden(!currency.getIsEnabled());
                val.setObjectOrder(currencyCodes.getValues().size() + 1);
                currencyCodes.getValues().add(val);
            }
            enums.put(currencyCodes.getName(), currencyCodes);
        }
        return currencyCodes;
    }

    private static Object value(int dataType, String text) {
        if (text == null) {
            return null;
        }
        switch (dataType) {
        case 1:
        case 7:
            return Integer.valueOf(text);
        case 2:
        case 5:
            return Double.valueOf(text);
        case 6:
            return Boolean.valueOf(text);
        case 4:
            try {
                return new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime());
            }
            catch (ParseException e) {
                throw new CacheException("Bad date in the metadata seed: " + text, e);
            }
        default:
            return text;
        }
    }

    /** An enumeration named before it is read; replaced by the enumeration once the seed is read. */
    private static final class EnumTypeRef extends EnumType {
        EnumTypeRef(String name) {
            setName(name);
        }
    }

    private void resolveEnum(PropertyType p) {
        if (p.getEnumType() instanceof EnumTypeRef) {
            EnumType enumType = enums.get(p.getEnumType().getName());
            if (enumType == null) {
                throw new CacheException("Unknown enumeration " + p.getEnumType().getName() + " in the metadata seed", null);
            }
            p.setEnumType(enumType);
        }
    }

    private void addType(String[] parts) {
        ContentType type = new ContentType();
        type.setName(parts[0].substring(5).trim());
        type.setLabels(option(parts, "label"), option(parts, "plural"));
        type.setDescription(option(parts, "desc"));
        String category = option(parts, "category");
        type.setCategoryId(category == null ? 0 : Integer.parseInt(category));
        type.setType("file".equals(option(parts, "kind")) ? 1 : 2);
        type.setRootFolderPath(option(parts, "folder"));
        type.setJspPath(option(parts, "jsp"));
        type.setIsFtsActive(has(parts, "fts"));
        type.setIsTaggingEnabled(has(parts, "tagging"));
        type.setIsTitleEnabled(has(parts, "title") || has(parts, "titlerequired"));
        type.setIsTitleRequired(has(parts, "titlerequired"));
        String nameDisplay = option(parts, "namedisplay");
        if (nameDisplay != null) {
            type.setNameDisplay(NameDisplay.valueOf(nameDisplay));
        }
        String groups = option(parts, "bundles");
        if (groups != null) {
            for (String group : groups.split(",")) {
                BundleType bundle = bundles.get(group.trim());
                if (bundle == null) {
                    throw new CacheException("Unknown field group " + group + " of type " + type.getName(), null);
                }
                type.getBundleTypes().add(bundle);
            }
        }
        String extensions = option(parts, "files");
        if (extensions != null) {
            for (String extension : extensions.split(",")) {
                for (FileType fileType : fileTypes.values()) {
                    if (fileType.getFileExtension().equalsIgnoreCase(extension.trim())) {
                        type.getFileTypes().add(fileType);
                    }
                }
            }
        }
        types.put(type.getName(), type);
    }

    private ContentType type(String name) {
        ContentType type = types.get(name.trim());
        if (type == null) {
            throw new CacheException("Unknown object type " + name + " in the metadata seed", null);
        }
        return type;
    }

    private void addAssociation(String[] parts) {
        String[] ends = parts[0].substring(6).split(">");
        String kind = option(parts, "type");
        int[] parents = range(option(parts, "parents"), 0, -1);
        int[] children = range(option(parts, "children"), 0, -1);
        associations.add(new ContentTypeAssociation(type(ends[0]).getContentTypeId(), type(ends[1]).getContentTypeId(),
                kind == null ? 1 : Integer.parseInt(kind), has(parts, "disabled") ? 0 : 1,
                parents[0], parents[1], children[0], children[1]));
    }

    private static int[] range(String text, int min, int max) {
        if (text == null) {
            return new int[] { min, max };
        }
        String[] bounds = text.split("-");
        return new int[] { Integer.parseInt(bounds[0].trim()), Integer.parseInt(bounds[1].trim()) };
    }

    private void addDependency(String[] parts) {
        ContentType type = type(parts[0].substring(11));
        String[] fields = parts[1].split("<-");
        PropertyType dependent = field(fields[0]);
        PropertyType controlling = field(fields[1]);
        Dependency dependency = new Dependency(type.getContentTypeId(), dependent.getPropertyTypeId(), PICKLIST, 1, false);
        Controller controller = new Controller(type.getContentTypeId(), controlling.getPropertyTypeId());
        for (String pair : parts[2].split(",")) {
            String[] values = pair.split(">");
            controller.getAssociations().add(new DependencyAssociation(
                    controlling.getEnumType().getValueByName(values[0].trim()).getEnumValId(),
                    dependent.getEnumType().getValueByName(values[1].trim()).getEnumValId()));
        }
        dependency.getControllers().add(controller);
        dependencies.add(dependency);
    }

    private PropertyType field(String groupAndField) {
        String[] names = groupAndField.trim().split(":", 2);
        PropertyType p = getPropertyType(names[0], names[1]);
        if (p == null) {
            throw new CacheException("Unknown field " + groupAndField + " in the metadata seed", null);
        }
        return p;
    }

    /** Puts the labels of the types, fields and values where the localization service finds them. */
    void publishLabels(I18NObjectStringCache strings) {
        for (ContentType type : types.values()) {
            strings.putObjectString(new I18NContentTypeString(type.getContentTypeId(), type.getLabel(), type.getPluralLabel()));
        }
        for (PropertyType p : propertyTypes.values()) {
            strings.putObjectString(new I18NPropertyTypeString(p.getPropertyTypeId(), p.getLabel(), p.getDescription()));
        }
        for (EnumType enumType : enums.values()) {
            for (EnumVal val : enumType.getValues()) {
                strings.putObjectString(new I18NEnumValString(val.getEnumValId(), val.getLocalizedLabel()));
            }
        }
    }

    List<ContentType> getTypes() {
        return new ArrayList<ContentType>(types.values());
    }

    ContentType getType(String name) {
        return name == null ? null : types.get(name);
    }

    ContentType getType(ContentTypeId id) {
        for (ContentType type : types.values()) {
            if (type.getContentTypeId().equals(id)) {
                return type;
            }
        }
        return null;
    }

    BundleType getBundle(String name) {
        return name == null ? null : bundles.get(name);
    }

    BundleType getBundle(BundleTypeId id) {
        for (BundleType bundle : bundles.values()) {
            if (bundle.getBundleTypeId().equals(id)) {
                return bundle;
            }
        }
        for (PropertyType p : propertyTypes.values()) {
            if (p.getNestedBundleType() != null && p.getNestedBundleType().getBundleTypeId().equals(id)) {
                return p.getNestedBundleType();
            }
        }
        return null;
    }

    PropertyType getPropertyType(PropertyTypeId id) {
        return propertyTypes.get(id);
    }

    PropertyType getPropertyType(String bundleName, String propertyName) {
        BundleType bundle = getBundle(bundleName);
        return bundle == null ? null : bundle.getPropertyType(propertyName);
    }

    /** Replaces stored field definitions by copies with the same ids. */
    synchronized void replacePropertyTypes(PropertyType[] changed) {
        for (PropertyType p : changed) {
            PropertyType old = propertyTypes.get(p.getPropertyTypeId());
            if (old == null) {
                continue;
            }
            BundleType bundle = getBundle(old.getBundleTypeId());
            ArrayList<PropertyType> list = bundle.getPropertyTypes();
            list.set(list.indexOf(old), p);
            propertyTypes.put(p.getPropertyTypeId(), p);
        }
    }

    List<FileType> getFileTypes() {
        return new ArrayList<FileType>(fileTypes.values());
    }

    ContentTypeAssociationMap getAssociations() {
        return new ContentTypeAssociationMap(associations);
    }

    List<Dependency> getDependencies() {
        return dependencies;
    }
}
