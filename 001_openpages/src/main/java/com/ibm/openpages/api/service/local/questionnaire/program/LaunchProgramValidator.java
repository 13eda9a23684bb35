/*
 * Checks a program launch without creating anything, and turns the findings into a
 * ProgramValidationResult. It builds a context with no parent process and runs only the validation
 * and collection phases, stopping at the first exception. Every exception is rethrown as an
 * OpenPagesException. If the phases succeed, it counts the collected asset and assessment nodes,
 * chooses an email warning and packs these together with the template ids and the question-match
 * data from the context.
 */
package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.EmailUtil;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.LaunchProgramOptions;
import com.ibm.openpages.api.questionnaire.ProgramValidationResult;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.service.IMetaDataService;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.process.ExternalProcessException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LaunchProgramValidator implements LaunchProgramAppStrings
{

  public static ProgramValidationResult validate(Id programId, OpenpagesSession session, LaunchProgramOptions options)
  {
    LaunchProgramContext context = new LaunchProgramContext(programId, session, options);

    List<AbstractLaunchProgramPhase> _phases;
    // This is a subset of the process's phase list: unlocking, report-id correction, assessment
    // creation, assignee checks and locking are left out.
    _phases = new ArrayList<AbstractLaunchProgramPhase>();
    _phases.add(new ValidateProgramPhase(1));
    _phases.add(new ValidateCopyFromProgramPhase(1));
    _phases.add(new CollectChildOfProgramPhase(3));
    _phases.add(new CollectChildOfCopyFromProgramPhase(3));
    _phases.add(new ValidateTemplatePhase(1));
    _phases.add(new ValidateCopyFromTemplatePhase(1));
    _phases.add(new ValidateTypeOfAssetPhase(1));
    _phases.add(new ValidateEmailServerPhase(1));

    try
    {
      for (AbstractLaunchProgramPhase subProcess : _phases)
      {
        subProcess.process(context);
      }
    }
    catch (ExternalProcessException epe)
    {
      // A phase failure that carries a message id becomes an OpenPagesException with that id as
      // its error code and the same parameters; otherwise the exception message is kept.
      if (epe.getErrorMessageId() != null)
      {
        throw new OpenPagesException(new ErrorCode(epe.getErrorMessageId().getId()), epe.getParams());
      }
      else
      {
        throw new OpenPagesException(epe.getMessage(), epe);
      }
    }
    catch (OpenPagesException ope)
    {
      throw ope;
    }
    catch (Exception e)
    {
      throw new OpenPagesException(e.getMessage(), e);
    }

    IMetaDataService ms = context.getServiceFactory().createMetaDataService();
    // Children are keyed by type name, so the asset content type id is first resolved to its name.
    // A type with no collected children yields null, which is counted as 0 below.
    List<IAssociationNode> nodes = 
      context.getChildren().get(ms.getType(context.getAssetContentTypeId()).getName());

    List<IAssociationNode> assessmentNodes =
      context.getChildren().get(context.getOptions().getQuestionnaireAssessmentTypeName());

    String messageStr = null;
    // An empty server name means email is not configured; otherwise the problem is treated as a
    // failed connection.
    if (EmailUtil.getServer().isEmpty())
    {
      messageStr = WARN_EMAIL_SERVER_CONFIGURATION;
    }
    else
    {
      messageStr = WARN_EMAIL_SERVER_CONNECTION;
    }
    
    return new ProgramValidationResult(context.getTemplateId(),
      context.getAssetContentTypeId(),
      nodes != null ? nodes.size() : 0,
      assessmentNodes != null ? assessmentNodes.size() : 0,
      (context.getEmailServerStatus() == 9) ? messageStr : null,
      Arrays.asList(new String[]{ EmailUtil.getServer() }),
      context.getCopyFromTemplateId(),
      context.getAllQuestionsMatched(),
      context.getMatchingQuestionCount());
  }
}
