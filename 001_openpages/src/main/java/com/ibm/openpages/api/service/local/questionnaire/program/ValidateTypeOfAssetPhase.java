package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.service.IMetaDataService;
import com.openpages.sdk.common.ErrorMessageId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Validate the type of content.
 * 
 * <p>
 * The questionnaire program is designed to deal with one and only one type of content. There must be
 * only one type of content, which is not the questionnaire template.
 * 
 * <p>
 * This program, it will collect the type of contents other then the questionnaire template and the
 * questionnaire assessment, and verify there is only one. If there is more than one type, it will
 * fail the launch program process. If there are no contents, fail the process as well. If there is one
 * content, continue.
 * 
 * <p>
 * At the end of the phase, the type of content will store in the context.
 */
public class ValidateTypeOfAssetPhase extends
    AbstractLaunchProgramPhase implements ProgramConstants {
  /**
   * long number for serializable object
   */
  private static final long serialVersionUID =
      97893662248210439L;

  /**
   * constructs a ValidateTypeOfAssetPhase.
   * 
   * @param assignedPercent the percent value
   */
  public ValidateTypeOfAssetPhase(final int assignedPercent) {
    super(assignedPercent);

  }

  @Override
  protected void process(final LaunchProgramContext context)
      throws Exception {
    // The key set is copied so that the removals below do not change the context's children map.
    Set<String> keys = new HashSet<String>(context.getChildren().keySet());

    // Template and assessment children are left out. Whatever type names remain are the asset
    // content types.
    keys.remove(context.getOptions()
        .getQuestionnaireTemplateTypeName());
    keys.remove(context.getOptions()
        .getQuestionnaireAssessmentTypeName());

    // The joined names follow HashSet iteration order, which is not fixed. With Risk and Control
    // left over, the message parameter is either "Risk, Control" or "Control, Risk".
    if (keys.size() > 1) {
      StringBuilder strBuilder = new StringBuilder();
      for (String key : keys) {
        if (strBuilder.length() != 0) {
          strBuilder.append(", "); //$NON-NLS-1$
        }
        strBuilder.append(key);
      }

      fail(context,
          "com.questionnaire.process.error.too.many.asset.type", //$NON-NLS-1$
          Collections.singletonList(strBuilder.toString()), null,
          new ErrorMessageId(
              ERROR_CODE_PROGRAM_TOO_MANY_ASSET.getCode()));

    } else if (keys.size() == 0) {
      fail(context,
          "com.questionnaire.process.error.no.asset.type", null, null,
          new ErrorMessageId(
              ERROR_CODE_PROGRAM_NO_ASSET.getCode()));
    } else {
      // More information.
      final List<String> params = new ArrayList<String>();
      // Exactly one type name is left here. The parameters are that name and the number of its
      // children; a Control type with 5 children gives ["Control", "5"].
      params.add(keys.iterator().next());
      params.add(String.valueOf(context
          .getChildren().get(keys.iterator().next()).size()));

      updateProcess(context, 8,
          "com.questionnaire.process.info.asset.type", //$NON-NLS-1$
          100, params);

    }

    IMetaDataService ms =
        context.getServiceFactory().createMetaDataService();
    // The context stores the metadata id of the type, not its name.
    context.setAssetContentTypeName((ms
        .getType(keys.iterator().next())).getId());

  }

}
