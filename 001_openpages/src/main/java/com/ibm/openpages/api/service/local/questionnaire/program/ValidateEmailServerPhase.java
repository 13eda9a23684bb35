package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.application.EmailUtil;
import com.openpages.aurora.common.logging.LoggerFactory;

import java.util.Arrays;

/**
 * Phase to validate the connection to the email server.
 * 
 * <p>
 * The connection is tried up to three times. If it still fails, the email
 * server status is stored in the context and a warning is reported.
 */
public class ValidateEmailServerPhase extends
    AbstractLaunchProgramPhase implements ProgramConstants {
  /**
   * long number for serializable object
   */
  private static final long serialVersionUID =
      7193885750737909832L;

  /**
   * constructs a ValidateEmailServerPhase.
   * 
   * @param assignedPercent the percent value
   */
  public ValidateEmailServerPhase(final int assignedPercent) {
    super(assignedPercent);

  }

  @Override
  protected void process(final LaunchProgramContext context)
      throws Exception {
    // The loop ends on the first successful connect, or after the third failed attempt. The
    // attempts follow one another without any pause.
    boolean kept = true;
    int retry = 0;
    while (kept) {
      try {
        retry++;
        EmailUtil.connect(new EmailOptions());
        kept = false;
      } catch (final Exception e) {
        // Failures before the third attempt are dropped without a trace; only the last exception
        // is logged.
        if (retry >= 3) {
          kept = false;
          
          // Failing to reach the server does not stop the phase. A status is recorded and a
          // warning is reported instead.
          context.setEmailServerStatus(9);
          
          // An empty server name gets the configuration warning; any other name gets the
          // connection warning. Both pass the server name as the message parameter.
          if (EmailUtil.getServer().isEmpty()) {

            updateProcess(
                context,
                9,
                "com.questionnaire.process.warn.no.email.server.configuration", //$NON-NLS-1$
                0,
                Arrays.asList(EmailUtil.getServer()));
          } else {

            updateProcess(
                context,
                9,
                "com.questionnaire.process.warn.no.email.server.connection", //$NON-NLS-1$
                0,
                Arrays.asList(EmailUtil.getServer()));
          }
          LoggerFactory.getLogger().warn(
              "Not able to connect to email server:"
                  + EmailUtil.getServer() + e);
        }
      }
    }
  }
}
