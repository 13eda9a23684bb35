/*
 * Supplies a workflow operation context for evaluations that cover many objects of one process
 * definition at once rather than a single object. The parent is therefore given the token and
 * factory but no object id. Only the process definition and the object type derived from it are
 * answered here. Every accessor tied to a single process, activity, transition or comment returns
 * null, and the two cache methods do nothing, so callers must be ready for null from those
 * accessors.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;
import com.openpages.aurora.service.security.AuroraAccessToken;

public class WorkflowBulkEvaluationContext extends EvaluationContext implements IWFOperationContext{
	
	/**
	 * Process definition shared by all objects in the bulk evaluation; fixed at construction.
	 */
	final IWFProcessDefinition procDef;
	
	WorkflowBulkEvaluationContext(AuroraAccessToken accessToken, IServiceFactory factory, IWFProcessDefinition procDef){
		super(accessToken, factory, (Id) null, null);	// no single object is bound in a bulk evaluation
		this.procDef = procDef;
	}

   /**
    * @see com.ibm.openpages.api.workflow.actions.IWFOperationContext#getObjectType()
    */
   public ITypeDefinition getObjectType(){
	   // The type is looked up again on every call, because nothing is stored in this object; the
	   // definition's object type is passed to the metadata service's getType.
	   IMetaDataService mds = this.getServiceFactory().createMetaDataService();
	   return mds.getType(procDef.getObjectType());
   }

   /**
    * @see com.ibm.openpages.api.workflow.actions.IWFOperationContext#getProcessDefinition()
    */
   public IWFProcessDefinition getProcessDefinition(){
	   return procDef;
   }

   /**
    * @see com.ibm.openpages.api.workflow.actions.IWFOperationContext#getProcess()
    */
   public IWFProcess getProcess(){
	   // There is no single running process in a bulk evaluation, so null is returned.
	   return null;
   }

   /**
    * @see com.ibm.openpages.api.workflow.actions.IWFOperationContext#getTransitionComment()
    */
   public String getTransitionComment(){
	   return null;
   }

   /**
    * @see com.ibm.openpages.api.workflow.actions.IWFOperationContext#getActivityInstance()
    */
   public IWFActivityInstance getActivityInstance(){
	   return null;
   }

   /**
    * @see com.ibm.openpages.api.workflow.actions.IWFOperationContext#getActivityContext()
    */
   public ActivityContext getActivityContext(){
	   return null;
   }

   /**
    * @see com.ibm.openpages.api.workflow.actions.IWFOperationContext#getTransition()
    */
   public IWFTransition getTransition(){
	   return null;
   }
   
   /**
    * Does nothing in a bulk context; calling it has no effect.
    */
   public void cleraObjectsCache() {
	   return;
   }

   public void flushResourceCache() throws Exception {
	   return;
   }
}
