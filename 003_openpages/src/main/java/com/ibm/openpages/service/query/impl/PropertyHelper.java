/*
 * Turns string values read back from a query into repository Property objects, using one property
 * definition to decide how each string is parsed. createProperty sends function columns, the
 * IS_LOCKED property and ordinary properties to different builders. All three rely on
 * getObjectValue, which parses by data type id and, for enums, maps selection ids to enum values
 * through the definition's enum type. getNestedProperties separately builds empty value objects
 * for the nested bundle the definition points to.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.ColumnReference;
import com.openpages.aurora.cache.BundleDefinitionCache;
import com.openpages.aurora.cache.CacheException;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.BundleDefId;
import com.openpages.aurora.common.objectid.EnumValId;
import com.openpages.aurora.common.objectid.ResourceId;
import com.openpages.aurora.common.valueobject.BundleDefinitionVO;
import com.openpages.aurora.common.valueobject.EnumTypeVO;
import com.openpages.aurora.common.valueobject.EnumValVO;
import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;
import com.openpages.aurora.common.valueobject.ResourcePropertyVO;
import com.openpages.aurora.service.common.ResourceBundleHelper;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.RepositoryVOMapper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;

public class PropertyHelper
{

    private static Log logger = LoggerFactory.getLogger( PropertyHelper.class.getName());
    
    /**
     * Every conversion reads its data type, name, multi-value flag and enum type from this
     * definition.
     */
    private final PropertyDefinitionVO propertyDefinition;
    
    public PropertyHelper( PropertyDefinitionVO propertyDefinition )
    {
        this.propertyDefinition = propertyDefinition;
    } 

    public Property createProperty( String value, ColumnReference columnReference ) throws Exception {

         String name = this.propertyDefinition.getName();
         Property property = null;

         // Function columns are handled before any definition-based parsing, because a COUNT
         // result is parsed as an integer whatever the property's type.
         if( columnReference.isFunctionColumn() ){
         
             property = createFunctionColumnProperty( columnReference, value );
             return property;
         }
         
         Object objectValue= getObjectValue( value );
         
         // IS_LOCKED becomes a boolean Property directly; its parsed value is cast to Integer, so
         // the definition has to carry the integer type id.
         if( this.propertyDefinition.getName().equals( "IS_LOCKED" ) ){
            property =  createIsLockedProperty( name, objectValue );
         }
         else{
             //calling this for non selection multi value properties
             // would be ok due to null being passed for marker ids
             ResourcePropertyVO propertyVO = ResourceBundleHelper.
                 createPropertyVO(null,null,null,
                                  name, objectValue,
                                  null, this.propertyDefinition );
             property = RepositoryVOMapper.getProperty(propertyVO);
         }
         return property;
     }

    private Property createFunctionColumnProperty( ColumnReference columnReference,
                                                   String value )
                                                   throws Exception
    {

        // COUNT results are parsed as integers. Any other function column uses the definition's
        // type, and a value that is not an Integer goes through the value-object mapper.
        Integer dataTypeId = null;
        if( columnReference.isCount() ){
            dataTypeId = 1; // integer
        }
        Object objectValue= getObjectValue( value, dataTypeId );

        Property property = null;
        // An Integer comes from COUNT, or from an integer or single-valued enum definition; for
        // example COUNT with "42" gives a Property holding 42.
        if( objectValue instanceof Integer ){
            property = new Property();
            property.setValue(((Integer)objectValue).intValue());
        }
        else{
            ResourcePropertyVO propertyVO = ResourceBundleHelper.
                createPropertyVO(null,null,null,
                                 columnReference.getResultColumnName(), objectValue,
                                 null, this.propertyDefinition );
            property = RepositoryVOMapper.getProperty(propertyVO);
        }
        // Both branches end with the result column name, replacing any name the mapper set.
        property.setName( columnReference.getResultColumnName() );
        return property;
    }

    private Property createIsLockedProperty( String name, Object objectValue )
    {
        Property property = new Property();
        property.setName( name );
        // A value of 1 gives true and any other integer gives false.
        property.setValue( ((Integer)objectValue).intValue() == 1);
        return property;
    }

   /**
    * Looks up the nested bundle definition in the cache; the overload below returns an empty list
    * when the cache yields null.
    */
   public ArrayList<ResourcePropertyVO> getNestedProperties() throws CacheException
   {
       BundleDefId bundleDefId = this.propertyDefinition.getNestedBundleDefId();
       BundleDefinitionVO nestedBundleDef = BundleDefinitionCache.getBundleDefinition(bundleDefId);
       return getNestedProperties( nestedBundleDef );
   }

   /**
    * This method would return an empty array list if nestedBundleDef is null
    */
   public ArrayList<ResourcePropertyVO> getNestedProperties( BundleDefinitionVO nestedBundleDef )
   {

       ArrayList<ResourcePropertyVO> propertyVOs = new ArrayList<ResourcePropertyVO>();
       if( nestedBundleDef == null )
           return propertyVOs; 

       List<PropertyDefinitionVO> propertyDefs = nestedBundleDef.getPropertyDefs();
       String propertyName;
       Object propertyValue;
       // One value object per nested property definition, in the definition's order, each with a
       // null value and null marker ids.
       for( PropertyDefinitionVO propertyDef : propertyDefs )
       {
           propertyName = propertyDef.getName();
           propertyValue = null;
           ResourcePropertyVO propertyVO = ResourceBundleHelper.createPropertyVO(null,null,null,
                                              propertyName, propertyValue,
                                              null, propertyDef);
           propertyVOs.add(propertyVO);
        }
        return propertyVOs;
    }
    
    public Object getObjectValue(String value) throws Exception{
        return getObjectValue( value, null );
    }
    
    public Object getObjectValue( String value, Integer targetDataTypeId ) throws Exception
    {
        // An explicit target type wins over the definition's own type;
        // createFunctionColumnProperty uses this to force integer parsing for COUNT.
        int dataTypeId = 0;
        if( targetDataTypeId == null ){
            dataTypeId = propertyDefinition.getDataTypeId();
        }
        else{
            dataTypeId= targetDataTypeId;
        }
        
        Object objectValue = null;

        // currency (5) is let through even without a value
        if( value == null &&
            dataTypeId != 5 ){
          return objectValue;
        }

        // Currency passes the null check, but its case sets nothing, so this method returns null
        // for currency whether or not a value is given.
        switch ( dataTypeId )
        {
        case 1: // integer
            // The parsers throw on malformed text and nothing here catches it; for example "4.5"
            // for an integer type fails with NumberFormatException.
            objectValue = Integer.valueOf(value);
            break;
        case 2: // float
            objectValue = Double.valueOf(value);
            break;
        case 5: // currency
            break;
        case 6: // boolean
            // Boolean.valueOf yields true only for "true" in any letter case; any other text gives
            // false without error.
            objectValue = Boolean.valueOf(value);
            break;
        case 8: // resource reference
            objectValue = new ResourceId(Long.valueOf(value));
            break;
        case 7: // enum
            objectValue = getEnumValue(value);
            break;
        case 4: // date
            // Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
            // IllegalArgumentException otherwise, so a date-only string fails.
            objectValue = Timestamp.valueOf(value);
            break;
        case 3:
        case 10:
        case 11:
        case 12:
           // Text-like type ids keep the string unchanged.
           objectValue = value;
            break;
        default:
            // Any type id not listed above is logged and rejected with a RuntimeException.
            String msg = "Invalid dataTypeId: " + dataTypeId;
            logger.error(msg);
            throw new RuntimeException( msg );
        }
        return objectValue;
    }

    private Object getEnumValue( String value )
    {
        Object objectValue = null;
        boolean isMultiValued = propertyDefinition.getIsMultiValued();
        // Multi-valued selections arrive as ids joined by |, so "12|15" yields a list with the
        // enum values for ids 12 and 15; StringTokenizer skips empty tokens, so "12||15" gives the
        // same two entries.
        if( isMultiValued )
        {
            List<Integer> list = new ArrayList<Integer>();
            StringTokenizer st = new StringTokenizer( value, "|" );
            while( st.hasMoreElements() )
            {
                String token = (String) st.nextElement();
                Integer enumValue = getSelectionEnumValue( propertyDefinition, token );
                list.add( enumValue );
            }
            objectValue = list;
            return objectValue;
        }
        objectValue = getSelectionEnumValue( propertyDefinition, value );
        return objectValue;
    }

    private Integer getSelectionEnumValue( PropertyDefinitionVO propertyDefinition, String value )
    {
        // The string is parsed as an enum value id and matched by a linear scan of the enum type's
        // values; an unknown id returns null, which the multi-valued path adds to its list as it
        // is.
        Integer id = Integer.valueOf( value );
        EnumTypeVO enumTypeVO = propertyDefinition.getEnumType();
        List<EnumValVO> enumValVOs = enumTypeVO.getValues();
        for( EnumValVO enumValVO: enumValVOs )
        {
            EnumValId enumValId = enumValVO.getEnumValId();
            if( enumValId.getId() == id.intValue() )
            {
                return enumValVO.getValue();
            }
        }
        return null;
    }
}
