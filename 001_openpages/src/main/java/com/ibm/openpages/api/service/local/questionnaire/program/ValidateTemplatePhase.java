/*
 * Launch-program phase that requires the program to have exactly one child association of the
 * questionnaire template type. It validates that template through the questionnaire service and
 * stores the template's id in the context. It reads the children map, keyed by type name, and the
 * options from the shared context. An OpenPagesException from validation is mapped by its error
 * code to one of three failure messages, each carrying the exception's parameters and the
 * exception itself.
 */
package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.local.questionnaire.QuestionnaireConstants;
import com.openpages.sdk.common.ErrorMessageId;

import java.util.List;

/**
 * Validate the program has one and only one children object which is questionnaire
 * template.
 * 
 */
public class ValidateTemplatePhase extends
    AbstractLaunchProgramPhase implements ProgramConstants {
  /**
   * long number for serializable object
   */
  private static final long serialVersionUID =
      39638994884694025L;

  /**
   * constructs a ValidateTemplatePhase.
   * 
   * @param assignedPercent the percent value
   */
  public ValidateTemplatePhase(final int assignedPercent) {
    super(assignedPercent);

  }

  @Override
  protected void process(final LaunchProgramContext context)
      throws Exception {

    List<IAssociationNode> templateChildren =
        context.getChildren().get(
            context.getOptions().getQuestionnaireTemplateTypeName());

    // A null entry and an empty list both mean no template child, and two or more children of that
    // type give the too-many error instead.
    if (templateChildren == null
        || templateChildren.size() == 0) {
      fail(context,
          "com.questionnaire.process.error.no.template", //$NON-NLS-1$
          null, null,
          new ErrorMessageId(
              ERROR_CODE_PROGRAM_NO_TEMPLATE.getCode()));
    } else if (templateChildren.size() > 1) {
      fail(context,
          "com.questionnaire.process.error.too.many.template", //$NON-NLS-1$
          null, null, new ErrorMessageId(
              ERROR_CODE_PROGRAM_TOO_MANY_TEMPLATE.getCode()));
    }


    // The questionnaire service and the context take the node's id, not the association node
    // itself.
    Id templateId = templateChildren.get(0).getId();

    IQuestionnaireService qs =
        context.getServiceFactory().createQuestionnaireService();
    // validate the questionnaire template
    try {
      qs.validateQuestionnaire(templateId);
    } catch (final OpenPagesException e) {
      // throw exception with the error details.
      if (e.getCode().equals(
          QuestionnaireConstants.ERROR_CODE_INCORRECT_MULTIVALUED_FLAG)) {
        // An incorrect multivalued flag and empty question options each get their own message, and
        // any other code falls through to the general process error.
        fail(context,
            "com.questionnaire.questiontemplate.error.incorrect.multivalued.value", //$NON-NLS-1$
            (List) e.getParameters(), e);
      } else if (e.getCode().equals(
          QuestionnaireConstants.ERROR_CODE_EMPTY_QUESTIONOPTIONS)) {
        fail(context,
            "com.questionnaire.questiontemplate.error.incorrect.questionoptions.value", //$NON-NLS-1$
            (List) e.getParameters(), e);
      } else {
        fail(context,
            "com.questionnaire.process.error", //$NON-NLS-1$
            (List) e.getParameters(), e);
      }
    }

    // Later phases can read the template id from the context once this phase has completed.
    context.setTemplateId(templateId);
  }
}
