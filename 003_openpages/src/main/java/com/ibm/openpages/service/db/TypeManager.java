package com.ibm.openpages.service.db;

import com.ibm.openpages.api.query.syntax.ColumnReference;
import com.ibm.openpages.service.query.impl.Constants;
import com.ibm.openpages.service.query.impl.PropertyHelper;
import com.openpages.aurora.cache.AssetTypeCache;
import com.openpages.aurora.cache.BundleDefinitionCache;
import com.openpages.aurora.cache.CacheException;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.common.objectid.BundleDefId;
import com.openpages.aurora.common.valueobject.AssetTypeVO;
import com.openpages.aurora.common.valueobject.BundleDefinitionVO;
import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;
import com.openpages.aurora.common.valueobject.ResourcePropertyVO;
import com.openpages.aurora.service.persistence.rps.RTColumn;
import com.openpages.aurora.service.persistence.rps.RTDefinitionCache;
import com.openpages.aurora.service.persistence.rps.RTRelation;
import com.openpages.aurora.service.persistence.rps.RTResourceTable;
import com.openpages.aurora.service.persistence.rps.RTTable;
import com.openpages.aurora.service.persistence.rps.RTUtil;
import com.openpages.aurora.service.repository.resource.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Resolves domain names (type names and "Bundle:Property" fields) to reporting-schema tables and
 * columns, caching each per instance. The caches are plain HashMaps, so one instance serves one
 * query at a time.
 */
public class TypeManager {
   
   private static Log logger = LoggerFactory.getLogger(TypeManager.class.getName());

   private static final String SYSTEM_FIELDS = "System Fields"; 
   private Map<String, Table> tablesByDomainName = new HashMap<String, Table>();                     
   private Map<AssetTypeId, Table> tablesByObjectTypeId = new HashMap<AssetTypeId, Table>();                     
   private Map<String, Column> columnsByDomainName = new HashMap<String, Column>();                     
                          
   /**
    * Selection columns are kept in the order they were added, which is the order the SELECT list
    * is built in.
    */
   private List<ColumnReference> orderedSelectionColumnReferences = new ArrayList<ColumnReference>();

   private static final String COLUMN_ORPHAN_DIRECT="OP_FLAG_IS_ORPHAN_DIRECT";
   private static final String COLUMN_ORPHAN_INDIRECT="OP_FLAG_IS_ORPHAN_DIRECT";
   private static final String COLUMN_ORPHAN_STATUS="OP_ORPHAN_STATUS";
   private static final String ORPHAN_STATUS_NOT="Not Orphan"; 
   private static final String ORPHAN_STATUS_DIRECT="Direct Orphan"; 
   private static final String ORPHAN_STATUS_INDIRECT="Indirect Orphan"; 
   private static final String SYSTEM_ORPHAN_PROP_NAME="Orphan";
   public static final String COLUMN_IS_LOCKED="IS_LOCKED";

   public void addColumnReference(ColumnReference columnReference) {
      orderedSelectionColumnReferences.add(columnReference);
   }

   /**
    * This returns the backing list itself, so later calls to addColumnReference show through to
    * earlier callers.
    */
   public Iterable<ColumnReference> getSelectionColumnReference() {
      return orderedSelectionColumnReferences;
   }

   /**
    * Resolves one column reference. Count(*) and "Is Locked" get synthetic definitions; every
    * other field must exist in its bundle (-60004 for an unknown bundle, -60005 for an unknown
    * property).
    */
   public Column getColumn(ColumnReference columnReference) throws Exception {

      PropertyDefinitionVO propertyDefinition = null;
      BundleDefinitionVO bundleDefinition;
      if (columnReference == null) {
         throw new NullPointerException("columnReference cannot be null.");
      }
      String typeName = columnReference.getTypeName();
      String fieldName = columnReference.getName();
      String key = columnReference.getKey();

      // A cache hit returns the shared Column with its correlation name rebound to this
      // reference's qualifier. Every holder of that object sees the new qualifier.
      Column column = columnsByDomainName.get(key);

      if (column != null) {
         column.setCorrelationName(columnReference.getQualifierName());
         return column;
      }

      String bundleName = getBundleName(fieldName);

      if (columnReference.isCountStar()) {
         propertyDefinition = createCountStarPropertyDefinition(columnReference);
   }
	  else if( "Core Attributes".equals(bundleName) &&
         "Is Locked".equals(fieldName)  )
      {
          propertyDefinition = createIsLockedPropertyDefinition();
   }
      else {
      
         // Bundle lookup happens before the type is resolved, so an unknown bundle or property is
         // reported ahead of an unknown type.
         bundleDefinition = BundleDefinitionCache .getBundleDefinition(bundleName);

         if (bundleDefinition == null) {
            List<Object> args = new ArrayList<Object>( 1);
            args.add( bundleName);
            throw new MetaDataTypeException( Constants.INVALID_FIELD_GROUP_ERROR, args);
         }

         // Use the definition's own name from here on, because getRTColumn matches "System Fields"
         // and "Core Attributes" by exact string equality.
         bundleName = bundleDefinition.getName();
         String propertyName = getPropertyName(fieldName);
         propertyDefinition = bundleDefinition.getPropertyDef(
               propertyName);
         if (propertyDefinition == null) {
            List<Object> args = new ArrayList<Object>( 1);
            args.add( propertyName);
            throw new MetaDataTypeException( Constants.INVALID_FIELD_ERROR, args);
         }
      }

      // RTS columns support user defined types
      PropertyHelper propertyHelper = new PropertyHelper( propertyDefinition);
      ArrayList<ResourcePropertyVO> nestedProperties = propertyHelper.getNestedProperties();

      Table table = getTable(typeName);

      column = new Column(columnReference.getQualifierName(),
            columnReference.getFunctionName(), table.getName(), table);
      column.setPropertyDefinition(propertyDefinition);

      // is this a simple property definition or does it include nested properties?
      if (nestedProperties.size() > 0) {
         for (ResourcePropertyVO nestedProperty : nestedProperties) {
            PropertyDefinitionVO nestedPropertyDefinition = nestedProperty.getDefinition();
            RTColumn rtColumn = getRTColumn(nestedPropertyDefinition, bundleName, table.getRTTable());
            Column nestedColumn = new Column(columnReference.getQualifierName(), columnReference
                  .getFunctionName(), table.getName(), table);
            nestedColumn.setRTColumnName(rtColumn.getColumnName());

            nestedColumn.setPropertyDefinition(nestedPropertyDefinition);

            column.addNestedColumn(nestedColumn);
         }
      }
      else {
         if (columnReference.isCountStar()) {
            // "*" makes getFunctionFQName emit count(*) with no qualifier.
            column.setRTColumnName("*");
         }
         else // not a nested property and not count(*)
         {
            RTColumn rtColumn = getRTColumn(propertyDefinition, bundleName, table.getRTTable());

            column.setRTColumnName(rtColumn.getColumnName());
            // The values of a multi-valued property live in a separate table, so its name is
            // recorded on the column.
            if (rtColumn.getIsMultiValued()) {
               String multiValueTableName = rtColumn.getMultiValueTable()
                     .getTableName();
               column.setMultiValueTableName(multiValueTableName);
            }
         }
      }

      // A column is cached only after it has resolved fully. Any exception above leaves no entry,
      // so a later call retries.
      columnsByDomainName.put(key, column);
      return column;
   }

   /**
    * Synthetic definition for count(*), named after the result column so the output column carries
    * that name.
    */
   private PropertyDefinitionVO createCountStarPropertyDefinition(ColumnReference columnReference) {
      PropertyDefinitionVO propertyDefinition = new PropertyDefinitionVO();
      propertyDefinition.setName(columnReference.getResultColumnName());
      propertyDefinition.setDataTypeId(1);
      return propertyDefinition;
   }

   private PropertyDefinitionVO createIsLockedPropertyDefinition() {
      PropertyDefinitionVO propertyDefinition = new PropertyDefinitionVO();
      propertyDefinition.setName(TypeManager.COLUMN_IS_LOCKED);
      propertyDefinition.setDataTypeId(1);
      return propertyDefinition;
   }

   /**
    * Resolves a type name to its table, caching by name. A null name gives
    * IllegalArgumentException; an unknown type, or one without an RT table, gives -60003.
    */
   public Table getTable(String typeName) throws Exception {
      if (typeName == null) {
         String msg = "typeName cannot be null.";
         logger.error(msg);
         throw new IllegalArgumentException("typeName cannot be null.");
      }

      Table table = tablesByDomainName.get(typeName);

      if (table != null)
         return table;

      AssetTypeVO assetType = AssetTypeCache.getAssetType(typeName);

      if (assetType == null) {
         List<Object> args = new ArrayList<Object>( 1);
         args.add( typeName);
         throw new MetaDataTypeException(Constants.INVALID_OBJECT_TYPE_ERROR, args);
      }

      AssetTypeId assetTypeId = assetType.getAssetTypeId();

      RTResourceTable rtTable = RTDefinitionCache .getTable(assetTypeId);
      if (rtTable == null) {
         List<Object> args = new ArrayList<Object>( 1);
         args.add( typeName);
         throw new MetaDataTypeException(Constants.INVALID_OBJECT_TYPE_ERROR, args);
      }

      table = new Table(rtTable);

      tablesByDomainName.put(typeName, table);
      return table;
   }

   /**
    * Uses a cache keyed by object type id, separate from the by-name cache. A type reached both
    * ways yields two distinct Table objects.
    */
   public Table getViewForId(long objectTypeId) throws ContentTypeNotFoundException {
      AssetTypeId assetTypeId = new AssetTypeId(objectTypeId);

      Table table = tablesByObjectTypeId.get(assetTypeId);

      if (table != null) {
         return table;
      }

      // find the rt table.
      RTResourceTable rtTable = RTDefinitionCache .getTable(assetTypeId);

      // if not null, create database view's name and return.

      if (rtTable == null) {
         String msg = "rtResourceTable cannot be null.";
         logger.error(msg);
         throw new ContentTypeNotFoundException();
      }

      table = new Table(rtTable);

      tablesByObjectTypeId.put(assetTypeId, table);

      return table;

   }

   /**
    * Builds the column list for "alias.*" in this fixed order: Resource ID, system fields, Is
    * Locked, then each assigned bundle's properties. The order becomes the SELECT column order.
    */
   public Iterable<ColumnReference> expandStar(ColumnReference columnReference)
         throws Exception {
      List<ColumnReference> columnReferences = new ArrayList<ColumnReference>();

      // add the core columns.
      String aliasName = columnReference.getQualifierName();
      String typeName = columnReference.getTypeName();
    String resourceId = "Resource ID";
      columnReferences.add(new ColumnReference(aliasName, typeName, resourceId));

      // add the system columns
      BundleDefinitionVO systemBundleDefVO = BundleDefinitionCache
            .getBundleDefinition(SYSTEM_FIELDS);

      // The System Fields bundle definition may be absent.
      // Do not include any OP_XXX fields or BE-related attributes.
    if (systemBundleDefVO != null && systemBundleDefVO.getType().getId() != 6L) {
         // System properties are added by bare name. Having no colon, they resolve back to "System
         // Fields" in getBundleName. Three named properties are left out.
         ArrayList<PropertyDefinitionVO> propertyDefinitionsVO = systemBundleDefVO.getPropertyDefs();
         for (PropertyDefinitionVO propertyDefVO : propertyDefinitionsVO) {
            String propertyName = propertyDefVO.getName();
            if (!propertyName.equals("Business Entity Structure") &&
                  !propertyName.equals("Primary Association Path") &&
                  !propertyName.equals("Is System"))
            columnReferences.add(new ColumnReference(aliasName, typeName,
                  propertyName));
         }
      }

    // add the is locked column
    columnReferences.add(new ColumnReference(aliasName,typeName,"Is Locked"));
    
      // get the bundle definitions assigned to the database table associated with the typeName.
      AssetTypeVO assetTypeVO = AssetTypeCache.getAssetType(typeName);

      // An unknown type is detected only here, after the core and system references are built.
      // Nothing is returned in that case.
      if (assetTypeVO == null) {
         List<Object> args = new ArrayList<Object>(1);
         args.add(typeName);
         throw new MetaDataTypeException(Constants.INVALID_OBJECT_TYPE_ERROR, args);
      }

      ArrayList<BundleDefId> bundleDefIds = assetTypeVO.getBundleDefIds();

      // Bundles missing from the cache, or whose type id is 6, are skipped without error.
      for (BundleDefId bundleDefId : bundleDefIds) {
         BundleDefinitionVO bundleDefVO = BundleDefinitionCache. getBundleDefinition(bundleDefId);
         // Do not include any OP_XXX fields or BE-related attributes.
       if (bundleDefVO != null && bundleDefVO.getType().getId() != 6L) {
            String bundleName = bundleDefVO.getName();
            ArrayList<PropertyDefinitionVO> propertyDefinitionsVO = bundleDefVO
                  .getPropertyDefs();
            for (PropertyDefinitionVO propertyDefVO : propertyDefinitionsVO) {
               String propertyName = propertyDefVO.getName();
               // Qualified as "Bundle:Property", for example "Base Form:Amount", so getColumn can
               // split it again.
               columnReferences.add(new ColumnReference(aliasName, typeName,
                    (bundleName + ":" + propertyName)));
            }
         }
      }

      return columnReferences;
   }

   public Relation getRelation(Table parent, Table child) {
      RTRelation rtRelation = RTDefinitionCache.getRelation(parent.getContentTypeId(),
            child.getContentTypeId());

      return new Relation(rtRelation);
   }

   /**
    * Maps a property to its RT column. The Orphan system field and Core Attributes "Is Locked" map
    * to fixed column names without a table lookup; any other missing column gives -60006.
    */
   private RTColumn getRTColumn(PropertyDefinitionVO propertyDefinition, String bundleName, RTResourceTable rtTable)
                                                         throws  MetaDataTypeException
   {
      PropertyTypeId propertyId = propertyDefinition.getPropertyDefId();
      // System field ids are remapped before the special cases and the table lookup, so the
      // resulting RTColumn carries the mapped id.
      if (bundleName.equals(SYSTEM_FIELDS)) propertyId = RTUtil.mapSystemFieldId(propertyId);

      if (SYSTEM_FIELDS.equals(bundleName) &&
            SYSTEM_ORPHAN_PROP_NAME.equals(propertyDefinition.getName())) {
         return new RTColumn(propertyId,COLUMN_ORPHAN_STATUS,null);
      }
      if("Core Attributes".equals(bundleName) && "Is Locked".equals(propertyDefinition.getName()))
    {
          return new RTColumn(propertyId,COLUMN_IS_LOCKED,null);
      }
      RTColumn rtColumn = rtTable.getColumn(propertyId);

      if (rtColumn == null) {
         List<Object> args = new ArrayList<Object>(1);
         args.add(propertyId);
         throw new MetaDataTypeException(Constants.RPS_COLUMN_NOT_FOUND_ERROR, args);
      }

      return rtColumn;
   }

   /**
    * Derives the view name by replacing the second character of the table name, e.g. "ABCD"
    * becomes "AvCD". Names shorter than two characters throw StringIndexOutOfBoundsException.
    */
   private String getViewName(RTTable rtTable) {
      StringBuilder viewBuilder = new StringBuilder( rtTable.getTableName());
      viewBuilder.setCharAt( 1, 'v');
      return viewBuilder.toString();
   }

   /**
    * "Resource ID" and "Is Locked" map to "Core Attributes", "Base Form:Amount" maps to "Base
    * Form", and a name with no colon maps to "System Fields". Only the first colon splits, so
    * "A:B:C" gives bundle "A".
    */
   private static String getBundleName(String systemName) {

      String bundleName = null;

      if (systemName.equals("Resource ID")) {
         bundleName = "Core Attributes";
      } // core attribute
    else if(systemName.equals("Is Locked")) {
         bundleName = "Core Attributes";
      } // is locked attribute
    else {
         // bundleName not found
         int pos = systemName.indexOf(":");

         // check for system fields like op_resource_id
         if (pos != -1) {
            bundleName = systemName.substring(0, pos);
         } // name contains the bundle name
         else {
            bundleName = SYSTEM_FIELDS; // systemBundleName
         } // name does not contain the bundle name, which means it is a system field
      }

      return bundleName;
   }

   /**
    * Text after the first colon, or the whole name if there is none: "Base Form:Amount" gives
    * "Amount" and "A:B:C" gives "B:C".
    */
   private static String getPropertyName(String systemName) {

      String propertyName = systemName;

      int pos = systemName.indexOf(":");
      if (pos != -1) {
         propertyName = systemName.substring(pos+":".length());
      }

      return propertyName;
   }

   public static String getResourceIdFieldName( Table table) throws CacheException {
         
      return getColumnName( table, "Core Attributes", 
                 "Resource ID");
   }
   
   /**
    * Resolves bundle, property, mapped system field id, then the column on the table's RT table.
    * Each step's result is used directly.
    */
   public static String getColumnName( Table table, 
         String bundleName, String propertyName) throws CacheException {
      BundleDefinitionVO bundleDefinition = BundleDefinitionCache.getBundleDefinition( bundleName);
      PropertyDefinitionVO propertyDefinition = bundleDefinition.getPropertyDef( propertyName);
      PropertyTypeId propertyId = propertyDefinition.getPropertyDefId();
      propertyId = RTUtil.mapSystemFieldId( propertyId);
      RTColumn rtColumn = table.getRTTable().getColumn( propertyId);

      return rtColumn.getColumnName();
   }

   // Used to represent each table in the query's FROM clause, each column in the SELECT clause,
   // and each table and column referenced in the WHERE clause.
   public class Column {
      private final String tableName;
      private String correlationName; // Set when the FQName is used within DB2 SQL query statements.
                                      // e.g. correlationName = "A" in select A.OP_RESOURCE_ID from ...
                                      //                                      ^^^^^^^^^^^^^^^
                                      // Also set when the FQName is used within SQL query statements
                                      // to support self joins.
                                      // e.g. correlationName= "A" from ... X,Y,Z as A
                                      // and  correlationName= B  from ... A as B, ...
      private String functionName;     // Used when the HQL query statement includes a function.
                                      // e.g. functionName "sum" in the SELECT clause of
                                      // select sum(Base Form:Amount) from ...
                                      // or
                                      // functionName "avg" in the WHERE clause of
                                      // where avg(Base Form:Amount] < 100
      
      private PropertyDefinitionVO propertyDefinition;
      /**
       * Stays null for a parent with nested columns and is "*" for count(*).
       */
      private String rtColumnName;
      private List<Column> nestedColumns = new ArrayList<Column>();
      private String multiValueTableName;
      private Table table;

      /**
       * Constructor
       * 
       * @param correlationName the correlation name.
       * @param functionName the function name.
       * @param tableName the table name.
       * @param table the table.
       */
      public Column(String correlationName, String functionName, String tableName, Table table) {
         this.correlationName = correlationName;
         this.functionName = functionName;
         this.tableName = tableName;
         this.table = table;
      }

      public String getName() {
         return rtColumnName;
      }

      /**
       * Set the correlation name.
       * 
       * @param correlationName
       *            The correlation name.
       */
      public void setCorrelationName(String correlationName) {
         this.correlationName = correlationName;
         // Nested columns follow the parent, so all parts of a user-defined property are qualified
         // alike.
         for (Column column : nestedColumns) {
            column.setCorrelationName(correlationName);
         }
      }

      /**
       * Return FQ (fully qualified) name[ The column belongs bundleName.propName] if not a
       * function is not used, and function(column name)[.nested column name] if an aggregate
       * function is used. If not associated with a alias name, then use the table name as the
       * alias.
       * 
       * @return FQ name.
       */
      public String getFQName() {
         // With correlation "A" and column "OP_RESOURCE_ID" this gives "A.OP_RESOURCE_ID". Without
         // a correlation name the view name is used as the qualifier.
         if (functionName == null) {
            return (correlationName == null ? tableName : correlationName) + "." + rtColumnName;
         }
         else {
            return getFunctionFQName();
         }
      }

      /*
       * case 1: count(alias.someBundle:someProperty) -> this side effect of SelectNamedColumn.
       * produce count(someProperty.rtColumnName) case 2: count(star) --> count(*) case 3: count(alias.someBundle) ->
       * count(someProperty.rtColumnName, someProperty2.rtColumnName)...example: Aurora Incident:Responsible Person ->
       * count( responsible_person.display, responsible_person.email) case 4: count(alias.someBundle:someUserDefinedProperty) --
       * > count(someUserDefinedProperty.nestedProperty1, someUserDefinedProperty.nestedProperty2)
       */
      private String getFunctionFQName() {

         // this is Case 3 and Case 4
         if (nestedColumns.size() > 0) {
            // Nested columns carry the same function name, so only the first nested column is
            // rendered, e.g. "count(A.X)".
            return nestedColumns.get(0).getFQName();
         }

         String fqName = "";

         // Case 1: unwind column function parameters
         if ("*".equals(rtColumnName)) {
            // Case 2 : DB2 does not allow count(A.*), so let us use count(*)
            fqName = "*";
         }
         else {
            fqName = (correlationName == null ? tableName : correlationName) + "." + rtColumnName;
         }

         return functionName + "(" + fqName + ")";
      }

      /**
       * Return alias name associated with this column. If not associated with a alias name, then
       * use the table name as the alias.
       * 
       * @return the alias name.
       */
      public String getCorrelationName() {
         // Falls back to the view name, matching the qualifier getFQName uses.
         return correlationName == null ? tableName : correlationName;
      }

      /**
       * Set the RT column name.
       * 
       * @param rtColumnName
       *            the RT column name to set.
       */
      public void setRTColumnName(String rtColumnName) {
         this.rtColumnName = rtColumnName;
      }

      public void setPropertyDefinition(PropertyDefinitionVO propertyDefinition) {
         this.propertyDefinition = propertyDefinition;
      }

      public PropertyDefinitionVO getPropertyDefinition() {
         return propertyDefinition;
      }

      public int getNumNestedColumns() {
         return nestedColumns.size();
      }

      /**
       * Get the nested columns; these are found in the case where a user defined property is
       * specified in the HQL query string
       * 
       * @return a iterable of Column objects.
       */
      public Iterable<Column> getNestedColumns() {
         return nestedColumns;
      }

      public void addNestedColumn(Column column) {
         nestedColumns.add(column);
      }
      
      public boolean hasNestedColumns() {
         return (nestedColumns.size() > 0);
      }

      public String getMultiValueTableName() {
         return multiValueTableName;
      }

      public void setMultiValueTableName(String multiValueTableName) {
         this.multiValueTableName = multiValueTableName;
      }

      public Table getTable() {
         return table;
      }
   }

   // used to represent each table in the query's FROM clause.
   public class Table {
      private final RTResourceTable rtTable;

      /**
       * Constructor
       * 
       * @param rtTable the RT resource table.
       */
      Table(RTResourceTable rtTable) {
         this.rtTable = rtTable;
      }

      /**
       * Return the base database view name.
       * 
       * @return the name.
       */
      public String getName() {
         // Returns the view name derived from the RT table name, not the table name itself.
         String tableName = rtTable.getTableName();
         tableName = getViewName(rtTable);
         return tableName;
      }

      public RTResourceTable getRTTable() {         return rtTable;
      }

      public ContentTypeId getContentTypeId() {
         return this.rtTable.getContentTypeId();
      }
   }

   // used to represent the relation between a parent and a child table.
   public class Relation {
      private final RTRelation rtRelation;

      /**
       * Constructor
       * 
       * @param rtRelation
       *            the RT relation.
       */
      public Relation(RTRelation rtRelation) {
         this.rtRelation = rtRelation;
      }

      /**
       * Return the relation table name.
       * 
       * @return the name.
       */
      public String getTableName() {
         return rtRelation.getTableName();
      }

      public String getParentColumnName() {
         return rtRelation.getParentColumnName();
      }

      public String getChildColumnName() {
         return rtRelation.getChildColumnName();
      }

      public String getReportingPeriodColumnName() {
         // The reporting period column is the RT relation's label-id column.
         return rtRelation.getLabelIdColumnName();
      }
   }
}
