/*
 * Wraps the OpenPages resource API for custom actions. It reads and writes GRC object fields by
 * type, finds parents and children, and saves values through a resource service. Most readers turn
 * a missing field into null, an empty string or zero, while the typed setters throw
 * OpenPagesException when the field cannot be found. Lookups go either through the service factory
 * built from a Context, or through the lower SDK repository, whose session getSession caches in
 * that Context. The save helpers load a stored object again by id before writing, and treat an id
 * of "-1" as an object not yet stored.
 */
package com.ibm.openpages.api.custom.util;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.ICurrencyField;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IFloatField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIdField;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.SessionFactory;
import com.ibm.openpages.api.service.local.application.ApplicationUtils;
import com.ibm.openpages.api.trigger.events.AssociateResourceEvent;
import com.ibm.openpages.api.trigger.events.DisassociateResourceEvent;
import com.openpages.ext.solutions.common.LoggerUtilExtended;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSet;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.search.ContentTypeCriteria;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * All members are static, so the single instance returned by get holds no state of its own.
 */
public class ActionsHelper {

	/**
	 * Type names accepted by saveObjectValue, matched ignoring case; a name matching none of them
	 * selects no field there.
	 */
	public static final String STRING = "STRING";
	public static final String DOUBLE = "DOUBLE";
	public static final String INT = "INT";
	public static final String ENUM = "ENUM";
	public static final String DATE = "DATE";
	public static final String BOOL = "BOOL";
	public static final String CURRENCY = "CURRENCY";
	/**
	 * Separator used by isOnDomain and getCommaList; the parts around it are not trimmed.
	 */
	public static final String DELIMITER_COMMA = ",";
	/**
	 * When passed as parentType or childType to getParentOrChild, this turns off the type filter,
	 * so associations of every type are returned.
	 */
	public static final String ANY = "Any";

	/**
	 * Shared by every logging method, and null until the first of them calls initLogger.
	 */
	public static Logger logger = null;

	public static ActionsHelper actionsHelper = null;

	private ActionsHelper() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ActionsHelper get() {
		if (actionsHelper == null)
			actionsHelper = new ActionsHelper();
		return actionsHelper;
	}

	/**
	 * Each method that logs calls this first, because logger starts as null.
	 */
	private static void initLogger() {
		if (logger == null)
			logger = LoggerUtilExtended.getLogger();
	}

	public static Date getDateField(IGRCObject object, String propName) {
		return getDateField(object.getField(propName));
	}
	
	/**
	 * The cast is unchecked: a null field gives null, an empty date gives null, and a field of
	 * another type throws ClassCastException.
	 */
	public static Date getDateField(IField field) {
		IDateField date = (IDateField) field;
		if (date == null) {
			return null;
		}
		return date.getValue();
	}
	
	/**
	 * Returns the field's value as text through getIFieldValue, so an absent field yields an empty
	 * string.
	 */
	public static String getString( IGRCObject object, String fieldName){
		IField field = object.getField( fieldName );
		return getIFieldValue(field);
	}

	public static String getEnumString( IGRCObject object, String fieldName){
		IField field = object.getField( fieldName );
		return getEnumString(field);
	}
	
	/**
	 * Gives the name of the selected enum value, or an empty string when the field is absent or
	 * nothing is selected; a field of another type fails the cast.
	 */
	public static String getEnumString( IField field){
		String result = "";
		IEnumField fieldEnum = (IEnumField) field;
		if (fieldEnum == null)
		{
			return result;
		}
		if (fieldEnum.getEnumValue()!=null){
			result = fieldEnum.getEnumValue().getName();
		}
		return result;
	}	
	
	/**
	 * True when any selected value of the multi-select field has a name equal to value, ignoring
	 * case; an absent field gives false. For a selection {High, Low} and value "low", the loop
	 * returns true on the second entry.
	 */
	public static boolean compareMultipleEnumString(IGRCObject object, String fieldName, String value) {
		initLogger();
		String result = "";
		if (logger.isDebugEnabled()) {
			logger.debug(
					">> compareMultipleEnumString :" + fieldName + " :: " + value + "\n\tfieldname: " + fieldName + "\n\tvalue: " + value);
		}

		IField field = object.getField(fieldName);
		IMultiEnumField fieldEnum = (IMultiEnumField) field;
		if (fieldEnum == null) {
			if (logger.isDebugEnabled()) {
				logger.debug(">> compareMultipleEnumString :" + fieldName + " :: " + value + "\n\tfieldEnum is null!");
			}
			return false;
		}
		
		List<IEnumValue> values = fieldEnum.getEnumValues();
		for (IEnumValue iEnumValue : values) {
			// Null entries in the selection are skipped rather than compared.
			if (iEnumValue == null)
				continue;
			result = iEnumValue.getName();
			if (logger.isDebugEnabled()) {
				logger.debug(">> compareMultipleEnumString \n\tChecking for the value :" + result + " with " + value);
			}
			if (result.equalsIgnoreCase(value)) {
				return true;
			}
		}
		
		return false;
	}	
	
	public static IStringField getStringField( IGRCObject object, String fieldName){
		IField field = object.getField( fieldName );
		return getStringField(field);
	}
	
	/**
	 * This getter and the typed getters after it return null both when the field is absent and
	 * when it has another type, so a caller cannot tell these cases apart.
	 */
	public static IStringField getStringField(IField field){
		IStringField result = null;
		if ( field instanceof IStringField ){
			result = (IStringField)field;
		}
		return result;
	}
	
	public static IFloatField getDoubleField( IGRCObject object, String fieldName){
		IField field = object.getField( fieldName );
		return getDoubleField(field);
	}
	
	public static IFloatField getDoubleField(IField field){
		IFloatField result = null;
		if ( field instanceof IFloatField ){
			result = (IFloatField)field;
		}
		return result;
	}
	
	public static IIntegerField getIntField( IGRCObject object, String fieldName){
		return getIntField(object.getField( fieldName ));
	}
	
	public static IIntegerField getIntField(IField field){
		IIntegerField result = null;
		if ( field instanceof IIntegerField ){
			result = (IIntegerField)field;
		}
		return result;
	}
	
	public static IBooleanField getBooleanField( IGRCObject object, String fieldName){
		IField field = object.getField( fieldName );
		IBooleanField result = null;
		if ( field instanceof IBooleanField ){
			result = (IBooleanField)field;
		}
		return result;
	}
	
	public static ICurrencyField getCurrencyField( IGRCObject object, String fieldName){
		IField field = object.getField( fieldName );
		return getCurrencyField(field);
	}
	public static ICurrencyField getCurrencyField(IField field){
		ICurrencyField result = null;
		if ( field instanceof ICurrencyField ){
			result = (ICurrencyField)field;
		}
		return result;
	}
	
	public static IIdField getIdField( IGRCObject object, String fieldName){
		IField field = object.getField( fieldName );
		IIdField result = null;
		if ( field instanceof IIdField ){
			result = (IIdField)field;
		}
		return result;
	}
	
	/**
	 * Returns 0.0 when the field is absent, of another type or empty, so a stored zero and no
	 * value look the same.
	 */
	public static Double getDoubleValue( IGRCObject object, String fieldName){
		IFloatField resultField = getDoubleField( object, fieldName );
		double result = 0;
		if (resultField != null && resultField.getValue()!=null){
			result = resultField.getValue();
		}
		return new Double(result);
	}


	/**
	 * Same rule as getDoubleValue: absent, mistyped or empty fields all read as 0.
	 */
	public static Integer getIntegerValue( IGRCObject object, String fieldName){
		IIntegerField resultField = getIntField( object, fieldName );
		int result = 0;
		if (resultField != null && resultField.getValue()!=null){
			result = resultField.getValue();
		}
		return new Integer(result);
	}
	
	/**
	 * Unlike the overload above, this one casts without checking, so a non-integer field throws
	 * ClassCastException.
	 */
	public static Integer getIntegerValue( IField field){
		IIntegerField resultField = (IIntegerField)field;
		int result = 0;
		if (resultField != null && resultField.getValue()!=null){
			result = resultField.getValue();
		}
		return new Integer(result);
	}
	/**
	 * Reads the local amount; a missing field or an empty amount gives 0.0.
	 */
	public static Double getCurrencyValue( IGRCObject object, String fieldName){
		ICurrencyField resultField = getCurrencyField( object, fieldName );
		double result = 0;
		if (resultField != null && resultField.getLocalAmount()!=null){
			result = resultField.getLocalAmount();
		}
		return new Double(result);
	}
	public static Double getCurrencyValue( IField field){
		ICurrencyField resultField = getCurrencyField( field );
		double result = 0;
		if (resultField != null && resultField.getLocalAmount()!=null){
			result = resultField.getLocalAmount();
		}
		return new Double(result);
	}
	
	/**
	 * Gives an empty string when the field is absent or is not an id field, and otherwise the text
	 * of the id value.
	 */
	public static String getIdValue( IGRCObject object, String fieldName){
		IIdField resultField = getIdField( object, fieldName );
		String result = "";
		if (resultField != null){
			result = resultField.getValue().toString();
		}
		return result;
	}
	
	public static String getIdValue( IField field){
		IIdField resultField = null;
		if ( field instanceof IIdField ){
			resultField = (IIdField)field;
		}
		String result = "";
		if (resultField != null){
			result = resultField.getValue().toString();
		}
		return result;
	}	
	
	
	/**
	 * Dispatches on the field's data type and renders the value as text. Integer, float and date
	 * fields return null when empty, a string field returns its raw value, and an enum returns its
	 * name or an empty string. Types without a branch, such as boolean, give an empty string. For
	 * an integer holding 5 the result is "5"; for a float holding 2.5 it is "2.5".
	 */
	public static String getIFieldValue(IField field){
		String result = "";
		if (field == null)
			return result;
		
		if (DataType.STRING_TYPE.equals(field.getDataType())){
			return getStringField(field).getValue();
		}
		
		if (DataType.ENUM_TYPE.equals(field.getDataType())){
			return getEnumString(field);
		}
		
		if (DataType.INTEGER_TYPE.equals(field.getDataType())){
			Integer intValue = getIntField(field).getValue();
			if (intValue == null)
				return null;
			return intValue.toString();
		}			
		
		if (DataType.FLOAT_TYPE.equals(field.getDataType())){
			Double floatValue = getDoubleField(field).getValue();
			if (floatValue == null)
				return null;
			return floatValue.toString();
		}	
		
		if (DataType.ID_TYPE.equals(field.getDataType())){
			return getIdValue(field);
		}
		
		// Date.toString produces the pattern EEE MMM dd HH:mm:ss zzz yyyy, the same pattern
		// setValue parses.
		if (DataType.DATE_TYPE.equals(field.getDataType())){
			Date dateValue = getDateField(field);
			if (dateValue == null)
				return null;
			return dateValue.toString();
		}
		
		// Currency fields are rendered as their local amount, which is 0.0 when empty.
		if (DataType.CURRENCY_TYPE.equals(field.getDataType())){
			Double currencyValue = getCurrencyValue(field);
			if (currencyValue == null)
				return null;
			return currencyValue.toString();
		}					
		
		return result;
	}
	
	/**
	 * Unlike the other getters, an absent field throws OpenPagesException instead of returning
	 * null; a field of another type fails the cast.
	 */
	public static IEnumField getEnumField(IGRCObject object, String fieldName) {
		IField field = object.getField(fieldName);
		IEnumField result = (IEnumField) field;
		if (result == null) {
			throw new OpenPagesException("IEnumField field " + fieldName + " is null");
		}
		return result;
	}

	/**
	 * Writes a value given as text, choosing the setter from the field's data type; the field must
	 * exist, since its type is read first. String and enum fields are set before the empty check,
	 * so a null or empty value clears a string field, while an enum keeps its selection because no
	 * name matches. For other types an empty value returns without a change. Integer and float
	 * text must parse or NumberFormatException is thrown; a currency field always throws; boolean
	 * has no branch and is left alone.
	 */
	public static void setValue(IGRCObject object, String fieldName, String value) throws Exception {
		IField field = object.getField(fieldName);
		initLogger();
		if (logger.isDebugEnabled()){logger.debug("value to set fieldname: " + fieldName + " value: " + value);}
		
		if (DataType.STRING_TYPE.equals(field.getDataType())){
			setStringField(object, fieldName, value);
		}
		
		if (DataType.ENUM_TYPE.equals(field.getDataType())){
			setEnumField(object, fieldName, value);
		}	
		
		if (value == null || "".equals(value)) {
			return;
		}	
		
		if (DataType.INTEGER_TYPE.equals(field.getDataType())){
			setIntField(object, fieldName, Integer.valueOf(value));
		}			
		
		if (DataType.FLOAT_TYPE.equals(field.getDataType())){
			setDoubleField(object, fieldName, Double.valueOf(value));
		}	
		
		if (DataType.DATE_TYPE.equals(field.getDataType())){
			// Expects the text form produced by Date.toString, as returned by getIFieldValue;
			// other text makes parse throw ParseException.
			SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
			setDateField(object, fieldName, format.parse(value));
		}
		
		if (DataType.CURRENCY_TYPE.equals(field.getDataType())){
			throw new OpenPagesException("Cant set the Currency field " + fieldName);
		}				
	}
	
	/**
	 * The typed setters throw OpenPagesException when the field is absent or, through the checked
	 * getters, is of another type.
	 */
	public static void setStringField(IGRCObject object, String fieldName, String value) {
		IStringField stringData = getStringField(object, fieldName);
		if (stringData == null) {
			throw new OpenPagesException("String field " + fieldName + " is null");
		}
		stringData.setValue(value);
	}


	public static void setDoubleField(IGRCObject object, String fieldName, Double value) {
		IFloatField doubleData = getDoubleField(object, fieldName);
		if (doubleData == null) {
			throw new OpenPagesException("Double field " + fieldName + " is null");
		}
		doubleData.setValue(value);
	}

	public static void setIntField(IGRCObject object, String fieldName, Integer value) {
		IIntegerField intData = getIntField(object, fieldName);
		if (intData == null) {
			throw new OpenPagesException("Integer field " + fieldName + " is null");
		}
		intData.setValue(value);
	}
	
	/**
	 * This setter casts directly, so a non-date field throws ClassCastException instead of
	 * OpenPagesException.
	 */
	public static void setDateField(IGRCObject object, String fieldName, Date value) {
		IDateField dateData = (IDateField) object.getField(fieldName);
		if (dateData == null) {
			throw new OpenPagesException("Date field " + fieldName + " is null");
		}
		dateData.setValue(value);
	}	
	
	/**
	 * Applies the currency and the exchange rate only when they are non-null, and sets the amount
	 * last. value must not be null, because it is unboxed for the zero check.
	 */
	public static void setCurrencyField(IGRCObject object, String fieldName, Double value, ICurrency localCurrency, Double localExchangeRate) {
		initLogger();
		ICurrencyField currencyData = (ICurrencyField) object.getField(fieldName);
		if (currencyData == null) {
			throw new OpenPagesException("Currency field " + fieldName + " is null");
		}
		if (localCurrency != null){
			if (logger.isDebugEnabled()) {
				logger.debug(">> setCurrencyField \n\tlocalCurrency is not null, value is :" + localCurrency.getName());
			}
			currencyData.setLocalCurrency(localCurrency);
			if (logger.isDebugEnabled()) {
				logger.debug(">> setCurrencyField \n\tsetLocalCurrency Saved!");
			}
		}
		
		if (localExchangeRate != null){
			if (logger.isDebugEnabled()) {
				logger.debug(">> setCurrencyField \n\tlocalExchangeRate is not null, value is :" + localExchangeRate.doubleValue());
			}
			currencyData.setExchangeRate(localExchangeRate);
			if (logger.isDebugEnabled()) {
				logger.debug(">> setCurrencyField \n\tsetExchangeRate Saved!");
			}			
		}
		
		// This branch only logs; a zero amount with a currency is set like any other amount.
		if (value.doubleValue()==0 && localCurrency!=null){
			if (logger.isDebugEnabled()) {
				logger.debug(">> setCurrencyField \n\tvalue= " + value + "\n\tlocalCurrency= " + localCurrency.getName());
			}				
		}
		currencyData.setLocalAmount(value);
		if (logger.isDebugEnabled()) {
			logger.debug(">> setCurrencyField \n\tLocalAmount Saved!");
		}					
	}		
	
	public static void setBooleanField(IGRCObject object, String fieldName, Boolean value) {
		IBooleanField boolData = getBooleanField(object, fieldName);
		if (boolData == null) {
			throw new OpenPagesException("Boolean field " + fieldName + " is null");
		}
		boolData.setValue(value);
	}

	/**
	 * Looks up the allowed values in the object's type definition and selects the first whose name
	 * equals value, ignoring case. When none matches, including when value is null, the field
	 * keeps its current selection and no error is raised.
	 */
	public static void setEnumField(IGRCObject object, String fieldName, String value) {
		initLogger();
		IEnumField enumData = getEnumField(object, fieldName);
		if (enumData == null) {
			throw new OpenPagesException("Enum field " + fieldName + " is null");
		}
		if (logger.isDebugEnabled()){logger.debug("getting the Object data " + fieldName + " value: " + value);}
		
		
		ITypeDefinition def = object.getType();
		IFieldDefinition fieldDef = def.getField(fieldName);
		List<IEnumValue> enumValues = fieldDef.getEnumValues();
		for (IEnumValue val : enumValues) {
			String name = val.getName();
			if (name.equalsIgnoreCase(value)) {
				if (logger.isDebugEnabled()){logger.debug("Setting the value " + fieldName);}
				enumData.setEnumValue(val);
				return;
			}
		}
	}	
	
	/**
	 * A null, empty or "false" domain name disables the check and returns true. Otherwise
	 * domainValue must be non-null; it is split on commas and each part is tested with
	 * compareMultipleEnumString, and one match is enough. With "A,B" and a field holding {b}, the
	 * second part matches. Parts are not trimmed, so "A, B" tests " B".
	 */
	public static boolean isOnDomain(String domainName, String domainValue, IGRCObject object) {
		initLogger();
		if (domainName == null || domainName.equals("") || domainName.equals("false")) {
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping the domain!!");
			}
			return true;
		}
		String[] domainList = domainValue.split(DELIMITER_COMMA);
		for (String val : domainList) {
			if (logger.isDebugEnabled()) {
				logger.debug("Checking for the domain :" + val);
			}
			if (compareMultipleEnumString(object,domainName,val)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Loads the object once through a filter that limits associations to the current reporting
	 * period, to the given type unless it is ANY, and to parents or to children. Each associated
	 * node is then loaded again by id without the filter. Any include value other than PARENT is
	 * handled as children. A call costs one load plus one load per association.
	 */
	private static List<IGRCObject> getParentOrChild(IServiceFactory serviceFactory, IGRCObject object, String parentType, IncludeAssociations include) {
		initLogger();
		List<IGRCObject> parents = new ArrayList<IGRCObject>();
		IResourceService rs = serviceFactory.createResourceService();
		IConfigurationService confService = serviceFactory.createConfigurationService();
		IMetaDataService metaService = serviceFactory.createMetaDataService();
		GRCObjectFilter filter = new GRCObjectFilter(confService.getCurrentReportingPeriod());
		filter.getAssociationFilter().setIncludeAssociations(include);
		if (!ANY.equals(parentType))
		{
			// getType resolves the type by name; the filter takes an array, but only one type is
			// given here.
			filter.getAssociationFilter().setTypeFilters(new ITypeDefinition[] {metaService.getType(parentType)});
		}
		if (IncludeAssociations.PARENT.equals(include)){
			for (IAssociationNode node : rs.getGRCObject(object.getId(),filter).getParents())
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Get parent with type parentType :" + node.getId().toString());
				}				
				parents.add(rs.getGRCObject(node.getId()));	
			}
		}
		else{
			for (IAssociationNode node : rs.getGRCObject(object.getId(),filter).getChildren())
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Get child with type parentType :" + node.getId().toString());
				}				
				parents.add(rs.getGRCObject(node.getId()));	
			}			
		}
		return parents;
	}	
	
	/**
	 * Builds a service factory from the context on every call; the IServiceFactory overloads below
	 * let a caller reuse one factory.
	 */
	public static List<IGRCObject> getParent(Context context, IGRCObject object, String parentType) {
		initLogger();
		if (logger.isDebugEnabled())
		{
			logger.debug("Get the parents :" + parentType);
		}
		
		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
		return getParentOrChild(serviceFactory,object,parentType,IncludeAssociations.PARENT);
	}	
	
	public static List<IGRCObject> getChildren(Context context, IGRCObject object, String childType) {
		initLogger();
		if (logger.isDebugEnabled())
		{
			logger.debug("Get the Childs of:" + childType);
		}		
		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
		return getParentOrChild(serviceFactory,object,childType,IncludeAssociations.CHILD);
	}

	/**
	 * Same as the Context overload, but uses the factory the caller supplies.
	 */
	public static List<IGRCObject> getParent(IServiceFactory serviceFactory, IGRCObject object, String parentType) {
		initLogger();
		if (logger.isDebugEnabled())
		{
			logger.debug("Get the parents :" + parentType);
		}
		
		return getParentOrChild(serviceFactory,object,parentType,IncludeAssociations.PARENT);
	}	
	
	public static List<IGRCObject> getChildren(IServiceFactory serviceFactory, IGRCObject object, String childType) {
		initLogger();
		if (logger.isDebugEnabled())
		{
			logger.debug("Get the Childs of:" + childType);
		}		
		return getParentOrChild(serviceFactory,object,childType,IncludeAssociations.CHILD);
	}	
	
	/**
	 * Fetches the children of childType and keeps those that pass isOnDomain; a null, empty or
	 * "false" childDomainField keeps them all.
	 */
	public static List<IGRCObject> getCleanedChildren(Context context, IGRCObject object, String childType, String childDomainField,String childDomainValue) {
		initLogger();
		if (logger.isDebugEnabled())
		{
			logger.debug("Get the getCleanedChildren of:" + childType);
		}		
		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
		List<IGRCObject> children = getParentOrChild(serviceFactory,object,childType,IncludeAssociations.CHILD);
		List<IGRCObject> returnChildren = new ArrayList<IGRCObject>();
        for(IGRCObject child : children) 
        {
        	if (isOnDomain(childDomainField,childDomainValue,child))
        	{
        		returnChildren.add(child);
        	}        	
        }	
		return returnChildren;
	}		

	public static IGRCObject getGRCObjectFromId(Id id, Context ctx) {
		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(ctx);
		IResourceService rs = serviceFactory.createResourceService();

		return rs.getGRCObject(id);
	}

	/**
	 * Creates one resource service for the whole list and keeps the results in the order of ids.
	 */
	public static List<IGRCObject> getGRCObjectsFromId(List<Id> ids, Context ctx) {
		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(ctx);
		IResourceService rs = serviceFactory.createResourceService();
		List<IGRCObject> result = new ArrayList<IGRCObject>();
		for (Id id : ids) {
			result.add(rs.getGRCObject(id));
		}
		return result;
	}

	/**
	 * A single-parent event gives its one parent; otherwise every id from getParents is loaded, in
	 * the order returned.
	 */
	public static List<IGRCObject> getParent(AssociateResourceEvent event) {
		List<IGRCObject> parents = new ArrayList<IGRCObject>();
		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(event.getContext());
		IResourceService rs = serviceFactory.createResourceService();
		if (event.isSingleParent()) {
			parents.add(rs.getGRCObject(event.getParent()));
		} else {
			for (Id idParent : event.getParents()) {
				parents.add(rs.getGRCObject(idParent));
			}
		}

		return parents;
	}

	/**
	 * Same as the AssociateResourceEvent overload, but for a disassociation event.
	 */
	public static List<IGRCObject> getParent(DisassociateResourceEvent event) {
		List<IGRCObject> parents = new ArrayList<IGRCObject>();
		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(event.getContext());
		IResourceService rs = serviceFactory.createResourceService();
		if (event.isSingleParent()) {
			parents.add(rs.getGRCObject(event.getParent()));
		} else {
			for (Id idParent : event.getParents()) {
				parents.add(rs.getGRCObject(idParent));
			}
		}

		return parents;
	}
	
	/**
	 * Removes repeats in place and returns the same list, so the caller's list changes and must be
	 * modifiable. Repeats are found with IGRCObject equals and hashCode, and afterwards the order
	 * is that of the HashSet, not the original order.
	 */
	public static  List<IGRCObject> cleanDuplicates(List<IGRCObject> parents){
		Set<IGRCObject> hs = new HashSet<>();
		hs.addAll(parents);
		parents.clear();
		parents.addAll(hs);		
		return parents;
	}	
	
	/**
	 * Searches the SDK repository upward from childId (isTopDown false) and returns the ids of
	 * resources whose type is the last entry of hierarchyPath. Every path entry adds a
	 * content-type criterion with recursion on. hierarchyPath needs at least one name, or the
	 * index of its last element is out of range. Ids are rebuilt from the numeric resource id as
	 * text.
	 */
	public static List<Id> findForParents(Id childId, Context ctx, String... hierarchyPath) throws Exception {
		List<Id> parentNodes = new ArrayList<Id>();
		OpenpagesSession session = ActionsHelper.getSession(ctx);
		RepositoryService rs = session.getRepositoryService();
		ResourceSet defaultSet = ApplicationUtils.getDefaultResourceSet(rs);
		HierFindResourceOptions options = new HierFindResourceOptions();
		options.setScopeResourceId((ResourceId) Helper.convert(ResourceId.class, childId));
		options.setReturnType(session.getMetaDataService().getContentTypeId(hierarchyPath[hierarchyPath.length - 1]));
		options.setIncludeCustomProperties(false);
		options.setIncludeVersion(false);
		options.setLabelId(new LabelId(-1L));
		options.setIncludeLocks(false);
		options.setIsTopDown(false);
		options.setIsMaterializeLargeText(false);
		options.setHonorPrimaryAssociation(false);
		options.setSetId(defaultSet.getSetId());
		for (int i = 0; i < hierarchyPath.length; i++) {
			ContentTypeCriteria ctTypeCriteria = new ContentTypeCriteria(

					session.getMetaDataService().getContentTypeId(hierarchyPath[i]));
			ctTypeCriteria.setRecurseContentType(true);
			options.addCriteria(ctTypeCriteria);
		}

		List<ResourceSummary> result = rs.findResources(options);
		for (ResourceSummary r : result) {
			parentNodes.add(new Id(String.valueOf(r.getResourceId().getId())));
		}

		return parentNodes;
	}

	/**
	 * Mirrors findForParents, but searches downward from parentId and turns recursion off for each
	 * path criterion; the last path entry again sets the returned type.
	 */
	public static List<Id> findForChildren(Id parentId, Context ctx, String... hierarchyPath) throws Exception {
		List<Id> childNodes = new ArrayList<Id>();
		OpenpagesSession session = ActionsHelper.getSession(ctx);
		RepositoryService rs = session.getRepositoryService();
		ResourceSet defaultSet = ApplicationUtils.getDefaultResourceSet(rs);
		HierFindResourceOptions options = new HierFindResourceOptions();
		options.setScopeResourceId((ResourceId) Helper.convert(ResourceId.class, parentId));
		options.setReturnType(session.getMetaDataService().getContentTypeId(hierarchyPath[hierarchyPath.length - 1]));
		options.setIncludeCustomProperties(false);
		options.setIncludeVersion(false);
		options.setLabelId(new LabelId(-1L));
		options.setIncludeLocks(false);
		options.setIsTopDown(true);
		options.setIsMaterializeLargeText(false);
		options.setHonorPrimaryAssociation(false);
		options.setSetId(defaultSet.getSetId());
		for (int i = 0; i < hierarchyPath.length; i++) {
			ContentTypeCriteria ctTypeCriteria = new ContentTypeCriteria(

					session.getMetaDataService().getContentTypeId(hierarchyPath[i]));
			ctTypeCriteria.setRecurseContentType(false);
			options.addCriteria(ctTypeCriteria);
		}

		List<ResourceSummary> result = rs.findResources(options);
		for (ResourceSummary r : result) {
			childNodes.add(new Id(String.valueOf(r.getResourceId().getId())));
		}

		return childNodes;
	}

	/**
	 * Reuses an SDK session stored in the context under this key, or creates one and stores it, so
	 * later calls with the same context share it. A failed creation throws OpenPagesException.
	 */
	public static OpenpagesSession getSession(Context context) {
		OpenpagesSession session = (OpenpagesSession) context.get("com.ibm.openpages.sdk.service.session");
		if (session == null) {
			session = (OpenpagesSession) getSessionFactory().create(context);
			if (session == null) {
				throw new OpenPagesException("Invalid credentials.");
			}
			context.put("com.ibm.openpages.sdk.service.session", session);
		}
		return session;
	}

	/**
	 * Returns a new factory on every call; nothing is cached here.
	 */
	public static SessionFactory getSessionFactory() {
		return new SessionFactory();
	}
	
	/**
	 * Passes null for the currency and the rate; the CURRENCY branch of the longer overload reads
	 * the rate, so currency values need that overload with a rate.
	 */
	public static void saveObjectValue(IResourceService rs, IGRCObject object, String fieldName, Object fieldValue, String type)
	{
		saveObjectValue(rs, object, fieldName, fieldValue, type, null, null);
	}
	
	/**
	 * Sets one field and saves. An id of "-1" marks an object not yet stored, which is used as
	 * given; any other object is loaded again by id, and the value goes to that copy, not to the
	 * caller's instance. The type name picks the field getter, matched ignoring case, and
	 * saveResource is called in both cases.
	 */
	public static void saveObjectValue(IResourceService rs, IGRCObject object, String fieldName, Object fieldValue, String type, ICurrency localCurrency, Double localCurrencyExchange)
	{	
		initLogger();
		
		Id idObject = object.getId();		
		IGRCObject updatedObject = null;
		if (idObject.toString().equals("-1")){
			updatedObject = object;
		}
		else{
			updatedObject = rs.getGRCObject(idObject);
		}		

		if (logger.isDebugEnabled())
		{
			logger.debug("saveObjectValue-> Saving value "+ fieldName + ": " +fieldValue + "; of type: " +type);
		}
		
		Object o = null;
		if (type.equalsIgnoreCase(ENUM)) {
			// For enum fields an empty string becomes null before the value is set.
			if ("".equals(fieldValue))
				fieldValue=null;
			o = getEnumField(updatedObject, fieldName);
		}
		if (type.equalsIgnoreCase(INT)) {
			o =getIntField(updatedObject, fieldName);
		}
		if (type.equalsIgnoreCase(DOUBLE)) {
			o = getDoubleField(updatedObject, fieldName);
		}		
		if (type.equalsIgnoreCase(BOOL)) {
			o = getBooleanField(updatedObject,fieldName);
		}				
		if (type.equalsIgnoreCase(STRING)) {
			
			o = getStringField(updatedObject,fieldName);
		}

		if (type.equalsIgnoreCase(DATE)) {
			
			o = (IDateField)updatedObject.getField(fieldName);
		}	
		
		if (type.equalsIgnoreCase(CURRENCY)) {
			// Currency values are passed to ResourceUtil as {currency, amount text, rate text}: a
			// fieldValue of 12.5 with rate 1.0 becomes {currency, "12.5", "1.0"}. fieldValue must
			// be a Double and the rate must be non-null.
			Object[] fieldValueArray = {localCurrency, Double.toString(((Double)fieldValue).doubleValue()), Double.toString(localCurrencyExchange.doubleValue())};
			fieldValue = fieldValueArray;
			o = getCurrencyField(updatedObject,fieldName);
		}

		com.ibm.openpages.api.resource.util.ResourceUtil.setFieldValue((IField)o, fieldValue);
		
		rs.saveResource(updatedObject);	
		
		if (logger.isDebugEnabled())
		{
			logger.debug("saveObjectValue-> Value saved! for "+ fieldName );
		}
		
	}	
	
	
	/**
	 * Copies one field from sourceObject to targetFieldName on targetObject. A stored target (id
	 * other than "-1") is loaded again by id, set and saved; a new target is set on the given
	 * instance and not saved, which leaves saving to the caller. The source field must exist,
	 * because its data type is read first.
	 */
	public static void copySaveValues(IResourceService rs, IGRCObject sourceObject, String fieldName, IGRCObject targetObject, String targetFieldName)
	{	
		initLogger();
		IField field = sourceObject.getField(fieldName);
		
		Id idObject = targetObject.getId();		
				
		boolean is_new = true;
		
		if (!idObject.toString().equals("-1")){
			targetObject = rs.getGRCObject(idObject);
			is_new = false;
		}		
		
		DataType type = field.getDataType();
		Object fieldValue=null;
		
		if (logger.isDebugEnabled())
		{
			logger.debug("copySaveValues-> Getting the value "+ fieldName );
		}
		// An empty enum gives "" and an empty float gives 0.0 through getDoubleValue, so both are
		// still written to the target.
		if (DataType.ENUM_TYPE == type) {
			fieldValue = getEnumString(field);
		}
		// An empty integer or date stays null, and a null value skips the write, so the target
		// keeps its value.
		if (DataType.INTEGER_TYPE == type) {
			fieldValue = getIntField(field).getValue();			
		}		
		if (DataType.FLOAT_TYPE == type) {
			fieldValue = getDoubleValue(sourceObject,fieldName);
		}		
		if (DataType.STRING_TYPE == type) {
			fieldValue = getString(sourceObject, fieldName);
		}

		if (DataType.DATE_TYPE == type) {
			fieldValue = getDateField(field);
		}	
		
		if (DataType.BOOLEAN_TYPE == type) {
			fieldValue = getBooleanField(sourceObject,fieldName).getValue();
		}			
		
		if (DataType.CURRENCY_TYPE == type) {
			ICurrencyField currencyFieldValue = getCurrencyField(field);
			// Packs the currency the same way saveObjectValue does: {local currency, amount text,
			// rate text}.
			Object[] fieldValueArray = {currencyFieldValue.getLocalCurrency(), Double.toString(currencyFieldValue.getLocalAmount().doubleValue()), Double.toString(currencyFieldValue.getExchangeRate().doubleValue())};
			fieldValue = fieldValueArray;
		}
		
		if (fieldValue != null){			
			IField targetField = targetObject.getField(targetFieldName);			
			com.ibm.openpages.api.resource.util.ResourceUtil.setFieldValue(targetField, fieldValue);
			if (logger.isDebugEnabled())
			{
				logger.debug("copySaveValues-> Setting value "+ targetFieldName + ": " +fieldValue );
			}			
		}
		if (!is_new){
			rs.saveResource(targetObject);
			if (logger.isDebugEnabled())
			{
				logger.debug("copySaveValues-> Value saved! for "+ targetFieldName );
			}			
		}
	}	
	
	/**
	 * True only when the whole text parses as an int: "12" and "-3" pass, while "1.5", " 3",
	 * values beyond int range and null fail.
	 */
	public static boolean tryParseInt(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}	
	
	
	/**
	 * Rounds half up to the given number of decimal places and throws IllegalArgumentException for
	 * negative places. The BigDecimal is built from the exact binary double, so 2.675, stored as
	 * 2.67499..., rounds to 2.67 at two places, while 1.25 rounds to 1.3 at one place.
	 */
	public static Double round(Double value, Integer places) {
		initLogger();
		if (places < 0)
			throw new IllegalArgumentException();

		if (logger.isDebugEnabled()) {
			// Element 2 of the stack trace is the method that called round, and its name is
			// logged.
			logger.debug("\t >>>> " + Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ": \n\t\tBefore rounding double number: " + new DecimalFormat("#.##").format(value));
		}

		BigDecimal bd = new BigDecimal(value.doubleValue());
		bd = bd.setScale(places.intValue(), BigDecimal.ROUND_HALF_UP);
		if (logger.isDebugEnabled()) {
			logger.debug("\t <<<< " + Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ": \n\t\tAfter rounding double number: " + bd.doubleValue());
		}
		return bd.doubleValue();
	}	
	
	/**
	 * Parses "a=1,b=2" into {a=1, b=2}. Each part must contain "=" followed by text, or reading
	 * index 1 throws ArrayIndexOutOfBoundsException; "a=" also throws, because split drops the
	 * empty trailing part. In "a=1=2" only "1" is kept, and a repeated key keeps its last value.
	 * Null or empty input gives an empty map.
	 */
	public static Map<String, String> getCommaEqualsMap(String initialValue) {
		Map<String, String> returnValues = new HashMap<String, String>();

		String[] eachValue = null;
		// Get first level split value
		List<String> fieldValues = getCommaList(initialValue);
		// Looping the split string array by "=" as member>value
		for (String value : fieldValues) {
			eachValue = value.split("=");

			// Setting the value to the map
			returnValues.put(eachValue[0], eachValue[1]);
		}
		return returnValues;
	}	
	
	/**
	 * Null or empty input gives a new empty ArrayList; otherwise the split parts come back in a
	 * fixed-size list that rejects add and remove. split drops trailing empty parts, so "a,b,"
	 * gives [a, b], while "a,,b" keeps the empty middle part.
	 */
	public static List<String> getCommaList(String initialValue) {
		List<String> returnValues = new ArrayList<String>();

		if (initialValue != null && !"".equals(initialValue)) {

			String[] fieldValues = initialValue.split(DELIMITER_COMMA);

			returnValues = Arrays.asList(fieldValues);
			return returnValues;
		}

		return returnValues;
	}	
	
	/**
	 * True when the field's current value equals objectValue, compared by data type. An absent
	 * field or definition, or an unsupported type, gives false.
	 */
	public static Boolean validateValue(IGRCObject currentObject, String objectKey, String objectValue) {
		initLogger();
		IField currentField = currentObject.getField(objectKey.toString());
		IFieldDefinition currFieldDef = currentField != null ? currentField.getFieldDefinition() : null;
		
		Boolean resultOfCurrentValidation = false;				
		
		if (currentField != null && currFieldDef != null)
		{			
			if (logger.isDebugEnabled()) {
				logger.debug("\t >>>>> " + Thread.currentThread().getStackTrace()[2].getMethodName()
						+ ": Working with data type: \n\t\t" + currFieldDef.getDataType().toString());
			}	
				
			Object valueOfField = null;
			
			switch(currFieldDef.getDataType()) {
			
			// Boolean.parseBoolean reads anything but "true" (ignoring case) as false, so an
			// objectValue of "yes" matches a stored false; an empty field gives false.
			case BOOLEAN_TYPE:				
				IBooleanField boolValue = (IBooleanField) currentField;
				valueOfField = boolValue.getValue();
				// Boolean's helper class method
				resultOfCurrentValidation = valueOfField != null && (Boolean.compare((boolean) valueOfField,Boolean.parseBoolean(objectValue)) == 0);
				break;
			
			// objectValue must be integer text, or parseInt throws NumberFormatException; an empty
			// field gives false.
			case INTEGER_TYPE:				
				IIntegerField intValue = (IIntegerField) currentField;
				valueOfField = intValue.getValue();
				// Integer's helper class method	
				resultOfCurrentValidation = valueOfField != null && (Integer.compare((int) valueOfField,Integer.parseInt(objectValue)) == 0);
				break;
			
			// Float fields and the local amount of currency fields are compared with
			// Double.compare, which is exact: a stored 0.1 matches "0.1", but 0.0 does not match
			// "-0.0".
			case CURRENCY_TYPE:
			case FLOAT_TYPE:				
				if (currentField instanceof IFloatField) {
					valueOfField = ((IFloatField) currentField).getValue();
				} else {
					ICurrencyField currencyValue = (ICurrencyField) currentField;
					valueOfField = currencyValue.getLocalAmount();
				}
				// Double's helper class method
				resultOfCurrentValidation = (Double.compare((Double) valueOfField,Double.parseDouble(objectValue)) == 0);
				break;
			
			// All string sizes share this branch and compare ignoring case, so "Open" matches
			// "OPEN"; an empty field gives false.
			case MEDIUM_STRING_TYPE:
			case LARGE_STRING_TYPE:
			case UNLIMITED_STRING_TYPE:
			case STRING_TYPE:				
				IStringField stringValue = (IStringField) currentField;
				valueOfField = stringValue.getValue();
				// String's default method
				resultOfCurrentValidation = valueOfField != null && ((String) valueOfField).equalsIgnoreCase(objectValue);
				break;				
				
			case ENUM_TYPE:				
				IEnumField enumValue = (IEnumField) currentField;
				// An unset enum is read as "", so an empty objectValue matches it.
				if (enumValue.getEnumValue() == null) {
					valueOfField = "";
				} else {
					valueOfField = enumValue.getEnumValue().getName();					
				}	
					
				if (logger.isDebugEnabled()) {
					logger.debug("\t >>>> " + Thread.currentThread().getStackTrace()[2].getMethodName()
							+ ": \n\t\tENUM_TYPE_VALUE: " + (String) valueOfField + "\n\t\tCOMPARE_VALUE: " + objectValue);
				}
				// String's default method
				resultOfCurrentValidation = ((String) valueOfField).equalsIgnoreCase(objectValue);
				break;
			
			default: 
				if (logger.isDebugEnabled()) {
					// No valid data type for validation
					logger.debug("\t >>>> " + Thread.currentThread().getStackTrace()[2].getMethodName()
							+ ": \n\t\tSource field type is not supported: " + currFieldDef.getDataType().toString());
				}	
				break;
			}
					
			if (logger.isDebugEnabled()) {
				logger.debug("\t >>>> " + Thread.currentThread().getStackTrace()[2].getMethodName()
						+ ": \n\t\tResult of current validation: " + resultOfCurrentValidation);
			}				
		}
		return resultOfCurrentValidation;	
	}	
	
}
