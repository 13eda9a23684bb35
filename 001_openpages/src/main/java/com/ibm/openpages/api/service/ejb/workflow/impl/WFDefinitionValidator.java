/*
 * Checks a workflow process definition against structural rules and throws at the first rule that
 * is broken. Most failures are WFServiceException, but the notification day values use WFException
 * and names use the SDK's null-argument and validation exceptions. validate is the main entry
 * point: it walks every activity, its transitions and its pre- and post-actions, and hands each
 * action to validateAction and each expression tree to validateEvalUnit. validateEvalUnit recurses
 * through nested evaluation units and checks object types and field references against
 * MetadataCache. Gateway and automatic-transition cycles are found by two mutually recursive
 * methods that share one path list, and validateOnPublish separately checks that a path from the
 * start activity reaches an end activity. Every method is static and no state is kept between
 * calls.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.configuration.SortField;
import com.ibm.openpages.api.metadata.IAssociationDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.respview.IRespViewGuidance;
import com.ibm.openpages.api.service.local.workflow.WFObjectFieldEvalImpl;
import com.ibm.openpages.api.service.local.workflow.WFObjectsEvalImpl;
import com.ibm.openpages.api.service.local.workflow.WFStringEvalImpl;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFActivityNotificationDefinition;
import com.ibm.openpages.api.workflow.IWFAdvancedLogicConditionEval;
import com.ibm.openpages.api.workflow.IWFCalculationEval;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFConditionGroupEval;
import com.ibm.openpages.api.workflow.IWFCurrencyEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFIfElseEval;
import com.ibm.openpages.api.workflow.IWFListEval;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFRelationalConditionEval;
import com.ibm.openpages.api.workflow.IWFStringEval;
import com.ibm.openpages.api.workflow.IWFSwitchesEval;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.WFActionType;
import com.ibm.openpages.api.workflow.WFActivityType;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;
import com.ibm.openpages.api.workflow.WFProcessDefinitionState;
import com.ibm.openpages.api.workflow.WFRelationalOperatorType;
import com.openpages.sdk.common.NullArgumentException;
import com.openpages.sdk.common.validation.ValidationException;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Validations of Workflow Process Definition
 * 
 *
 */
public class WFDefinitionValidator
{

   /**
    * Upper bound on the length of process, activity and transition names enforced by validateName;
    * a 41-character name is rejected.
    */
   public static final int MAX_NAME_LENGTH = 40;
   
   /**
    * Inclusive upper bound for each notification day value, so 365 passes and 366 is rejected.
    */
   private static final int DAYS_IN_YEAR = 365;

   /**
    * Checks run in a fixed order: the process name, attribute keys and process condition come
    * first, then each activity in list order. Within an activity the order is name, type,
    * notification, cycles, pre-actions, transitions and post-actions, followed by the
    * published-only checks. The start and end counts are tested only after every activity has
    * passed. The first failure wins, so a per-activity error hides a wrong start count.
    */
   @SuppressWarnings("serial")
   public static void validate(
      IWFProcessDefinition processDefinition,
      ITypeDefinition objectType,
      WFProcessDefinitionState state)
      throws Exception
   {


      // The process name goes through the same character, emptiness and length rules as activity
      // and transition names.
      validateName(processDefinition.getName());
      if(processDefinition.getAttributes() != null)
      {
         for(String key : processDefinition.getAttributes().keySet())
         {
            // Attribute keys must look like identifiers: a letter or underscore followed by
            // letters, digits or underscores. For example "due_date" passes, while "1st" or
            // "due-date" throws INVALID_ATTRIBUTE_NAME. Calling pattern() on the compiled pattern
            // yields the same regex string, which String.matches then applies to the whole key.
            if(!key.matches(Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*").pattern()))
            {
               throw new WFServiceException(WFException.INVALID_ATTRIBUTE_NAME,
                  Arrays.asList(processDefinition.getName(), key),
                  null);
            }
         }
      }
      // Passing an empty string as the operation name means errors raised from the process-level
      // condition carry no activity or transition context.
      validateEvalUnit(processDefinition.getCondition(), objectType, "");

      // With no activity list the method returns here, so the start-count and end-count checks
      // below do not run for such a definition.
      if(processDefinition.getActivities() == null) return;

      int numStart = 0;
      int numEnd = 0;

      // Collects the names seen so far so that the second activity with a given name fails; the
      // first one is kept. Names are compared exactly, including case.
      List<String> allActivityNames = new ArrayList<>();
      for (IWFActivity activity : processDefinition.getActivities())
      {
         validateName(activity.getName());
         if (allActivityNames.contains(activity.getName()))
         {
            throw new WFServiceException(WFException.ACTIVITY_NAME_NOT_UNIQUE,
               Arrays.asList(processDefinition.getName(), activity.getName()),
               null);
         }
         allActivityNames.add(activity.getName());

         // Start and end activities are only counted here. The exactly-one-start and
         // at-least-one-end rules are applied after the loop.
         if(activity.getType() == WFActivityType.start)
         {
            numStart++;
         }
         else if (activity.getType() == WFActivityType.end)
         {
            numEnd++;
         }
         else if(activity.getType() == WFActivityType.node) 
         {
            // An automated process may not contain ordinary node activities; start, end and
            // gateway types are still allowed in one.
            if (processDefinition.isAutomated()) {
               throw new WFServiceException(WFException.INVALID_AUTOMATED_STAGE,
                  Arrays.asList(processDefinition.getName(), activity.getName()),
                  null);
            }
         }
         
         validateNotification(processDefinition, activity);

         if(activity.getType() == WFActivityType.gateway)
         {
            // Each gateway starts its own cycle walk with a fresh path (null), so every gateway is
            // checked as a possible start of a loop.
            validateCyclicGateways(activity, null, processDefinition);
         }

         if (activity.hasAutomaticTransitions())
         {
            // Activities with automatic transitions are also walked from themselves, so loops made
            // only of automatic transitions are found even when no gateway is involved.
            validateCyclicTransitions(activity, null, processDefinition);
         }

         if (activity.getPreActions() != null)
         {
            // The index is passed to WFUtil.getActionPath so that error messages can identify
            // which pre-action failed.
            for (int i = 0; i < activity.getPreActions().size(); i++)
            {
               IWFAction action = activity.getPreActions().get(i);
               validateAction(action,
                  WFUtil.getActionPath(processDefinition, activity, action, null, "PreAction", i), objectType);
            }
         }

         if(activity.getTransitions() != null)
         {
            // Transition names only need to be unique within one activity, because this list is
            // rebuilt for every activity; two activities may each have a transition with the same
            // name.
            List<String> allTransitionNames = new ArrayList<>();
            int defaultTransitionCount = 0;

            for(IWFTransition transition : activity.getTransitions())
            {

               if (transition.isDefault())
               {
                  defaultTransitionCount++;
               }

               validateName(transition.getName());
               
               // Conditions on automatic transitions may only refer to the process object itself.
               // This check runs before the general condition validation, so a related-object
               // reference reports NO_REL_OBJ_CONDITIONS_IN_AUTO_TRANSITIONS first.
               if (transition.isAutomatic() && transition.getCondition() != null)
               {
                  validateNoRelatedObjectConditions(transition.getCondition(), transition.getName());
               }

               // The transition name is used as the operation name here, so evaluation errors
               // point at this transition.
               validateEvalUnit(transition.getCondition(), objectType, transition.getName());

               if (allTransitionNames.contains(transition.getName()))
               {
                  throw new WFServiceException(WFException.TRANSITION_NAME_NOT_UNIQUE,
                     Arrays.asList(processDefinition.getName(), activity.getName(), transition.getName()),
                     null);
               }

               allTransitionNames.add(transition.getName());
               // A transition with no target passes both target checks. A named target must exist
               // in the definition and must not be the start activity; both cases throw
               // INVALID_TRANSITION.
               if(transition.getTarget() != null && processDefinition.getActivity(transition.getTarget()) == null)
               {
                  throw new WFServiceException(WFException.INVALID_TRANSITION,
                     Arrays.asList(transition.getName(), transition.getTarget()),
                     null);
               }

               if(transition.getTarget() != null && processDefinition.getStartActivity() != null && transition.getTarget().equals(processDefinition.getStartActivity().getName()))
               {
                  throw new WFServiceException(WFException.INVALID_TRANSITION,
                      Arrays.asList(transition.getName(), transition.getTarget()),
                      null);
               }

               if (transition.getActions() != null)
               {
                  for (int i = 0; i < transition.getActions().size(); i++)
                  {
                     IWFAction action = transition.getActions().get(i);
                     validateAction(action,
                        WFUtil.getActionPath(processDefinition, activity, action, transition, null, i), objectType);
                  }
               }
               
               // Email template keys are checked last for each transition, after its actions.
               validateEmailTemplates(transition);
               
            }

            // The default-transition count is tested only after every transition of the activity
            // has been validated. With three transitions where two are default, the error is
            // raised once the loop ends.
            if (defaultTransitionCount > 1)
            {
               throw new WFServiceException(WFException.MULTIPLE_DEFAULT_TRANSITIONS,
                  Arrays.asList(activity.getName()),
                  null);
            }
         }


         if(activity.getPostActions() != null)
         {
            for(int i=0; i<activity.getPostActions().size(); i++)
            {
               IWFAction action = activity.getPostActions().get(i);
               // The action path is built once and reused, because it appears both in
               // validateAction's errors and in the end-activity check below.
               String actionPath = WFUtil.getActionPath(processDefinition, activity, action, null, "PostAction", i);
               validateAction(
                  action,
                  actionPath,
                  objectType);
               // On an end activity, launchNewProcess is the only post-action type accepted.
               // validateAction runs first, so an action that is malformed in itself reports that
               // error before this type check.
               if (activity.getType().equals(WFActivityType.end) && !(action.getType().equals(WFActionType.launchNewProcess)))
               {
                  throw new WFServiceException(WFException.INVALID_ACTION,
                     Arrays.asList(actionPath, action.getType().toString()),
                     null);
               }
            }
         }


          // The remaining activity checks apply only when validating for the published state.
          if(state == WFProcessDefinitionState.published) {
              // A missing transition list counts as zero. An end activity with, for example, two
              // transitions throws INVALID_END_ACTIVITY with the count 2.
              int transCount = activity.getTransitions() == null ? 0 : activity.getTransitions().size();
              if( activity.getType().equals(WFActivityType.end) && transCount != 0 ){
                  throw new WFServiceException(WFException.INVALID_END_ACTIVITY,
                          Arrays.asList(activity.getName(), transCount),
                          null);
              }

              if(null != activity.getGuidanceOverride()) {
                  IRespViewGuidance respViewGudiance = activity.getGuidanceOverride();
                  // Help topic labels must agree with the help topic. When the topic is set, every
                  // label needs a value; when it is not set, no label may have one. For example, a
                  // set topic with one blank label throws, and an unset topic with one filled
                  // label also throws.
                  if(null != respViewGudiance.getHelpTopicLabels() &&
                          respViewGudiance.getHelpTopicLabels().stream().anyMatch(e -> (StringUtil.isGood(respViewGudiance.getHelpTopic()) && !StringUtil.isGood(e.getValue())) ||
                                  (!StringUtil.isGood(respViewGudiance.getHelpTopic()) && StringUtil.isGood(e.getValue()))) ){
                      throw new WFServiceException(WFException.MISSING_GUIDANCE_OVERRIDE_LABELS, Arrays.asList(activity.getNameLabel()), null);
                  }

                  // The same all-or-none rule as above, applied to the help text and its labels.
                  if(null != respViewGudiance.getHelpTextLabels() &&
                          respViewGudiance.getHelpTextLabels().stream().anyMatch(e -> (StringUtil.isGood(respViewGudiance.getHelpText()) && !StringUtil.isGood(e.getValue())) ||
                                  (!StringUtil.isGood(respViewGudiance.getHelpText()) && StringUtil.isGood(e.getValue()))) ){
                      throw new WFServiceException(WFException.MISSING_GUIDANCE_OVERRIDE_LABELS, Arrays.asList(activity.getNameLabel()), null);
                  }

              }
          }

      }

      // Exactly one start activity is required: zero or two both throw, with the actual count
      // passed as the message argument.
      if (numStart != 1){
         throw new WFServiceException(WFException.ONLY_ONE_STARTING_ACTIVITY,
            Arrays.asList(numStart),
            null);
      }

      // A draft definition may have no end activity; only the published state requires at least
      // one.
      if(numEnd == 0 && state == WFProcessDefinitionState.published)
      {
         throw new WFServiceException(WFException.NO_END_ACTIVITY_DEFINED, null);
      }
     
   }

   /**
    * Rejects notifications on start and end activities and checks the three day values of any
    * other activity's notification. Activities without a notification pass untouched.
    */
   public static void validateNotification(IWFProcessDefinition processDefinition, IWFActivity activity)
            throws Exception {
      IWFActivityNotificationDefinition notificationDefinition = activity.getNotification();
      if (notificationDefinition != null) {
         if(activity.getType() == WFActivityType.start) {
            throw new WFServiceException(WFException.ACTIVITY_NOTIFICATION_NOT_ALLOWED,
                  Arrays.asList(processDefinition.getName(), activity.getName(), WFActivityType.start.toString()), null);
         }
         if(activity.getType() == WFActivityType.end) {
            throw new WFServiceException(WFException.ACTIVITY_NOTIFICATION_NOT_ALLOWED,
                  Arrays.asList(processDefinition.getName(), activity.getName(), WFActivityType.end.toString()), null);
         }
         
         int firstNotificationDays;
         try {
            @SuppressWarnings("unchecked")
            WFStringEvalImpl dayNumberStringEval = (WFStringEvalImpl) notificationDefinition.getFirstNotification();
            firstNotificationDays = Integer.parseInt(dayNumberStringEval.getValue());
         } catch (Exception e) {
            throw new WFException(WFException.ACTIVITY_FIRST_NOTIFICATION_NON_INTEGER,
                  Arrays.asList(processDefinition.getName(), activity.getName()),
                  e);
         }
         
         int notificationFrequency;
         try {
            @SuppressWarnings("unchecked")
            WFStringEvalImpl dayNumberStringEval = (WFStringEvalImpl) notificationDefinition.getNotificationFrequency();
            notificationFrequency = Integer.parseInt(dayNumberStringEval.getValue());
         } catch (Exception e) {
            throw new WFException(WFException.ACTIVITY_NOTIFICATION_FREQ_NON_INTEGER,
                  Arrays.asList(processDefinition.getName(), activity.getName()),
                  e);
         }
         
         int overdueNotificationFrequency;
         try {
            @SuppressWarnings("unchecked")
            WFStringEvalImpl dayNumberStringEval = (WFStringEvalImpl) notificationDefinition.getOverdueNotificationFrequency();
            overdueNotificationFrequency = Integer.parseInt(dayNumberStringEval.getValue());
         } catch (Exception e) {
            throw new WFException(WFException.ACTIVITY_NOTIFICATION_OVERDUE_FREQ_NON_INTEGER,
                  Arrays.asList(processDefinition.getName(), activity.getName()),
                  e);
         }
         
         // Negative values are tested before the upper bound, so a value such as -1 reports the
         // negative-days error.
         if(firstNotificationDays < 0 || notificationFrequency < 0 || overdueNotificationFrequency < 0) {
            throw new WFServiceException(WFException.ACTIVITY_NOTIFICATION_NEGATIVE_DAYS,
                  Arrays.asList(processDefinition.getName(), activity.getName()),
                  null);
         }
         
         // Each of the three values must be at most DAYS_IN_YEAR; for example, 400 fails here even
         // when the other two values are valid.
         if(firstNotificationDays > DAYS_IN_YEAR || notificationFrequency > DAYS_IN_YEAR || overdueNotificationFrequency > DAYS_IN_YEAR) {
            throw new WFServiceException(WFException.ACTIVITY_NOTIFICATION_MORE_THAN_YEAR_DAYS,
                  Arrays.asList(processDefinition.getName(), activity.getName()),
                  null);
         }
         
         // The first notification must not come sooner than the repeat interval. For example,
         // first 10 with frequency 7 passes, while first 7 with frequency 10 throws and reports
         // both numbers.
         if(firstNotificationDays < notificationFrequency) {
            throw new WFServiceException(WFException.ACTIVITY_NOTIFICATION_PRE_FREQUENCY_INVALID,
                  Arrays.asList(processDefinition.getName(), activity.getName(), firstNotificationDays, notificationFrequency),
                  null);
         }
      }
   }

   /**
    * Shared by process, activity and transition names. The emptiness test runs first so that
    * matches() is never called on a null name, and the character check comes before the length
    * check. A name that is both too long and has bad characters therefore reports the character
    * error.
    */
   private static void validateName(String name) throws Exception{
      if (StringUtil.isEmpty(name))
      {
         throw new NullArgumentException(-105);
      }

      if (!name.matches("[a-zA-Z0-9-_ ]+"))
      {
         throw new ValidationException(-15107, name);
      }

      if (name.length() > MAX_NAME_LENGTH)
      {
         throw new ValidationException(-117, Arrays.asList(MAX_NAME_LENGTH, name));
      }
   }

   /**
    * Walks depth-first from a gateway through every transition into further gateways and
    * activities with automatic transitions. Reaching a name already in the list throws -8548.
    * Each name is removed again when its branch returns, so the list holds only the current
    * branch.
    */
   private static void validateCyclicGateways(IWFActivity gate, List<String> gatepath, IWFProcessDefinition processDefinition) throws Exception {

      // The outermost call arrives with null and creates the path; nested calls reuse the caller's
      // list so that the whole current chain is visible.
      if(gatepath == null)
      {
         gatepath = new ArrayList<>();
      }

      gatepath.add(gate.getName());

      for(IWFTransition transition : gate.getTransitions())
      {
         // Transitions without a target, or whose target is not in the definition, are skipped
         // rather than reported; target existence is checked separately in validate.
         IWFActivity target = transition.getTarget() == null ? null : processDefinition.getActivity(transition.getTarget());
         if (target == null)
         {
            continue;
         }

         // Only gateways and activities with automatic transitions continue the walk. Any other
         // target ends that branch. For example, G1 to G2 back to G1 holds path [G1, G2] when the
         // edge to G1 is seen, and throws.
         if (target.getType() == WFActivityType.gateway)
         {
            if (gatepath.contains(target.getName()))
               throw new WFServiceException(WFException.CYCLIC_GATEWAY, null);

            validateCyclicGateways(target, gatepath, processDefinition);
         }
         else if (target.hasAutomaticTransitions())
         {
            if (gatepath.contains(target.getName()))
            {
               throw new WFServiceException(WFException.CYCLIC_GATEWAY, null);
            }

            // Switches to the automatic-transition walk with the same path list, so mixed loops
            // such as gateway to automatic activity back to the gateway are caught.
            validateCyclicTransitions(target, gatepath, processDefinition);
         }
      }
      // Removing the last entry restores the list for the caller's next sibling branch, so a
      // gateway reached by two separate routes is not mistaken for a cycle.
      gatepath.remove(gatepath.size() - 1);
   }

   /**
    * Counterpart of validateCyclicGateways for activities with automatic transitions: only
    * automatic transitions are followed, and the shared path list is pushed on entry and popped on
    * exit in the same way.
    */
   private static void validateCyclicTransitions(IWFActivity gate, List<String> gatepath,
      IWFProcessDefinition processDefinition) throws Exception {

      if (gatepath == null) {
         gatepath = new ArrayList<>();
      }

      gatepath.add(gate.getName());

      for (IWFTransition transition : gate.getTransitions())
      {
         if(transition.isAutomatic())
         {
            IWFActivity target = transition.getTarget() == null ? null : processDefinition.getActivity(transition.getTarget());
            if (target == null)
            {
               continue;
            }
            // The automatic-transition test comes before the gateway-type test, so a gateway that
            // itself has automatic transitions is walked by this method rather than by
            // validateCyclicGateways.
            if (target.hasAutomaticTransitions())
            {
               if (gatepath.contains(target.getName()))
               {
                  throw new WFServiceException(WFException.CYCLIC_GATEWAY, null);
               }
               validateCyclicTransitions(target, gatepath, processDefinition);
            }
            else if (target.getType() == WFActivityType.gateway)
            {
               if (gatepath.contains(target.getName()))
               {
                  throw new WFServiceException(WFException.CYCLIC_GATEWAY, null);
               }
               validateCyclicGateways(target, gatepath, processDefinition);
            }
         }
      }
      // Pops this activity so that sibling branches of the caller see only their own chain.
      gatepath.remove(gatepath.size() - 1);
   }

   /**
    * Checks that each populated property of an action fits its action type, and that the required
    * ones for some types are present. Every rule only sets a flag, and the single INVALID_ACTION
    * error is thrown at the very end. This lets any error from the nested eval-unit checks or the
    * custom-action call surface first.
    */
   public static void validateAction(IWFAction action, String actionPath, ITypeDefinition pdObjType) throws WFServiceException
   {

      boolean invalidAction = false;

      if (action.getAssignees() != null && !WFActionType.setAssignees.equals(action.getType()))
      {
         invalidAction = true;
      }
      if (action.getProcessOwners() != null && !WFActionType.setProcessOwners.equals(action.getType()))
      {
         invalidAction = true;
      }
      if (action.getSubscribers() != null && !WFActionType.setSubscribers.equals(action.getType()))
      {
         invalidAction = true;
      }
      if (action.getProcessStatus() != null && !WFActionType.setProcessStatus.equals(action.getType()))
      {
         invalidAction = true;
      }
      // Field setters are accepted on both setFields and createObjects actions.
      if ((action.getFieldSetters() != null) && !(WFActionType.setFields.equals(action.getType()) || (WFActionType.createObjects.equals(action.getType()))))
      {
         invalidAction = true;
      }
      if ((action.getValidator() != null || action.getValidationErrorMessageName() != null) && !WFActionType.validate.equals(action.getType()))
      {
         invalidAction = true;
      }
      // A due date belongs only to the activity and process due-date action types.
      if ((action.getDueDate() != null) && !(WFActionType.setActivityDueDate.equals(action.getType()) || WFActionType.setProcessDueDate.equals(action.getType())))
      {
         invalidAction = true;
      }


      if (action.getProcessToLaunch() != null && !(WFActionType.launchNewProcess.equals(action.getType()) || WFActionType.launchSubProcess.equals(action.getType())))
      {
         invalidAction = true;
      }

      // Target objects are allowed on six action types: setFields, launchNewProcess,
      // launchSubProcess, createObjects, lockUnlockObjects and runCalculation.
      if (action.getTargetObjects() != null && !(WFActionType.setFields.equals(action.getType()) ||
         WFActionType.launchNewProcess.equals(action.getType()) || WFActionType.launchSubProcess.equals(action.getType()) ||
           WFActionType.createObjects.equals(action.getType()) || WFActionType.lockUnlockObjects.equals(action.getType()) || WFActionType.runCalculation.equals(action.getType())))
      {
         invalidAction = true;
      }

      if ((action.getCreateObjectName() != null || action.getCreateObjectType() != null) && !WFActionType.createObjects.equals(action.getType()))
      {
        invalidAction = true;
      }

      if (action.getLockObjects() != null && !WFActionType.lockUnlockObjects.equals(action.getType()))
      {
        invalidAction = true;
      }

      // The rules from here on work the other way: certain types require a property. createObjects
      // needs a non-blank object type, lockUnlockObjects needs lock objects and runCalculation
      // needs a calculation.
      if (WFActionType.createObjects.equals(action.getType()) && !StringUtil.isGood(action.getCreateObjectType()))
      {
        invalidAction = true;
      }

      if (WFActionType.lockUnlockObjects.equals(action.getType()) && action.getLockObjects() == null)
      {
         invalidAction = true;
      }
      
      if (WFActionType.runCalculation.equals(action.getType()) && action.getCalculationToRun() == null)
      {
         invalidAction = true;
      }

      // Questionnaire response actions are valid only when the process object type is named
      // exactly "QuestionnaireAssessment".
      if (WFActionType.questionnaireResponseAction.equals(action.getType()) && !pdObjType.getName().equals("QuestionnaireAssessment"))
      {
         invalidAction = true;
      }

      // For custom actions the configured custom action is passed to
      // WFCustomActionUtil.instantiateActionClass during validation, and any WFServiceException it
      // raises propagates immediately. A custom action on any other type only sets the flag.
      if (WFActionType.customAction.equals(action.getType()))
      {
         if (action.getCustomAction() == null)
         {
            invalidAction = true;
         }   
         WFCustomActionUtil.instantiateActionClass(null, action.getCustomAction());
      }
      else if (action.getCustomAction() != null)
      {
         invalidAction = true;
      }

      // Every expression the action carries is validated against the process object type; null
      // ones return at once inside validateEvalUnit.
      validateEvalUnit(action.getAssignees(), pdObjType, actionPath);
      validateEvalUnit(action.getProcessOwners(), pdObjType, actionPath);
      validateEvalUnit(action.getSubscribers(), pdObjType, actionPath);
      validateEvalUnit(action.getProcessCriticality(), pdObjType, actionPath);
      validateEvalUnit(action.getValidator(), pdObjType, actionPath);
      validateEvalUnit(action.getCondition(), pdObjType, actionPath);
      validateEvalUnit(action.getDueDate(), pdObjType, actionPath);
      validateEvalUnit(action.getCreateObjectName(), pdObjType, actionPath);
      // Whether this is a post-action is read from the path text, which relies on
      // WFUtil.getActionPath including the "PostAction" label passed by validate.
      if (action.getProcessToLaunch() != null && !actionPath.contains("PostAction"))
      {
         // outside of post actions a launched process needs target objects other than self
         if (action.getTargetObjects() == null ||
             action.getTargetObjects().getReferenceType().equals(WFObjectReferenceType.self) )
         {
            invalidAction = true;
         }
      }

      
      // Each setter's target field is checked as an objectField eval, so it gets the same bundle,
      // property and parent/child association rules as any field reference.
      if (action.getFieldSetters() != null)
      {
         IWFObjectFieldEval targetField;
         if (action.getTargetObjects() != null)
         {
            // With explicit target objects, the field eval is built from them and takes their
            // object type and reference type; otherwise it refers to the process object itself.
            targetField = new WFObjectFieldEvalImpl((WFObjectsEvalImpl)action.getTargetObjects());
         }
         else
         {
            targetField = new WFObjectFieldEvalImpl();
            targetField.setReferenceType(WFObjectReferenceType.self);
            targetField.setObjectType(pdObjType.getName());
         }
         // One targetField instance is reused and only its field name is replaced on each pass, so
         // every setter is checked against the same target objects.
         for(IWFFieldSetter f : action.getFieldSetters())
         {
            targetField.setField(f.getField().getField());
            validateEvalUnit(targetField, pdObjType, actionPath);
            validateEvalUnit(f.getValue(), pdObjType, actionPath);
         }
      }
      if (invalidAction)
      {
         throw new WFServiceException(WFException.INVALID_ACTION,
            Arrays.asList(actionPath,action.getType().toString()),
            null);
      }
   }

   /**
    * Walks a condition tree and throws NO_REL_OBJ_CONDITIONS_IN_AUTO_TRANSITIONS when any object
    * reference points anywhere other than the process object itself. Other eval types are not
    * descended into.
    */
   private static void validateNoRelatedObjectConditions(IWFEvalUnit eval, String transitionName) throws WFServiceException
   {
      if (eval == null)
      {
         return;
      }

      WFEvalType type = eval.getEvalType();

      switch (type)
      {
         case conditionGroup :
            IWFConditionGroupEval condGroupEval = (IWFConditionGroupEval) eval;
            if (condGroupEval.getConditions() != null)
            {
               for (IWFConditionEval child : condGroupEval.getConditions())
               {
                  validateNoRelatedObjectConditions(child, transitionName);
               }
            }
            break;
         case advancedLogicCondition :
            IWFAdvancedLogicConditionEval advancedCondEval = (IWFAdvancedLogicConditionEval) eval;
            for (IWFConditionEval child : advancedCondEval.getConditions())
            {
               validateNoRelatedObjectConditions(child, transitionName);
            }
            break;
         case relationalCondition :
            IWFRelationalConditionEval relCondEval = (IWFRelationalConditionEval) eval;
            // Both sides of a comparison are walked, so a related-object field on either side is
            // rejected.
            validateNoRelatedObjectConditions(relCondEval.getLeftValue(), transitionName);
            validateNoRelatedObjectConditions(relCondEval.getRightValue(),transitionName);
            break;
         case objectField :
         case objects :
         case objectCount:
            // The object's own nested condition is walked first. A null reference type is treated
            // like self. For example, a field on a directParent reference makes the method throw,
            // naming the transition.
            IWFObjectsEval objEval = (IWFObjectsEval)eval;
            validateNoRelatedObjectConditions(objEval.getCondition(), transitionName);
            if (objEval.getReferenceType() == null || objEval.getReferenceType() == WFObjectReferenceType.self)
            {
               break;
            }
            throw new WFServiceException(WFException.NO_REL_OBJ_CONDITIONS_IN_AUTO_TRANSITIONS, Collections.singletonList(transitionName), null);
         default :
            break;

      }

   }

   /** Validates an evalunit against a pdObjType
    *
    * @param eval evalunit to validate
    * @param pdObjType objecttype to validate the evalunit against
    * @throws WFServiceException when eval passed in is not valid for pdObjType
    */
   public static void validateEvalUnit(IWFEvalUnit eval, ITypeDefinition pdObjType,
       String operationName) throws WFServiceException
   {
      // Null evals are accepted everywhere, which lets callers pass optional properties without
      // checking them first.
      if (eval == null)
      {
         return;
      }

      WFEvalType type = eval.getEvalType();

      switch (type)
      {
         case conditionGroup :
         {
            IWFConditionGroupEval condGroupEval = (IWFConditionGroupEval) eval;
            if (condGroupEval.getConditions() != null)
            {
               for (IWFConditionEval child : condGroupEval.getConditions())
               {
                  validateEvalUnit(child, pdObjType, operationName);
               }
            }
            break;
         }
         case advancedLogicCondition :
            IWFAdvancedLogicConditionEval advancedCondEval = (IWFAdvancedLogicConditionEval) eval;
            WFAdvancedLogicEvaluationUtil.validateAdvancedLogicCondition(advancedCondEval, pdObjType, operationName);
            break;
         case relationalCondition : {
            IWFRelationalConditionEval relCondEval = (IWFRelationalConditionEval) eval;
            validateEvalUnit(relCondEval.getLeftValue(), pdObjType, operationName);
            // When a regex comparison has a literal right-hand side, the pattern is compiled now
            // so that a malformed one, such as "(abc" with an unclosed group, fails at definition
            // time with INVALID_REGEX_EXPRESSION.
            if ((WFRelationalOperatorType.regex == relCondEval.getRelationalOperator()) &&
                    (relCondEval.getRightValue() instanceof IWFStringEval)) {
               IWFStringEval stringEval = (IWFStringEval)relCondEval.getRightValue();
               try {
                  Pattern.compile(stringEval.getValue());
               }
               catch(PatternSyntaxException e) {
                  throw new WFServiceException(WFException.INVALID_REGEX_EXPRESSION, Collections.singletonList(stringEval.getValue()), e);
               }
            }
            validateEvalUnit(relCondEval.getRightValue(), pdObjType, operationName);
            break;
            }
         case objectField :
         case objects :
         case objectCount:
            IWFObjectsEval countEval = (IWFObjectsEval)eval;
            validateEvalUnit(countEval.getCondition(), pdObjType, operationName);
            // The object type is checked against metadata only when it is non-blank and
            // WFEvaluationUtil.extractAttributes finds nothing in it. If extractAttributes returns
            // any entries, the type is not looked up.
            if (StringUtil.isGood(countEval.getObjectType()) &&
                WFEvaluationUtil.extractAttributes(countEval.getObjectType()).isEmpty() &&
                (MetadataCache.getContentType(countEval.getObjectType()) == null))
            {
               throw new WFServiceException(WFException.INVALID_OBJECT_TYPE,
                  Arrays.asList(countEval.getObjectType()), null);
            }
            if (countEval.getSortFields() != null)
            {
               for(SortField f: countEval.getSortFields())
               {
                  if (!StringUtil.isGood(f.getName()))
                  {
                     throw new WFServiceException(WFException.MISSING_FIELD_NAME,
                           Arrays.asList(type),
                           null);
                  }
                  // A sort field must be written as "Bundle:Field". The part before the first
                  // colon must be a known bundle type, and the name, normalised to dotted form,
                  // must be a known property. For example, "Core Attributes:Name" looks up the
                  // bundle "Core Attributes" and the property "Core Attributes.Name".
                  if ((f.getName().indexOf(':') < 0) ||
                      (MetadataCache.getBundleType(f.getName().substring(0, f.getName().indexOf(':'))) == null) ||
                      (MetadataCache.getPropertyType(normalizeFieldName(f.getName())) == null))
                  {
                     throw new WFServiceException(WFException.INVALID_FIELD_REFERENCE,
                        Arrays.asList(countEval.getObjectType() == null ? pdObjType : countEval.getObjectType(), f.getName()),
                        null);
                  }
               }
            }
            if (WFEvalType.objectField.equals(type))
            {
               IWFObjectFieldEval fieldEval = (IWFObjectFieldEval)eval;
               if (!StringUtil.isGood(fieldEval.getField()))
               {
                  throw new WFServiceException(WFException.MISSING_FIELD_NAME,
                        Arrays.asList(type),
                        null);
               }
               
                
               // This one system field is accepted without a metadata lookup. The break leaves the
               // switch, so the association checks below are skipped as well.
               if(("System Fields:Task View URL".equals(fieldEval.getField())))
               {
                   break;
               }
               
               
               // The same bundle and property lookup as for sort fields. A field with no colon
               // fails at once, and the error names the field's object type or, when that is null,
               // the process object type.
               if ((fieldEval.getField().indexOf(':') < 0) ||
                     (MetadataCache.getBundleType(fieldEval.getField().substring(0, fieldEval.getField().indexOf(':'))) == null) ||
                     (MetadataCache.getPropertyType(normalizeFieldName(fieldEval.getField())) == null))
                {
                   throw new WFServiceException(WFException.INVALID_FIELD_REFERENCE,
                      Arrays.asList(fieldEval.getObjectType() == null ? pdObjType : fieldEval.getObjectType(), fieldEval.getField()),
                      null);
                }
               // Association checks apply only when the field names an object type other than the
               // process type, and only for direct child or direct parent references; other
               // reference types are not checked here.
               if (fieldEval.getObjectType() != null &&  !fieldEval.getObjectType().equals(pdObjType.getName()))
               {
                  if(WFObjectReferenceType.directChild.equals(fieldEval.getReferenceType()))
                  {
                     List<IAssociationDefinition> cAssoc = pdObjType.getChildrenAssociations();
                     // For a direct child reference, some child association of the process type
                     // must have a child type with that exact name; otherwise INVALID_OBJECT_CHILD
                     // is thrown.
                     if (!cAssoc.stream().anyMatch((ad)-> ad.getChild().getName().equals(fieldEval.getObjectType())))
                     {
                        throw new WFServiceException(WFException.INVALID_OBJECT_CHILD,
                           Arrays.asList(fieldEval.getObjectType(), pdObjType.getName()),
                           null);
                     }
                  }
                  else if (WFObjectReferenceType.directParent.equals(fieldEval.getReferenceType()))
                  {
                     List<IAssociationDefinition> pAssoc = pdObjType.getParentAssociations();
                     if (!pAssoc.stream().anyMatch((ad)-> ad.getParent().getName().equals(fieldEval.getObjectType())))
                     {
                        throw new WFServiceException(WFException.INVALID_OBJECT_PARENT,
                           Arrays.asList(fieldEval.getObjectType(), pdObjType.getName()),
                           null);
                     }
                  }
               }
               break;
            }
            break;
         case currency:
            IWFCurrencyEval currencyEval = (IWFCurrencyEval)eval;
            validateEvalUnit(currencyEval.getLocalCurrency(), pdObjType, operationName);
            validateEvalUnit(currencyEval.getLocalAmount(), pdObjType, operationName);
            validateEvalUnit(currencyEval.getExchangeRate(), pdObjType, operationName);
            break;
         case ifElse :
            IWFIfElseEval ifElseEval = (IWFIfElseEval)eval;
            // An if-else without a condition is rejected. The pass and fail branches may be null.
            if (ifElseEval.getCondition() == null)
            {
               throw new WFServiceException(WFException.MISSING_CONDITION, Arrays.asList(type), null);
            }
            validateEvalUnit(ifElseEval.getCondition(), pdObjType, operationName);
            validateEvalUnit(ifElseEval.getPass(), pdObjType, operationName);
            validateEvalUnit(ifElseEval.getFail(), pdObjType, operationName);
            break;
         case list :
         {
            IWFListEval listEval = (IWFListEval) eval;

            if (listEval.getEvals() != null)
            {
               for (IWFEvalUnit child : listEval.getEvals())
               {
                  validateEvalUnit(child, pdObjType, operationName);
               }
            }
            break;
         }
         case switches :
            IWFSwitchesEval switchesEval = (IWFSwitchesEval)eval;
            // A switch needs an expression. The default value, the case list and each case key or
            // value may be null.
            if (switchesEval.getExpr() == null)
            {
               throw new WFServiceException(WFException.MISSING_CONDITION, Arrays.asList(type), null);
            }
            validateEvalUnit(switchesEval.getExpr(), pdObjType, operationName);
            validateEvalUnit(switchesEval.getDefaultValue(), pdObjType, operationName);
            if (switchesEval.getCases() != null)
            {
               for (IWFSwitchesEval.IWFSwitchCase aCase : switchesEval.getCases())
               {
                  validateEvalUnit(aCase.getKey(), pdObjType, operationName);
                  validateEvalUnit(aCase.getValue(), pdObjType, operationName);
               }
            }
            break;
            
         case calculation:
            IWFCalculationEval calcEval = (IWFCalculationEval) eval;
            WFCalcEvaluationUtil.validate(calcEval.getExpression(), pdObjType, operationName);
            break;
            
         default :
            break;

      }
   }
   
   
   /**
    * Turns a "Bundle:Field" reference into the dotted form used for property lookups. Any field
    * whose text after the first colon is exactly "Resource ID" is mapped to the core attribute,
    * whatever its bundle. For example, "Foo:Resource ID" becomes "Core Attributes.Resource ID",
    * and "Foo:Bar" becomes "Foo.Bar". Every colon is replaced, not just the first.
    */
   private static String normalizeFieldName(String field) {

      
      if(field.substring(field.indexOf(":") + 1 ).equals("Resource ID")){
          field = "Core Attributes:Resource ID";
      }
      
      field = field.replace(":", ".");

      return field;
      
   }
   

    /**
     * Publish-time path check. The start activity must have usable transitions, and a depth-first
     * walk from it must reach an end activity; otherwise NO_VALID_PATHS is thrown.
     */
    public static void validateOnPublish(IWFProcessDefinition processDefinition) throws Exception
    {
        IWFActivity start = processDefinition.getStartActivity();
        validateStartConditions(start);
        
        // The visited list is shared by the whole walk and never emptied, so each activity is
        // expanded at most once. A later edge into an already visited activity counts as a dead
        // end for that edge only.
        List<String> visitedNodes = new ArrayList<>();
        boolean validPath = validateGoodPath(processDefinition, start, visitedNodes);

        if (!validPath)
        {
            throw new WFServiceException(WFException.NO_VALID_PATHS, null);
        }
    }

    /**
     * A start activity needs at least one transition. A single transition may be unconditional,
     * but when there are two or more, each must carry a condition.
     */
    private static void validateStartConditions(IWFActivity start) throws Exception{
        List<IWFTransition> transitions = start.getTransitions();
        if(transitions == null || transitions.isEmpty())
        {
            throw new WFServiceException(WFException.NO_VALID_PATHS, null);
        }

        if (transitions.size() == 1)
        {
            return;
        }

        for (IWFTransition transition : transitions)
        {
            if (transition.getCondition() == null)
            {
                throw new WFServiceException(WFException.START_NODE_MISSING_CONDITIONS, null);
            }
        }
    }

    /**
     * Returns true when some transition from this activity leads to an end activity. Example: with
     * start to A, start to B, A to end and B to end, the walk reaches end through A and returns
     * true. B's edge to end then returns false because end is already visited, but the overall
     * result stays true.
     */
    private static boolean validateGoodPath(IWFProcessDefinition processDefinition, IWFActivity activity, List<String> visitedNodes) throws Exception
    {
        if (visitedNodes.contains(activity.getName()))
        {
            return false;
        }

        visitedNodes.add(activity.getName());

        List<IWFTransition> transitions = activity.getTransitions();

        // A childless end activity is a successful path. A childless activity of any other type
        // aborts the whole publish with an error, even when other branches are fine.
        if (transitions == null || transitions.isEmpty())
        {
            if (activity.getType() == WFActivityType.end)
            {
                return true;
            }
            else
            {
                throw new WFServiceException(WFException.CANNOT_PUBLISH_CHILDLESS_NODE, Arrays.asList(activity.getName()), null);
            }
        }
        
        boolean validPathFound = false;
        // The loop does not stop at the first good path, so every reachable branch is walked and a
        // childless non-end activity anywhere along them is reported.
        for (IWFTransition transition : transitions)
        {
            String targetName = transition.getTarget();
            IWFActivity targetActivity = processDefinition.getActivity(targetName);

            if (validateGoodPath(processDefinition, targetActivity, visitedNodes))
            {
                validPathFound = true;
            }
        }

        return validPathFound;
    }

    /**
     * Each of the four notification keys is checked only when set, and must exist in
     * I18NApplicationStringKeyCache. They are tested in a fixed order (assignee subject, assignee
     * body, subscriber subject, subscriber body), and the first missing key is reported together
     * with the transition name.
     */
    private static void validateEmailTemplates(IWFTransition transition) throws Exception {
        if (StringUtil.isGood(transition.getSubjectKeyToNotifyAssignees()) &&
                I18NApplicationStringKeyCache.getKey(transition.getSubjectKeyToNotifyAssignees()) == null) {
            throw new WFServiceException(WFException.INVALID_EMAIL_TEMPLATE, Arrays.asList(transition.getName(), transition.getSubjectKeyToNotifyAssignees()), null);
        }
        if (StringUtil.isGood(transition.getBodyKeyToNotifyAssignees()) &&
                I18NApplicationStringKeyCache.getKey(transition.getBodyKeyToNotifyAssignees()) == null) {
            throw new WFServiceException(WFException.INVALID_EMAIL_TEMPLATE, Arrays.asList(transition.getName(), transition.getBodyKeyToNotifyAssignees()), null);
        }
        if (StringUtil.isGood(transition.getSubjectKeyToNotifySubscribers()) &&
                I18NApplicationStringKeyCache.getKey(transition.getSubjectKeyToNotifySubscribers()) == null) {
            throw new WFServiceException(WFException.INVALID_EMAIL_TEMPLATE, Arrays.asList(transition.getName(), transition.getSubjectKeyToNotifySubscribers()), null);
        }
        if (StringUtil.isGood(transition.getBodyKeyToNotifySubscribers()) &&
                I18NApplicationStringKeyCache.getKey(transition.getBodyKeyToNotifySubscribers()) == null) {
            throw new WFServiceException(WFException.INVALID_EMAIL_TEMPLATE, Arrays.asList(transition.getName(), transition.getBodyKeyToNotifySubscribers()), null);
        }

    }


}
