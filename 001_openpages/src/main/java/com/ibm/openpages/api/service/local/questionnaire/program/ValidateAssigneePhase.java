/*
 * Builds, but does not send, the assignment emails for the launch's assessments and stores them in
 * the context's email options, which LaunchProgramProcess.postProcessing sends after the run. It
 * stops early when the email server status is 9, when the email option is none, or when the create
 * transition of the assessment lifecycle disables email. The sender address and name come from the
 * lifecycle attributes, with EmailUtil defaults filling any gaps. Assessments without an assignee
 * get no email; the names of their assets are collected, and the final message counts both groups.
 */
package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.application.EmailUtil;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.LaunchProgramOptions;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.local.application.LifecycleUtil;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.trigger.grc.LifecycleConfigurationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ValidateAssigneePhase extends AbstractLaunchProgramPhase implements ProgramConstants
{
  private static final long serialVersionUID = -1129583282400887151L;

  public ValidateAssigneePhase(int percent)
  {
    super(percent);
  }

  @Override
  protected void process(LaunchProgramContext context) throws Exception
  {
    // Status 9 is set earlier when the email server is offline or in error.
    if (context.getEmailServerStatus() == 9)
    {
      // do not send emails if connection not working
      return;
    }
    
    LaunchProgramOptions.EmailOption option = context.getOptions().getEmailOption();

    if (LaunchProgramOptions.EmailOption.none.equals(option))
    {
      return;
    }

    // The last argument makes the setting default to true when the create transition does not
    // define it.
    boolean bSendEmail = LifecycleConfigurationHelper.getBooleanTransitionAttribute(
      OBJECT_QUESTIONNAIRE_ASSESSMENT,
      LifecycleUtil.XML_TRANSITION_CREATENAME,
      LifecycleUtil.SENDEMAIL_ATTR, true);

    if (!bSendEmail)
    {
      return;
    }

    Context apiContext = new Context();
    apiContext.put(Context.SERVICE_SESSION, context.getSession());
    IResourceService rs = context.getServiceFactory().createResourceService();
    Map<String, String> attributes = 
      LifecycleConfigurationHelper.getAttributes(OBJECT_QUESTIONNAIRE_ASSESSMENT);
    // With no lifecycle attributes, a new map holds the default sender. Otherwise, only an empty
    // sender address or name is replaced.
    if (attributes == null)
    {
      attributes = new HashMap<String, String>();
      String fromAddress = EmailUtil.getFromAddress();
      attributes.put(LifecycleUtil.ATTR_FROM_ADDRESS, fromAddress);
      String fromName = EmailUtil.getFromName();
      attributes.put(LifecycleUtil.ATTR_FROM_NAME, fromName);
    }
    else
    {
      String fromAddress = attributes.get(LifecycleUtil.ATTR_FROM_ADDRESS);
      if (StringUtil.isEmpty(fromAddress))
      {
        fromAddress = EmailUtil.getFromAddress();
        attributes.put(LifecycleUtil.ATTR_FROM_ADDRESS, fromAddress);
      }
      String fromName = attributes.get(LifecycleUtil.ATTR_FROM_NAME);
      if (StringUtil.isEmpty(fromName))
      {
        fromName = EmailUtil.getFromName();
        attributes.put(LifecycleUtil.ATTR_FROM_NAME, fromName);
      }
    }

    // This is a copy, so adding existing assessments below does not change the context's map of
    // new assessments.
    Map<Id, Id> assessmentToAsset = new HashMap<Id, Id>(context.getNewAssessmentToAsset());

    if (LaunchProgramOptions.EmailOption.all.equals(option))
    {
      assessmentToAsset.putAll(context.getExistingAssessmentToAsset());
    }

    Iterator<Id> it = assessmentToAsset.keySet().iterator();
    List<String> assets = new ArrayList<String>();
    while (it.hasNext())
    {
      Id assessmentId = it.next();
      String assignee = context.getAssessmentToAssignee().get(assessmentId);

      // An assessment with no assignee gets no email; only the name of its asset is recorded for
      // the count.
      if (assignee == null)
      {

        assets.add(context.getAssetToName().get(assessmentToAsset.get(assessmentId)));

      }
      else
      {
        context.getEmailOptions().addAll(LifecycleUtil.processGetEmails(
          rs.getGRCObject(assessmentId), apiContext, attributes,
          FIELD_GROUP_LC));
      }
    }
    // The status is 9 if any assessment lacks an assignee, and 8 otherwise. For example, with 5
    // assessments of which 2 have no assignee, the parameters are "3" and "2".
    updateProcess(context, assets.size() > 0 ? 9
                  : 8, LaunchProgramAppStrings.INFO_SENDING_EMAILS, 100,
                  Arrays.asList(new String[] {String.valueOf(assessmentToAsset.size() - assets.size()),
                                              String.valueOf(assets.size())}));
  }
}
