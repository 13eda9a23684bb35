package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IResourceService;
import com.openpages.sdk.common.ErrorMessageId;

import java.util.Collections;

/**
 * Phase to validate the program object.
 * 
 * <p>
 * This program also store the program object in context.
 */
public class ValidateProgramPhase extends
    AbstractLaunchProgramPhase implements ProgramConstants {
  /**
   * long number for serializable object
   */
  private static final long serialVersionUID =
      -7754488592035731878L;

  /**
   * constructs a ValidateProgramPhase.
   * 
   * @param assignedPercent the percent value
   */
  public ValidateProgramPhase(final int assignedPercent) {
    super(assignedPercent);

  }

  @Override
  protected void process(final LaunchProgramContext context)
      throws Exception {
    // The program is loaded here, and it is put into the context only after both lifecycle checks
    // have run.
    IResourceService rs =
        context.getServiceFactory().createResourceService();

    IGRCObject programObject =
        rs.getGRCObject(context.getProgramId());
    IEnumField field =
        getField(programObject, FIELD_PG_LIFECYCLE, IEnumField.class);

    // A missing lifecycle field and a lifecycle field with no value are reported as different
    // errors. The missing-field message names the field group to check.
    if (field == null) {
      fail(context,
          "com.questionnaire.process.error.missing.field.group", //$NON-NLS-1$
          Collections.singletonList("OPSS-Program"), null, new ErrorMessageId( //$NON-NLS-1$
              ERROR_CODE_PROGRAM_MISSING_FG.getCode()));
    }
    if (field.getEnumValue() == null) {
      fail(context,
          "com.questionnaire.process.error.lifecycle.null", null, null, new ErrorMessageId( //$NON-NLS-1$
              ERROR_CODE_PROGRAM_NO_LIFECYCLE.getCode()));
    }
    context.setProgram(programObject);
  }

}
