package com.ibm.openpages.api.resource.util;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.ICurrencyField;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IFloatField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IReferenceField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.metadata.TypeDefinitionImpl;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for GRC object fields and resource paths.
 */
public final class ResourceUtil {
  private static final Logger log = LoggerFactory.getLogger(ResourceUtil.class);

  private static final String PATH_DELIMITER = "/";

  private static final String OP_SOX_PREFIX = "/_op_sox";

  private static final String SOX_PROJECT_PATH = "/_op_sox/Project";
  private static final String SOX_PROJECT_DEFAULT_PATH = "/_op_sox/Project/Default";

  private static final String TXT_EXTENSION = ".txt";

  private static final String PROPERTY_IDENTIFER_REGEX = ":";

  /**
   * This static method is used to set the field value.
   * 
   * @param field
   * @param value
   */
  public static void setFieldValue(IField field, Object value) {
    log.debug("ResourceUtil.setFieldValue(IField, Object) enter");

    // Check if Field is null
    Check.checkNotNull(field, "Field cannot be null");

    // If field is currency field
    if (field instanceof ICurrencyField) {
      ICurrencyField currencyField = (ICurrencyField) field;
      Object[] currencyValues = (Object[]) value;
      if (currencyValues == null) {
        throw new OpenPagesException("Invalid value specified for Currency.");
      }

      // The array layout is [0] ICurrency, [1] local amount as a String, [2] optional exchange
      // rate as a String. It must hold at least two entries, and a blank amount clears the local
      // amount.
      String localAmount = (String) currencyValues[1];
      if (StringUtil.isGood(localAmount)) {
        currencyField.setLocalAmount(Double.parseDouble(localAmount));
      } else {
        currencyField.setLocalAmount(null);
      }

      currencyField.setLocalCurrency((ICurrency) currencyValues[0]);

      // The exchange rate is set only when a third, non-empty entry exists; otherwise the field's
      // current rate is left as it is.
      if (currencyValues.length >= 3) {
        if (currencyValues[2] != null && ((String) currencyValues[2]).length() > 0) {
          currencyField.setExchangeRate(Double.parseDouble((String) currencyValues[2]));
        }
      }
    } else if (field instanceof IBooleanField) {
      IBooleanField booleanField = (IBooleanField) field;
      booleanField.setValue((Boolean) value);
    } else if (field instanceof IIntegerField) {
      IIntegerField integerField = (IIntegerField) field;
      integerField.setValue((Integer) value);
    } else if (field instanceof IDateField) {
      IDateField dateField = (IDateField) field;
      dateField.setValue((Date) value);
    } else if (field instanceof IStringField) {
      IStringField stringField = (IStringField) field;
      stringField.setValue((String) value);
    } else if (field instanceof IEnumField) {
      IEnumField enumField = (IEnumField) field;
      IEnumValue enumValue = null;

      if (value != null) {
        // Enum values are looked up by name; a null value clears the field instead of failing the
        // lookup.
        enumValue = enumField.getFieldDefinition().getEnumValue((String) value);
        if (enumValue == null) {
          throw new OpenPagesException("Specified Enum Value doesn't exit: " + value);
        }

        enumField.setEnumValue(enumValue);
      } else {
        enumField.setEnumValue(null);
      }

    } else if (field instanceof IReferenceField) {
      IReferenceField referenceField = (IReferenceField) field;
      referenceField.setValue(new Id((String) value));
    } else if (field instanceof IFloatField) {
      IFloatField floatField = (IFloatField) field;
      floatField.setValue((Double) value);
    } else if (field instanceof IMultiEnumField) {
      IMultiEnumField enumField = (IMultiEnumField) field;

      if (value == null) {
        enumField.setEnumValues(null);
      } else {
        String[] values = (String[]) value;
        // Every value is resolved before anything is set, so one unknown name throws and leaves
        // the field unchanged.
        List<IEnumValue> enumValues = new ArrayList<IEnumValue>();

        for (String val : values) {
          IEnumValue enumValue = enumField.getFieldDefinition().getEnumValue(val);
          if (enumValue == null) {
            throw new OpenPagesException("Specified Enum Value doesn't exit: " + val);
          }
          enumValues.add(enumValue);
        }

        enumField.setEnumValues(enumValues);
      }
    } else {
      // Only the field interfaces checked above are supported; any other field type is rejected.
      throw new OpenPagesException("Invalid type of field.");
    }

    log.debug("ResourceUtil.setFieldValue(IField, Object) exit");
  }

  /**
   * This static method is used to extract the relative path by removing the path from full path.
   * 
   * @param fullPath
   * @param typeDefinitions
   */
  public static String getRelativePath(String fullPath, List<ITypeDefinition> typeDefinitions) {
    Check.checkNotNull(typeDefinitions, "ITypeDefinitions cannot be null if root path is not defined");

    for (ITypeDefinition typeDef : typeDefinitions) {
      if (typeDef.getRootFolderPath().startsWith(OP_SOX_PREFIX)) {
        // Do not consider sox project root folder path, because it is common for many different sox objects
        if (!typeDef.getRootFolderPath().equals(SOX_PROJECT_PATH) && fullPath.startsWith(typeDef.getRootFolderPath())) {
          return getRelativePath(fullPath, typeDef);
        }
      }
    }

    // No Path found, return Full path
    return fullPath;
  }

  /**
   * This static method is used to extract the relative path by removing the path from full path. We assume that fullpath
   * passed to this function will conform with SOX.
   * 
   * @param fullPath
   * @param typeDefinition
   */
  public static String getRelativePath(String fullPath, ITypeDefinition typeDefinition) {
    Check.checkNotNull(typeDefinition, "TypeDefinition cannot be null");

    String rootFolderPath = typeDefinition.getRootFolderPath();

    return getRelativePath(fullPath, rootFolderPath);
  }

  /**
   * This static method is used to extract the relative path by removing the path from full path. We assume that fullpath
   * passed to this function will conform with SOX.
   * 
   * @param fullPath
   */
  public static String getRelativePath(String fullPath, String rootFolderPath) {
    Check.checkNotNull(fullPath, "FullPath cannot be null");

    return getRelativePath(fullPath, rootFolderPath, false);
  }
  
  /**
   * This static method is used to extract the relative path by removing the path from full path. We assume that fullpath
   * passed to this function will conform with SOX.
   * 
   * @param fullPath
   */
  public static String getRelativePath(String fullPath, String rootFolderPath, boolean excludeFolderName) {
    Check.checkNotNull(fullPath, "FullPath cannot be null");

    if (rootFolderPath != null && !rootFolderPath.isEmpty()) {
      // The relative path starts at the last folder name of the root path wherever it occurs in the full path,
      // optionally without that folder name itself.

      // Fetch folder name from the root path
      String folderName = rootFolderPath.substring(rootFolderPath.lastIndexOf(PATH_DELIMITER) + 1);
      String path = fullPath;

      // Only a match past index 0 counts, and indexOf takes the first occurrence, even inside a
      // longer segment. Example: root "/_op_sox/Project/Default/Risk", full
      // "/_op_sox/Project/Default/Risk/A/A.txt" gives "Risk/A/A", or "A/A" when excludeFolderName
      // is set.
      if (fullPath.indexOf(folderName) > 0) {
        int folderNameLength = 0;
        if (excludeFolderName) {
          folderNameLength = folderName.length() + PATH_DELIMITER.length();
        }
        path = fullPath.substring(fullPath.indexOf(folderName) + folderNameLength);
      }

      // Trim .txt extension, if it exists
      int fileExtensionBeginIndex = path.lastIndexOf(TXT_EXTENSION);

      // Check if fullpath is a sox object, for which Sox root folder can be common, therefore need to check the actual
      // root path
      if (fullPath.startsWith(SOX_PROJECT_DEFAULT_PATH) && fileExtensionBeginIndex != -1) {
        path = path.substring(0, fileExtensionBeginIndex);
      }

      return path;
    }

    // No Path found, hence, return full path
    return fullPath;
  }

  @Deprecated
  public static String getFullPath(String path, boolean isFolder, List<ITypeDefinition> typeDefinitions) {
    Check.checkNotNull(path, "Path cannot be null");
    Check.checkNotNull(typeDefinitions, "TypeDefinitions cannot be null");

    StringBuilder fullPathBuilder = new StringBuilder();
    // The first folder name is the last folder of the type's root folder path
    String folderName = path.substring(0, path.indexOf(PATH_DELIMITER));

    String tempFolderPath = PATH_DELIMITER + folderName;
    String rootFolderPath = null;
    for (ITypeDefinition typeDef : typeDefinitions) {
      rootFolderPath = typeDef.getRootFolderPath();
      if (rootFolderPath.endsWith(tempFolderPath)) {
        // The +1 keeps the slash before the matched folder, and path itself starts with that
        // folder name. If no root matches, path is returned with no prefix.
        fullPathBuilder.append(rootFolderPath.substring(0, rootFolderPath.lastIndexOf(tempFolderPath) + 1));
        break;
      }
    }

    fullPathBuilder.append(path);

    // Objects under the default sox project path get the .txt extension
    if (fullPathBuilder.toString().startsWith(SOX_PROJECT_DEFAULT_PATH)) {
      if (!isFolder) {
        fullPathBuilder.append(TXT_EXTENSION);
      }
    }

    return fullPathBuilder.toString();
  }
  
  /**
   * Gets the full path given a metadata service.
   * 
   * @param path The relative path without container type data
   * @param isfolder boolean isfolder
   * @param ms The IMetaDataService used to look up the type definitions
   * @return The full path including the type root folder path
   */
  public static String getFullPath(String path, boolean isfolder, IMetaDataService ms) {
    String sRet = "";
    
    Check.checkNotNull(path, "Path cannot be null");
    Check.checkNotNull(ms, "MetaDataService cannot be null");

    // do we need to deal with this?
    if( (path.startsWith(PATH_DELIMITER)) ||
         path.endsWith(PATH_DELIMITER) ||
         !path.contains(PATH_DELIMITER)) {
      return path;
    }

    String sFolderName = path.substring(0, path.indexOf(PATH_DELIMITER));
    String sType = "";
    
    // assume first element in relative path is the root folder for the type we need, find its full path
    for (ITypeDefinition typeDef : ms.getTypes()) {
      if (typeDef.getRootFolderPath().endsWith(PATH_DELIMITER + sFolderName)) {
        sRet = typeDef.getRootFolderPath();
        sType = typeDef.getName();
        break;
      }
    }

    // Example: path "Risk/A/B" with root "/x/Risk" gives "/x/Risk/A/B". If no type matches, sRet
    // is empty and the result starts at "/A/B".
    sRet += PATH_DELIMITER + path.substring(path.indexOf(PATH_DELIMITER) + 1);  // and append the rest of the path
    
    if( isfolder ) {
      return sRet;
    } else {
      // A non-folder gets ".txt". A self-contained type also repeats the last segment, giving
      // "/x/Risk/A/B/B.txt" in place of "/x/Risk/A/B.txt". trim applies to the whole result.
      return (sRet + (isTypeSelfContained(sType) ?  PATH_DELIMITER + path.substring(path.lastIndexOf(PATH_DELIMITER) + 1) : "") + TXT_EXTENSION).trim();
    }
  }

  protected static boolean isTypeSelfContained(final String sType) {
    // always true for the sox business entity type
    if( "SOXBusEntity".equals(sType)) {
      return true;
    }
    
    // otherwise check the registry list of self contained object types
    return Arrays.asList(Registry.getStringValue("/OpenPages/Common/Self Contained Object Types", "XXX").split(",")).contains(sType);
  }
  /**
   * Given a path to an object which may or may not already
   * include the object name, add the object name and return the resulting
   * path.
   * 
   * The provided path must start but should not end with "/".  If it has an extra "/"
   * at the end, an empty string will get joined and no object name is added.
   * 
   * This method assumes that the final segment of the supplied path is the same as the
   * object name in the resultant path.  For example this method can result in the following
   * transfiguration:
   * 
   * Supplied path:
   *   /FirstName/LastName/LastName
   * Resulting path:
   *   /FirstName/LastName/LastName/LastName
   * 
   * @param relativePath path to add object name to. cannot be null.
   * @return a path with objectname added to the end.
   */
  public static String addObjectNameToPath(String relativePath)
  {
      Check.checkNotNull(relativePath, "Path cannot be null");
      
      final Splitter path_splitter = Splitter.on(PATH_DELIMITER).trimResults();
      final Joiner   path_joiner   = Joiner.on(PATH_DELIMITER).skipNulls();
      
      Iterable<String> pathSegments = path_splitter.split(relativePath);
      
      if (Iterables.isEmpty(pathSegments))
      {
          return "";
      }
      
      ImmutableList.Builder<String> builder = ImmutableList.<String>builder().addAll(pathSegments);
      
      // A trailing "/" leaves a blank last segment, so no name is added. Example: "/A/B" becomes
      // "/A/B/B", while "/A/" stays "/A/".
      if (StringUtils.isNotBlank(Iterables.getLast(pathSegments)))
      {
          builder.add(Iterables.getLast(pathSegments));
      }
      
      return path_joiner.join(builder.build());
  }
  
  /**
   * Trims whitespace around each segment of the path.
   * 
   * @param path
   * @return pretty path
   */
  public static String trimPathWhitespace(String path)
  {
    final Splitter path_splitter = Splitter.on(PATH_DELIMITER).trimResults();
    final Joiner   path_joiner   = Joiner.on(PATH_DELIMITER).skipNulls();
    
    if (path == null)
    {
      return "";
    }
    
    // Example: "/ A / B " becomes "/A/B"; empty segments are kept, so slashes are never merged.
    return path_joiner.join(path_splitter.split(path));
  }
  
  public static String getFullPath(ContentType contenType, String path) {
    if(contenType == null) {
      return "";
    }
    String relativePath = trimPathWhitespace( path );
    // A leading "/" is needed because the type overload appends path directly after the root with
    // no separator.
    if(!relativePath.startsWith("/")) {
        relativePath = "/" + relativePath ;
    }
    
    // The folder flag is read before the object name is added. A trailing "/" also suppresses the
    // added name and the .txt suffix.
    String fullPath = ResourceUtil.getFullPath(
      ResourceUtil.addObjectNameToPath(relativePath), 
      relativePath.endsWith("/"), 
      new TypeDefinitionImpl(contenType)
    );

    return fullPath;
  }

  /**
   * Empty segments are omitted, so leading, trailing or doubled slashes do not raise the level.
   */
  private static final Splitter SPLITTER_PATH =  Splitter.on("/").omitEmptyStrings().trimResults();

  /**
   * @param contentType may be null
   * @param resource may be null
   * 
   * @return 0 if any parameter is null or is /, otherwise 1 if the given resource is top level, 2 if it is next level down, etc.
   */
  public static int getResourceLevel(ContentType contentType, Resource resource) {
    if ((contentType == null) || (resource == null) || resource.getFullPath().equals("/")) {
      return 0;
    }

    // removeStart strips nothing when the root is not a prefix, so every segment of the full path
    // is counted. Example: root "/R", full "/R/A/B" gives level 2.
    final String relativePath = StringUtils.removeStart(resource.getFullPath(), contentType.getRootFolderPath());
    final int level = Iterables.size(SPLITTER_PATH.split(relativePath));

    log.info("calculated level of {} to be: {}", resource.getFullPath(), level);
    return level;
  }

  /**
   * The root and the path are concatenated directly. Example: root "/_op_sox/Project/Default/Risk"
   * with path "/A/A" gives "/_op_sox/Project/Default/Risk/A/A.txt".
   */
  public static String getFullPath(String path, boolean isFolder, ITypeDefinition typeDefinition) {
    Check.checkNotNull(path, "Path cannot be null");
    Check.checkNotNull(typeDefinition, "TypeDefinitions cannot be null");

    StringBuilder fullPathBuilder = new StringBuilder();

    String rootFolderPath = typeDefinition.getRootFolderPath();
    fullPathBuilder.append(rootFolderPath);
    fullPathBuilder.append(path);

    // Objects under the default sox project path get the .txt extension
    if (fullPathBuilder.toString().startsWith(SOX_PROJECT_DEFAULT_PATH)) {
      if (!isFolder) {
        fullPathBuilder.append(TXT_EXTENSION);
      }
    }

    return fullPathBuilder.toString();
  }
  
  private ResourceUtil() { }

  
  /**
   * Obtains the IField list for modified fields in the passed in IGRCObject.
   * @param grcObject
   * @return IField list for the modified field in the IGRCobject.
   * @throws Exception
   */
  public static List<IField> getModifiedFields(IGRCObject grcObject) throws Exception {
    log.debug("ResourceUtil.getModifiedFields(IGRCObject) enter");

    Check.checkNotNull(grcObject);

    List<String> modifiedSDKFieldNames = new ArrayList<String>();

    // The result is immutable and empty when the object is not a GRCObjectImpl or when nothing
    // resolves; callers must not add to it.
    List<IField> modifiedIFields = Collections.emptyList();

    if (grcObject instanceof GRCObjectImpl) {

      Resource resource = ((GRCObjectImpl) grcObject).getResource();

      // Get the modified fields at the resource level.
      
      List<String> changedPropertyNames = new ArrayList<String>();
      Collections.addAll(changedPropertyNames, resource.getChangedPropertyNames());
      
      // The "name" property is not treated as changed if the original and current names are
      // the same once their extensions are removed.
      if( changedPropertyNames.contains("name")) {
        String originalName = StringUtil.removeExtension((String)resource.getOriginalValue("name"));
        String newName = StringUtil.removeExtension(resource.getName());
        if(originalName.equals(newName)) {
          changedPropertyNames.remove("name");
        }
      }

      for (String changedPropertyName : changedPropertyNames) {
        modifiedSDKFieldNames.add(changedPropertyName);
        // Description and name are also reported under their system field names.
        if("description".equals(changedPropertyName)) {
          modifiedSDKFieldNames.add(Helper.makeSystemName("System Fields", "Description"));
        } else if("name".equals(changedPropertyName)) {
          modifiedSDKFieldNames.add(Helper.makeSystemName("System Fields", "Name"));
        }
      }

      // Get the modified resource properties at the bundle (structual and user-defined fields) level
      List<Bundle> bundles = resource.getLatestVersion().getBundles();
      modifiedSDKFieldNames.addAll(getModifiedFields(bundles));

      // Get the modified fields at the version level
      if (resource.getLatestVersion().isModified()) {
        String[] verPropChanges = resource.getLatestVersion().getChangedPropertyNames();

        for (String changedPropertyName : verPropChanges) {
          // Of the version-level changes, only "comment" is reported.
          if ("comment".equals(changedPropertyName))
            modifiedSDKFieldNames.add(changedPropertyName);
        }
      }

      // now convert this list of modified field names to a list of modified IField objects
      if (modifiedSDKFieldNames != null && modifiedSDKFieldNames.size() > 0) {
        modifiedIFields = new ArrayList<IField>();
        for (String fieldName : modifiedSDKFieldNames) {
          IField changedField = grcObject.getField(fieldName);
          // Names that getField does not resolve are dropped silently.
          if (changedField != null)
            modifiedIFields.add(changedField);
        }
      }
    }

    log.debug("ResourceUtil.getModifiedFields(IGRCObject) exit");
    return modifiedIFields;
  }

  private static List<String> getModifiedFields(List<Bundle> bundles) {
    List<String> modifiedFields = new ArrayList<String>();
    for (Bundle bundle : bundles) {
      modifiedFields.addAll(getModifiedFields(bundle));
    }
    return modifiedFields;
  }

  private static List<String> getModifiedFields(Bundle bundle) {
    List<String> modifiedFields = new ArrayList<String>();
    for (Property property : bundle.getProperties()) {
      if (property.isModified()) {
        modifiedFields.add(Helper.makeSystemName(bundle.getBundleType(), property));
      } else if (property.getPropertyType().getIsComplexProperty()) {
        // Even if the complex object as a whole is unmodified, it's individual fields might have.
        // We have to check nested bundle modified status
        Bundle nestedBundle = (Bundle) property.getValue();
        if (getModifiedFields(nestedBundle).size() > 0) {
          modifiedFields.add(Helper.makeSystemName(bundle.getBundleType(), property));
        }
      }
    }
    return modifiedFields;
  }

  public static Object getOriginalValueForField(String bundleFieldPath, IGRCObject object) throws Exception {
    String bundleName = getBundleName(bundleFieldPath);
    String fieldName = getFieldName(bundleFieldPath);

    IField field = object.getField(bundleFieldPath);
    // This cast requires a GRCObjectImpl. If no property in the bundle carries the field name,
    // null is returned.
    Bundle bundle = ((GRCObjectImpl) object).getResource().getBundle(bundleName);

    Object value = null;

    for (Property property : bundle.getProperties()) {
      if (property.getName().equals(fieldName)) {
        value = getOriginalValue(field, property);
        break;
      }
    }

    return value;
  }

  private static Object getOriginalValue(IField field, Property property) throws Exception {
    Object value = null;
    IFieldDefinition fieldDefinition = field.getFieldDefinition();
    DataType dataType = fieldDefinition.getDataType();
    switch (dataType) {
      case CURRENCY_TYPE:
        value = (Double) property.getOriginalValue();
        break;
      case ENUM_TYPE:
        int index = (Integer) property.getOriginalValue();
        for (IEnumValue enumVal : field.getFieldDefinition().getEnumValues()) {
          // If no enum value matches the stored index, the result is null. If several match, the
          // last one wins.
          if (enumVal.getIndex() == index) {
            value = enumVal;
          }
        }
        break;
      case MULTI_VALUE_ENUM:
        List<Integer> indexes = (List<Integer>) property.getOriginalValue();
        List<IEnumValue> enumValues = new ArrayList<IEnumValue>();
        // The result follows the stored index order, and indexes with no matching enum value are
        // skipped.
        for (int ind : indexes) {
          for (IEnumValue enumVal : field.getFieldDefinition().getEnumValues()) {
            if (enumVal.getIndex() == ind) {
              enumValues.add(enumVal);
            }
          }
        }
        value = enumValues;
        break;
      case MEDIUM_STRING_TYPE:
      case LARGE_STRING_TYPE:
      case UNLIMITED_STRING_TYPE:
        value = (String) property.getOriginalValue();
        break;
      case INTEGER_TYPE:
        value = (Integer) property.getOriginalValue();
        break;
      case FLOAT_TYPE:
        value = (Double) property.getOriginalValue();
        break;
      case STRING_TYPE:
      case COMPUTED_FIELD_TYPE:
      case REPORT_TYPE:
      case CLASSIFIER_TYPE:
        value = (String) property.getOriginalValue();
        break;
      case DATE_TYPE:
        value = (Date) property.getOriginalValue();
        break;
      case BOOLEAN_TYPE:
        value = (Boolean) property.getOriginalValue();
        break;
      case REFERENCE_TYPE:
        ObjectId id = (ObjectId) property.getOriginalValue();
        // The stored ObjectId is returned as an Id.
        value = (id == null) ? null : Helper.convert(id);
        break;      

      default:
        throw new OpenPagesException("invalid datatype.");
    }
    return value;
  }

  /**
   * Returns the name of the bundle using the logic of performing a split
   * on the colon (":") if it is present as identifier of separation between
   * Bundle Name and Property Name. If Colon is not present, the bundle field
   * path itself is returned.
   * 
   * @param bundleFieldPath
   */
  public static String getBundleName(String bundleFieldPath) {
    Check.checkNotNull(bundleFieldPath, "Bundle Field Path cannot be null!");
    // The text is split on every colon and only the first part is used. Example: "Bundle:Field:X"
    // gives "Bundle".
    String[] parts = bundleFieldPath.split(PROPERTY_IDENTIFER_REGEX);
    return parts[0];
  }
  
  /**
   * Returns the name of the field using the logic of performing a split
   * on the colon (":") if it is present as identifier of separation between
   * Bundle Name and Property Name. If Colon is not present, a blank string is
   * returned.
   * 
   * @param bundleFieldPath
   */
  public static String getFieldName(String bundleFieldPath) {
    Check.checkNotNull(bundleFieldPath, "Bundle Field Path cannot be null!");
    String name = "";
    String[] parts = bundleFieldPath.split( PROPERTY_IDENTIFER_REGEX );
    // Only the second part is used. Example: "Bundle:Field:X" gives "Field", and a path with no
    // colon gives "".
    if (parts.length > 1) {
      name = parts[1];
    }
    return name;
  }
}
