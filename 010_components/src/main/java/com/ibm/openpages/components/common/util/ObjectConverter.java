/*
 * Converts between request JSON and repository objects in both directions. jsonToBundleList and
 * buildBundleList walk submitted field ids, convert each value by the property's data type through
 * getFieldValues and its get*Data helpers, and then either create a property in a matching bundle,
 * apply an edit through updateChanges, or run a required-field check. A changed classifier field
 * also pushes its suggested enumeration values into mapped fields that the current view does not
 * list. createResourceBean goes the other way, flattening a Resource into a ResourceBean map of
 * links, lock and access flags, system fields and bundle properties. All methods are static, and
 * the only shared state is the caller's bundle list, which buildBundleList mutates in place.
 */
package com.ibm.openpages.components.common.util;

import com.google.common.collect.ListMultimap;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.components.common.bean.CurrencyObjectBean;
import com.ibm.openpages.components.common.bean.ReportingPeriodBean;
import com.ibm.openpages.components.common.bean.ResourceBean;
import com.ibm.openpages.components.rest.RestConstants;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.classifier.ClassifierConfig;
import com.openpages.apps.common.classifier.ClassifierConfigService;
import com.openpages.apps.common.classifier.ClassifierUtil;
import com.openpages.apps.common.fielddependency.FieldDependencyUtil;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.apps.common.user.ActorUtil;
import com.openpages.apps.common.util.BundlePropertyUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.JSONUtil;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.common.util.StringConstants;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.service.util.ObjectLockUtil;
import com.openpages.apps.service.util.ObjectTypeConstants;
import com.openpages.apps.sosa.reportingperiod.ReportingPeriodUtil;
import com.openpages.apps.sosa.util.SOXUtil;
import com.openpages.aurora.util.DateUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.application.util.ApplicationException;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.application.util.ObjectPropertyUtil;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumValId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.ClassifierProperty;
import com.openpages.sdk.repository.CurrencyProperty;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.Version;
import com.openpages.sdk.repository.classifier.ClassifierResponseDef;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds only static helpers and one constant, so it is never instantiated for its state.
 */
public class ObjectConverter {
	
	/**
	 * Key of the JSON array listing the field ids whose values the client edited; getChangedIdMap
	 * reads it.
	 */
	public static final String CHANGED_IDS = "changedIds";
	/**
	 * Treats every top-level key of the JSON object as a field id and the object itself as the
	 * value map, with no direct-update map. It returns the same bundle list it was given, after
	 * filling it.
	 */
	public static List<Bundle> jsonToBundleList(
		  JSONObject jsonObject, ArrayList<Bundle> bundles,
		  String viewName, HttpServletRequest request,
		  ClassifierConfigService classifierConfigService,
		  ContentTypeId contentTypeId) throws Exception {

		 // The key set also contains the changedIds key; that name does not parse as a number, so
		 // buildBundleList skips it.
		 return buildBundleList(jsonObject.keySet(), getChangedIdMap(jsonObject),
		                          null, jsonObject, viewName,bundles, request,
		                          classifierConfigService, contentTypeId);
	 }
	
	/**
	 * Each field id has the form "<propertyTypeId>[.suffix]", and values are looked up by the full
	 * id. A property missing from its bundle is created with the converted value whether or not it
	 * changed. An existing property is updated only when changedIds marks it true; otherwise it is
	 * checked for a missing required value. changedIds must not be null, and the bundle list must
	 * accept additions.
	 */
	public static List<Bundle> buildBundleList(Set<String> fieldIds,
							Map<String,Boolean> changedIds, Map<String,Boolean> updateDirectly, 
							Map<String,Object> fieldValues, String viewName,
							List<Bundle> bundles, HttpServletRequest request,
							ClassifierConfigService classifierConfigService,
							ContentTypeId contentTypeId) throws Exception {
        
		// A single metadata service from the request serves every lookup in the loop.
		MetaDataService mdService = HttpContext.getMetadataService(request);
        
        for(Object fieldId : fieldIds){

        	// A field counts as changed only when its id maps to TRUE; an absent id or FALSE both
        	// give false.
        	boolean changed = changedIds.get((String) fieldId) != null && changedIds.get((String) fieldId) ? true : false;
            // The value is taken with the full id, suffix included, before the suffix is stripped
            // for the type lookup.
            Object fieldValue = fieldValues.get(fieldId);
            
            Object fieldIdFragment = fieldId ;
            // Only a dot after the first character splits the id. For example, "1234.56" gives
            // "1234". ".56" keeps the whole string, which then fails to parse and is skipped.
            int index = fieldId.toString().indexOf(".");
            if(index > 0)
        	  fieldIdFragment = fieldId.toString().substring(0, index);
            long propertyId = 0;
    		// A non-numeric id, such as the changedIds key, leaves the loop for this field instead
    		// of failing the whole request.
    		try{
    			propertyId = Long.parseLong((String) fieldIdFragment);
    		}catch (NumberFormatException nfe){
    			continue;
    		}
            PropertyTypeId ptId = new PropertyTypeId(propertyId);
            PropertyType pt = mdService.getPropertyType(ptId);
            BundleType bt = mdService.getBundleType(pt.getBundleTypeId());
            // System-field values are not written through bundles; createResourceBean reads them
            // from the Resource itself.
            if ("System Fields".equals(bt.getName())) {
                continue;
            }
            Bundle fieldBundle = null;
            // Properties are grouped by bundle type, so all fields of one type land in the first
            // bundle of that type.
            for (Bundle existingBundle : bundles) {
                if (existingBundle.getBundleType().equals(bt)) {
                    fieldBundle = existingBundle;
                    break;
                }
            }
            // A new bundle is appended to the caller's list, so later fields of the same type
            // reuse it.
            if (fieldBundle == null) {
                fieldBundle = BundlePropertyUtil.createBundle(bt);
                bundles.add(fieldBundle);
            }
            Property fieldProperty = fieldBundle.getProperty(ptId);
            if (fieldProperty == null) {
                // The new-property branch converts the value even if the field is not listed as
                // changed.
                Object value = getFieldValues(fieldValue,pt, request);
                // A string value is stored only when StringUtil.isGood accepts it. A null converted
                // value gives an empty property.
                fieldProperty = BundlePropertyUtil.createProperty(pt, (!(value instanceof String) || StringUtil.isGood((String)value)) ? value : null);
                ArrayList<Property> props = fieldBundle.getProperties();
                props.add(fieldProperty);
                fieldBundle.setProperties(props);
            } else {
                // updateDirectly is matched on the full field id; a match makes updateChanges
                // store the raw value without conversion.
                if (changed) {
                			updateChanges(fieldValue, fieldProperty, pt, updateDirectly!= null && updateDirectly.containsKey(fieldId), request);
                	//check classifier related fields
                	if(pt.getDataType() == 12){
                		updateClassifierRelatedFields(request, classifierConfigService, viewName, (String) fieldValue,  pt, contentTypeId, bundles);
                	}
                } else {
                    // This may throw an ApplicationException that aborts the rest of the loop.
                    validateRequiredFields(contentTypeId, fieldProperty, request);
                }
            }
        }
        // The returned list is the same instance that was passed in, now holding any created
        // bundles.
        return bundles;
    }
	
	//updates the enumeration fields mapped by a classifier when they are not part of the current view
	private static void updateClassifierRelatedFields(HttpServletRequest request,
                                 ClassifierConfigService classifierConfigService, String viewName,
                                 String fieldValue, PropertyType pt, ContentTypeId contentTypeId, List<Bundle> bundles) throws Exception
    {

         // Nothing is done for a blank view name, because the view is needed to decide which
         // fields it lacks.
         MetaDataService mdService = HttpContext.getMetadataService(request);
        if (StringUtils.isBlank(viewName)) {
        	return;
        }
        // The view is resolved by name within the current user's object profile for this content
        // type.
        ObjectProfileId profileId = AdminClient.getObjectProfile(request).getObjectProfileId();
        IProfileView view = ViewUtil.getViewByName(viewName, profileId, contentTypeId);

        //get classifier name
        ClassifierConfig classifierConfig = classifierConfigService.getConfig(pt.getComputationHandlerAttributeValue("Classifier Name"),request);
        // The config is chosen by the property's "Classifier Name" attribute. Non-enumeration
        // classifiers stop here.
        if(!"Enumeration".equals(classifierConfig.getClassifierType())){
            //only do this work for enumeration based suggestions
            return;
        }
        //map field controls to control values
        List<Map<String, String>> classifierFields = classifierConfig.getFields();
        // An empty field mapping means there are no related fields to fill.
        if(classifierFields.size() == 0){
            //nothing to do
            return;
        }
        //add all mapped property types
        List<PropertyType> classifierFieldTypes = ClassifierUtil.convertClassifierFieldsToPropertyTypes(classifierFields);
        // Pairs each mapped property type with the values chosen in the classifier's selected
        // suggestions, as parsed from fieldValue.
        ListMultimap<PropertyType, String> propertyTypeValues = ClassifierUtil.mapPropertyTypeToValues(classifierFieldTypes, ClassifierUtil.getSelectedSuggestions(fieldValue));
        //update classifier related fields which are not present in current view
		for (PropertyType propertyType : propertyTypeValues.keys()){
			// keys() of a ListMultimap yields a type once per mapped value, so a type with three
			// values passes this check three times. Properties that the view lists are left
			// untouched here.
			if(!isPropertyInCurrentView(request, propertyType, view, contentTypeId)){
				// Only an already present bundle is used; if the caller's list has none for this
				// type, the field is skipped rather than created.
				Bundle enumFieldBundle = ObjectPropertyUtil.findBundle(bundles,
						mdService.getBundleType(propertyType.getBundleTypeId()));
				if(enumFieldBundle != null){
					Property p = enumFieldBundle.getProperty(propertyType.getPropertyTypeId());
					// A multi-valued property receives every mapped value. A single-valued one
					// receives only the first, and only when at least one exists.
					if(propertyType.getIsMultiValued()){
						BundlePropertyUtil.updatePropertyValues(p, propertyTypeValues.get(propertyType), 
								1, request);
					} else {
						List<String> propertyTypeValue = propertyTypeValues.get(propertyType);
						if(CollectionUtils.isNotEmpty(propertyTypeValue)){
							BundlePropertyUtil.updatePropertyValue(p, propertyTypeValue.get(0), 
									1, request);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Re-reads the profile and its field orders for the view on each call, and returns true only
	 * when the resulting map is non-null and contains the property type.
	 */
	private static boolean isPropertyInCurrentView(HttpServletRequest request, PropertyType enumPropType, IProfileView view, ContentTypeId contentTypeId) throws Exception{
		ObjectProfileId profileId = AdminClient.getObjectProfile(request).getObjectProfileId();
        Map<PropertyTypeId, ProfileFieldOrder> propertyTypeIds =   ObjectProfileUtil.getProfileFieldOrders(request, profileId, view.getViewId());
        if( propertyTypeIds != null && propertyTypeIds.containsKey(enumPropType.getPropertyTypeId())){
        	return true;
        }
		return false;
	}
	/**
	 * Scans the content type's profile fields for the one matching this property. It throws error
	 * -3382 with the field's label when that field is required and the property is neither
	 * readable nor holds a persisted value. With no match, or when a condition fails, it returns
	 * normally.
	 */
	public static void validateRequiredFields(ContentTypeId contentTypeId, Property fieldProperty, HttpServletRequest request) throws Exception{
		ObjectProfile objectProfile = AdminClient.getObjectProfile(request);
        ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
        List<PropertyTypeField> propertyTypeFields = profileObjectType.getFields();
        for(PropertyTypeField field : propertyTypeFields){
        	PropertyTypeId propertytype1 = field.getPropertyTypeId();
            PropertyTypeId propertytype2 = fieldProperty.getPropertyType().getPropertyTypeId();
        	if(propertytype1.equals(propertytype2))
        			{		if(!fieldProperty.getCanRead() && !fieldProperty.gethasPersistentValue())
                			{
                				if (field.getRequired()) {
                					PropertyType pt = fieldProperty.getPropertyType();
                					String args = BundlePropertyUtil.getPropertyTypeLabel(
                							pt.getPropertyTypeId(), request);
                					List<String> requiredfied = new ArrayList<String>();
                					requiredfied.add(args);
                					throw new ApplicationException(-3382, requiredfied);
                                }
                			}
        			}
        }
	}
	 /**
	  * Maps each id string in the changedIds array to true. For example, ["101.5","202"] gives
	  * {101.5=true, 202=true}. With no array the result is an empty map, never null. Elements must
	  * be strings, or the cast fails.
	  */
	 public static Map<String, Boolean> getChangedIdMap(JSONObject jsonObject) {
	        JSONArray ci = (JSONArray) jsonObject.get(CHANGED_IDS);
	        Map<String, Boolean> changedIds = new HashMap<String, Boolean>();
	        if (ci != null) {
	            for (int i = 0; i < ci.size(); i++) {
	                changedIds.put((String) ci.get(i), true);
	            }
	            return changedIds;
	        }
	        return changedIds;
	    }

	    /**
	     * Applies one edited value to an existing property. The direct path stores fieldValue as
	     * sent. Otherwise the value goes through getFieldValues, and the data type picks how it is
	     * written.
	     */
	    private static void updateChanges(Object fieldValue, Property fieldProperty, PropertyType propertyType, boolean updateDirectly, HttpServletRequest request)
	            throws Exception {

	    	if(updateDirectly){
	    		fieldProperty.setValue(fieldValue);
	    		return;
	    	}
	    	Object value = getFieldValues(fieldValue,propertyType, request);

	            int dataType = propertyType.getDataType();
	            switch (dataType) {
	                // getCurrencyData always returns a bean, so the cast below holds even for
	                // input that is not JSON.
	                case 5: // currency
	                    CurrencyProperty currencyProperty = (CurrencyProperty) fieldProperty;
	                    FieldBeanUtil.updateCurrencyPropertyValue(currencyProperty, (CurrencyObjectBean) value, request);
	                    break;
	                case 11: // long string
	                		// "$NO_VALUE$" is the placeholder that createResourceBean emits for a
	                		// long string that was not loaded. Skipping it, and null, keeps a
	                		// round-tripped placeholder from overwriting stored text.
	                		if(value != null && !value.toString().startsWith("$NO_VALUE$")){
	                                fieldProperty.setValue(value);
	                        }
	                		break;
	                case 12: // classifier
	                	// The parsed response (null for input that is not a string) is written
	                	// back as JSON. The input string and timestamp are then refreshed from the
	                	// raw fieldValue.
	                	ClassifierProperty classifierProperty = (ClassifierProperty) fieldProperty;
                        classifierProperty.setValue(JSONUtil.writeValue(value));
	                	classifierProperty = ClassifierUtil.updateInputStringAndTimeStamp(classifierProperty, fieldValue);
	                	break;
	                case 7: // enumeration
	                    // getEnumData returns a bare Integer when the array had one entry. A
	                    // multi-valued property still needs a list, so ["5"] becomes a one-element
	                    // list.
	                    if (propertyType.getIsMultiValued() && !(value instanceof List)) {
	                        List<Object> arrayValue = new ArrayList<Object>();
	                        arrayValue.add(value);
	                        fieldProperty.setValue(arrayValue);
	                    } else {
	                        fieldProperty.setValue(value);
	                    }
	                    break;
	                default:
	                    fieldProperty.setValue(value);
	            }
	    }
	    
	    /**
	     * Dispatches on the property's data type code and returns the value in the form the
	     * property setters expect, or null when the input cannot be used.
	     */
	    private static Object getFieldValues(Object value,PropertyType propertyType, HttpServletRequest request)throws Exception {
	        
	    	int dataType = propertyType.getDataType();
	        Object convertedValue = null;
	        switch (dataType) {
	            // Types 1 and 2 accept only a Number. It is formatted by I18NClient and parsed
	            // back through the property's own parser; any other input, including a numeric
	            // string, yields null.
	            case 1:
	            case 2:
	                // only format numeric values
	                if (value != null && value instanceof Number) {
	                        convertedValue = BundlePropertyUtil.parsePropertyValue(propertyType, I18NClient.formatNumber((Number) value, 2, request), 
	                        		BundlePropertyUtil.determinePropertyDateStyleSaveEditForm(null, request), BundlePropertyUtil.determinePropertyTimeStyle(null, request),
									1, false, request);
	                }
	                break;	                
	            case 3: // string
	            	 convertedValue = getStringData(value);
	                 break;
	            case 11: // long string
	            		convertedValue = getLongStringData(value);
	                break;
	            // Type 8 always converts to null.
	            case 8: // no value is set for this type
	                break;
	            case 4: // date
	                convertedValue = getDateData(value, request);
	                break;
	            case 5: // currency
	                convertedValue =  getCurrencyData(value);
	                break;
	            case 6: // boolean
	                convertedValue =  getBooleanData(value);
	                break;
	            case 7: // enumeration
	                convertedValue = getEnumData(value, propertyType);
	                break;
	            case 12: // classifier
	            	convertedValue = getClassifierData(value);
	            	break;
	            // Unlisted types are stringified and kept only when StringUtil.isGood accepts the
	            // text.
	            default:
	                // Just get the data
	                convertedValue = getData(value);
	                break;
	        }
	        return convertedValue;
	    } 
	    
	    /** Format the value 
	    *      
	    * @param value the  value to return
	    * @return the "value" entry if value is a JSON object holding one, or the value as a string otherwise 
	    */
	    private static Object getStringData(Object value) {
	       // A JSONObject's "value" entry is returned as is, whatever its type. A JSONObject
	       // without it falls through and is stringified whole.
	       if (value instanceof JSONObject) {
	           Object val = ((JSONObject) value).get("value");
	           if (val != null) {
	               return val;
	           }
	       }
	       return getData(value);
	    }
	    
	    /** Format the currency value 
	    *      
	    * @param value the currency value to return
	    * @return a currency bean filled from the value if it is a JSON object, or an empty currency bean otherwise 
	    */
	    private static Object getCurrencyData(Object value) throws Exception
	    {
	        // Reads the four parts under keys la, lc, er and ls, and uses "" for any that are
	        // missing. Input that is not a JSONObject still yields a bean of four empty strings.
	        CurrencyObjectBean cob = null;
	        //Read the currency parts from the JSONObject
	        String la = "", lc = "", er = "", ls = "";
	        if(value != null && value instanceof JSONObject){
	            JSONObject val = (JSONObject) value;
	            la = val.get("la") != null ? val.get("la").toString() : "";
	            lc = val.get("lc") != null ? val.get("lc").toString() : "";
	            er = val.get("er") != null ? val.get("er").toString() : "";
	            ls = val.get("ls") != null ? val.get("ls").toString() : "";
	        }
	        // The constructor takes lc before la, the reverse of the order in which they are read
	        // above.
	        cob = new CurrencyObjectBean(lc, la, er, ls);
	        
	        return cob;        
	    }
	    
	    /** Format the longString value 
	    *      
	    * @param longString the longString value to return
	    * @return the formatted LongString value 
	    */
	    private static Object getLongStringData(Object longString) {
	       // Unlike getData, there is no isGood filter, so an empty string is kept as is.
	       String v;
	       Object data = null;
	       // Null input stays null rather than becoming the text "null".
	       v=longString == null ? null : String.valueOf(longString);
	       if (v!=null) {
		       data = v;
	       }
	       return data;
	    }
	    
	    /** Format the value
	    *      
	    * @param value the value to return
	    * @return the formatted  value 
	    */
	    private static Object getData(Object value) {
	       String v;
	       Object data = null;
	       // String.valueOf never throws, so any input, null included, reaches the isGood check as
	       // text.
	       v=String.valueOf(value);
	       if (StringUtil.isGood(v)) {
		       data = v;
	       }
	       return data;
	    }
	    
	    /**
	    * Format the value of an enum data. The enum value returned by the object map is expected to be
	    * a JSONArray object that must be converted to an Integer to set on the 
	    * com.openpages.sdk.repository.Property
	    * @param jsonValue   Object The value of the JSON enum returned by the object map  
	    * @return            Object The formatted enum value 
	    */
	    private static Object getEnumData(Object jsonValue, PropertyType propertyType) {
	        // A JSONArray maps each element through the property's enum type. Elements may be
	        // JSONObjects with a "value" entry or plain strings; other element types fail the
	        // cast, and a missing "value" entry fails with a null pointer. A good string maps the
	        // same way, and a Long is narrowed to int. Anything else yields null.
	        Object translatedValue = null;
	        if (jsonValue instanceof JSONArray) {
	            // The enum value is a JSON array 
	            List<Integer> values = new ArrayList<Integer>();
	            Object[] jsonValues = ((JSONArray) jsonValue).toArray();
	            for (int i = 0; i < jsonValues.length; i++) {
	                if (jsonValues[i] instanceof JSONObject) {
	                    String value = ((JSONObject) jsonValues[i]).get("value").toString();
	                    Integer enumIntegerValue = getEnumIntegerValue(value, propertyType);
	                    values.add(enumIntegerValue);
	                } else {
	                    String value =  (String) jsonValues[i];
		                Integer enumIntegerValue = getEnumIntegerValue(value, propertyType);
		                values.add(enumIntegerValue);

	                }
	            }
	            
	            // One entry collapses to a bare Integer. An empty array still yields an empty
	            // list, and two or more entries yield the list.
	            if (values.size() == 1) {
	                // There is only one value in the array 
	                translatedValue = values.get(0);
	            } else {
	                translatedValue = values;
	            }
	        } else if (jsonValue instanceof String && StringUtil.isGood((String)jsonValue)) {
	            Integer enumIntegerValue = getEnumIntegerValue((String)jsonValue, propertyType);
	        	translatedValue = enumIntegerValue;
	        } else if (jsonValue instanceof Long ) {
	        	// intValue keeps only the low 32 bits, so a Long above Integer.MAX_VALUE wraps to
	        	// a different number.
	        	translatedValue = ((Long)jsonValue).intValue();
	        }
	        
	        return translatedValue;
	    }

	    /**
	     * Only a String is parsed by JSONUtil into a ClassifierResponseDef. Any other input,
	     * including a JSONObject, gives null.
	     */
	    protected static ClassifierResponseDef getClassifierData(Object jsonValue) throws Exception
	    {
	    	if(jsonValue != null && jsonValue instanceof String){
	    		return (ClassifierResponseDef) JSONUtil.readValueIgnoreUnknowns( (String)jsonValue, ClassifierResponseDef.class);
	    	}
	    	return null;
	    }
	    
	    /**
	     * Converts the id text to an EnumValId and finds the matching value in the property's own
	     * enum type.
	     */
	    private static Integer getEnumIntegerValue(String value, PropertyType propertyType){
			EnumValId enumValId = StringUtil.stringToEnumValId(value);	
			EnumType enumType = propertyType.getEnumType();
			return BundlePropertyUtil.findValueById(enumValId, enumType);
			
	    }
	   

	    /** Format the value of a boolean data.
	    * A JSONArray is read using its last entry, a String is compared with "true",
	    * any other value is returned unchanged.
	    * @param jsonValue   the value of the boolean to be returned, could be null
	    * @return            the formatted boolean value as a Boolean
	    */
	    private static Object getBooleanData(Object jsonValue) {
	        // In an array each element overwrites the previous one, so ["false","true"] gives true
	        // and an empty array gives null. The string comparison is case-sensitive, so "TRUE"
	        // gives false.
	        Object translatedValue = null;
	        if (jsonValue instanceof JSONArray) {
	            String value = null;
	            Object[] jsonValues = ((JSONArray) jsonValue).toArray();
	            for (int i = 0; i < jsonValues.length; i++) {
	                if (jsonValues[i] instanceof JSONObject) {
	                    value = ((JSONObject) jsonValues[i]).get("value").toString();
	                } else {
	                    value = (String) jsonValues[i];
	                }
	            }
	            if (value != null) {
	                translatedValue = Boolean.valueOf("true".contentEquals(value)).booleanValue();
	            }
	        } else if (jsonValue instanceof String) {
	            translatedValue = Boolean.valueOf("true".contentEquals((String)jsonValue)).booleanValue();
	        } else {
	            translatedValue = jsonValue;
	        }
	        return translatedValue;
	    }
	    
	    /** Formats the value of a date data object
	    *      
	    * @param date the date to return
	    * @return the formatted date value or null if the date cannot be parsed as a 
	    *         Java date 
	    */
	    private static Object getDateData(Object date, HttpServletRequest request) {
	        // The pattern is built from the calendar widget's date and time styles and parsed in
	        // the user's Java locale. The result is a Timestamp. Any parse or lookup failure
	        // yields null instead of an exception.
	        Object newDate = null;
	        String v;
	        v = String.valueOf(date);
	        if (StringUtil.isGood(v)) {
	            try {
	                String datePattern = I18NClient.getFormatString(I18NClient.getCalendarWidgetDateStyle(request),I18NClient.getCalendarWidgetTimeStyle(request), request);
	                OpenpagesLocale openpagesLocale = I18NClient.getCurrentUserLocale(request);
	                Locale locale = openpagesLocale.getJavaLocale();
	                SimpleDateFormat sdf = new SimpleDateFormat(datePattern, locale);
	                newDate = new Timestamp(sdf.parse(v).getTime());
	            } catch (Exception e) {
	                newDate = null;
	            }
	        }
	        return newDate;
	    }
	    
	   /**
	    * Return true if the property type Id is included in the property type
	    * Id/Profile Field map.
	    */
	   public static boolean isPropertyIncluded(PropertyTypeId pTypeId,Map<PropertyTypeId, ProfileFieldOrder> pTypes)     {

		   	// A null or empty map means no filter, so every property is included. For example, an
		   	// empty map includes id 7, while {5=...} excludes it.
		   	boolean included = true;
		   	if ((pTypes != null && pTypes.size() > 0) && !pTypes.containsKey(pTypeId)) {
		   		included = false;
		   	}
		   	return included;
	   }
	   
	   /**
	    * Shorthand for the full form with on-demand loading off and empty fields still emitted.
	    */
	   public static ResourceBean createResourceBean(Resource resource,
				HttpServletRequest request, boolean inFinalizedRp,
				ObjectProfileId profileId, ProfileViewId profileViewId,
				Map<PropertyTypeId, ProfileFieldOrder> propertyTypeIds) throws Exception {

			return createResourceBean(resource, request, inFinalizedRp,
					false, false, profileId, profileViewId, propertyTypeIds);
		}
	   /**
	    * Looks up the request's reporting period and the profile settings for the resource's
	    * content type, then delegates.
	    */
	   public static ResourceBean createResourceBean(Resource resource,
				HttpServletRequest request, boolean inFinalizedRp,
				final boolean includeOnDemand, final boolean excludeNullFields,
				ObjectProfileId profileId,
				ProfileViewId profileViewId,
				Map<PropertyTypeId, ProfileFieldOrder> propertyTypeIds) throws Exception {

			ContentTypeId contentTypeId = resource.getContentTypeId();
			Label selectedReportingPeriod = ReportingPeriodUtil.getReportingPeriod(request);

			// get profile information for this content type
			ObjectProfile objectProfile = AdminClient.getObjectProfile(request);
			ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);

			return createResourceBean(resource, request, inFinalizedRp,
					includeOnDemand, excludeNullFields, selectedReportingPeriod,
					profileId,profileViewId, profileObjectType, propertyTypeIds);
		}

		/**
		 * propertyTypeIds has two roles. A copy filters which fields are emitted, and the original
		 * supplies each field's profile order. A null map emits every field. On-demand long
		 * strings load only when includeOnDemand is set, and excludeNullFields drops fields that
		 * have no value instead of emitting "".
		 */
		public static ResourceBean createResourceBean(
				Resource resource,
				HttpServletRequest request,
				boolean inFinalizedRp,
				final boolean includeOnDemand,
				final boolean excludeNullFields,
				Label selectedReportingPeriod,
				ObjectProfileId profileId,
				ProfileViewId profileViewId,
				ProfileObjectType profileObjectType,
				Map<PropertyTypeId, ProfileFieldOrder> propertyTypeIds)
				throws Exception {

			ResourceBean resourceBean = new ResourceBean();

			// The filter is a copy in insertion order, so later changes to the caller's map do not
			// affect it.
			Map<PropertyTypeId, ProfileFieldOrder> pTypeIdSet = (propertyTypeIds == null)? null : new LinkedHashMap<PropertyTypeId, ProfileFieldOrder>(propertyTypeIds);

			resourceBean.addElementToMap(RestConstants.ATTR_ID, resource.getResourceId().toString());
			resourceBean.addElementToMap(RestConstants.ATTR_ID_TARGET, request.getContextPath()+ "/app/objects/" + resource.getResourceId().toString());
			
			boolean includeExtension = false;
			if (profileId != null && profileViewId!= null) {
				// The profile view id is sent as "<profileId>.<viewId>" and only when both parts
				// are known.
				resourceBean.addElementToMap(RestConstants.ATTR_PROFILE_VIEW_ID, profileId.toString()+"."+profileViewId.toString());
			}
			ContentTypeId contentTypeId = resource.getContentTypeId();
			String objectTypeName = MetadataCache.getContentType(contentTypeId).getName();

			// Only documents and the configured file types show their file extension in names.
			if ("SOXDocument".equals(objectTypeName) || ObjectTypeConstants.OPX_FILE_TYPES.contains(objectTypeName)) {
				includeExtension = true;
			}
			
			resourceBean.addElementToMap(RestConstants.ATTR_NAME, resource.getName(includeExtension));
			resourceBean.addElementToMap(RestConstants.ATTR_CONTENT_TYPE_ID, contentTypeId.toString());
			resourceBean.addElementToMap(RestConstants.ATTR_CONTENT_TYPE_NAME, objectTypeName);
			resourceBean.addElementToMap(RestConstants.ATTR_LAST_MODIFIED_DATE, DateUtil.dateToString(resource.getModifiedDate()));
			
			// Without a reporting period the link's label parameter is empty.
			String labelName = "";
			if (selectedReportingPeriod != null) {
				labelName =  selectedReportingPeriod.getName();
			}

			// MessageFormat substitutes the ids as strings. The target and label values are passed
			// as they are.
			String detailLinkUrl = MessageFormat.format("/view.resource.do?" +
					"fileId={0}" +
					"&start={1}" +
					"&target={2}" +
					"&label={3}",
					resource.getObjectId().toString(),
					"app/jspview/flv",
					objectTypeName,
					labelName);
					
			String showSystemFiles = RequestUtil.getValue(request,"showSystemFiles");			
			// The showSystemFiles request flag is carried into the detail link and also changes
			// how Location is computed below.
			if(StringUtil.isGoodAndTrue(showSystemFiles)){
				detailLinkUrl = detailLinkUrl + "&showSystemFiles="+StringConstants.TRUE;						
			}	
			
			
			// The same object id, type id and type name fill both the ctx and the prm parameter
			// sets.
			String filePathUrl = MessageFormat.format("view.file.post.do?" +
					"submitAction=link"+"&ctxId={0}&ctxtId={1}&ctxt={2}&prmId={3}&prmtId={4}&prmt={5}", 
					resource.getObjectId().toString(), contentTypeId.toString(), objectTypeName,
					resource.getObjectId().toString(), contentTypeId.toString(), objectTypeName);
					
			resourceBean.addElementToMap(RestConstants.ATTR_LINK, detailLinkUrl);
			resourceBean.addElementToMap(RestConstants.ATTR_FILE_PATH, filePathUrl);
			
			if (resource.getIsLocked()) {
				// A lock held by another user reports explicit or implicit. A lock held by the
				// current user, or no lock, reports none.
				if (!com.openpages.apps.common.util.ResourceUtil.isCheckedOutByCurrentUser(resource, request)) { // true means the file is locked and is not checked out by current user 
					resourceBean.addElementToMap(RestConstants.ATTR_LOCKED, ObjectLockUtil.isExplict(resource) ? RestConstants.LOCKED_EXPLICIT : RestConstants.LOCKED_IMPLICIT);
				} else {
					resourceBean.addElementToMap(RestConstants.ATTR_LOCKED, RestConstants.LOCKED_NONE);
				}
			} else {
				resourceBean.addElementToMap(RestConstants.ATTR_LOCKED, RestConstants.LOCKED_NONE);
			}
			
			// In a finalized reporting period all three access flags are forced false without
			// consulting the resource's permissions.
			if (inFinalizedRp) {
				resourceBean.addElementToMap(RestConstants.ATTR_HASWRITEACCESS, false);
				resourceBean.addElementToMap(RestConstants.ATTR_HASDELETEACCESS, false);
				resourceBean.addElementToMap(RestConstants.ATTR_HASASSOCIATEACCESS, false); 
				
			} else  {				
				resourceBean.addElementToMap(RestConstants.ATTR_HASWRITEACCESS, ResourceClient.hasAccess(resource,"canWrite",request));
				resourceBean.addElementToMap(RestConstants.ATTR_HASDELETEACCESS, ResourceClient.hasAccess(resource,"canDelete",request));
				resourceBean.addElementToMap(RestConstants.ATTR_HASASSOCIATEACCESS, ResourceClient.hasAccess(resource,"canAssociate",request)); 
				
			}
			resourceBean.addElementToMap(RestConstants.FIELD_PARENT_FOLDER_ID, resource.getParentFolderId().toString());
			
			resourceBean.addElementToMap(RestConstants.FILE_ID, resource.getResourceId().toString());
			
			MetaDataService mdSvc = HttpContext.getMetadataService(request);
	        // System fields come from the Resource's own getters, matched by property name. Names
	        // not handled below are not emitted.
	        BundleType systemBundleType = mdSvc.getBundleType("System Fields");
	        
	        for (PropertyType propertyType : systemBundleType.getPropertyTypes()) {
	        	if (ObjectConverter.isPropertyIncluded(propertyType.getPropertyTypeId(), pTypeIdSet)) {
	        		String fieldId = CommonUtil.buildFieldId(propertyType.getPropertyTypeId(), resource.getContentTypeId());
	        		String propertyName = propertyType.getName();
		            if ("Name".equals(propertyName)) {
		                resourceBean.addElementToMap(fieldId, resource.getName(includeExtension));
		            } else if ("Description".equals(propertyName)) {
		                resourceBean.addElementToMap(fieldId, resource.getDescription() == null ? "" : resource.getDescription());
		            } else if ("Comment".equals(propertyName)) {
		                resourceBean.addElementToMap(fieldId, resource.getLatestVersion().getComment() == null ? "" : resource.getLatestVersion().getComment());
		                // Populate Business Entity Structure and Primary Association Path information.
		            }else if ("Business Entity Structure".equals(propertyName) ||
		                      "Primary Association Path".equals(propertyName)) {
		                    // One lookup serves both fields; be chooses between them. Related
		                    // names are joined with " > ", so A, B, C gives "A > B > C". A null
		                    // result omits the field.
		                    boolean be = "Business Entity Structure".equals(propertyName);
		                    LabelId labelId = selectedReportingPeriod == null ? null : selectedReportingPeriod.getLabelId();
		                    List<Resource> related = com.openpages.apps.common.util.ResourceUtil.getAssociationStructureValues(resource, be, labelId, request);
		                    if(related != null){
								String path = "";
								Map<String, Object>value = new HashMap<String, Object>();
								for(int i=0;i<related.size();i++){
									if(i!=0){
										path +=" > ";
									}
									Resource r = related.get(i);
									path += ObjectNameUtil.getDisplayName(r);
								}
								value.put("extendedDisplayType", "entityPath");
								value.put("parentPath", path);							
								resourceBean.addElementToMap(fieldId, value);
		                    	}
		                }
		            else if ("Location".equals(propertyName)){
		            	ContentType cType = mdSvc.getContentType(resource.getContentTypeId());
		            	String location = "";
		            	if(StringUtil.isGoodAndTrue(showSystemFiles)){
		            		location = SOXUtil.getRelativePath(cType.getName(), true, true, resource, request);
		            	}else{
		            		location = SOXUtil.getRelativePath(cType.getName(), resource, request);
		            	}
		            	
		            	// Slashes are spaced for display, so "a/b/c" becomes "a / b / c".
		            	location = location.replaceAll("/", " / ");
		            	resourceBean.addElementToMap(fieldId, location);
		            }else if ("Creation Date".equals(propertyName)){
		            	resourceBean.addElementToMap(fieldId, FieldBeanUtil.formatDate(resource.getCreationDate(), 2, 0, request));
		            }else if ("Last Modification Date".equals(propertyName)){
		            	resourceBean.addElementToMap(fieldId, FieldBeanUtil.formatDate(resource.getModifiedDate(), 2, 0, request));
		            }else if("Created By".equals(propertyName)){
		            	resourceBean.addElementToMap(fieldId, ActorUtil.getActorDisplayName(resource.getCreator(), request));
		            }else if("Last Modified By".equals(propertyName)){
		            	resourceBean.addElementToMap(fieldId, ActorUtil.getActorDisplayName(resource.getModifiedById(), request));
		            }else if("Orphan".equals(propertyName)){
		            	resourceBean.addElementToMap(fieldId, com.openpages.apps.common.util.ResourceUtil.getOrphanStatus(resource, true, request));
		            }
	        	}
            }


			// Non-system values come from the latest version's bundles, filtered by the same rule
			// as the system fields.
			Version version = resource.getLatestVersion();
			List<Bundle> bundles = version.getBundles();
			for (Bundle bundle : bundles) {
				for (Property property : bundle.getProperties()) {
					PropertyType propertyType = property.getPropertyType();
					if (ObjectConverter.isPropertyIncluded(propertyType.getPropertyTypeId(), pTypeIdSet)) {
						String fieldId = CommonUtil.buildFieldId(propertyType.getPropertyTypeId(), resource.getContentTypeId());
						Object valueObject = property.getValue();
						if (valueObject != null) {

			                Object value = null;
			                ProfileFieldOrder profileFieldOrder = null;
			                if(propertyTypeIds != null && propertyTypeIds.containsKey(propertyType.getPropertyTypeId())){
			                	profileFieldOrder = propertyTypeIds.get(propertyType.getPropertyTypeId());
			                }

			                // The profile field order is looked up in the unfiltered map and may
			                // be null when that map lacks the type.
			                value = FieldBeanUtil.getPropertyData(property, includeOnDemand, profileObjectType, profileFieldOrder, request);
			                
			                if (value != null) {
										// Add this property value to the resource bean
										resourceBean.addElementToMap(fieldId, value);
								} else if (!excludeNullFields) {
									resourceBean.addElementToMap(fieldId, "");
								}
						} else {
							// An empty long string that was not loaded on demand gets the
							// "$NO_VALUE$" placeholder, which updateChanges later ignores when it
							// comes back.
							if (propertyType.getDataType() == 11  && !includeOnDemand) {
								resourceBean.addElementToMap(fieldId, "$NO_VALUE$");
							} else if (!excludeNullFields) {
								resourceBean.addElementToMap(fieldId, "");
							}
						}
					}
				}
			}

			// Dependency controller values are limited to the profile's fields, or computed for
			// all when no map was given.
			Set<PropertyTypeId> propertyTypeIdSet = (propertyTypeIds != null)? propertyTypeIds.keySet(): null;
			Map<String, Map<String, String[]>> controllerValues = FieldDependencyUtil.getControllerValuesForResource(resource, propertyTypeIdSet, request);
			resourceBean.addElementToMap("dependencyControllerValues", controllerValues);

			// The target folder entry is always present, with a null value.
			resourceBean.addElementToMap(RestConstants.ATTR_TARGET_FOLDER_ID, null);

			if (resource.getCheckedOut()) {
				resourceBean.addElementToMap(RestConstants.ATTR_CHECKOUT_ICON, "images/icon-checked-out.gif");
			}
			
			return resourceBean;
	}

		/**
		 * Turns a reporting-period label into a bean. A null label gives null. The current period
		 * uses id -1.
		 */
		public static ReportingPeriodBean reportingPeriodToPojo(
				HttpServletRequest request, Label reportingPeriod)
				throws OpenpagesServiceException, OpenpagesSessionException,
				LocaleNotFoundException {

			long id;
			String name;
			String displayName;
			boolean isFinalized;
			boolean isActive;
			boolean selected;

			if (reportingPeriod == null) {
				return null;
			}

			id = reportingPeriod.getLabelId().getId();
			name = reportingPeriod.getName();
			displayName = name;
			isFinalized = false;
			isActive = false;
			selected = false;

			Label selectedReportingPeriod = ReportingPeriodUtil.getReportingPeriod(request);
			// && binds tighter than ||, so the bean is selected either when its id matches the
			// request's period or when no period is selected and this is the current period (-1).
			if (selectedReportingPeriod != null
					&& selectedReportingPeriod.getLabelId().getId() == id
					|| selectedReportingPeriod == null && id == -1) {
				selected = true;
			}

			// The current period's display name is replaced by the localized
			// "com.label.state.current" text. Its name keeps the label's own name.
			if (id == -1) {
				displayName = I18NClient.getApplicationText(
						"com.label.state.current", request);
			}

			// state 8 is finalized, state 4 is active
			if (reportingPeriod.getState() == 8) {
				isFinalized = true;
			} else if (reportingPeriod.getState() == 4) {
				isActive = true;
			}
			
			// Any state other than 8 or 4 leaves both the finalized and the active flag false.
			ReportingPeriodBean rpPojo = new ReportingPeriodBean(id, name,
					displayName, selected, isFinalized, isActive);
			
			return rpPojo;

		}

}
