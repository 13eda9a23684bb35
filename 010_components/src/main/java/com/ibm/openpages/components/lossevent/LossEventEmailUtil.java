/*
 * Builds and sends an HTML confirmation email for a newly created object and the child objects
 * created with it. sendConfirmationEmail reads the recipient field and the subject and body field
 * lists from LossEventConfig, loads the object and the current user's localized texts, and fills
 * the subject and body with MessageFormat. It then replaces the $title, $children and $url tokens
 * through replaceConfirmParameters and hands the result to EmailUtil. Field values are turned to
 * text by getValueFromField, which both parameter builders share; body values and child details
 * are HTML-escaped, subject values are not. The class holds no state: every member is static.
 */
package com.ibm.openpages.components.lossevent;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.application.EmailUtil;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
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
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.common.logging.LoggerFactory;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;

public class LossEventEmailUtil {

	/**
	 * These three tokens are replaced only after MessageFormat has run, in
	 * replaceConfirmParameters.
	 */
	final static String CONFIRM_TITLE = "$title";
	final static String CONFIRM_CHILDREN = "$children";
	final static String CONFIRM_PARAM_URL = "$url";
	/**
	 * Prefixed to every child entry, so each child starts on its own line in the HTML body.
	 */
	final static String CREATED = "<br>";
	/**
	 * Keys for localized application text, looked up with the current user's locale.
	 */
	final static String EMAIL_CREATED_TEXT = "lossevent.confirm.created";
	final static String EMAIL_CREATE_FAILED_TEXT = "lossevent.confirm.failed";
	/**
	 * Key read through AuroraEnv, not through the configuration service.
	 */
	final static String APPLICATION_URL = "application.url.path";
	/**
	 * The {0} here is replaced by a regex in createHyperlink, not by MessageFormat.
	 */
	final static String VIEW_RESOURCE_EMAIL = "/view.resource.do?fileId={0}";
	final static String EMAIL_FROM_ADDRESS = "lossevent.confirm.from.address";
	final static String EMAIL_SUBJECT_TEXT = "lossevent.confirm.subject";
	final static String EMAIL_BODY_TEXT = "lossevent.confirm.content";

	/** Send a confirmation email
	 * 
	 * Sends out a confirmation email, based on the application configuration, for a created object and its children
	 */
	public static void sendConfirmationEmail(long resourceId,
			LossEventConfig config, IServiceFactory serviceFactory,
			JSONArray objectList) {
		// Services are created from the factory on every call; none are cached.
		IConfigurationService configurationService = serviceFactory
				.createConfigurationService();
		ISecurityService securityService = serviceFactory
				.createSecurityService();
		IResourceService resourceService = serviceFactory
				.createResourceService();
		IMetaDataService metaDataService = serviceFactory.createMetaDataService();

		String emailFieldName = config.getSubmitterEmailFieldName();
		String emailSubjectParameters = config
				.getSubmitterEmailSubjectParameters();
		String emailBodyParameters = config.getSubmitterEmailBodyParameters();

		// Don't send out the email unless all of the required items are in the
		// config
		if (emailFieldName == null || emailSubjectParameters == null
				|| emailBodyParameters == null)
			return;

		// The locale of the current user, not of the recipient, picks every localized text below.
		IUser user = securityService.getCurrentUser();
		Locale locale = user.getLocale();

		IGRCObject resource = resourceService.getGRCObject(new Id(String
				.valueOf(resourceId)));

		// Only a string field can supply the address; a missing field, another field type or an
		// empty value ends the method without sending or logging.
		IField toAddressField = resource.getField(emailFieldName);

		if (toAddressField == null) {
			// TODO throw exception or log error
			return;
		}

		String toAddress = null;
		if (toAddressField instanceof IStringField) {
			IStringField addressField = (IStringField) toAddressField;
			toAddress = addressField.getValue();
		}

		if (toAddress == null) {
			// TODO throw exception or log error
			return;
		}

		// The created and failed texts are only used for child lines; just the from, subject and
		// body texts are required.
		String fromAddress = configurationService
				.getLocalizedApplicationText(EMAIL_FROM_ADDRESS, locale);
		String subjectText = configurationService.getLocalizedApplicationText(
				EMAIL_SUBJECT_TEXT, locale);
		String bodyText = configurationService.getLocalizedApplicationText(
				EMAIL_BODY_TEXT, locale);
		String created = configurationService.getLocalizedApplicationText(
				EMAIL_CREATED_TEXT, locale);
		String failed = configurationService.getLocalizedApplicationText(
				EMAIL_CREATE_FAILED_TEXT, locale);

		if (fromAddress == null || subjectText == null || bodyText == null)
			return;

		// Subject names are comma-separated; a blank Name adds no entry, so later values move down
		// one index.
		List<String> subjectParameters = getParametersFromFields(resource,
				emailSubjectParameters.split(","));
		String[] subjectParamsArray = subjectParameters.toArray(new String[subjectParameters.size()]);

		// The body list holds alternating label and value entries, two per matched field.
		List<String> bodyParameters = getParametersLabelsAndValueFromFields(resource,
						emailBodyParameters.split(","), metaDataService, config.isDisplayResourceIdOfCreatedObjects());
		// Escaping happens before formatting, so markup inside field values reaches the email as
		// text.
		for (int i = 0; i < bodyParameters.size(); i++) {
			bodyParameters.set(i, escapeHtml(bodyParameters.get(i)));
		}

		//Ensure bodyParameters size > number of substitutable onjects in the body text.
		int params = StringUtil.countToken("{", bodyText);
		// Pads the list until it holds more entries than the number of brace tokens counted in the
		// body text, so each counted index has a value.
		while(bodyParameters.size() <= params){
			bodyParameters.add("");
		}
		//Ensure text parameters (labels and values) are on separate lines
		while(bodyParameters.size() > params + 2){
			// Each pass rewrites the placeholder numbered params, where present, into itself plus
			// a new line holding the next label and value; with params 2 and 6 entries, one pass
			// turns {2} into {2}\n{3}: {4} and params becomes 4, ending the loop.
			bodyText = bodyText.replace("{"+params+"}", "{"+params+"}\\n{"+(params +1)+"}: {"+(params +2)+"}");
			params = params + 2;
		}
		String[] bodyParameterLabelAndValuesArray = bodyParameters.toArray(new String[bodyParameters.size()]);
				
		// MessageFormat leaves a placeholder whose index is beyond the array unchanged.
		subjectText = MessageFormat.format(subjectText, subjectParamsArray);
		bodyText = MessageFormat.format(bodyText, bodyParameterLabelAndValuesArray);

		String children = "";
		// Element 0 is skipped; each later element adds a line with the created or failed text,
		// its type label, its name and any error message in parentheses.
		for (int i = 1; i < objectList.size(); i++) {
			JSONObject object = (JSONObject) objectList.get(i);
			String objdId = (String) object.get("resourceId");
			String objName = (String) object.get("name");
			String errMsg = object.get("errMsg") == null ? "" : "("
					+ escapeHtml((String) object.get("errMsg")) + ")";
			// Without a resourceId no lookup is made and the type label stays empty.
			IGRCObject child = objdId == null ? null : resourceService
					.getGRCObject(new Id(objdId));
			String label = child == null ? "" : child.getType()
					.getLocalizedLabel();
			children = children
					.concat(CREATED
							+ (object.get("errMsg") == null ? created : failed)
							+ " " + escapeHtml(label) + ": " + escapeHtml(objName) + " " + errMsg);
		}

		String title = escapeHtml(resource.getType().getLocalizedLabel());
		String link = createHyperlink(resourceId);

		// Tokens are replaced after formatting, so braces in the child list or link are not read
		// as MessageFormat patterns.
		subjectText = replaceConfirmParameters(subjectText, title, children,
				link);
		bodyText = replaceConfirmParameters(bodyText, title, children, link);

		EmailOptions options = new EmailOptions();
		options.setFrom(fromAddress);
		options.setRecipients(toAddress);
		options.setSubject(subjectText);
		options.setBody(bodyText);

		Log logger = LoggerFactory.getLogger();
		logger.debug("Sending out confirmation email..");

		// A send failure is logged and swallowed; the caller is never told.
		try {
			EmailUtil.sendEmail(options);
		} catch (Exception e) {
			logger.error("Error sending confirmation email: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Returns true if value is not null or an empty string
	 * 
	 * @param value
	 * @return
	 */
	private static final boolean isGood(String value) {
		// A whitespace-only string counts as empty.
		if (value != null && value.trim().length() > 0)
			return true;
		return false;
	}

	/**
	 * Encodes HTML special characters so that plain text is shown as text in the email body
	 */
	private static String escapeHtml(String value) {
		// Null passes through as null; only the five characters & < > " and ' are replaced, so
		// "a<b" becomes "a&lt;b".
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds one subject value per listed field, after trimming and stripping a leading "System
	 * Fields:" prefix; Name adds nothing when blank, Description and other fields add "" when
	 * empty.
	 */
	private static List<String> getParametersFromFields(IGRCObject object,
			String[] fields) {
		List<String> parameters = new ArrayList<String>();
		for (String fieldName : fields) {
			fieldName = fieldName.trim();
			fieldName = fieldName.replaceFirst("System Fields:", "");

			if (fieldName.equals("Name")) {
				if(isGood(object.getName()))
					parameters.add(object.getName());
			} else if (fieldName.equals("Description")) {
				String description = object.getDescription();
				parameters.add(isGood(description)?description:"");
			} else {

				IField field = object.getField(fieldName);
				String value = getValueFromField(field);
				if(value == null)
					value = "";
				parameters.add(value);
			}
		}

		return parameters;
	}

	/**
	 * For each listed name, adds a label and a value for every field definition of the object's
	 * type with that exact name; names not defined on the type add nothing, and Resource ID is
	 * dropped unless rID is true.
	 */
	private static List<String> getParametersLabelsAndValueFromFields(IGRCObject object, String[] fields, IMetaDataService metaDataService, boolean rID) {
		List<String> parameters = new ArrayList<String>();

		for (String fieldName : fields) {
			fieldName = fieldName.trim();
			fieldName = fieldName.replaceFirst("System Fields:", "");

			// The type's definitions are fetched again for every listed name.
			List<IFieldDefinition> iFieldDefinitions = object.getType().getFieldsDefinition();
			for (IFieldDefinition field : iFieldDefinitions){
				if (fieldName.equals(field.getName())){
					IField iField = object.getField(fieldName);
					String value;
					if("Resource ID".equals(fieldName)){
						//Checks if Resource ID is to be included in the email content.
						if(!rID){
							// Skips only this definition; the scan of the remaining definitions
							// goes on.
							continue;
						}
						value = object.getId().toString();
					}else if("Name".equals(fieldName)){
						value = object.getName();
					}else{
						value = getValueFromField(iField);
					}
					if(value == null){
						//Value can be null because field not present in the object, in which case the field name is added. Or the user may have not input value 
						//into the field but it is present in the object, in which case the field label is added.
						if(iField != null) {
							parameters.add(field.getLocalizedLabel());
						}else{
							parameters.add(fieldName);
						}						
						value = "";
					}else {
						parameters.add(field.getLocalizedLabel());
					}
					parameters.add(value);
				}
			}
		}
		return parameters;
	}
	
	/**
	 * Turns a typed field into display text; a null field, an unset value or an unhandled field
	 * type gives null.
	 */
	private static String getValueFromField(IField field) {
		String value = null;
		if (field instanceof ICurrencyField) {
			ICurrencyField currencyField = (ICurrencyField) field;
			Double localAmount = currencyField.getLocalAmount();
			if (localAmount != null)
				value = Double.toString(localAmount);
		} else if (field instanceof IEnumField) {
			IEnumField enumField = (IEnumField) field;
			IEnumValue enumVal = enumField.getEnumValue();
			if (enumVal != null)
				value = enumField.getEnumValue().getLocalizedLabel();
		} else if (field instanceof IStringField) {
			IStringField stringField = (IStringField) field;
			value = stringField.getValue();

			if (value != null) {
				// The "$;" separators are joined by ", " after the first is dropped, so "$;A$;B"
				// becomes "A, B".
				value = value.replaceFirst("\\$;", "");
				value = value.replaceAll("\\$;", ", ");
			}

		} else if (field instanceof IFloatField) {
			IFloatField floatField = (IFloatField) field;
			Double floatValue = floatField.getValue();
			if (floatValue != null)
				value = Double.toString(floatValue);
		} else if (field instanceof IIntegerField) {
			IIntegerField integerField = (IIntegerField) field;
			int intValue = integerField.getValue();
			value = Integer.toString(intValue);
		} else if (field instanceof IBooleanField) {
			IBooleanField booleanField = (IBooleanField) field;
			boolean booleanValue = booleanField.getValue();
			value = Boolean.toString(booleanValue);
		} else if (field instanceof IMultiEnumField) {
			IMultiEnumField multiEnumField = (IMultiEnumField) field;
			List<IEnumValue> enumValues = multiEnumField.getEnumValues();
			StringBuffer enumValStrings = new StringBuffer();
			for (IEnumValue enumVal : enumValues) {
				// Multi-enum labels are joined by a bare comma, unlike the ", " used for string
				// fields.
				enumValStrings.append(enumVal.getLocalizedLabel() + ",");
			}
			// drop the trailing separator, if any value was added
			if (enumValStrings.length() > 0)
				enumValStrings = enumValStrings.deleteCharAt(enumValStrings
						.length() - 1);
			value = enumValStrings.toString();

		} else if (field instanceof IDateField) {
			IDateField dateField = (IDateField) field;
			Date dateValue = dateField.getValue();
			if (dateValue != null)
				value = DateFormat.getDateInstance().format(dateValue);
		}

		return value;
	}

	/**
	 * First turns each literal backslash-n pair into a <br> tag, then replaces the three tokens as
	 * plain text, so $ or backslashes in the values are copied unchanged.
	 */
	private static String replaceConfirmParameters(String value, String title,
			String children, String link) {
		String retValue = value;
		retValue = retValue.replaceAll("\\\\n", "<br>");
		retValue = retValue.replace(CONFIRM_TITLE, title);
		retValue = retValue.replace(CONFIRM_CHILDREN, children);
		retValue = retValue.replace(CONFIRM_PARAM_URL, link);

		return retValue;
	}

	/**
	 * Returns an HTML anchor to the object's view page, or "" when the application URL property is
	 * blank, which makes $url vanish; resource 1234 gives the base URL followed by
	 * /view.resource.do?fileId=1234.
	 */
	private static String createHyperlink(long resourceId) {
		String applicationUrl = AuroraEnv.getProperty(APPLICATION_URL);
		if (isGood(applicationUrl)) {
			String link = applicationUrl
					+ VIEW_RESOURCE_EMAIL.replaceFirst("[{]0[}]",
							String.valueOf(resourceId));
			String retVal = "<a target=\"_blank\" href=\"" + link
					+ "\"> here </a>";
			return retVal;
		}
		return "";

	}
}
