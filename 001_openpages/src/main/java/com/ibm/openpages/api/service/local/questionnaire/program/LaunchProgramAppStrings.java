/*
 * Holds the message keys that the launch-program phases, the process and the validator pass to
 * progress updates, failures and validation results, so every user-visible text is looked up by
 * key rather than written inline. LaunchProgramValidator implements this interface so that it can
 * use the keys without qualifying them.
 */
package com.ibm.openpages.api.service.local.questionnaire.program;

public interface LaunchProgramAppStrings
{

  public static final String ERROR_FIELD_GROUP_MISSING = "com.questionnaire.process.error.missing.field.group";
  public static final String ERROR_LIFECYCLE_NULL = "com.questionnaire.process.error.lifecycle.null";
  public static final String ERROR_NO_TEMPLATE = "com.questionnaire.process.error.no.template";
  public static final String ERROR_TOO_MANY_TEMPLATE = "com.questionnaire.process.error.too.many.template";
  
  /**
   * UnlockTemplatePhase and LockTemplatePhase use these keys with one parameter, the template's
   * name.
   */
  public static final String INFO_UNLOCK_TEMPLATE = "com.questionnaire.process.info.unlock.template";
  public static final String INFO_LOCK_TEMPLATE = "com.questionnaire.process.info.lock.template";

  public static final String ERROR_MORE_THAN_ONE_ASSET_TYPES =
    "com.questionnaire.process.error.too.many.asset.type";
  public static final String ERROR_NO_ASSET_TYPES = "com.questionnaire.process.error.no.asset.type";
  public static final String INFO_ASSET_TYPE = "com.questionnaire.process.info.asset.type";

  public static final String INFO_ASSESSMENTS_CREATED =
    "com.questionnaire.process.info.assessment.created";
  /**
   * ValidateAssigneePhase passes two parameters with this key: the number of assessments that have
   * an assignee, then the number that have none.
   */
  public static final String INFO_SENDING_EMAILS = "com.questionnaire.process.info.sending.emails";

  public static final String INFO_ASSIGNING_REPORTID = "com.questionnaire.process.info.assign.reportid";
  public static final String INFO_CLEARING_REPORTID = "com.questionnaire.process.info.clear.reportid";

  public static final String ERROR_INCORRECT_MULTIVALUED_VALUE =
    "com.questionnaire.questiontemplate.error.incorrect.multivalued.value";

  public static final String ERROR_INCORRECT_QUESTIONOPTIONS_VALUE =
    "com.questionnaire.questiontemplate.error.incorrect.questionoptions.value";
  /**
   * LaunchProgramProcess.execute reports any exception that is not an ExternalProcessException
   * under this key, with the exception message as its only parameter.
   */
  public static final String ERROR_INTERNAL = "com.questionnaire.process.error";
  /**
   * The validator returns the configuration warning when EmailUtil.getServer() is empty and the
   * connection warning otherwise, and only when the email server status is 9.
   */
  public static final String WARN_EMAIL_SERVER_CONNECTION =
    "com.questionnaire.process.warn.no.email.server.connection";
  public static final String WARN_EMAIL_SERVER_CONFIGURATION =
    "com.questionnaire.process.warn.no.email.server.configuration";
  /**
   * LaunchProgramProcess.logQueueMessage logs this key at 0 percent when the process reports
   * status 200004.
   */
  public static final String STATUS_QUEUED = "com.questionnaire.process.status.queued";

  public static final String ERROR_COPY_FROM_PROGRAM_NO_TEMPLATE = 
    "com.questionnaire.process.error.copy.from.program.no.template";
  public static final String ERROR_COPY_FROM_PROGRAM_TOO_MANY_TEMPLATE = 
    "com.questionnaire.process.error.copy.from.program.too.many.template";
  public static final String WARN_COPY_FROM_PROGRAM_QUESTION_MISMATCH =
    "com.questionnaire.process.warn.copy.from.program.question.mismatch";
  public static final String INFO_COPY_FROM_PROGRAM_SUMMARY =
    "com.questionnaire.process.info.copy.from.program.summary";
  public static final String INFO_COPIED_FROM_COMMENT =
    "com.questionnaire.process.copied.from.comment";
   
}
