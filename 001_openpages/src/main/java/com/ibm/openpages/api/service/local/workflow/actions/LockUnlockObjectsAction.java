package com.ibm.openpages.api.service.local.workflow.actions;

import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IApplicationService;
import com.ibm.openpages.api.service.ejb.workflow.impl.IResourcesResult;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.actions.AbstractCustomAction;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;

import java.util.Iterator;
import java.util.List;

/**
 * Lock or Unlock the objects specified
 * If null objects are specified, the current 
 * object is locked or unlocked 
 * based on the lock_object property of this action
 * "true" - lock the object
 * "false" - unlock the object
 * If objects are specified, those objects are
 * locked or unlocked (depending on the 
 * the parameter passed to LockUnlockObjects 
 * action. 
 */
public class LockUnlockObjectsAction extends AbstractCustomAction
{
	public static final String PROP_LOCK_OBJECT = "lock_object";
	
	public LockUnlockObjectsAction(IWFOperationContext context, List<IWFCustomProperty> properties)
	{
		super(context, properties);
	}

	@Override
	protected void process() throws Exception
	{
		IWFOperationContext context = getContext();

		IGRCObject object = context.getResource();
		IApplicationService appService = context.getServiceFactory().createApplicationService();

		//Get the objects to lock or unlock
		IWFObjectsEval targetObjects = getTargetObjects();
		
		//Check the PROP_LOCK_OBJECT is set to "true" or "false" and perform the action

		boolean lockObjects = Boolean.parseBoolean(getPropertyValue(PROP_LOCK_OBJECT));
		// lock_object is read with Boolean.parseBoolean, so a missing value or anything but "true"
		// (in any case) means unlock.
		try {
			context.flushResourceCache();
			if (targetObjects == null) { //Do we have objects? If no objects, then we apply for current object
				// Acts only when the current lock state differs from the requested one, so a
				// locked object is not locked again.
				if(lockObjects != object.isLocked()) {
					if(lockObjects) { //Lock the current object
						appService.lockGRCObject(object.getId());
					}else{ //Unlock the current object
						appService.unlockGRCObject(object.getId());
					}
				}
			} 
			else { //Get the list of related objects and then lock or unlock them
				// A null evaluation result leaves every object unchanged. Objects are processed in
				// order, so a failure part-way leaves the earlier ones already changed.
				IResourcesResult relatedObjects = (IResourcesResult)WFEvaluationUtil.evaluate(context, targetObjects, WFEvaluationUtil.ExpectedType.preserveList);
				if(relatedObjects != null) {
					Iterator<IResourcesResult.IWFResource> resourceIt = relatedObjects.iterator();
					while (resourceIt.hasNext()) {
						IGRCObject resource = resourceIt.next().getGRCObject();
						if(lockObjects != resource.isLocked()){
							if(lockObjects){ //Lock the related object
								appService.lockGRCObject(resource.getId());
							}else{ //Unlock the related object
								appService.unlockGRCObject(resource.getId());
							}
						}
					}
				}
			}
		} catch(Exception e) {
			throw e;
		}	finally	{
			// Runs whether or not the lock calls succeed.
			context.clearObjectsCache();
		}			
	}

}
