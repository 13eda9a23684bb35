package com.ibm.openpages.api.service.local.application;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.application.EmailUtil;
import com.ibm.openpages.api.metadata.FieldDependencyType;
import com.ibm.openpages.api.metadata.IControllerFieldMap;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFieldDependency;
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
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.I18NEnumValString;
import com.openpages.sdk.i18n.I18NObjectString;
import com.openpages.sdk.i18n.I18NPropertyTypeString;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.metadata.EnumValId;
import com.openpages.sdk.util.StringUtil;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * Builds one lifecycle notification email per recipient, resolved from an object's assignee field.
 * It also derives lifecycle field names within a field group.
 */
public class LifecycleUtil {
	/** String - Lifecycle Name field name */
	public static final String FIELD_NAME = "LCName";
	
	/** String - Lifecycle Stage field name */
	public static final String FIELD_STAGE = "LCStage";
	
	/** String - Lifecycle Transition field name */
	public static final String FIELD_TRANSITION = "LCTransition";
	
	/** String - Lifecycle Status field name */
	public static final String FIELD_STATUS = "LCStatus";
	
	/** String - Lifecycle AppData field name */
	public static final String FIELD_APP_DATA = "LCAppData";
	
	/** String - Lifecycle field group name */
	public static final String FIELD_GROUP_LC_STD = "OPLC-Std";
	
	/** String - Lifecycle Assignee field name */
	public static final String FIELD_ASSIGNEE = "LCAssignee";

	/** String - Lifecycle Comment field name */
	public static final String FIELD_COMMENT = "LCComment";
	
	/** String - Lifecycle InReview field name */
	public static final String FIELD_INREVIEW = "LCInReview";
	
	/** String - Lifecycle ReadOnly field name */
	public static final String FIELD_READONLY = "LCReadOnly";
	
	/** String - Lifecycle Update Assignee field name */
	public static final String FIELD_UPDATEASSIGNEE = "LCUpdateAssignee";
	
	/** String - "objecttype" */
	public static final String OBJECT_TYPE_NAME_ATTR = "objecttype";
	
	/** String - "lifecyclegroup" */
	public static final String FIELD_GROUP_ATTR = "lifecyclegroup";
	
	/** String - "readonly" */
	public static final String READONLY_ATTR = "readonly";
	
	/** String - "reviewmode" */
	public static final String REVIEWMODE_ATTR = "reviewmode";

	/** String - "sendemail" */
	public static final String SENDEMAIL_ATTR = "sendemail";

	/** the email address that is sent from */
	public static final String ATTR_FROM_ADDRESS = "from.address";

	/** the name the email is sent from */
	public static final String ATTR_FROM_NAME = "from.name";

	/** the mail timeout */
    public static final String ATTR_MAIL_TIMEOUT = "mail.timeout";

    /** the number of times to retry with failure */
    public static final String ATTR_MAIL_RETRY_TIMES = "mail.retry.times";

	/** XML - Lifecycle transition name to create a process */
	public static final String XML_TRANSITION_CREATENAME = "createtransition";
	
	/**
	 * Non-translatable String - Program type name
	 */
	public static final String TYPE_PROGRAM = "Program";
	
	/**
	 * Non-translatable String - QuestionnaireAssessment type name.
	 */
	public static final String TYPE_QUESTIONNAIREASSESSMENT = "QuestionnaireAssessment";
	/**
	 * "{0}" is replaced by the object id when the link is built.
	 */
	static final String VIEW_QUESTIONNAIREASSESSMENT_PATH = "/app/jspview/questionnaire/assessment?id={0}";
	
	/**
	 * Comma-separated field tokens; spaces around commas are trimmed when used.
	 */
	static final String QUESTIONNAIREASSESSMENT_SUBJECT_PARAMS_FIELDS = 
	    "name,OPLC-QAssessment:LCStage";
	static final String QUESTIONNAIREASSESSMENT_BODY_PARAMS_FIELDS = 
		"OPLC-Std:LCAssignee, name,OPLC-QAssessment:LCStage,OPLC-QAssessment:LCStatus,OPLC-Std:LCComment";
	/**
	 * String key - Lifecycle email subject template text in app strings.
	 */
	static final String EMAIL_QUESTIONNAIREASSESSMENT_SUBJECT_KEY =
		"lifecycle.qassessment.email.subject";
	
	/**
	 * String key - Lifecycle email content template text in app strings.
	 */
	static final String EMAIL_QUESTIONNAIREASSESSMENT_CONTENT_KEY =
		"lifecycle.qassessment.email.content";
	static final String VIEW_RERIEW_APPROVE_ATTEST_PATH = "/app/jspview/appLoader?objectid={0}";
	static final String TYPE_INCIDENT = "Incident";
	static final String EMAIL_INCIDENT_SUBJECT_KEY =
	    "lifecycle.incident.email.subject";
	
	// original.  will be used if appropriate, otherwise use new choice keys.
	static final String EMAIL_INCIDENT_ORIGINAL_KEY =
	    "lifecycle.incident.email.content";
	
	// when link choice is 1st one "OpenPages Link"
	static final String EMAIL_INCIDENT_CONTENT_KEY =
	    "lifecycle.incident.op.email.content";
	
	// when link choice is 2nd one "Review Approve Attest Link"
	static final String EMAIL_INCIDENT_RAALINK_CONTENT_KEY =
	    "lifecycle.incident.RAALink.email.content";
	
	// when link choice is both
	static final String EMAIL_INCIDENT_BOTH_CONTENT_KEY =
	    "lifecycle.incident.both.email.content";
	
	
	static final String TYPE_SOXISSUE = "SOXIssue";
	static final String EMAIL_SOXISSUE_SUBJECT_KEY =
	    "lifecycle.soxissue.email.subject";
	
    // when link choice is 1st one "OpenPages Link"
	static final String EMAIL_SOXISSUE_CONTENT_KEY =
	    "lifecycle.soxissue.email.content";
	
	// when link choice is 2nd one "Review Approve Attest Link"
	static final String EMAIL_SOXISSUE_RAALINK_CONTENT_KEY =
	    "lifecycle.soxissue.RAALink.email.content";
	
	// when link choice is both
	static final String EMAIL_SOXISSUE_BOTH_CONTENT_KEY =
	    "lifecycle.soxissue.both.email.content";
	
	static final String TYPE_SOXCONTROL = "SOXControl";
	static final String EMAIL_SOXCONTROL_SUBJECT_KEY =
	    "lifecycle.soxcontrol.email.subject";
	
	// when link choice is 1st one "OpenPages Link"
	static final String EMAIL_SOXCONTROL_CONTENT_KEY =
	    "lifecycle.soxcontrol.email.content";

	// when link choice is 2nd one "Review Approve Attest Link"
	static final String EMAIL_SOXCONTROL_RAALINK_CONTENT_KEY =
	    "lifecycle.soxcontrol.RAALink.email.content";
	
	// when link choice is both
	static final String EMAIL_SOXCONTROL_BOTH_CONTENT_KEY =
	    "lifecycle.soxcontrol.both.email.content";
	
	static final String TYPE_LOSSEVENT = "LossEvent";
	static final String EMAIL_LOSSEVENT_SUBJECT_KEY =
	    "lifecycle.lossevent.email.subject";
	
	// when link choice is 1st one "OpenPages Link"
	static final String EMAIL_LOSSEVENT_CONTENT_KEY =
	    "lifecycle.lossevent.email.content";
	
	// when link choice is 2nd one "Review Approve Attest Link"
	static final String EMAIL_LOSSEVENT_RAALINK_CONTENT_KEY =
	    "lifecycle.lossevent.RAALink.email.content";
	
	// when link choice is both
	static final String EMAIL_LOSSEVENT_BOTH_CONTENT_KEY =
	    "lifecycle.lossevent.both.email.content";
	
	/**
	 * Compared with the localized labels of the resolved AppData values.
	 */
	static final String FIELD_APP_DATA_OPTION_OPLINK = "OpenPages Link";
	
	static final String FIELD_APP_DATA_OPTION_REVIEW_APPROVE_ATTEST = "Review Approve Attest Link";
	
	static final String TYPE_QUESTIONNAIRE_TEMPLATE = "QuestionnaireTemplate";
	
	static final String FIELD_TEMPLATE_TITLE = "OPSS-Qtemp-Shared:Title";
	
	/**
	 * Keys read from the attributes map, which override the per-type defaults.
	 */
	public static final String SUBJECT_APP_STR_KEY = "email.subject.string.key";
	public static final String SUBJECT_PARAMS_FIELDS = "email.subject.parameter.fields";
	public static final String BODY_APP_STR_KEY = "email.body.string.key";
	public static final String BODY_PARAMS_FIELDS = "email.body.parameter.fields";
	public static final String RESOURCE_PATH = "email.resource.path";
	
	static final String EMAIL_PARAM_QUESTIONNAIRE_TEMPLATE_TITLE = "$questionnaireTemplateTitle";
	static final String EMAIL_PARAM_URL = "$url";
	static final String EMAIL_PARAM_RAAURL = "$raaurl";
	static final String EMAIL_POSSIBLE_ACTIONS = "$possibleActions";
	static final String EMAIL_PARAM_OBJECTTYPE = "$objecttype";
	static final String EMAIL_PARAM_REVIEW_APPROVE_ATTEST_URL = "$RAAurl";
	
	static final String APPLICATION_URL = "application.url.path";
	
	static final String VIEW_RESOURCE_EMAIL = "/view.resource.do?fileId={0}";

	// selector multi value seperate string
	static final String MULTI_VALUED_SELECTOR_SEPARATOR = "$;";
	
	// selector multi value escape string
	static final String ESCAPE_MULTI_VALUED_SELECTOR_SEPARATOR = "\\$;";
	
	/**
	 * Default String key - Lifecycle email subject template text in app strings.
	 */
	static final String EMAIL_SUBJECT_KEY =
		"lifecycle.default.email.subject";
	
	/**
	 * Default String key - Lifecycle email content template text in app strings.
	 */
	static final String EMAIL_CONTENT_KEY =
		"lifecycle.default.email.content";
	
	/**
	 * Send Emails to the user with the lifecycle internal format - email will include the lifecycle object,
	 * stage, comments etc. 
	 * @param object
	 * @throws Exception
	 */
	public static void processSendEmail(IGRCObject object, Context context, Map<String, String> attributes,
	                                                               String lifecycleFieldGroupName) throws Exception
	{
		// Every email is built before any is sent, so a build failure for one recipient stops all
		// sending. A send failure partway through leaves the earlier emails already sent.
		List<EmailOptions> emailOptions = processGetEmails(object, context, attributes, lifecycleFieldGroupName);
		
		final Log logger = LoggerFactory.getLogger();
		logger.debug("Sending out email..");
		for(EmailOptions email: emailOptions)
		{
			EmailUtil.sendEmail(email);
		}
	}
	
	/**
	 * Creates the emails based on the lifecycle send email, user assignee attributes, without email sending.
	 * @param object
	 * @return
	 */
	public static List<EmailOptions> processGetEmails(IGRCObject object, Context context, Map<String, String> attributes,
																	                         String lifecycleFieldGroupName)
	{
		
		final List<EmailOptions> emailOptions = new ArrayList<EmailOptions>();
		final Log logger = LoggerFactory.getLogger();
		
		// The group name is required even though the assignee lookup does not use it. Later field
		// names are derived from it.
		if(!isGood(lifecycleFieldGroupName))
		{
			logger.info("No Lifecycle field group.");
			throw new IllegalArgumentException("No Lifecycle field group.");
		}
		
		// get the user field, and use user name to get the user object
		final IField assigneeField = object.getField(LifecycleUtil.getLifecycleAssigneeFieldName(FIELD_GROUP_LC_STD));
		// A missing assignee field (null) or one of another type produces no emails and no error.
		if(!(assigneeField instanceof IStringField))
		{
			logger.info("The assignee field is invalid.");
			return emailOptions;
		}
		
		final IStringField stringField = (IStringField)assigneeField;
		if(stringField.isNull())
		{
			// no assignee, so just return.
			return emailOptions;
		}
		
		String userFieldValue = stringField.getValue();
		emailOptions.addAll(getEmailOptionsToUserField(userFieldValue, object, context, 
									attributes, lifecycleFieldGroupName));
		return emailOptions;
	}

	private static List<EmailOptions> getEmailOptionsToUserField(String userFieldValue, 
			IGRCObject object, Context context, Map<String, String> attributes,
			String lifecycleFieldGroupName)
	{
		List<EmailOptions> emailOptions = new ArrayList<EmailOptions>();
		if(!isGood(userFieldValue))
		{
			// empty, just return
			return emailOptions;
		}
		final Log logger = LoggerFactory.getLogger();
		if(userFieldValue.startsWith(MULTI_VALUED_SELECTOR_SEPARATOR))
		{
			logger.debug("Precessing email for Multi Users: " + userFieldValue);
			
			// has selector multi-value as prefix, so deal with Selector
			String[] userOrGroupNames = userFieldValue.split(ESCAPE_MULTI_VALUED_SELECTOR_SEPARATOR);
			for(String userOrGroupName: userOrGroupNames)
			{
				if(isGood(userOrGroupName))
				{
					emailOptions.addAll(getEmailOptionsToUserOrGroup(userOrGroupName, object, context, 
							attributes, lifecycleFieldGroupName));
				}
			}
		}
		else
		{
			// no prefix, then get the options associated, and move forward.
			emailOptions.addAll(getEmailOptionsToUserOrGroup(userFieldValue, object, context, 
					attributes, lifecycleFieldGroupName));
		}
		return emailOptions;
	}


	/**
	 * Call OpenPages SDK method to get user or group, and then get ready for email
	 * If no user or group found, then throw exception.
	 * @param userOrGroupName - required parameter. User or group name
	 * @param object - required parameter
	 * @param context
	 * @return - a list of EmailOptions
	 */
	private static List<EmailOptions> getEmailOptionsToUserOrGroup(String userOrGroupName, IGRCObject object, 
	                        Context context, Map<String, String> attributes, String lifecycleFieldGroupName)
	{
	    final IServiceFactory serviceFactory = ServiceFactory
                                                    .getServiceFactory(context);
	    final ISecurityService securityService = serviceFactory
	                                                    .createSecurityService();
	    final List<EmailOptions> emailOptions = new ArrayList<EmailOptions>();
	    final Log logger = LoggerFactory.getLogger();
	    // Get the user object associated with the field value
	    IUser user = null;
	    // The lookup tries a user first. When getUser throws, user stays null and the group lookup
	    // follows. When the user exists but building the email fails, an IllegalStateException
	    // aborts the whole lifecycle update rather than falling back to a group.
	    try
	    {
	        user = securityService.getUser(userOrGroupName);
	        emailOptions.add(getEmailOptionsToUser(user, object, context, 
	                                       attributes, lifecycleFieldGroupName));
	    }
	    catch (Exception e) 
	    {
	        if(user != null)
	        {
    	        logger.error("Lifecycle unable to setup email for user " + user.getName(), e);
    	        // have to throw exception, or the SDK just assign empty for assignee field.
    	        throwException("Lifecycle unable to setup email for user " + user.getName());
	        }
	        
	        IGroup group = null;
	        try
	        {
	            group = securityService.getGroup(userOrGroupName);
	            emailOptions.addAll(getEmailOptionsToGroup(group, object, context,
                                                   attributes, lifecycleFieldGroupName));
	        }
	        catch (Exception e2) 
	        {
	            // The group was found but one of its members failed, so the update is aborted.
	            if( group != null)
	            {
                    logger.error("Lifecycle unable to setup email for group " + group.getName(), e2);
                    // cannot assign group to the assignee field. Have to throw exception to stop wrong assignment. 
                    throwException("Lifecycle unable to setup email for group " + group.getName());
	            }
	            else
	            {
	                // The name matched neither a user nor a group. This is an
	                // IllegalStateException, not a silent skip.
	                logger.error("Cannot get user or group from '" + userOrGroupName + "'");
	                throwException("The value in the field is not a valid user name.");
	            }
	            
	        }
	    }
	    return emailOptions;
	}
	
	private static void throwException(String message)
	{
		throw new IllegalStateException(message);
	}

	/**
	 * Recursively collects the email options for all the members(user, subgroup) in the Group
	 * @param group - the group we fetch the members from
	 * @param object - this is needed in getEmailOptionsToUser().
	 * @param context
	 * @throws Exception
	 */
	private static List<EmailOptions> getEmailOptionsToGroup(IGroup group, IGRCObject object, Context context,
	                    Map<String, String> attributes, String lifecycleFieldGroupName) throws Exception {
	    
	    List<EmailOptions> emailOptions = new ArrayList<EmailOptions>();
	    
	    // Get group members iterator
	    Iterator<ISecurityPrincipal> members = group.getMembers(true);
	
	    while (members.hasNext()) {
	        ISecurityPrincipal member = members.next();
	        if (member instanceof IUser) {
	            // email to individual user
	            IUser user = (IUser) member;
	            emailOptions.add(getEmailOptionsToUser(user, object, context, attributes, lifecycleFieldGroupName));
	        } else if (member instanceof IGroup) {
	            // handle sub group recursively
	            IGroup memberGroup = (IGroup) member;
	            // Nested groups are followed recursively. A user reached through several groups
	            // receives one email per path, since duplicates are not removed.
	            emailOptions.addAll(getEmailOptionsToGroup(memberGroup, object, context, attributes, lifecycleFieldGroupName));
	        }
	    }
	    
	    return emailOptions;
	}

	/**
	 * Builds the email options for one user
	 * @param user - IUser object. required parameter
	 * @param object - the IGRCObject. required parameter.
	 * @param context
	 * @param attributes - configure information in the attribute
	 * @param lifecycleFieldGroupName - the lifecycle field group name
	 * @throws Exception - e.g. SDK exceptions
	 */
	private static EmailOptions getEmailOptionsToUser(IUser user, IGRCObject object,
            Context context, Map<String, String> attributes, String lifecycleFieldGroupName) throws Exception 
    {
	    final String toAddress = user.getEmailAddress();
	    // Retrieve the locale in order to send a localize email
	    Locale locale = user.getLocale();
	    // when set, the body parameters are values only, without labels
	    boolean useOriginal = false;
	    // A user without a locale still gets an email, in en_US, and an error is logged.
	    if (locale == null)
	    {
            // Use the default locale when locale is not set for a user
            locale = new Locale("en", "US");
            final Log logger = LoggerFactory.getLogger();
            logger.error("Locale not specified for user "
                               + user.getDisplayName() + "; default to en-US locale.");
	    }
	    final String fromAddress;
        // only if the configuration set the fromAddress will be used, otherwise get the reply address value
        // from the email provider.
        String fromAddressAttr = attributes.get(ATTR_FROM_ADDRESS);
        // The configured sender is used unless isEmptyOrDefault rejects it. Otherwise the email
        // provider's address applies. The sender name below follows the same rule.
        if (StringUtil.isEmptyOrDefault(fromAddressAttr, "donotreply@mailer.example"))
        {
            // if configuration value is not available, use default
            fromAddress = EmailUtil.getFromAddress();
        }
        else {
        	fromAddress = fromAddressAttr;
        }
        
        final String fromName;
        // only if the configuration set the fromName will be used, otherwise get the from name value
        // from the email provider.
        String fromNameAttr= attributes.get(ATTR_FROM_NAME);
        if (StringUtil.isEmptyOrDefault(fromNameAttr, "OpenPages"))
        {
            fromName = EmailUtil.getFromName();
        }
        else {
        	fromName = fromNameAttr;
        }
        final List<String> enumLocalizedLabelList = getLocalizedLabelListForLifecycleFieldLCAppData(object, lifecycleFieldGroupName);
        
        final String objectType = object.getType().getName();
        
        String emailSubjectKey = "";
        String emailContentKey = "";
        
        if (objectType.equals(TYPE_QUESTIONNAIREASSESSMENT))
        {
            emailSubjectKey = EMAIL_QUESTIONNAIREASSESSMENT_SUBJECT_KEY;
            emailContentKey = EMAIL_QUESTIONNAIREASSESSMENT_CONTENT_KEY;
            // The QuestionnaireAssessment and default branches take a configured body key. The
            // Incident, SOXIssue, SOXControl and LossEvent branches ignore it, except for the
            // Incident original key.
            String keyValue = attributes.get(BODY_APP_STR_KEY);
            if (keyValue != null && !keyValue.isEmpty())
            {
                emailContentKey = keyValue;
            }
        }
        else if(objectType.equals(TYPE_INCIDENT))
        {
            emailSubjectKey = EMAIL_INCIDENT_SUBJECT_KEY;
            // Only an exact match with the original incident key switches to that template. It
            // also sets useOriginal, which changes body parameters to values only.
            if (EMAIL_INCIDENT_ORIGINAL_KEY.equals(attributes.get(BODY_APP_STR_KEY)))
            {
            	emailContentKey = EMAIL_INCIDENT_ORIGINAL_KEY;
            	useOriginal = true;
            }
            else if(enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_OPLINK) && 
          		  enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_REVIEW_APPROVE_ATTEST))
            {
            	emailContentKey = EMAIL_INCIDENT_BOTH_CONTENT_KEY;
            }
            else if(enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_OPLINK))
            {
            	emailContentKey = EMAIL_INCIDENT_CONTENT_KEY;
            }
            else if(enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_REVIEW_APPROVE_ATTEST))
            {
            	emailContentKey = EMAIL_INCIDENT_RAALINK_CONTENT_KEY;
            }
            else // get one option to show
            {
            	emailContentKey = EMAIL_INCIDENT_CONTENT_KEY;
            }
        }
        else if(objectType.equals(TYPE_SOXISSUE))
        {
            emailSubjectKey = EMAIL_SOXISSUE_SUBJECT_KEY;
            if(enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_OPLINK) && 
               enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_REVIEW_APPROVE_ATTEST))
            {
            	emailContentKey = EMAIL_SOXISSUE_BOTH_CONTENT_KEY;
            }
            else if(enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_OPLINK))
            {
            	emailContentKey = EMAIL_SOXISSUE_CONTENT_KEY;
            }
            else if(enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_REVIEW_APPROVE_ATTEST))
            {
            	emailContentKey = EMAIL_SOXISSUE_RAALINK_CONTENT_KEY;
            }
            else // get one option to show
            {
            	emailContentKey = EMAIL_SOXISSUE_CONTENT_KEY;
            }
            
        }
        else if(objectType.equals(TYPE_SOXCONTROL))
        {
        	emailSubjectKey = EMAIL_SOXCONTROL_SUBJECT_KEY;
            if(enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_OPLINK) && 
               enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_REVIEW_APPROVE_ATTEST))
            {
            	emailContentKey = EMAIL_SOXCONTROL_BOTH_CONTENT_KEY;
            }
            else if(enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_OPLINK))
            {
            	emailContentKey = EMAIL_SOXCONTROL_CONTENT_KEY;
            }
            else if(enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_REVIEW_APPROVE_ATTEST))
            {
            	emailContentKey = EMAIL_SOXCONTROL_RAALINK_CONTENT_KEY;
            }
            else // get one option to show
            {
            	emailContentKey = EMAIL_SOXCONTROL_CONTENT_KEY;
            }
        }
        else if(objectType.equals(TYPE_LOSSEVENT))
        {
        	emailSubjectKey = EMAIL_LOSSEVENT_SUBJECT_KEY;
            if(enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_OPLINK) && 
               enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_REVIEW_APPROVE_ATTEST))
            {
            	emailContentKey = EMAIL_LOSSEVENT_BOTH_CONTENT_KEY;
            }
            else if(enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_OPLINK))
            {
            	emailContentKey = EMAIL_LOSSEVENT_CONTENT_KEY;
            }
            else if(enumLocalizedLabelList.contains(FIELD_APP_DATA_OPTION_REVIEW_APPROVE_ATTEST))
            {
            	emailContentKey = EMAIL_LOSSEVENT_RAALINK_CONTENT_KEY;
            }
            else // get one option to show. 
            {
            	emailContentKey = EMAIL_LOSSEVENT_CONTENT_KEY;
            }
        }
        else
        {
            emailSubjectKey = EMAIL_SUBJECT_KEY;
            emailContentKey = EMAIL_CONTENT_KEY;
            String keyValue = attributes.get(BODY_APP_STR_KEY);
            if (keyValue != null && !keyValue.isEmpty())
            {
                emailContentKey = keyValue;
            }
        }
        
        // if subject string key is specified, then use it. 
        String keyValue = attributes.get(SUBJECT_APP_STR_KEY);
        if (keyValue != null && !keyValue.isEmpty())
        {
            emailSubjectKey = keyValue;
        }
        
        // Templates are fetched in the recipient's locale, so each recipient of a group email gets
        // their own language.
        final String subject = getApplicationString(emailSubjectKey, context, locale);
        final String body = getApplicationString(emailContentKey, context, locale);
	        
        EmailOptions options = new EmailOptions();
        options.setFromAddress(fromAddress);
        options.setFromName(fromName);
        options.setRecipients(toAddress);
        setEmailSubjectAndBody(options, object, context, locale, lifecycleFieldGroupName,
        		user.getDisplayName(), subject, body, attributes, useOriginal);
        
        final String timeout = attributes.get(ATTR_MAIL_TIMEOUT);
        // The timeout is parsed with Integer.parseInt. A non-numeric or space-padded value such as
        // " 30" passes isGood but throws NumberFormatException. For a found user, that surfaces as
        // an IllegalStateException from the caller. The same applies to retryTimes below.
        if (isGood(timeout))
            options.setTimeout(Integer.parseInt(timeout));

        final String retryTimes = attributes.get(ATTR_MAIL_RETRY_TIMES);
        if (isGood(retryTimes))
            options.setRetryTimes(Integer.parseInt(retryTimes));
        
        return options;
	}

	
	/**
	 * Retrieves the list of values of the dependent picklist considering the
	 * current value(s) of the controlling field(s): the result is the intersection
	 * of the dependent values allowed by each controller.
	 */
	public static List<IEnumValue> getResolvedValuesForDependentPicklist(IGRCObject object, IField dependentPicklistField)
	{
		IFieldDefinition dependentFieldDef = dependentPicklistField.getFieldDefinition();
		List<IFieldDependency> dependencies = dependentFieldDef.getDependencies();
		List<IEnumValue> dependentFieldEnums =  dependentFieldDef.getEnumValues(); 
		for (IFieldDependency dependency : dependencies)
		{
			// Disabled dependencies and non-picklist dependencies never narrow the values.
			if (dependency.isDisabled() || !FieldDependencyType.PICKLIST.equals(dependency.getDependencyType()))
			{
				// skip all non-picklist dependency types
				continue;
			}
			else
			{
				List<IControllerFieldMap> controllers = dependency.getControllers();
				
				for (IControllerFieldMap controller : controllers)
				{
					IFieldDefinition cfDef = controller.getControllerField();
					IField controllerField = object.getField(cfDef.getName());
					
					List<IEnumValue> controllerEnums = new ArrayList<IEnumValue>();
					List<IEnumValue> controllerValues = new ArrayList<IEnumValue>();
					
					if (controllerField instanceof IEnumField)
					{
						controllerValues.add(((IEnumField)controllerField).getEnumValue());
					}
					else if (controllerField instanceof IMultiEnumField)
					{
						controllerValues = ((IMultiEnumField)controllerField).getEnumValues();
					}
					
					for (IEnumValue value : controllerValues)
					{
						List<IEnumValue> enumValues =  controller.getDependentValues(value.getName());
						if (enumValues != null)
						{
							controllerEnums.addAll(enumValues);
						}
					}
					// Each controller narrows the list in place, so the result is the intersection
					// over all controllers. For example, dependent {A,B,C}, controller 1 allows
					// {A,B} and controller 2 allows {B,C}, giving {B}. A controller field with no
					// value, or one that is neither single nor multi enum, contributes nothing and
					// so empties the result.
					dependentFieldEnums.retainAll(controllerEnums);
				}
			}
		}
		return dependentFieldEnums;
	}
	
	/**
	 * Return the String formed by the items separated by comma(',') from Possible Action
	 * 
	 * @param object
	 *            - Any IGRCObject will do.
	 * @param lifecycleFieldGroupName
	 *            - the lifecycle field group name
	 * @return - the LCTransition labels separated by ", ".
	 */
	private static String getPossibleActionListForLifecycleFieldLCTransition(
			IGRCObject object, String lifecycleFieldGroupName) {
		// The transition field must be a single-select enum field or the cast throws.
		final IEnumField transitionField = (IEnumField) object.getField(getLifecycleTrancitionFieldName(lifecycleFieldGroupName));
		
		final List<IEnumValue> appDataEnums = getResolvedValuesForDependentPicklist(object, transitionField);;
		
		final StringBuffer possibleActions = new StringBuffer();
		final int enumSize = appDataEnums.size();
		if (appDataEnums != null && enumSize > 0) {
			int count = 0;
			
			// Joins labels with ", ", for example "Submit, Reject"; an empty list gives "".
			for (IEnumValue enumValue : appDataEnums) {
				count++;
				possibleActions.append(enumValue.getLocalizedLabel());
				if (enumSize > count) {
					possibleActions.append(", ");
				}
			}
		}
		
		return possibleActions.toString();
	}
	/**
	 * Return the list of localized label of the enum values under lifecycle field
	 * LCAppData
	 * 
	 * @param object
	 *            - Any IGRCObject will do.
	 * @param lifecycleFieldGroupName
	 *            - the lifecycle field group name
	 * @return - the list of LCAppData values.
	 */
	private static List<String> getLocalizedLabelListForLifecycleFieldLCAppData(
			IGRCObject object, String lifecycleFieldGroupName) {
		final IEnumField appDataField = (IEnumField) object
				.getField(getLifecycleAppDataFieldName(lifecycleFieldGroupName));

		List<IEnumValue> appDataEnums = null;
		// Without an AppData field the label list is empty, so every typed branch uses its default
		// content key.
		if (appDataField != null) {
			appDataEnums = getResolvedValuesForDependentPicklist(object, appDataField);
		}
		final List<String> enumLocalizedLabelList = new ArrayList<String>();
		if (appDataEnums != null && appDataEnums.size() > 0) {
			for (IEnumValue enumValue : appDataEnums)
				enumLocalizedLabelList.add(enumValue.getLocalizedLabel());
		}
		return enumLocalizedLabelList;
	}
	
	/**
	 * This method takes an IGRCObject and assembles the subject and body for an email template. 
	 * It caters for both Questionnaire Assessment and generic messages.
	 * @param options
	 * @param object
	 * @param context
	 * @param locale
	 * @param lifecycleFieldGroupName
	 * @param userDisplayName
	 * @param subject
	 * @param body
	 * @param attributes
	 * @param useOriginal
	 */
	private static void setEmailSubjectAndBody(EmailOptions options, IGRCObject object,
			Context context, Locale locale, String lifecycleFieldGroupName, String userDisplayName, 
			String subject, String body, Map <String,String>attributes, boolean useOriginal) 
    {
		String name = ((IStringField)object.getField("Name")).getValue();
		if (name.endsWith(".txt"))
		{
			name = name.substring(0, name.length() - 4);
		}
		String stage = 
			getLocalizedEnumLabel((IEnumField)object.getField(getLifecycleStageFieldName(lifecycleFieldGroupName)),locale, context);
		String status = 
			getLocalizedEnumLabel((IEnumField)object.getField(getLifecycleStatusFieldName(lifecycleFieldGroupName)), locale, context);
		String title = "";
		
		final String objectType = object.getType().getName();
		if (objectType.equals(TYPE_QUESTIONNAIREASSESSMENT))
		{
			title = getQuestionnaireTemplateTitle(object, context);	
		}

		String link = "";
		String reviewApproveAttestLink = "";
				
		// Links are built only when application.url.path is set. Otherwise link and
		// reviewApproveAttestLink stay "".
		final String applicationUrl = AuroraEnv.getProperty(APPLICATION_URL);
		if (isGood(applicationUrl))
		{
			String resourcepath = attributes.get(RESOURCE_PATH);
			// A configured resource path wins. Otherwise QuestionnaireAssessment uses its own view
			// and every other type uses the resource view.
			if (!isGood(resourcepath)) 
			{
				if(objectType.equals(TYPE_QUESTIONNAIREASSESSMENT))
				{
					resourcepath = VIEW_QUESTIONNAIREASSESSMENT_PATH;
				}
				else
				{
					resourcepath = VIEW_RESOURCE_EMAIL;
				}
			}
			// Only these four types get the Review Approve Attest link; for the others it stays
			// "".
			if (objectType.equals(TYPE_INCIDENT) || objectType.equals(TYPE_LOSSEVENT) || objectType.equals(TYPE_SOXCONTROL) || objectType.equals(TYPE_SOXISSUE)) 
			{
				final String resourcepathRRA = VIEW_RERIEW_APPROVE_ATTEST_PATH;
				reviewApproveAttestLink =
					applicationUrl + resourcepathRRA.replaceFirst("[{]0[}]", object.getId().toString());
				
				body.replaceFirst(EMAIL_PARAM_RAAURL, reviewApproveAttestLink);
			}

			link =
				applicationUrl + resourcepath.replaceFirst("[{]0[}]", object.getId().toString());
			
			body.replaceFirst(EMAIL_PARAM_URL, link);
		}
		
		if (stage == null)
		{
			stage = "";
		}
		if (status == null)
		{
			status = "";
		}
		if (title == null)
		{
			title = "";
		}
		
		String[] subjectParamsArray = null;
		String[] bodyParameterLabelAndValuesArray = null;

		String fieldsValue = attributes.get(SUBJECT_PARAMS_FIELDS) ;
		if (!isGood(fieldsValue))
		{
			if(objectType.equals(TYPE_QUESTIONNAIREASSESSMENT))
			{
				fieldsValue = QUESTIONNAIREASSESSMENT_SUBJECT_PARAMS_FIELDS;
			}
			else{
				fieldsValue = "";
			}
		}
		// An empty field list still splits into one empty token.
		List<String> subjectParameters = getParametersFromFields(
				object,  fieldsValue.split(","), userDisplayName);

		subjectParamsArray = subjectParameters
				.toArray(new String[subjectParameters.size()]);
		
		fieldsValue = attributes.get(BODY_PARAMS_FIELDS);
		if (!isGood(fieldsValue))
		{
			if(objectType.equals(TYPE_QUESTIONNAIREASSESSMENT))
			{
				fieldsValue = QUESTIONNAIREASSESSMENT_BODY_PARAMS_FIELDS;
			}
			else{
				fieldsValue = "";
			}
		}
		
		List<String> bodyParameterLabelAndValues;
		// The body parameters take one of two forms. In values-only mode each field gives one
		// parameter. In pair mode each field gives a label then a value, so "name, description"
		// yields {0}=Name, {1}=name value, {2}=Description, {3}=description value.
		if (objectType.equals(TYPE_QUESTIONNAIREASSESSMENT) || useOriginal)
		{
			// values only
			bodyParameterLabelAndValues = getParametersFromFields(object, 
					fieldsValue.split(","), userDisplayName);
		}
		else
		{
			// label and value pairs
			bodyParameterLabelAndValues = getParametersLabelsAndValueFromFields(
					object, fieldsValue.split(","), userDisplayName);
		}
		// not enough parameters, so add to it 
		while(bodyParameterLabelAndValues.size() < (StringUtils.countMatches(body, "{")))
			bodyParameterLabelAndValues.add("");
		
		// the body is HTML, so the field labels and values are encoded as text
		for (int i = 0; i < bodyParameterLabelAndValues.size(); i++)
		{
			bodyParameterLabelAndValues.set(i, StringEscapeUtils.escapeHtml(bodyParameterLabelAndValues.get(i)));
		}
		
		bodyParameterLabelAndValuesArray = bodyParameterLabelAndValues
				.toArray(new String[bodyParameterLabelAndValues.size()]);
        
        // Escape message format string use single quote, that is "'". Therefore
        // the following method should be called first to escape single qute.
        
        final String subjectText =
            MessageFormat.format(subject.replace("'", "''"), (Object[]) subjectParamsArray);
        
        final String bodyText = 
            MessageFormat.format(body.replace("'", "''"), (Object[]) bodyParameterLabelAndValuesArray);

        String objectLabel = object.getType().getLocalizedLabel();
        // When the type has no localized label, the internal type name such as "SOXIssue" appears
        // in the email.
        if (!isGood(objectLabel))
        {
            objectLabel = objectType;
        }

    	String possibleActions = getPossibleActionListForLifecycleFieldLCTransition(object, lifecycleFieldGroupName);

        options.setSubject(replaceEmailParameters(subjectText, title, link, null, objectLabel, null));
        // The body receives HTML-escaped title, type label and actions, and the links wrapped as
        // anchors. The subject gets the raw title and link.
        options.setBody(replaceEmailParameters(bodyText, StringEscapeUtils.escapeHtml(title), createHyperlink(link), createHyperlink(reviewApproveAttestLink),
        		StringEscapeUtils.escapeHtml(objectLabel), StringEscapeUtils.escapeHtml(possibleActions)));
	}
	
    /**
     * Wraps the link as an anchor that opens in a new window, with the text " here ".
     */
    private static String createHyperlink(String link)
    {
    	String retVal = link;
    	retVal = "<a target=\"_blank\" href=\"" + link +"\"> here </a>";
    	
    	return retVal;
    }
            

	private static String replaceEmailParameters(String value, String title,
			String link, String RAAlink, String objecttype,
			String possibleActions) {
		String retValue = value;
		
		// The regex "\\n" matches a backslash followed by "n", two characters, not a newline. A
		// literal "\n" in the app string becomes a line break in both subject and body.
		retValue = retValue.replaceAll("\\\\n", "<br>");
		retValue = retValue.replaceAll("\\$questionnaireTemplateTitle", literalReplacement(title));
		retValue = retValue.replaceAll("\\$url", literalReplacement(link));
		retValue = retValue.replaceAll("\\$raaurl", literalReplacement(RAAlink));
		retValue = retValue.replaceAll("\\$objecttype", literalReplacement(objecttype));
		retValue = retValue.replaceAll("\\$possibleActions", literalReplacement(possibleActions));
				
		return retValue;
	}

	private static String literalReplacement(String value) {
		return value == null ? null : Matcher.quoteReplacement(value);
	}


	private static String getQuestionnaireTemplateTitle( 
			                               IGRCObject object, Context context)
	{
		String title = "";
		
		final IServiceFactory factory = ServiceFactory.getServiceFactory(context);
		final IConfigurationService configurationServic = factory.createConfigurationService();
		final GRCObjectFilter filter = new GRCObjectFilter(configurationServic.getCurrentReportingPeriod());
		filter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.CHILD);
		final IResourceService resourceSvc = factory.createResourceService();
		Id questionnaireTemplateId = null;
		try
		{
			// Children are read in the current reporting period, and the first
			// QuestionnaireTemplate child wins. A lookup failure is logged and yields an empty
			// title.
			final IGRCObject objectWithAssociations = resourceSvc.getGRCObject(object.getId(), filter);
			final List<IAssociationNode> children = objectWithAssociations.getChildren();
			for(Iterator i = children.iterator();i.hasNext();)
			{
				final IAssociationNode child = (IAssociationNode)i.next();
				if(child.getType().getName().equals(TYPE_QUESTIONNAIRE_TEMPLATE))
				{
					questionnaireTemplateId = child.getId();
					break;
				}
			}
		}
		catch(Exception e)
		{
			LoggerFactory.getLogger().error("Exception trying to get QuestionnaireTemplate:  " + e);
		}
		if(questionnaireTemplateId == null)
		{
			return title;
		}
		IGRCObject questionnaireTemplateObject = null;
		// This second fetch is outside the try, so its exceptions reach the caller.
		questionnaireTemplateObject = resourceSvc.getGRCObject(questionnaireTemplateId);
		if (questionnaireTemplateObject != null)
		{
			final IField titleField = 
				questionnaireTemplateObject.getField(FIELD_TEMPLATE_TITLE) ;
			if(titleField instanceof IStringField)
			{
				title = ((IStringField)titleField).getValue();
				if (title == null)
				{
					title = "";
				}
			}
			// A blank or non-string Title falls back to the template object's name.
			if(title.isEmpty())
			{
				title = questionnaireTemplateObject.getName();
			}
		}
		return title;
	}

	/**
	 * Returns the localized label of the enum field item
	 * @param field - required parameter
	 * @param locale - required parameter
	 * @param context
	 * @return - the label string.
	 */
	private static String getLocalizedEnumLabel(IEnumField field, Locale locale, Context context)
	{
		// An unset enum field yields "" rather than null.
		if(field.isNull() || field.getEnumValue() == null)
		{
			// the field did not set a value. field.getEnumValue() just for safe programming
			return "";
		}
		
		// The I18N label for the recipient's locale is preferred. When it is null, the enum's own
		// localized label is used.
		String label = getLocalizedLabel(
				Helper.convert(EnumValId.class,field.getEnumValue().getId()), locale, context);
		if ( label == null)
		{
			label =	field.getEnumValue().getLocalizedLabel();
		}
		
		return label;
	}

	/**
	 * Returns the localized label of the ObjectId.
	 * @param objectId - required parameter
	 * @param locale - required parameter
	 * @param context - required parameter.
	 * @return - the label string, or null if it cannot be found.
	 */
	private static String getLocalizedLabel(ObjectId objectId, Locale locale, Context context)
	{
		String label = null;
		try {
				// The session is read from the context under a fixed key. Any failure, such as a
				// missing session or unknown locale, yields null so the caller can fall back.
				OpenpagesSession session = (OpenpagesSession) context
						.get(Context.SERVICE_SESSION);
				LocaleId localeId = session.getI18NService().getLocale(
						locale.toString()).getLocaleId();
				final I18NObjectString objectString = session
						.getI18NService().getObjectString(objectId, localeId);

				// Only property-type and enum-value strings produce a label; any other string type
				// gives null.
				if ((Object) objectString instanceof I18NPropertyTypeString) {
					final I18NPropertyTypeString propertyTypeString = (I18NPropertyTypeString) (Object) objectString;
					label = propertyTypeString == null ? null
							: propertyTypeString.getSingularLabel();
				} else if ((Object) objectString instanceof I18NEnumValString) {
					final I18NEnumValString enumTypeString = (I18NEnumValString) (Object) objectString;
					label = enumTypeString == null ? null : enumTypeString
							.getLabel();
				}
		} catch (Exception e)
		{
			label = null;
		}
		
		return label;
	}

	/**
	 * Gets the string from app string.
	 * @param locale - required parameter.
	 * @param context
	 * @return - the string.
	 */
	private static String getApplicationString(String key, Context context, Locale locale)
	{
		// fetch the localized TEMPLATE string of email subject/content
		final IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
		final IConfigurationService configService = serviceFactory.createConfigurationService();
		return configService.getLocalizedApplicationText(key, locale);
	}
	
	/**
	 * Return whether the String is neither null nor blank
	 * 
	 * @param value
	 * @return true if String is not null and has non-whitespace content
	 */
	private static final boolean isGood(String value)
	{
		// A whitespace-only value counts as empty.
		return (value != null && value.trim().length() > 0);
	}
	/* method for lifecycle name field name */
	public static String getLifecycleNameFieldName(String lifecycleFieldGroupName) 
	{
		// A null group name gives a null field name; the other name builders follow the same rule.
		if (lifecycleFieldGroupName == null)
			return null;
			
		String fieldName = Helper.makeSystemName(lifecycleFieldGroupName,LifecycleUtil.FIELD_NAME);
		return fieldName;
	}
	/* method for assignee field name */
	public static String getLifecycleAssigneeFieldName(String lifecycleFieldGroupName) 
	{
		if (lifecycleFieldGroupName == null)
		{
			return null;
		}
			
		String fieldName = Helper.makeSystemName(lifecycleFieldGroupName,LifecycleUtil.FIELD_ASSIGNEE);
		return fieldName;
	}
	public static String getLifecycleUpdateAssigneeFieldName(String lifecycleFieldGroupName) 
	{
		if (lifecycleFieldGroupName == null)
		{
			return null;
		}
			
		String fieldName = Helper.makeSystemName(lifecycleFieldGroupName,LifecycleUtil.FIELD_UPDATEASSIGNEE);
		return fieldName;
	}

	public static String getLifecycleStatusFieldName(String lifecycleFieldGroupName) 
	{
		if (lifecycleFieldGroupName == null)
		{
			return null;
		}
			
		String fieldName = Helper.makeSystemName(lifecycleFieldGroupName, LifecycleUtil.FIELD_STATUS);
		return fieldName;
	}
	
	public static String getLifecycleStageFieldName(String lifecycleFieldGroupName) 
	{
		if (lifecycleFieldGroupName == null)
		{
			return null;
		}
			
		String fieldName = Helper.makeSystemName(lifecycleFieldGroupName,LifecycleUtil.FIELD_STAGE);
		return fieldName;
	}
	
	/**
	 * Get the LCAppData field name under the lifecycle field group
	 * @param lifecycleFieldGroupName required parameter.
	 * @return - the field name.
	 */
	public static String getLifecycleAppDataFieldName(String lifecycleFieldGroupName) 
	{
		if (lifecycleFieldGroupName == null)
		{
			return null;
		}
			
		String fieldName = Helper.makeSystemName(lifecycleFieldGroupName,LifecycleUtil.FIELD_APP_DATA);
		return fieldName;
	}
	
	public static String getLifecycleTrancitionFieldName(String lifecycleFieldGroupName) 
	{
		if (lifecycleFieldGroupName == null)
		{
			return null;
		}
			
		String fieldName = Helper.makeSystemName(lifecycleFieldGroupName,LifecycleUtil.FIELD_TRANSITION);
		return fieldName;
	}

	/**
	 * 
	 * @param object
	 * @param fields
	 * @return
	 */
	public static List<String> getParametersFromFields(IGRCObject object, String[] fields, String userDisplayName)
	{
		final List<String> parameters = new ArrayList<String>();

		for(String fieldName:  fields)
		{
			fieldName = fieldName.trim();
			// Tokens are trimmed, so "a, b" works. "name" and "description" are read from the
			// object itself and must be lowercase.
			if (fieldName.equals("name"))
			{
				// if object is GRC object
				if ( isGood(object.getName()) )
				{
					parameters.add(object.getName());
				}
			}
			else if (fieldName.equals("description"))
			{
				// if object is GRC object
				final String description = object.getDescription();
				parameters.add(isGood(description)? description : "");
			}
			// if assignee field, so return user display name
			else if(fieldName.equals(LifecycleUtil.getLifecycleAssigneeFieldName(FIELD_GROUP_LC_STD) )  )
			{
				parameters.add(userDisplayName);
			}
			else
			{
				// Any other token is looked up as a field name. An unset value or unsupported type
				// gives "".
				final IField field = object.getField(fieldName);
				
				String value = getValueFromField(field);
				if (value == null ) // no value of the field
				{
					value = "";
				}
				parameters.add(value);
			}
		}
		
		return parameters;
	
	}

	/**
	 * 
	 * @param object
	 * @param fields
	 * @return
	 */
	private static List<String> getParametersLabelsAndValueFromFields(
			IGRCObject object, String[] fields, String userDisplayName) {
		final List<String> parameters = new ArrayList<String>();

		for (String fieldName : fields) {
			fieldName = fieldName.trim();
			// A blank name is skipped entirely, label and value both, so later pairs shift down by
			// two positions.
			if (fieldName.equals("name")) {
				// if object is GRC object
				if ( isGood(object.getName())) {
					parameters.add("Name");
					parameters.add(object.getName());
				}
			} else if (fieldName.equals("description")) {
				// if object is GRC object
				final String description = object.getDescription();
				parameters.add("Description");
				parameters.add(isGood(description) ? description : "");
			}
			// if assignee field, so return user display name
			else if (fieldName.equals(LifecycleUtil
					.getLifecycleAssigneeFieldName(FIELD_GROUP_LC_STD))) {
				parameters.add("User Display Name");
				parameters.add(userDisplayName);
			} else {
				final IField field = object.getField(fieldName);

				String value = getValueFromField(field);
				// An unset value or unsupported field type still yields a pair. The label comes
				// from the field definition, or is the raw token when the field does not exist,
				// and the value is "".
				if (value == null)// no value of the field
				{
					if(field != null)
					{
						parameters.add(field.getFieldDefinition().getLocalizedLabel());
					}
					else
					{
						parameters.add(fieldName);						
					}
					value = "";
				}
				else
				{
					parameters.add(field.getFieldDefinition().getLocalizedLabel());
				}
				parameters.add(value);
			}
		}
		return parameters;
	}
	

	/*
	 * Get the field value as a string. Null is returned for unsupported field types or unset values.
	 */
	private static String getValueFromField(IField field) {
		String value = null;
		if (field instanceof ICurrencyField) {
			final ICurrencyField currencyField = (ICurrencyField) field;
			// The local amount is formatted with Double.toString, so 1500 becomes "1500.0" and
			// 10000000 becomes "1.0E7".
			final Double localAmount = currencyField.getLocalAmount();
			if (localAmount != null) {
				value = Double.toString(localAmount);
			}
		} else if (field instanceof IEnumField) {
			final IEnumField enumField = (IEnumField) field;

			final IEnumValue enumVal = enumField.getEnumValue();
			if (enumVal != null) {
				value = enumField.getEnumValue().getLocalizedLabel();
			}
		} else if (field instanceof IStringField) {
			final IStringField stringField = (IStringField) field;
			value = stringField.getValue();
		} else if (field instanceof IFloatField) {
			final IFloatField floatField = (IFloatField) field;
			final Double floatValue = floatField.getValue();
			if (floatValue != null) {
				value = Double.toString(floatValue);
			}
		} else if (field instanceof IIntegerField) {
			final IIntegerField integerField = (IIntegerField) field;
			final int intValue = integerField.getValue();
			value = Integer.toString(intValue);
		} else if (field instanceof IBooleanField) {
			final IBooleanField booleanField = (IBooleanField) field;
			final boolean booleanValue = booleanField.getValue();
			value = Boolean.toString(booleanValue);
		} else if (field instanceof IMultiEnumField) {
			final IMultiEnumField multiEnumField = (IMultiEnumField) field;
			final List<IEnumValue> enumValues = multiEnumField.getEnumValues();

			// Joins without spaces, for example "High,Low"; no selections gives "".
			StringBuffer enumValStrings = new StringBuffer();
			for (IEnumValue enumVal : enumValues) {
				enumValStrings.append(enumVal.getLocalizedLabel() + ",");
			}

			// drop the trailing comma
			if (enumValStrings.length() > 0) {
				enumValStrings = enumValStrings.deleteCharAt(enumValStrings.length() - 1);
			}

			value = enumValStrings.toString();
		} else if (field instanceof IDateField) {
			final IDateField dateField = (IDateField) field;
			final Date dateValue = dateField.getValue();
			if (dateValue != null) {
				value = DateFormat.getDateInstance().format(dateValue);// the date in the default date format.
			}
		}
		return value;
	}
}
