/*
 * Before assessments are created, unlocks the program's template if it is locked and logs a
 * progress message with its name. LockTemplatePhase locks it again at the end of the run.
 */
package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IApplicationService;
import com.ibm.openpages.api.service.IResourceService;

import java.util.Collections;

public class UnlockTemplatePhase extends AbstractLaunchProgramPhase
{
  private static final long serialVersionUID = 6593936578629550304L;

  public UnlockTemplatePhase(int percent)
  {
    super(percent);
  }

  @Override
  protected void process(LaunchProgramContext context) throws Exception
  {
    // Get the template
    Id templateId = context.getTemplateId();
    IResourceService rs = context.getServiceFactory().createResourceService();
    IGRCObject template = rs.getGRCObject(templateId);
    // An unlocked template is left as it is, and no message is logged.
    if (template.isLocked()) // else do not need to do anything
    {
      //Transactional unlocking of template
      updateProcess(context, 8, LaunchProgramAppStrings.INFO_UNLOCK_TEMPLATE,
                    50, Collections.singletonList(template.getName()));
      IApplicationService as = context.getServiceFactory().createApplicationService();
      as.unlockGRCObject(templateId);
    }
  }
}
