package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.metadata.Id;

/**
 * Sets the copy-from program id in the context only when the option is given and differs from the
 * program being launched; otherwise it stays null.
 */
public class ValidateCopyFromProgramPhase extends AbstractLaunchProgramPhase implements ProgramConstants 
{

  private static final long serialVersionUID = -2417342122327530754L;

  public ValidateCopyFromProgramPhase(int percent)
  {
    super(percent);
  }

  @Override
  protected void process(LaunchProgramContext context) throws Exception
  {
    // only process if the copy from program is set.
    //Parse out the program ID. If it is null, ignore.
    if (context.getOptions().getCopyFromProgramId() == null)
    {
      // return and continue with a successful operation if the copy from program is null
      return;
    }
    // This is not the validated copy from program yet so all we have is a String
    // representing an ID.   Parse it out into an Id Object
    Id copyFromProgramId = new Id(context.getOptions().getCopyFromProgramId());
    // Do nothing if copy from program id is the same as the program id.
    if (copyFromProgramId.equals(context.getProgramId()))
    {
      // return and continue with a successful operation
      return;
    }
    //update the context here so we can use it in the following phases
    context.setCopyFromProgramId(copyFromProgramId);
  }
}
