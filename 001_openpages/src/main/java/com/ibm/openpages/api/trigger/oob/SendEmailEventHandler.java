/*
 * Sends notification emails when a GRC object is created or updated, to the users or groups named
 * in configured fields. Each handleEvent overload takes the event's resource and passes it to
 * processToSendEmail. That method compares each configured field's current value with its original
 * value and decides whether to mail the new value, the old value, or both. sendEmailToUser treats
 * a value as a multi-user list, a single user or a group, expanding group members recursively. For
 * a user, it builds EmailOptions from the handler attributes, field-derived subject and body
 * parameters and an optional resource link. Any exception is logged and reported through
 * throwException with the event's context.
 */
package com.ibm.openpages.api.trigger.oob;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.application.EmailUtil;
import com.ibm.openpages.api.logging.LoggerFactory;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.ICurrencyField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IFloatField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.resource.util.ResourceUtil;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.trigger.events.AbstractResourceEvent;
import com.ibm.openpages.api.trigger.events.CreateResourceEvent;
import com.ibm.openpages.api.trigger.events.CreateResourceWithRelationsEvent;
import com.ibm.openpages.api.trigger.events.UpdateResourceEvent;
import com.ibm.openpages.api.trigger.ext.DefaultEventHandler;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;

public class SendEmailEventHandler extends DefaultEventHandler {
	
	/**
	 * Keys in this block are looked up in the map returned by getAttributes(); every value arrives
	 * as a string and is parsed where a boolean or number is needed.
	 */
	private static final String FROM_ADDRESS = "from.address";

	private static final String FROM_NAME = "from.name";

	private static final String USER_FIELDS = "user.fields";

	private static final String SUBJECT_APP_STR_KEY = "email.subject.string.key";

	private static final String SUBJECT_PARAMS_FIELDS = "email.subject.parameter.fields";

	private static final String BODY_APP_STR_KEY = "email.body.string.key";

	private static final String BODY_PARAMS_FIELDS = "email.body.parameter.fields";

	/**
	 * When true, the current user in a field is mailed only if the field value differs from its
	 * original value.
	 */
	private static final String ON_CHANGE_ON = "on.change.only";
	
	/**
	 * When true, the previous user of a changed field is also mailed, using the email.old.*
	 * subject and body settings.
	 */
	private static final String NOTIFY_OLD_USERS = "notify.old.users";
	
	private static final String OLD_SUBJECT_APP_STR_KEY = "email.old.subject.string.key";

	private static final String OLD_SUBJECT_PARAMS_FIELDS = "email.old.subject.parameter.fields";

	private static final String OLD_BODY_APP_STR_KEY = "email.old.body.string.key";

	private static final String OLD_BODY_PARAMS_FIELDS = "email.old.body.parameter.fields";

	private static final String IGNORE_FAILURE = "ignore.failure";

	/**
	 * Read from AuroraEnv properties, not from the handler attributes.
	 */
	private static final String APPLICATION_URL = "application.url.path";

	private static final String MAIL_TIMEOUT = "mail.timeout";

	private static final String MAIL_RETRY_TIMES = "mail.retry.times";
	
	/**
	 * The {0} placeholder is replaced with the numeric resource id to form the link appended to
	 * the email.
	 */
	private static final String VIEW_RESOURCE_EMAIL = "/view.resource.do?fileId={0}";
	
	private static final String MULTI_VALUED_SELECTOR_SEPARATOR = "$;";
	
	/**
	 * Regex-escaped form of the separator for String.split, because $ is an end-of-input anchor in
	 * a regular expression.
	 */
	private static final String ESCAPE_MULTI_VALUED_SELECTOR_SEPARATOR = "\\$;";


	/**
	 * Logger for this handler
	 */
	private Log logger = LoggerFactory.getLoggerFactory().getLogger();
	
	
	/**
	 *  Handles the creation event by sending emails to the users in the configured fields.
	 * 
	 *  @param event a {@link CreateResourceEvent} representing the creation event
	 *         captured. 
	 *      
	 *  @see AbstractResourceEvent
	 */	
	public boolean handleEvent(CreateResourceEvent event) {
		
		// The created resource is cast directly, so the handler relies on the event carrying an
		// IGRCObject.
		IGRCObject obj = (IGRCObject)event.getCreatedResource();
		
      	processToSendEmail(obj,event);
       
		return true;
	}
	
	/**
	 *  Handles the creation event by sending emails to the users in the configured fields.
	 * 
	 *  @param event a {@link CreateResourceWithRelationsEvent} representing the creation event
	 *         captured
	 *      
	 *  @see AbstractResourceEvent
	 */	
	public boolean handleEvent(CreateResourceWithRelationsEvent event) {
				
		IGRCObject obj = (IGRCObject)event.getCreatedResource();
		
    	processToSendEmail(obj,event);
       
		return true;
	}
	
	public boolean handleEvent(UpdateResourceEvent event) {
		
		// Update events expose the object through getResource rather than getCreatedResource.
		IGRCObject obj = (IGRCObject)event.getResource();
      	processToSendEmail(obj,event);
		return true;
	}
	
	private void processToSendEmail(IGRCObject obj, AbstractResourceEvent regEvent){
				
		Context context = regEvent.getContext();
		
		HashMap<String,String> attributes = getAttributes();
		
		boolean notifyOldUsers = Boolean.parseBoolean(attributes.get(NOTIFY_OLD_USERS));
		boolean onChangeOnly = Boolean.parseBoolean(attributes.get(ON_CHANGE_ON));
		
		logger.debug("Notify Old User = "+notifyOldUsers);
		logger.debug("On Change Only = "+onChangeOnly);
		
		String userFieldsStr = attributes.get(USER_FIELDS);
			
		try {
			
			// user.fields holds a comma-separated list of field paths on the object; each path is
			// evaluated independently.
			String[] userFieldArr = userFieldsStr.split(",");
			
			for(String userFieldPath : userFieldArr){
							
				IField f = obj.getField(userFieldPath);
				String object = getValueFromField(f);
							
				// Value the field held before this event, used to detect whether the selected user
				// changed.
				String originalObject = (String) ResourceUtil.getOriginalValueForField(userFieldPath, obj);
					
				if(isGood(object)||isGood(originalObject)){
					// True when the value changed: the original is set and differs from the
					// current value, or the original is blank and the current is set. For example,
					// "alice" to "bob" gives true, while "alice" to "alice" gives false.
					boolean bothUserEssentiallySame = (isGood(originalObject)&&(!originalObject.equals(object)))||(!isGood(originalObject)&&isGood(object));
					
					
					// The old user is mailed only when the field changed and it actually had a
					// previous value.
					if(notifyOldUsers){
						if(bothUserEssentiallySame&&isGood(originalObject)){
							sendEmailToUser(originalObject, attributes, obj, context, true);
						}
					}
					// With on.change.only false, the current user is mailed on every event where
					// the field is set, even if unchanged.
					if((onChangeOnly && bothUserEssentiallySame) || (!onChangeOnly && isGood(object))){
						sendEmailToUser(object, attributes, obj, context, false);

					}
				}
			}
			
		} catch(Exception e){
			logger.error("Failed to send email from SendEmailEventHandler..",e);
			// Turns any failure in the loop, including errors thrown while sending, into the
			// handler's error for this context.
			throwException("Failed to send email from SendEmailEventHandler..", Collections.emptyList(), e, context);
		}
	}

private void sendEmailToUser(String userNameField,HashMap<String,String> attributes, IGRCObject obj, Context context,boolean useOldSetting) throws Exception{

	// Multi-valued selector values begin with the separator and list several names, so they are
	// split and each name goes back through this method.
	if(userNameField.startsWith(MULTI_VALUED_SELECTOR_SEPARATOR)){
		logger.debug("Precessing email for Multi Users: "+userNameField);
		//Multi-valued Selector, Multi-User.
		sendEmailToMultiUsers(userNameField, attributes, obj, context,useOldSetting);
		return;
	}
	IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
	ISecurityService securityService = serviceFactory.createSecurityService();
	IUser selectedUser=null; 
	
	IGroup selectedUserGroup=null; 
	
	// A failed user lookup is taken to mean the name is a group; if the group lookup also throws,
	// the exception propagates to the caller.
	try{
		selectedUser = securityService.getUser(userNameField);
	} catch(Exception e){
		logger.debug("Processing email for Group "+userNameField);
		//Maybe this is Group then..
		selectedUserGroup = securityService.getGroup(userNameField);
		sendEmailToGroupMembers(selectedUserGroup, attributes, obj, context,useOldSetting);
	}
			
	// Reached with both null only when getUser returns null without throwing.
	if(selectedUser == null && selectedUserGroup==null){
		logger.error("Cannot get user "+userNameField);
		throwException("The value in the field is not a valid user name.",Collections.emptyList(),null,context);
	}
		
	if(selectedUser != null){
						
		boolean ignoreError = Boolean.parseBoolean(attributes.get(IGNORE_FAILURE));
		
		String fromEmailAddress = attributes.get(FROM_ADDRESS);
		// Falls back to the system sender address when StringUtil.isEmptyOrDefault reports the
		// attribute empty or equal to the given default; the sender name is handled the same way
		// below.
		if(StringUtil.isEmptyOrDefault(fromEmailAddress, "donotreply@mailer.example")){
			fromEmailAddress=EmailUtil.getFromAddress();
		}
					
		String fromName = attributes.get(FROM_NAME);
		if(StringUtil.isEmptyOrDefault(fromName, "OpenPages"))
			fromName = EmailUtil.getFromName();		


		logger.debug("Sending email from "+fromEmailAddress);		
		
		String toEmailAddress = selectedUser.getEmailAddress();
		// The recipient's locale is passed to EmailOptions along with the subject and body keys,
		// for resolving those keys into text.
		Locale locale = selectedUser.getLocale();
			
		logger.debug("Sending email to user: "+userNameField+" with email address: "+toEmailAddress);
					
		String subjectStringKey = null;
		String[] subjectParamsArr = null;
				
		String bodyStringKey = null;
		String[] bodyParamsArr = null;
		
		// Old users get the email.old.* keys and parameter fields; current users get the regular
		// ones.
		if(useOldSetting){
			
			subjectStringKey=attributes.get(OLD_SUBJECT_APP_STR_KEY);
			List<String> subjectParams = getParametersFromFields(obj, attributes.get(OLD_SUBJECT_PARAMS_FIELDS).split(","));
			subjectParamsArr = subjectParams.toArray(new String[subjectParams.size()]);
			
			bodyStringKey=attributes.get(OLD_BODY_APP_STR_KEY);
			List<String> bodyParams = getParametersFromFields(obj, attributes.get(OLD_BODY_PARAMS_FIELDS).split(","));
			bodyParamsArr = bodyParams.toArray(new String[bodyParams.size()]);
				
		}else{
						
			subjectStringKey=attributes.get(SUBJECT_APP_STR_KEY);			
			List<String> subjectParams = getParametersFromFields(obj, attributes.get(SUBJECT_PARAMS_FIELDS).split(","));
			subjectParamsArr = subjectParams.toArray(new String[subjectParams.size()]);
			
			bodyStringKey=attributes.get(BODY_APP_STR_KEY);			
			List<String> bodyParams = getParametersFromFields(obj, attributes.get(BODY_PARAMS_FIELDS).split(","));
			bodyParamsArr = bodyParams.toArray(new String[bodyParams.size()]);
		
		}
		
		
		StringBuffer linkSb = new StringBuffer();
		String webPartialUrlPath = AuroraEnv.getProperty(APPLICATION_URL);
				
		// The link is added only when the application URL property is set. For example, a path P
		// and resource id 1234 give P followed by /view.resource.do?fileId=1234.
		if(isGood(webPartialUrlPath)){
			// The pattern [{]0[}] matches the literal {0}; the cast to GRCObjectImpl is what
			// exposes the resource id.
			String resourceLink = VIEW_RESOURCE_EMAIL.replaceFirst("[{]0[}]", Long.toString(((GRCObjectImpl)obj).getResource().getResourceId().getId()));
			linkSb.append(webPartialUrlPath+resourceLink);
		}
			
		logger.debug("Sending out email..");
		
		EmailOptions emailOpts = new EmailOptions();
		emailOpts.setFromAddress(fromEmailAddress);
		emailOpts.setFromName(fromName);
		emailOpts.setRecipients(toEmailAddress);
		emailOpts.setSubjectTextKey(subjectStringKey);
		emailOpts.setSubjectParams(subjectParamsArr);
		emailOpts.setLinkBuffer(linkSb);
		emailOpts.setBodyTextKey(bodyStringKey);
		emailOpts.setBodyParams(bodyParamsArr);
		emailOpts.setIgnoreError(ignoreError);
		emailOpts.setContext(context);
		emailOpts.setLocale(locale);
		 
		 
		// Set timeout if provided
		String timeout = attributes.get(MAIL_TIMEOUT);
		// A non-numeric timeout or retry count makes Integer.parseInt throw, which reaches the
		// catch in processToSendEmail.
		if (StringUtil.isGood(timeout)) {
			emailOpts.setTimeout(Integer.parseInt(timeout));
		}

		// Set the retry times if provided
		String retry_times = attributes.get(MAIL_RETRY_TIMES);
		if (StringUtil.isGood(retry_times)) {
			emailOpts.setRetryTimes(Integer.parseInt(retry_times));
		}
		
		EmailUtil.sendEmail(emailOpts);
	}
}

/**
 * For example, "$;alice$;bob" splits into "", "alice" and "bob"; the empty leading entry is
 * skipped by the isGood check.
 */
private void sendEmailToMultiUsers(String userNameField,HashMap<String,String> attributes, IGRCObject obj, Context context,boolean useOldSetting) throws Exception{
	String[] users = userNameField.split(ESCAPE_MULTI_VALUED_SELECTOR_SEPARATOR);
		for(String user : users){
			if(isGood(user)){
				sendEmailToUser(user,attributes,obj,context,useOldSetting);
			}
		}
	
}


/**
 * Walks the group's members: each user is mailed by name through sendEmailToUser, so it is looked
 * up again, and each nested group is expanded by recursion.
 */
private void sendEmailToGroupMembers(IGroup selectedUserGroup,HashMap<String,String> attributes, IGRCObject obj, Context context,boolean useOldSetting) throws Exception{
	
	Iterator<ISecurityPrincipal> groupMembers = selectedUserGroup.getMembers(true);
	while(groupMembers.hasNext()){
		ISecurityPrincipal member = groupMembers.next();
		if(member instanceof IUser){
			IUser aUser = (IUser)member;
			String userName = aUser.getName();
			sendEmailToUser(userName,attributes,obj,context,useOldSetting);
		}else if(member instanceof IGroup){
			IGroup aGroup = (IGroup)member;
			sendEmailToGroupMembers(aGroup,attributes,obj,context,useOldSetting);
		}
	}
	
}


/**
 * Collects the subject or body parameters in the order of the given field paths. Blank values are
 * dropped rather than kept as placeholders, so fields "A,B,C" with B blank give two parameters,
 * and C's value moves into the second position.
 */
private List<String> getParametersFromFields(IGRCObject obj, String[] fieldArr) {
	
	List<String> paramValues = new ArrayList<String>();
	
	for(String fieldPath : fieldArr){
		
		// The literal path "name" maps to the object's own name instead of a field lookup.
		if(fieldPath.equals("name")){
			
			if(isGood(obj.getName()))
				paramValues.add(obj.getName());
			
		} else {
			IField f = obj.getField(fieldPath);
			String object = getValueFromField(f);
			
			//for multi select just join the enum values with comma.
			if(isGood(object))
				paramValues.add(object);	
			
		}
	}
	
	return paramValues;
	
	
}

/**
 * Converts a field to text by its runtime type; a null field or an unhandled type yields null.
 * Currency fields use the local amount.
 */
private String getValueFromField(IField field){
	
	String valueStr = null;		  
	if(field instanceof ICurrencyField){
		
		ICurrencyField cufield = (ICurrencyField)field;
		Double value = cufield.getLocalAmount();
		if(value!=null)
			valueStr = Double.toString(value);
		
	} else if (field instanceof IEnumField){
		IEnumField enumField = (IEnumField)field;
		IEnumValue value = enumField.getEnumValue();
		if(value!=null)
			valueStr = value.getName();					
	}else if(field instanceof IStringField){
		IStringField strField = (IStringField)field;
		valueStr = strField.getValue();	
	}else if(field instanceof IFloatField){
		IFloatField floatField = (IFloatField)field;
		Double value = floatField.getValue();	
		if(value!=null)
			valueStr = Double.toString(value);
	}else if(field instanceof IIntegerField){
		IIntegerField intField = (IIntegerField)field;
		// Unlike the currency and float branches, there is no null check here; the value is always
		// formatted.
		int value = intField.getValue();	
		valueStr = Integer.toString(value);
	}else if(field instanceof IBooleanField){
		IBooleanField boolField = (IBooleanField)field;
		boolean value = boolField.getValue();	
		valueStr = Boolean.toString(value);
	}else if(field instanceof IMultiEnumField){
		// Multi-select values are joined with commas, e.g. High and Low become "High,Low"; an
		// empty selection gives an empty string.
		IMultiEnumField multiEnum = (IMultiEnumField)field;
		List<IEnumValue> values = multiEnum.getEnumValues();
		StringBuffer enumValues = new StringBuffer();
		for(IEnumValue value : values){
			enumValues.append(value.getName()+",");
		}
		
		// drop the trailing comma, if any value was appended
		if(enumValues.length() > 0)
			enumValues = enumValues.deleteCharAt(enumValues.length()-1);
		valueStr = enumValues.toString();
		
	}
		
	return valueStr;
}

/**
 * False for null, empty and whitespace-only strings, so such values are never mailed or used as
 * parameters.
 */
private final boolean isGood(String str) { 
	return (str != null) && (str.trim().length() > 0); 
}

}
