/*
 * Runs a program launch as a queued external process by passing one LaunchProgramContext through a
 * fixed list of phases. The phases validate the program and templates, collect child objects,
 * unlock the template, create assessments, prepare emails and lock the template again. Each
 * phase's weight is added to the context's completed percent after it runs. Emails gathered during
 * the run are sent only in postProcessing, and the session keep-alive set in the constructor is
 * turned off there. The registry decides the maximum concurrency and the transaction timeout.
 */
package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.application.EmailUtil;
import com.ibm.openpages.api.questionnaire.LaunchProgramOptions;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.framework.process.ProcessUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.admin.process.ExternalProcessException;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.KeyId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchProgramProcess extends AbstractExternalProcess
{
  private static final long serialVersionUID = 295326418989404227L;
  private static final String QUEUE_NAME = "launchProgram.queue";
  /**
   * Used when the registry value for concurrent jobs cannot be parsed.
   */
  private static final int DEFAULT_CONCURRENCY = 1;

  private static final String REGISTRY_ASSOCIATE_RESOURCES ="/OpenPages/Platform/Processes/Launch Program";
  private static final String REGISTRY_CONCURRENT_JOBS = 
      REGISTRY_ASSOCIATE_RESOURCES +"/Concurrent Program Jobs";
  
  private List<AbstractLaunchProgramPhase> _phases;
  private OpenpagesSession _session;
  private LaunchProgramOptions _options;
  private LaunchProgramContext _context;

  public LaunchProgramProcess(OpenpagesSession session, ObjectId internalObjId, LaunchProgramOptions options)
    throws Exception
  {
    super(210, internalObjId, true);
    setName("Launch Program");
    setDescription("Launch Program"
      + (StringUtil.isGood(options.getProgramName()) ?
         ": " + options.getProgramName() : " "));
    _session = session;
    // Keeps the session open for the whole run; postProcessing sets keep-alive back to false.
    _session.setKeepAlive(true);
    _phases = new ArrayList<AbstractLaunchProgramPhase>();
    // Phase order matters, since later phases read what earlier ones stored in the context. The
    // weights add up to 1+1+3+3+1+1+1+2+5+80+1+1+2 = 102, so normalizePercent holds the running
    // total at 100 near the end.
    _phases.add(new ValidateProgramPhase(1));
    _phases.add(new ValidateCopyFromProgramPhase(1));
    _phases.add(new CollectChildOfProgramPhase(3));
    _phases.add(new CollectChildOfCopyFromProgramPhase(3));
    _phases.add(new ValidateTemplatePhase(1));
    _phases.add(new ValidateCopyFromTemplatePhase(1));
    _phases.add(new ValidateTypeOfAssetPhase(1));
    _phases.add(new UnlockTemplatePhase(2));
    _phases.add(new CorrectTemplateReportIDPhase(5));
    _phases.add(new CreateAssessmentsPhase(80));
    _phases.add(new ValidateEmailServerPhase(1));
    _phases.add(new ValidateAssigneePhase(1));
    _phases.add(new LockTemplatePhase(2));
    _options = options;
  }

  public void execute() throws Exception
  {
    // The context is created here, not in the constructor, so postProcessing reads its email
    // options only after execute has run.
    _context = new LaunchProgramContext(this, _options);

    try
    {
      for (AbstractLaunchProgramPhase subProcess : _phases)
      {
        subProcess.process(_context);
        // Each phase is reported as finished at 100 percent of its own share before its weight is
        // added to the overall total.
        subProcess.updateProcess(_context, 8, 100);
        _context.setLastCompletedPercent(_context.getLastCompletedPercent() + subProcess.getAssignedPercent());
      }
    }
    catch (ExternalProcessException epe)
    {
      // Rethrown unchanged so that its message id and parameters reach the caller.
      throw epe;
    }
    catch (Exception e)
    {
      // Any other exception is reported through fail with the internal-error key and the exception
      // message.
      AbstractLaunchProgramPhase.fail(_context, LaunchProgramAppStrings.ERROR_INTERNAL, Collections.singletonList(e.getMessage()),
                                      e);
    }
  }

  public void initialize() throws Exception
  {
    // Re-initializes the session with this process's access token and local-service mode before
    // execute runs.
    Map params = new HashMap();
    params.put("access.token", getAccessToken());
    params.put("use.local.service", new Boolean(true));
    _session.reInit(params);
  }

  protected OpenpagesSession getSession()
  {
    return _session;
  }

  public void update(int status, String message, int percentComplete, KeyId keyId, List<String> params)
    throws Exception
  {
    // A null parameter list is replaced with an empty list before logging.
    params = params != null ? params : Collections.<String>emptyList();
    log(status, message, percentComplete, keyId, params);
  }

  public void postProcessing(int status)
  {
    // The queued emails are sent only when the final status is 16. A sending failure is logged and
    // does not skip the keep-alive reset below.
    if (16 == status)
    {
      try
      {
        // emails are sent only after the process has completed
        for (EmailOptions options : _context.getEmailOptions())
        {
          EmailUtil.sendEmail(options);
        }
        // Cleared after sending so that a later call cannot send the same emails again.
        _context.getEmailOptions().clear();
      }
      catch (Exception e)
      {
        LoggerFactory.getLogger().error(e.getMessage(), e);
     }
    }

    _session.setKeepAlive(false);
  }

  public String getQueueName()
  {
    return QUEUE_NAME;
  }

  public int getMaxConcurrency()
  {
    int max = DEFAULT_CONCURRENCY;
    try
    {
      // Reads the concurrent-jobs registry value and falls back to 1 when it is missing or cannot
      // be parsed.
      max = Registry.getIntValue(
        REGISTRY_CONCURRENT_JOBS, 
        DEFAULT_CONCURRENCY);
    } 
    catch (NumberFormatException e)
    {
      // not parseable, use default
    }

    return max;
  }

  public void logQueueMessage(int status, String msg)
  {
    // Only status 200004 logs the queued message. Failures are swallowed so that queue logging
    // cannot disturb the process.
    if (status == 200004)
    {
      try
      {
        I18NService i18nSvc = _session.getI18NService();
        log(2,
          getKeyValue(LaunchProgramAppStrings.STATUS_QUEUED, i18nSvc), 0,
          getKeyId(LaunchProgramAppStrings.STATUS_QUEUED, i18nSvc), null);
      }
      catch(Exception e) 
      {
        // Catch all but continue on.
      }
    }
  }

  @Override
  public int getTransactionTimeout()
  {
    // The timeout comes from the registry under the process's base path.
    return ProcessUtil.getTransactionTimeout(REGISTRY_ASSOCIATE_RESOURCES);
  }
}
