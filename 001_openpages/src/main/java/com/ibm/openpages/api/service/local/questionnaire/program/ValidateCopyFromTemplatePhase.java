/*
 * Launch-program phase that runs only when the program is copied from another program. It checks
 * that the source program has exactly one child of the questionnaire template type and records
 * that template's id in the shared context. It then has QuestionnaireAssessmentCopyHelper compare
 * the questions, using a questionnaire service and this phase's assigned percent. It reads the
 * copy-from id, the copy-from children map keyed by type name, and the options from the context,
 * so these must be filled before this phase runs.
 */
package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.local.questionnaire.QuestionnaireAssessmentCopyHelper;
import com.openpages.sdk.common.ErrorMessageId;

import java.util.List;

public class ValidateCopyFromTemplatePhase extends AbstractLaunchProgramPhase implements
    ProgramConstants {

  private static final long serialVersionUID = -1574456098372312339L;

  /**
   * @param assignedWeight the percent value
   */
  public ValidateCopyFromTemplatePhase(final int assignedWeight) {
    super(assignedWeight);

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.openpages.api.service.local.questionnaire.program.
   * AbstractLaunchProgramPhase
   * #process(com.ibm.openpages.api.service.local.questionnaire
   * .program.LaunchProgramContext)
   */
  @Override
  protected void process(final LaunchProgramContext context)
      throws Exception {
    // A null copy-from id means a plain launch, so nothing is checked and no copy-from template id
    // is set.
    if (context.getCopyFromProgramId() == null) {
      // if it is not copy from , no need to check.
      return;
    }

    List<Id> templateChildren =
        context.getCopyFromProgramChildren().get(
            context.getOptions().getQuestionnaireTemplateTypeName());

    // A missing map entry and an empty list both count as no template, while more than one entry
    // is reported with its own error code.
    if (templateChildren == null
        || templateChildren.size() == 0) {
      fail(context,
          "com.questionnaire.process.error.copy.from.program.no.template", //$NON-NLS-1$
          null, null,
          new ErrorMessageId(
              ERROR_CODE_PROGRAM_COPY_FROM_NO_TEMPLATE.getCode()));
    } else if (templateChildren.size() > 1) {
      fail(context,
          "com.questionnaire.process.error.copy.from.program.too.many.template", //$NON-NLS-1$
          null, null, new ErrorMessageId(
              ERROR_CODE_PROGRAM_COPY_FROM_TOO_MANY_TEMPLATE
                  .getCode()));
    }

    Id copyFromTemplateId = templateChildren.get(0);
    context.setCopyFromTemplateId(copyFromTemplateId);

    IQuestionnaireService qs =
        context.getServiceFactory().createQuestionnaireService();

    QuestionnaireAssessmentCopyHelper.validateMatchingQuestions(
        qs, context, getAssignedPercent());
  }
}
