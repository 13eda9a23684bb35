/*
 * As the last phase, locks the template by id after logging its name, which relocks a template
 * that UnlockTemplatePhase may have unlocked.
 */
package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IApplicationService;
import com.ibm.openpages.api.service.IResourceService;

import java.util.Collections;

public class LockTemplatePhase extends AbstractLaunchProgramPhase
{
  private static final long serialVersionUID = 2465108059331708284L;

  public LockTemplatePhase(int percent)
  {
    super(percent);
  }

  @Override
  protected void process(LaunchProgramContext context) throws Exception
  {
    // Get the template
    Id templateId = context.getTemplateId();
    IResourceService rs = context.getServiceFactory().createResourceService();
    // The template object is loaded only to get its name for the progress message.
    IGRCObject template = rs.getGRCObject(templateId);
    //Transactional locking of template
    updateProcess(context, 8, LaunchProgramAppStrings.INFO_LOCK_TEMPLATE,
                  50, Collections.singletonList(template.getName()));
    IApplicationService as = context.getServiceFactory().createApplicationService();
    as.lockGRCObject(templateId);
    
  }
}
