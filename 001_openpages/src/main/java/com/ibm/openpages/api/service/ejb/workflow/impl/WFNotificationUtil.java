/*
 * Sends workflow email notifications when a transition runs. The transition-context notify checks
 * whether anyone needs mail (assignees, subscribers, other actors or a background submitter) and
 * tests the mail connection once through validateEmailConfig. It then sends each group of
 * recipients in its own try block, so a mail failure is logged instead of stopping the workflow.
 * The exclusion overload does the same for assignees and subscribers after removing the excluded
 * users. Every group ends in notify(EvaluationContext, receivers, subjectKey, bodyKey), which
 * expands actors to users, applies a registry recipient cap and sends one localized mail per user.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.application.EmailUtil;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.WFProcessEventType;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.admin.registry.Registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Workflow notification utility class.
 */
public class WFNotificationUtil  {
	
	/**
	 * Shared by all static methods for error logging; debug detail goes through WFLogUtil instead.
	 */
	static Logger _logger = LoggerFactory.getSimpleLogger();
	
	/**
	 * Fallback template keys, used when the transition's own key fails StringUtil.isGood; each key
	 * is resolved later to localized application text for each recipient.
	 */
	public static final String DEFAULT_ASSIGNEE_EMAIL_SUBJECT_KEY = "com.wf.email.template.default.assignee.subject";
	public static final String DEFAULT_ASSIGNEE_EMAIL_BODY_KEY = "com.wf.email.template.default.assignee.body";
	
	public static final String DEFAULT_SUBSCRIBER_EMAIL_SUBJECT_KEY = "com.wf.email.template.default.subscriber.subject";
	public static final String DEFAULT_SUBSCRIBER_EMAIL_BODY_KEY = "com.wf.email.template.default.subscriber.body";
	
	public static final String DEFAULT_ACTION_COMPLETE_EMAIL_SUBJECT_KEY = "com.wf.email.template.default.action.complete.subject";
	public static final String DEFAULT_ACTION_COMPLETE_EMAIL_BODY_KEY = "com.wf.email.template.default.action.complete.body";
	
	public static final String DEFAULT_WORKFLOW_COMPLETE_EMAIL_SUBJECT_KEY = "com.wf.email.template.default.workflow.complete.subject";
	public static final String DEFAULT_WORKFLOW_COMPLETE_EMAIL_BODY_KEY = "com.wf.email.template.default.workflow.complete.body";

	/**
	 * Probes the mail setup by opening a connection with default EmailOptions; any exception turns
	 * into false after being written to the debug log, the error log and a failedNotification
	 * process event, so callers skip every send rather than failing per recipient.
	 */
	static boolean validateEmailConfig( WFTransitionContext context ) throws Exception {
		boolean canSendEmail = false;		
			try {
				// The returned connection is not used; only whether this call throws matters.
				EmailUtil.connect( new EmailOptions() );
				canSendEmail = true;
			} catch (Exception e) {
				WFLogUtil.logDebug(WFNotificationUtil.class, "validateEmailConnfig",
						new Object[] { "ResourceId", context.getResourceId( )}, e);
				_logger.error( "Email configuration is not valid.  Unable to send notifications for the workflow resource : " + context.getResourceId( ) + ( "\n\tReason : " + e.getMessage( )) );
				context.logProcessEvent( WFProcessEventType.failedNotification, "Email configuration is not valid.  Unable to send notifications for the workflow resource : " + context.getResourceId( ) + ("\n\tReason : " + e.getMessage( )),  e );
			}
			return canSendEmail;
	}

	/**
	 * Entry point after a transition: runs up to four independent mail batches (background
	 * submitter, assignees, subscribers, other actors) behind a single configuration check.
	 */
	public static void notify( WFTransitionContext context ) throws Exception {
		
		IWFTransition transition =				context.getTransition();
		boolean canSendEmail =                  false;
		// Read once and used both in the gate below and as the recipient list of the last batch.
		List<String> notifyUsers =              context.getActivityInstance().getOtherActors();
		// Validate the email configuration only when there is someone to notify.
		if (	( transition.isNotifyAssignees() && context.getActivityInstance().getAssignees().size() > 0 )  ||
				( transition.isNotifySubscribers() && context.getActivityInstance().getSubscribers().size() > 0 ) ||
				( notifyUsers.size() > 0 ) ||
				transition.isBackground() ) {
				// Only reached when some batch has work: e.g. a transition that notifies assignees
				// but has zero assignees, no subscribers, no other actors and is not background
				// never probes the connection and sends nothing.
				canSendEmail = validateEmailConfig( context );
		}
		// A background action is being taken, notify the submitting user saying the action has been completed.
		if( canSendEmail && transition.isBackground() ) {
			// try as separate block to prevent an email issue from affecting the workflow progress
			try {
				// A background action mails only the user who triggered the transition, using the
				// action-complete templates.
				List<String> users =            new ArrayList<String>();
				users.add( context.getUser().getName() );
				notify(
						context, 
						users, 
						StringUtil.isGood(transition.getSubjectKeyToNotifyActionCompleted()) ? transition.getSubjectKeyToNotifyActionCompleted() : DEFAULT_ACTION_COMPLETE_EMAIL_SUBJECT_KEY, 
						StringUtil.isGood(transition.getBodyKeyToNotifyActionCompleted()) ? transition.getBodyKeyToNotifyActionCompleted() : DEFAULT_ACTION_COMPLETE_EMAIL_BODY_KEY);			
			} catch ( Exception e ) {
				// Unlike the other batches, this failure is only logged and not recorded as a
				// process event.
				_logger.error("Failed to send email to submitter of background action for the workflow resource : " + context.getResourceId( ), e );
			}
		}
			// Try to notify assignees in a separate block to prevent an email issue from affecting the workflow progress
			if ( canSendEmail && transition.isNotifyAssignees() ) {
				try {
					// The raw assignee actor list is passed; the send method expands it to
					// individual users.
					notify(
	           			context, 
	           			context.getActivityInstance().getAssignees(), 
	           			StringUtil.isGood(transition.getSubjectKeyToNotifyAssignees()) ? transition.getSubjectKeyToNotifyAssignees() : DEFAULT_ASSIGNEE_EMAIL_SUBJECT_KEY, 
	           			StringUtil.isGood(transition.getBodyKeyToNotifyAssignees()) ? transition.getBodyKeyToNotifyAssignees() : DEFAULT_ASSIGNEE_EMAIL_BODY_KEY);
				} catch ( Exception e ) {
					_logger.error( "Failed to send email to assignees for the workflow resource : " + context.getResourceId( ), e );
	           		context.logProcessEvent( WFProcessEventType.failedNotification, "Failed to send email to assignees for the workflow resource : " + context.getResourceId( ), e);
				}
			}
			// try another block to notify subscribers.
			if ( canSendEmail && transition.isNotifySubscribers() ) {
				try {
					notify(
	           			context, 
	           			context.getActivityInstance().getSubscribers(), 
	           			StringUtil.isGood(transition.getSubjectKeyToNotifySubscribers()) ? transition.getSubjectKeyToNotifySubscribers() : DEFAULT_SUBSCRIBER_EMAIL_SUBJECT_KEY, 
	           			StringUtil.isGood(transition.getBodyKeyToNotifySubscribers()) ? transition.getBodyKeyToNotifySubscribers() : DEFAULT_SUBSCRIBER_EMAIL_BODY_KEY );
				} catch ( Exception e ) {
					_logger.error( "Failed to send email to subscribers for the workflow resource : " + context.getResourceId( ), e );
	           		context.logProcessEvent( WFProcessEventType.failedNotification, "Failed to send email to subscribers for the workflow resource : " + context.getResourceId( ), e);
				}
			}
    	// Other actors get the workflow-complete mail; the error text below describes this as
    	// reaching an end stage.
    	if ( canSendEmail && notifyUsers.size() > 0 ) {
    		// The activity definition is looked up only to supply the middle tier of the
    		// template-key fallback.
    		IWFActivity activity = context.getProcessDefinition().getActivity(context.getActivityInstance().getActivityId());
    		// Get the most specific of the possible target values (transition, activity, default) for the email template being used
    		String subjectKey = DEFAULT_WORKFLOW_COMPLETE_EMAIL_SUBJECT_KEY;
    		// Key precedence is transition, then activity, then default: with an empty transition
    		// key and an activity key set, the activity key wins; if both are empty the default
    		// constant stays.
    		String subjectTransitionKey = transition.getSubjectKeyToNotifyWorkflowCompleted();
			if ( StringUtil.isGood(subjectTransitionKey) ) {
				subjectKey = subjectTransitionKey;
			}
			else {
				String activityInstanceKey = activity.getSubjectKeyToNotifyWorkflowCompleted();
				if ( StringUtil.isGood(activityInstanceKey) ) {
					subjectKey = activityInstanceKey;
				}
			}
			
    		// Body key follows the same three-tier precedence as the subject key, resolved
    		// independently, so subject and body may come from different tiers.
    		String bodyKey = DEFAULT_WORKFLOW_COMPLETE_EMAIL_BODY_KEY;
			String bodyTransitionKey = transition.getBodyKeyToNotifyWorkflowCompleted();
			if ( StringUtil.isGood(bodyTransitionKey) ) {
				bodyKey = bodyTransitionKey;
			}
			else {
				String activityInstanceKey = activity.getBodyKeyToNotifyWorkflowCompleted();
				if ( StringUtil.isGood(activityInstanceKey) ) {
					bodyKey = activityInstanceKey;
				}
			}

    		//Try to send email in separate block to prevent an email issue from affecting the workflow progress.
    		try {
    			// Failure here is logged and recorded as failedNotification but does not
    			// propagate, so the transition still completes.
    			notify( context, notifyUsers, subjectKey, bodyKey);
    		} catch ( Exception e ) {
    			_logger.error( "Failed to send email to other actors when reached an end stage for the workflow resource : " + context.getResourceId( ), e );
    			context.logProcessEvent( WFProcessEventType.failedNotification, "Failed to send email to other actors when reached an end stage for the workflow resource : " + context.getResourceId( ), e );
    		}
    	}
	}

	/**
	 * Expands both receivers and exclusions through WFUtil.getAllUsersFromActorList before
	 * subtracting, so the two lists are compared in the same expanded form; null exclusions leave
	 * the full set, and the Set collapses duplicate users.
	 */
	private static Set<String> reduceUserList(List<String> users, List<String> exclusions ) { 
		Set<String> result = WFUtil.getAllUsersFromActorList( users );
		if ( exclusions != null ) {
			result.removeAll(WFUtil.getAllUsersFromActorList( exclusions ));
		}
		return result;
	}
	
	/**
	 * Notifies assignees and subscribers, leaving out the given exclusions.
	 * @param context
	 * @param assigneeExclusions - Assignees to remove from the notification
	 * @param subscriberExclusions - Subscribers to remove from the notification
	 * @throws Exception
	 */
	static void notify( 
			WFTransitionContext context,
			List<String>assigneeExclusions,
			List<String>subscriberExclusions ) throws Exception {
		// Variant for resending to assignees and subscribers while leaving out given users; it
		// never mails other actors or a background submitter.
		IWFTransition transition = context.getTransition();
		boolean canSendEmail = false;
		// The reduced sets drive both the gate and the sends, so if everyone is excluded no
		// connection is probed.
		Set<String> assignees = reduceUserList( context.getActivityInstance().getAssignees(), assigneeExclusions );		
		Set<String> subscribers = reduceUserList( context.getActivityInstance().getSubscribers(), subscriberExclusions );
		// validate assignees and subscribers
		if ( ( transition.isNotifyAssignees() && assignees.size() > 0 )  ||
			( transition.isNotifySubscribers() && subscribers.size() > 0 )) {
			// Assignee or subscriber flags with empty reduced sets leave canSendEmail false and
			// skip all mail.
			canSendEmail = validateEmailConfig( context );
		}
			// Try to notify assignees in a separate block to prevent an email issue from affecting the workflow progress
			if ( canSendEmail && transition.isNotifyAssignees() ) {
				try {
					// The set is copied into a list because the send method takes a List; it
					// expands the actors again, which leaves already expanded names as they are
					// only if the helper treats user names that way.
					notify(
	           			context, 
	           			new ArrayList<String>( assignees ), 
	           			StringUtil.isGood(transition.getSubjectKeyToNotifyAssignees()) ? transition.getSubjectKeyToNotifyAssignees() : DEFAULT_ASSIGNEE_EMAIL_SUBJECT_KEY, 
	           			StringUtil.isGood(transition.getBodyKeyToNotifyAssignees()) ? transition.getBodyKeyToNotifyAssignees() : DEFAULT_ASSIGNEE_EMAIL_BODY_KEY);
				} catch ( Exception e ) {
					_logger.error( "Failed to send email to assignees for the workflow resource : " + context.getResourceId( ), e );
	           		context.logProcessEvent( WFProcessEventType.failedNotification, "Failed to send email to assignees for the workflow resource : " + context.getResourceId( ), e);
				}
			}
			// try another block to notify subscribers.
			if ( canSendEmail && transition.isNotifySubscribers() ) {
				try {
					notify(
	           			context, 
	           			new ArrayList<String>( subscribers), 
	           			StringUtil.isGood(transition.getSubjectKeyToNotifySubscribers()) ? transition.getSubjectKeyToNotifySubscribers() : DEFAULT_SUBSCRIBER_EMAIL_SUBJECT_KEY, 
	           			StringUtil.isGood(transition.getBodyKeyToNotifySubscribers()) ? transition.getBodyKeyToNotifySubscribers() : DEFAULT_SUBSCRIBER_EMAIL_BODY_KEY );
				} catch ( Exception e ) {
					_logger.error( "Failed to send email to subscribers for the workflow resource : " + context.getResourceId( ), e );
	           		context.logProcessEvent( WFProcessEventType.failedNotification, "Failed to send email to subscribers for the workflow resource : " + context.getResourceId( ), e);
				}
			}		
	}
	
	/**
	 * Final sender: all notify paths end here with a receiver list and two application-text keys
	 * for subject and body.
	 */
	public static void notify( EvaluationContext context, List<String> receivers, String subjectKey, String bodyKey) throws Exception{
		   //Get the Maximum Recipients Per Email number from registry
           int maxRecipients = Registry.getIntValue("/OpenPages/Platform/Workflow Implementations/OpenPages/Maximum Recipients Per Email", 100);
           //Get all Available Users from Actor List
           Set<String> users = WFUtil.getAllUsersFromActorList( receivers);
           //Check if number of recipients is larger than Maximum Recipients Per Email number
           if(users.size() > maxRecipients){
				 // With the default cap of 100, a batch of 150 users sends no mail at all; a
				 // transition context records a failedNotification event, any other context
				 // returns silently, and exactly 100 users are still sent.
				 if(context instanceof WFTransitionContext){
				 ((WFTransitionContext)context).logProcessEvent( WFProcessEventType.failedNotification, "Failed to send email. The Recipients exceeds the maximum recipients per email setting.", null);
				 }
        	   return;
           }
		// Services are created once per call and reused for every recipient.
		ISecurityService ss =                   context.getServiceFactory().createSecurityService();
		IConfigurationService cs =              context.getServiceFactory().createConfigurationService();
		// One mail per user so the subject and body are localized and attribute-substituted for
		// that recipient; an exception for one user stops the loop, leaving later users unsent,
		// and propagates to the caller's try block.
		for ( String user : users ) {
			// The user's email address comes from the security service record for this name.
			IUser recipient = 		            ss.getUser(user);
			// The subject and body text are looked up in the recipient's locale, then placeholders
			// are replaced using the evaluation context and recipient.
			EmailUtil.defaultSendEmail( EmailUtil.getFromAddress(), EmailUtil.getFromName(), recipient.getEmailAddress(),
				WFEvaluationUtil.replaceStringAttributes( context , cs.getLocalizedApplicationText(  subjectKey, WFEvaluationUtil.getLocale( context, recipient ) ), recipient, true),
				WFEvaluationUtil.replaceStringAttributes( context , cs.getLocalizedApplicationText(  bodyKey, WFEvaluationUtil.getLocale( context, recipient ) ), recipient, true),
				false );
		}
	}
}
