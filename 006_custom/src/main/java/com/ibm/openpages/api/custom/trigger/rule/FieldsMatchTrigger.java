/*
 * Decides whether an OpenPages trigger rule applies by checking field values on the affected GRC
 * objects, once the inherited folder rule in FolderMatchTrigger has matched. Rule attributes come
 * in numbered groups: rule.field.N names a field, rule.field.value.N gives the expected value and
 * operator.field.N gives the operator. evaluate keeps only these attributes and rejects the rule
 * if any field type or operator is unsupported. It then builds one field/value/operator triple per
 * group and requires every triple to pass. Each isApplicable override picks which objects to
 * evaluate for its event type, and any exception during evaluation makes it return false.
 */
package com.ibm.openpages.api.custom.trigger.rule;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IEnumValue;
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
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.trigger.events.AssociateResourceEvent;
import com.ibm.openpages.api.trigger.events.CopyResourceEvent;
import com.ibm.openpages.api.trigger.events.CreateResourceEvent;
import com.ibm.openpages.api.trigger.events.DeleteResourceEvent;
import com.ibm.openpages.api.trigger.events.DisassociateResourceEvent;
import com.ibm.openpages.api.trigger.events.QueryEvent;
import com.ibm.openpages.api.trigger.events.SearchEvent;
import com.ibm.openpages.api.trigger.events.UpdateResourceEvent;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.ext.solutions.common.LoggerUtilExtended;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Matches multiple field values at once.
 */
public class FieldsMatchTrigger extends FolderMatchTrigger {
	
	/**
	 * Debug output goes to the "triggers" logger and is written only through debug(), which checks
	 * the debug level first.
	 */
	private static final Logger logger = LoggerUtilExtended.getLogger("triggers");
	
    /**
     * Numbered field-key prefix. Only keys with this prefix followed by a number without a leading
     * zero, such as rule.field.1 or rule.field.12, name a field to check. That number links the
     * field to its value and operator keys.
     */
    protected final String ATTR_FORMAT_RULE_FIELD = "rule.field.";
    /**
     * Prefix of the optional expected-value key. The operator key for the same number is read only
     * when this key exists.
     */
    protected final String ATTR_FORMAT_RULE_FIELD_VALUE = "rule.field.value.";
    /**
     * Prefix of the optional operator key. When it is absent, equality is used.
     */
    protected final String ATTR_OPERATOR_FIELD = "operator.field.";
    
    
    private final String BLANK = "";
    /**
     * Stands for an empty or unset value. getFieldValue returns it for null fields, and
     * getFieldsList uses it when no expected value is configured, so a bare rule.field.N checks
     * that the field is empty.
     */
    private final String DEFAULT_FIELD_VALUE = "";
    private final String DEFAULT_OPERATOR = "=";
    /**
     * Pattern for configured date values and for the "today" replacement. Both sides of a date
     * comparison are brought to this form.
     */
    private final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
    /**
     * Pattern used in getFormattedDate to parse the field's date string before it is reformatted
     * to the default pattern.
     */
    private final String OP_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.S";
    /**
     * Configured date value, matched case-insensitively, that is replaced by the current date.
     */
    private final String TODAY_DATE = "today";
    
    /**
     * Field types a rule may name. A field of any other type makes
     * checkIfAllFieldsNOperatorsAreCompliant reject the whole rule.
     */
    private final DataType[] ALLOWED_DATA_TYPES = {DataType.BOOLEAN_TYPE, DataType.CURRENCY_TYPE, DataType.DATE_TYPE, DataType.ENUM_TYPE, DataType.MULTI_VALUE_ENUM,
    		DataType.FLOAT_TYPE, DataType.INTEGER_TYPE, DataType.STRING_TYPE};
    
    /**
     * Only these operator strings are accepted. Any other configured operator makes the rule fail
     * before values are compared.
     */
    private final String[] ALLOWED_OPERATORS = {"=", "!=", ">", "<", ">=", "<="};
    
    private final String OPERATOR_EQUAL_TO = "=";
    private final String OPERATOR_NOT_EQUAL_TO = "!=";
    private final String OPERATOR_GREATER_THAN = ">";
    private final String OPERATOR_LESS_THAN = "<";
    private final String OPERATOR_GREATER_THAN_EQUAL_TO = ">=";
    private final String OPERATOR_LESS_THAN_EQUAL_TO = "<=";
    
    /**
     * Runs the whole field check for one object. It filters the attributes, validates them, then
     * requires every configured triple to pass, stopping at the first failure.
     */
    private boolean evaluate(IGRCObject object) throws Exception{
    	
    	debug("*************** Entering evaluate method ***************");
    	
		Map<String, String> map = getAttributes();
		
		debug("Rule Map: " + map);
		
		// Collects only the numbered field, value and operator keys, so later passes ignore
		// check.on and the folder rule's own attributes.
		Map<String, String> modifiedMap = new HashMap<String, String>();
		
		for (Map.Entry<String, String> entry : map.entrySet()){
			
			String attributeName = entry.getKey();
			String attributeValue = entry.getValue();
			
			if (isFormatCompliance(attributeName)){
				//Pick all Fields Name, Value(Optional), Operator(Optional)
				modifiedMap.put(attributeName, attributeValue);
			}
		}
		
		boolean areAllFieldsNOperatorsCompliant = checkIfAllFieldsNOperatorsAreCompliant(modifiedMap, object);
		debug("areAllFieldsNOperatorsCompliant: " + areAllFieldsNOperatorsCompliant);
		
		// An unsupported field type or operator rejects the rule outright, before any value is
		// compared.
		if (areAllFieldsNOperatorsCompliant == false){
			return false;
		}
		
		List<String[]> fieldsList = getFieldsList(modifiedMap);
		
		for (String[] fieldArray : fieldsList){
			
			// fieldArray holds the field name, the expected value and the operator, in that order,
			// as built by getFieldsList.
			IField field = object.getField(fieldArray[0]);
			String fieldValue = fieldArray[1];
			String operator = fieldArray[2];
			
			boolean isConditionPassed = checkIfFieldMatchesValues(field, fieldValue, operator);
			
			debug("isConditionPassed: " + isConditionPassed);
			
			if (isConditionPassed == false){
				
				debug("--> Returning false");
				
				debug("*************** Leaving evaluate method ***************");
				return false;
			}
		}
		
		debug("--> Returning true");
		
		debug("*************** Leaving evaluate method ***************");
		return true;
    }
    
    
    /**
     * Reads the field's current value as a string and hands the configured and actual strings to
     * compareFieldValue.
     */
    private boolean checkIfFieldMatchesValues(IField field, String fieldValue, String operator) throws Exception{
    	
    	String actualFieldValue = getFieldValue(field);
    	
    	debug(field.getName() + " || Current: " + fieldValue + " || Original: " + actualFieldValue + " || Operator: " + operator);
    	
    	boolean resultBasedOnOperator = compareFieldValue(field, fieldValue, actualFieldValue, operator);
    	
    	debug(field.getName() + " || Current: " + fieldValue + " || Original: " + actualFieldValue + " || Operator: " 
    										+ operator + " || Result: " + resultBasedOnOperator);
    	
    	return resultBasedOnOperator;
    }
    
    
    
    
    
    /**
     * Dispatches on field type. All supported types share compareValuesAgainstOperator, and only
     * dates are normalized first. A field of a type not listed here passes, although the
     * compliance check has already rejected such types.
     */
    private boolean compareFieldValue(IField field, String fieldValue, String actualFieldValue, String operator) throws Exception{
    	
    	if (field instanceof IStringField) {
			
    		return compareValuesAgainstOperator(field, fieldValue, actualFieldValue, operator);
    		
		} else if (field instanceof IBooleanField) {
			
			return compareValuesAgainstOperator(field, fieldValue, actualFieldValue, operator);
			
		} else if (field instanceof ICurrencyField) {
			
			return compareValuesAgainstOperator(field, fieldValue, actualFieldValue, operator);
			
		} else if (field instanceof IDateField){
			
			// Example: a configured value of "today" becomes the current day in MM/dd/yyyy form.
			// With operator = it then matches a field set to any time on that day, because the
			// field side is also reduced to the day.
			if (fieldValue.equalsIgnoreCase(TODAY_DATE)) {
				
				SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);				
				fieldValue = sdf.format(new Date());
				
			}
			
			// The field's stored date string is reformatted to MM/dd/yyyy, so both sides use one
			// pattern for equality and for later parsing.
			return compareValuesAgainstOperator(field, fieldValue, getFormattedDate(actualFieldValue), operator);
			
		} else if (field instanceof IIntegerField){
			
			return compareValuesAgainstOperator(field, fieldValue, actualFieldValue, operator);
			
		} else if (field instanceof IFloatField){
			
			return compareValuesAgainstOperator(field, fieldValue, actualFieldValue, operator);
			
		} else if (field instanceof IEnumField){
			
			return compareValuesAgainstOperator(field, fieldValue, actualFieldValue, operator);
			
		} else if (field instanceof IMultiEnumField){
			
			return compareValuesAgainstOperator(field, fieldValue, actualFieldValue, operator);
		}
    	
    	return true;
    	
    }
    
    
    
    /**
     * fieldValue is the configured value and actualFieldValue is the object's value. The
     * relational checks compare configured against actual: with operator > and value 10, a field
     * holding 7 passes because 10 > 7. An operator not in this chain returns false.
     */
    private boolean compareValuesAgainstOperator(IField field, String fieldValue, String actualFieldValue, String operator) throws Exception{
    	
    	if (operator.equals(OPERATOR_EQUAL_TO)){
    		
    		// Multi-value enums compare as unordered lists of names rather than as one joined
    		// string.
    		if (field instanceof IMultiEnumField){
    			
    			return matchMultiEnumValues(field, fieldValue, actualFieldValue);
    		
    		} else {
    		
    			return checkIfEqualTo(field, fieldValue, actualFieldValue);
    		}
    		
    	} else if (operator.equals(OPERATOR_NOT_EQUAL_TO)){	
    		
    		if (field instanceof IMultiEnumField){
    			
    			return !matchMultiEnumValues(field, fieldValue, actualFieldValue);
    		
    		} else {    		
    		
    			return checkIfNotEqualTo(field, fieldValue, actualFieldValue);
    		}
    		
    	} else if (operator.equals(OPERATOR_GREATER_THAN)){
    		
    		return checkIfGreaterThan(field, fieldValue, actualFieldValue);
    	
    	} else if (operator.equals(OPERATOR_LESS_THAN)){
    		
    		return checkIfLessThan(field, fieldValue, actualFieldValue);
    		
    	} else if (operator.equals(OPERATOR_GREATER_THAN_EQUAL_TO)){
    		
    		return checkIfGreaterThanEqualTo(field, fieldValue, actualFieldValue);
    		
    	} else if (operator.equals(OPERATOR_LESS_THAN_EQUAL_TO)){
    		
    		return checkIfLessThanEqualTo(field, fieldValue, actualFieldValue);
    	
    	}
    	
    	return false;
    	
    }
    
    
    /**
     * Splits both comma-joined lists. They pass when they have the same length and each configured
     * name equals some actual name, so "A,B" matches an actual "B,A". Names are not trimmed, so
     * the configured list must have no spaces around commas, because
     * getStringFromMultiEnumFieldValues joins with a bare comma.
     */
    private boolean matchMultiEnumValues(IField field, String currentValue, String originalValue) throws Exception{
    	
    	String[] currentValuesArray;    	
    	if (currentValue.contains(",")){
    		
    		currentValuesArray = currentValue.split(",");
    		
    	} else {
    		
    		currentValuesArray = new String[]{currentValue};
    		
    	}
    	   	
    	
    	String[] originalValueArray;
    	if (originalValue.contains(",")){
    		
    		originalValueArray = originalValue.split(",");
    		
    	} else {
    		
    		originalValueArray = new String[]{originalValue};
    		
    	}
    	
    	
    	// Different counts fail at once. Two empty values each give one empty element and
    	// therefore match.
    	if (currentValuesArray.length == originalValueArray.length){
    		
    		for (int i = 0; i < currentValuesArray.length; i++){
    			
    			boolean hasEnumMatched = false;
    			
    			for (int j = 0; j < originalValueArray.length; j++){
    				
    				if (checkIfEqualTo(field, currentValuesArray[i], originalValueArray[j]) == true){
    					
    					hasEnumMatched = true;
    					break;
    				}
    			}
    			
    			if (hasEnumMatched == false){
    				
    				return false;
    			}
    		}
    		
    	} else {
    		
    		return false;
    	}
    	
    	return true;
    }
    
    
    /**
     * Exact, case-sensitive string equality, applied after trimming an all-zero fraction from
     * float and currency values. "12.00" and "12" are equal, but "12.50" and "12.5" are not.
     */
    private boolean checkIfEqualTo(IField field, String currentValue, String originalValue) throws Exception{
    	
    	if (field instanceof IFloatField || field instanceof ICurrencyField){
			
			currentValue = removeFractionIfZeros(currentValue);
			originalValue = removeFractionIfZeros(originalValue);
		
		}
		
		
		if (currentValue.equals(originalValue)){
			
			return true;
			
		}
		
		return false;
    }
    
    
    private boolean checkIfNotEqualTo(IField field, String currentValue, String originalValue) throws Exception{
    	
    	return !checkIfEqualTo(field, currentValue, originalValue);
    	
    }
    
    
    /**
     * Blank on either side gives false. Dates parse both sides with MM/dd/yyyy, integers use
     * Integer.parseInt, and floats or currency use Double.parseDouble. A value that does not parse
     * throws, which isApplicable turns into false. Strings, booleans and enums never pass a
     * relational operator.
     */
    private boolean checkIfGreaterThan(IField field, String currentValue, String originalValue) throws Exception{
    	
    	if (isNullOrBlank(currentValue) || isNullOrBlank(originalValue)){
    		
    		return false;
    		
    	}
    	    	
		if (field instanceof IDateField){
			
			Date currentDate = getCurrentDate(currentValue);
			Date originalDate = getOriginalDate(originalValue);
			
			if (currentDate.compareTo(originalDate) > 0){
		    	
		    	return true;
		    
		    } else {
		    	
		    	return false;
		    
		    }
			
		} else if (field instanceof IIntegerField){
			
			if (Integer.parseInt(currentValue) <= Integer.parseInt(originalValue)){
				
				return false;
			
			}
			
			return true;
		
		} else if (field instanceof IFloatField || field instanceof ICurrencyField){
			
			if (!(Double.parseDouble(currentValue) > Double.parseDouble(originalValue))){
				
				return false;
			
			}
			
			return true;
			
		} else {
			
			return false;
		}
	
    }
    
    
    /**
     * Equality uses the string check. For dates, the configured string and the reformatted field
     * string must match exactly; for numbers, "5.0" equals "5" through the fraction trimming.
     */
    private boolean checkIfGreaterThanEqualTo(IField field, String currentValue, String originalValue) throws Exception{
    	    	
    	boolean isEqual = checkIfEqualTo(field, currentValue, originalValue);
    	boolean isGreaterThan = checkIfGreaterThan(field, currentValue, originalValue);
    	
    	if (isEqual || isGreaterThan){
    		
    		return true;
    	}
    	
    	return false;
    
    }
    
    
    /**
     * Mirror of checkIfGreaterThan with the comparison reversed: with operator < and value 10, a
     * field holding 12 passes.
     */
    private boolean checkIfLessThan(IField field, String currentValue, String originalValue) throws Exception{
    	
    	if (isNullOrBlank(currentValue) || isNullOrBlank(originalValue)){
    		
    		return false;
    		
    	}
    	
		if (field instanceof IDateField){
			
			Date currentDate = getCurrentDate(currentValue);
			Date originalDate = getOriginalDate(originalValue);
			
			if (currentDate.compareTo(originalDate) < 0){
		    	
		    	return true;
		    
		    } else {
		    	
		    	return false;
		    
		    }
			
		} else if (field instanceof IIntegerField){
			
			if (Integer.parseInt(currentValue) >= Integer.parseInt(originalValue)){
				
				return false;
			
			}
			
			return true;
		
		} else if (field instanceof IFloatField || field instanceof ICurrencyField){
			
			if (!(Double.parseDouble(currentValue) < Double.parseDouble(originalValue))){
				
				return false;
			
			}
			
			return true;
			
		} else {
			
			return false;
		}
    
    }
    
    
    
    private boolean checkIfLessThanEqualTo(IField field, String currentValue, String originalValue) throws Exception{
    	    	
    	boolean isEqual = checkIfEqualTo(field, currentValue, originalValue);
    	boolean isLessThan = checkIfLessThan(field, currentValue, originalValue);
    	
    	if (isEqual || isLessThan){
    		
    		return true;
    	}
    	
    	return false;
    
    }
    
    /**
     * Configured dates and field dates are both parsed with the default pattern, so a configured
     * value must be written as MM/dd/yyyy.
     */
    private Date getCurrentDate(String stringDate) throws Exception{
    	
    	SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);    	
		return sdf.parse(stringDate);
		
    }
    
    private Date getOriginalDate(String stringDate) throws Exception{
    	
    	SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);		
		return sdf.parse(stringDate);
    }
    
    
    
    /**
     * Empty input stays empty, so a date field with no value equals only an empty configured value
     * and never passes a relational operator. Otherwise one formatter parses with the stored
     * pattern, then after applyPattern formats with MM/dd/yyyy, dropping the time of day.
     */
    private String getFormattedDate(String stringDate) throws Exception{
    	
    	if (isNullOrBlank(stringDate)){
    		
    		return BLANK;
    	}
    	
    	SimpleDateFormat sdf = new SimpleDateFormat(OP_DATE_FORMAT);    	
		Date originalDate = sdf.parse(stringDate);
		
		sdf.applyPattern(DEFAULT_DATE_FORMAT);
		
		return sdf.format(originalDate);
    
    }
    
    
    /**
     * Renders the field's value in the string form the comparisons expect. Numbers use toString,
     * currency uses its local amount, enums use their name, and multi-enums become names joined by
     * commas. A field reporting isNull yields the empty string.
     */
    private String getFieldValue(IField field) throws Exception{
    	
       	if (field.isNull()){
    		
    		return DEFAULT_FIELD_VALUE;
    	}
    	
    	String value = DEFAULT_FIELD_VALUE;
    	
		if (field instanceof IStringField) {
			
			IStringField stringField = (IStringField) field;			
			value = isNullOrBlank(stringField) ? DEFAULT_FIELD_VALUE : stringField.getValue();
			
		} else if (field instanceof IBooleanField) {
				
			IBooleanField booleanField = (IBooleanField) field;			
			value = isNullOrBlank(booleanField) ? DEFAULT_FIELD_VALUE : booleanField.getValue().toString();
				
		} else if (field instanceof ICurrencyField) {
				
			ICurrencyField currencyField = (ICurrencyField) field;		
			value = isNullOrBlank(currencyField) ? DEFAULT_FIELD_VALUE : currencyField.getLocalAmount().toString();
				
		} else if (field instanceof IDateField){
			
			IDateField dateField = (IDateField) field;			
			Date date = dateField.getValue();			
			value = isNullOrBlank(date) ? DEFAULT_FIELD_VALUE : date.toString();
			
		} else if (field instanceof IIntegerField){
			
			IIntegerField integerField = (IIntegerField) field;			
			value = isNullOrBlank(integerField) ? DEFAULT_FIELD_VALUE : integerField.getValue().toString();
			
		} else if (field instanceof IFloatField){
			
			IFloatField floatField = (IFloatField) field;			
			value = isNullOrBlank(floatField) ? DEFAULT_FIELD_VALUE : floatField.getValue().toString();
			
		} else if (field instanceof IEnumField){
			
			IEnumField enumField = (IEnumField) field;			
			IEnumValue enumFieldValue = enumField.getEnumValue();			
			value = isNullOrBlank(enumFieldValue) ? DEFAULT_FIELD_VALUE : enumFieldValue.getName();
			
		} else if (field instanceof IMultiEnumField){
			
			IMultiEnumField multiEnumField = (IMultiEnumField) field;			
			List<IEnumValue> multiEnumFieldValues = multiEnumField.getEnumValues();
			
			value = isNullOrBlank(multiEnumFieldValues) ? DEFAULT_FIELD_VALUE : getStringFromMultiEnumFieldValues(multiEnumFieldValues);			
		}
    	    	
    	return value;
    }
    
    /**
     * Joins enum names with a bare comma in list order, for example "Low,High", which
     * matchMultiEnumValues splits again.
     */
    private String getStringFromMultiEnumFieldValues(List<IEnumValue> multiEnumFieldValues) throws Exception{
    	
    	StringBuilder sb = new StringBuilder();
    	
    	for (IEnumValue multiEnumFieldValue : multiEnumFieldValues){
    		
    		if (sb.length() == 0){
    			
    			sb.append(multiEnumFieldValue.getName());
    		
    		} else {
    		
    			sb.append(",").append(multiEnumFieldValue.getName());
    		
    		}
    	}
    	
    	return sb.toString();
    }
    
    
    /**
     * Null counts as blank. A String is blank unless StringUtil.isGood accepts it and it is not
     * empty. Any other non-null object, including a field object, counts as present.
     */
    private boolean isNullOrBlank(Object object){
    	
    	if (object == null){
    		
    		return true;
    		
    	} else if (object instanceof String){
    		
    		if (StringUtil.isGood(object.toString()) && !object.toString().equalsIgnoreCase(BLANK)){
    			
    			return false;
    		}
    		
    		return true;
    	}
    	
		return false;
    }
    
    
    /**
     * Checks every rule.field.N entry. The named field's data type must be in ALLOWED_DATA_TYPES,
     * and if an operator key with the same number exists, it must be in ALLOWED_OPERATORS. A value
     * key without a matching field key is never examined. An empty map returns true.
     */
    private boolean checkIfAllFieldsNOperatorsAreCompliant(Map<String, String> map, IGRCObject object) throws Exception{
    	
    	for (Map.Entry<String, String> entry : map.entrySet()){
			
			String attributeName = entry.getKey();
			String attributeValue = entry.getValue();
			
			// In this pattern each dot matches any character, and matches() needs the whole key.
			// So rule.field.value.1 is excluded, because the character after the second dot is not
			// a digit.
			if (attributeName.matches("rule.field.[1-9][0-9]*$")){
				
				//Check If Field is of desired Data Type
				
				DataType dataType = object.getField(attributeValue).getDataType();
				
				if (!Arrays.asList(ALLOWED_DATA_TYPES).contains(dataType)){
					
					return false;
				}
				
				//Check Operator
				String extension = getSerialNumberOfField(attributeName);
				
				String operatorAttribute = ATTR_OPERATOR_FIELD + extension;
				
				if (map.containsKey(operatorAttribute)){
					
					String operator = map.get(operatorAttribute);
					
					if (!Arrays.asList(ALLOWED_OPERATORS).contains(operator)){
						
						return false;
					
					}
				}
			}
		}
		
    	return true;
    }
    
   
    /**
     * Builds one {field name, expected value, operator} array per rule.field.N key, in the map's
     * iteration order. Without a value key the triple becomes {name, "", "="}, even when an
     * operator key exists. Example: rule.field.2=Status with rule.field.value.2=Open and no
     * operator key gives {Status, Open, =}.
     */
    private List<String[]> getFieldsList(Map<String, String> map) throws Exception{
    	
    	List<String[]> fieldsList = new ArrayList<String[]>();
    	
    	for (Map.Entry<String, String> entry : map.entrySet()){
			
			String attributeName = entry.getKey();
			String attributeValue = entry.getValue();
			
			String[] fieldArray = new String[3];
			
			if (attributeName.matches("rule.field.[1-9][0-9]*$")){
				
				fieldArray[0] = attributeValue;
				String extension = getSerialNumberOfField(attributeName);
				
				String fieldValueAttribute = ATTR_FORMAT_RULE_FIELD_VALUE + extension;
				
				if (map.containsKey(fieldValueAttribute)){
					
					fieldArray[1] = map.get(fieldValueAttribute);
					
					String operatorAttribute = ATTR_OPERATOR_FIELD + extension;
					
					if (map.containsKey(operatorAttribute)){
						
						fieldArray[2] = map.get(operatorAttribute);
						
					} else {
						
						fieldArray[2] = DEFAULT_OPERATOR;
						
					}
					
				} else {
					
					fieldArray[1] = DEFAULT_FIELD_VALUE;
					fieldArray[2] = DEFAULT_OPERATOR;
					
				}
				
				fieldsList.add(fieldArray); 
					
			}
		}
		
    	return fieldsList;
    }
    
    
    /**
     * Strips the prefix to get the group number. rule.field.12 gives 12, which is then appended to
     * the value and operator prefixes.
     */
    private String getSerialNumberOfField(String field) throws Exception{
    	
    	return field.replace(ATTR_FORMAT_RULE_FIELD, BLANK);
    	
    }
    
    
    /**
     * Keeps numbered field keys and any key starting with the value or operator prefix. The value
     * and operator keys are not checked for a number here.
     */
    private boolean isFormatCompliance(String attribute) throws Exception{
    	
    	if (attribute.matches("rule.field.[1-9][0-9]*$") || attribute.startsWith(ATTR_FORMAT_RULE_FIELD_VALUE)
    																			|| attribute.startsWith(ATTR_OPERATOR_FIELD)){
    		return true;
    	}    	
    	return false;
    }
    
        
    /**
     * Drops a fraction made only of zeros, so "12.00" and "12." both become "12". A sign, an
     * exponent or a non-zero fractional digit leaves the string unchanged.
     */
    private String removeFractionIfZeros(String doubleNumber) throws Exception{
    	
    	if (doubleNumber.matches("[0-9]+\\.[0]*")){
    		
    		doubleNumber = doubleNumber.split("\\.")[0];
    	}
    	
    	
    	return doubleNumber;
    }
    
    
    /**
     * Message strings are built by the caller before this check, so the guard only skips the
     * logger call.
     */
    private void debug(String message){
    	
    	if (logger.isDebugEnabled()){
    		
    		logger.debug(message);
    		
    	}
    }
	
	/**
	 * 
	 * @param attributeName the attribute to be checked in the trigger
	 * @return the attribute value as a String
	 */
	private String getAttributeValue(String attributeName){
		
		HashMap<String, String> map;
		map = getAttributes();
		// A missing attribute map or key yields null, which the callers treat as having no
		// check.on setting.
		if (null != map){
			return map.get(attributeName);
		}
		else{
			return null;
		}
	}
	
	/**
	 * Check if the resource matches the parent rule and its field values
	 * against the configured field rules
	 * 
	 * @param event
	 * @return true if the parent rule matches and all field conditions pass
	 *         on the resource, else return false
	 */
	@Override
	public boolean isApplicable(CreateResourceEvent event){
		// Field checks run only after the inherited folder rule matches; otherwise the result is
		// false.
		boolean doesFolderMatch = super.isApplicable(event);
		if(doesFolderMatch){
		IResource resource = event.getResource();
		
		try
		{
			// The cast assumes the created resource is a GRC object. A failed cast or any
			// evaluation error is printed and yields false.
			return evaluate((IGRCObject)resource);
		} catch (Exception e)
		{
			System.out.println(e);
            e.printStackTrace();
            return false;
		}	
		}
		
		return false;
	}
	
	/**
	 * Check if the resource matches the parent rule and its field values
	 * against the configured field rules
	 * 
	 * @param event
	 * @return true if the parent rule matches and all field conditions pass
	 *         on the resource, else return false
	 */
	 @Override
	 public boolean isApplicable(UpdateResourceEvent event){
		 boolean doesFolderMatch = super.isApplicable(event);
		 if(doesFolderMatch){
		 IResource resource = event.getResource();
		 try
			{
				// Same handling as on create, applied to the updated resource.
				return evaluate((IGRCObject)resource);
			} catch (Exception e)
			{
				System.out.println(e);
	            e.printStackTrace();
	            return false;
			}	
		 }
		 return false;
	 }
	
 	/**
 	 * Check if the event matches the parent rule and, depending on the "check.on"
 	 * attribute ("parent" or "child"), the field values of the associated objects
 	 * against the configured field rules
	 * 
 	 * @param event
 	 * @return true if the parent rule matches and all checked objects pass the
 	 *         field conditions, else return false
 	 */
 	@Override
 	public boolean isApplicable(AssociateResourceEvent event){
 		boolean doesFolderMatch = super.isApplicable(event);
 	if(doesFolderMatch){
		
 		// Getting resource
 		Context context = event.getContext();
 		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
 		IResourceService resourceService = serviceFactory.createResourceService();
 		
 		// check.on chooses which side of the association is evaluated. When it is absent or holds
 		// any value other than parent or child, flag stays true and the event applies without any
 		// field check.
 		String checkOn = getAttributeValue("check.on");
 		boolean flag = true;
 		
 		if(null != checkOn && checkOn.equals("parent")){
			
 			List<Id> parents = event.getParents();
 	 		// Every parent must pass. The first parent that fails or throws ends the check with
 	 		// false.
 	 		for (Id parentId : parents){
 	 			IGRCObject parentObject = resourceService.getGRCObject(parentId);
 	 			try{
 	 		 		flag = evaluate(parentObject);
 	 			}catch (Exception e)
 	 		 	{
 	 				System.out.println(e);
 	 	            e.printStackTrace();
 	 	            return false;
 	 		 	}
 	 			if(!flag){
 	 				return false;
 	 			}
 	 		}
 		}
 		else if(null != checkOn && checkOn.equals("child")){
			
 			List<Id> children = event.getChildren();
 	 		for (Id childId : children){
 	 			IGRCObject childObject = resourceService.getGRCObject(childId);
 	 			try{
 	 		 		flag = evaluate(childObject);
 	 			}catch (Exception e)
 	 		 	{
 	 				System.out.println(e);
 	 	            e.printStackTrace();
 	 	            return false;
 	 		 	}
 	 			if(!flag){
 	 				return false;
 	 			}
 	 		}
 		}
 		
     		// True here means either that all checked objects passed or that no side was selected.
     		// An empty id list also leaves it true.
     		return flag;
    }
     return false;
 	}

	/**
	 * Check if the event matches the parent rule and, depending on the "check.on"
	 * attribute ("parent" or "child"), the field values of the disassociated objects
	 * against the configured field rules
	 * 
	 * @param event
	 * @return true if the parent rule matches and all checked objects pass the
	 *         field conditions, else return false
	 */
	@Override
	public boolean isApplicable(final DisassociateResourceEvent event){
		
		boolean doesFolderMatch = super.isApplicable(event);
 	if(doesFolderMatch){

 		// Getting resource
 		Context context = event.getContext();
 		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
 		IResourceService resourceService = serviceFactory.createResourceService();
 		
 		// Same selection as for associations: parents, children, or no field check at all.
 		String checkOn = getAttributeValue("check.on");
 		boolean flag = true;
 		
 		if(null != checkOn && checkOn.equals("parent")){
			
 			List<Id> parents = event.getParents();
 	 		for (Id parentId : parents){
 	 			IGRCObject parentObject = resourceService.getGRCObject(parentId);
 	 			try{
 	 		 		flag = evaluate(parentObject);
 	 			}catch (Exception e)
 	 		 	{
 	 				System.out.println(e);
 	 	            e.printStackTrace();
 	 	            return false;
 	 		 	}
 	 			if(!flag){
 	 				return false;
 	 			}
 	 		}
 		}
 		else if(null != checkOn && checkOn.equals("child")){
			
 			List<Id> children = event.getChildren();
 	 		for (Id childId : children){
 	 			IGRCObject childObject = resourceService.getGRCObject(childId);
 	 			try{
 	 		 		flag = evaluate(childObject);
 	 			}catch (Exception e)
 	 		 	{
 	 				System.out.println(e);
 	 	            e.printStackTrace();
 	 	            return false;
 	 		 	}
 	 			if(!flag){
 	 				return false;
 	 			}
 	 		}
 		}
 		
     		return flag;
    }
     return false;		
	}

	/**
	 * Check if the event matches the parent rule and the field values of the copied
	 * objects against the configured field rules. If "source" is provided as the
	 * rule's check.on, the source object is evaluated; for "destination", the
	 * target object is evaluated. Any other value returns false.
	 * 
	 * @param event
	 * @return true if the parent rule matches and the checked object passes the
	 *         field conditions, else return false
	 */
	@Override
	public boolean isApplicable(CopyResourceEvent event){
		
		boolean doesFolderMatch = super.isApplicable(event);
 	if(doesFolderMatch){

 		// Getting resource
 		Context context = event.getContext();
 		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
 		IResourceService resourceService = serviceFactory.createResourceService();
 		
 		String checkOn = getAttributeValue("check.on");
 		// Starts false, so unlike the association handlers, a missing or unrecognized check.on
 		// makes a copy event not apply.
 		boolean flag = false;
 		
 		if(null != checkOn && checkOn.equals("source")){
			
 			// Only the single object named by check.on, source or destination, is evaluated.
 			Id sourceId = event.getSourceResouceId();
 			IGRCObject sourceObject = resourceService.getGRCObject(sourceId);
 			try{
 				return evaluate(sourceObject);
 			}catch(Exception e)
 		 	{
 				System.out.println(e);
 	            e.printStackTrace();
 	            return false;
 		 	}
 			
 		} else if(null != checkOn && checkOn.equals("destination")){
			
 			Id targetId = event.getTargetResourceId();
 			IGRCObject destObject = resourceService.getGRCObject(targetId);
 			try{
 				return evaluate(destObject);
 			}catch(Exception e)
 		 	{
 				System.out.println(e);
 	            e.printStackTrace();
 	            return false;
 		 	}
 		}
 		
 		return flag;
    }
 	return false;
	}
	
 	   /**
 	    * If the event matches the parent rule, every object being deleted is evaluated
 	    * against the configured field rules. When multiple objects are deleted in one go,
 	    * isApplicable is only true when ALL the objects pass the field conditions.
 	    * @param event
 	    * @return true if the parent rule matches and all deleted objects pass the
 	    *         field conditions, else false
 	    */
 			@Override
 			public boolean isApplicable(DeleteResourceEvent event){
 				
 				boolean doesFolderMatch = super.isApplicable(event);
 		 	if(doesFolderMatch){

 		 		// Getting resource
 		 		Context context = event.getContext();
 		 		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
 		 		IResourceService resourceService = serviceFactory.createResourceService();
 		 		
 		 		// All deleted objects must pass; an empty id list returns true.
 		 		List<Id> resourceIDS = event.getResourceIds();
 		 		boolean flag = true;
 		 		for(Id resId : resourceIDS){
 		 			IGRCObject object = resourceService.getGRCObject(resId);
 		 			try{
 		 		 		flag = evaluate(object);
 		 			}catch (Exception e)
 		 		 	{
 		 				System.out.println(e);
 		 	            e.printStackTrace();
 		 	            return false;
 		 		 	}
 		 			if(!flag){
 		 				return false;
 		 			}		
 		 		}
 		     return flag;
 		    }
 		     return false;
 			}

 	
 	/**
 	  * isApplicable to a QueryEvent
 	  */
	@Override
	public boolean isApplicable(QueryEvent event){
		// Query events are decided by the folder rule alone; no field values are checked.
		return super.isApplicable(event);
	}
	
	/**
 	  * isApplicable to a SearchEvent
 	  */
	@Override
	public boolean isApplicable(SearchEvent event){
		// Search events are likewise decided by the folder rule alone.
		return super.isApplicable(event);
	}
    
    

}
