/*
 * Exposes the workflow API over a lazily created workflow delegate and a shared process-definition
 * cache, and turns failures into the API's exception types. Most methods forward their arguments
 * to the delegate from getWFService and return its result. A WFServiceException is converted by
 * rethrow into a WFException, and any other exception is wrapped in an OpenPagesException whose
 * message names the inputs. Definition lookups by id, version or name are answered from
 * WFProcessDefinitionCache, while definition writes call the delegate first and then refresh that
 * cache. Bulk starts and bulk actions are launched as admin-service processes and return the
 * launched process's id, and a separate method counts the resources a bulk start would select
 * without starting anything.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.IWorkflowService;
import com.ibm.openpages.api.service.ejb.workflow.IWFServiceDelegate;
import com.ibm.openpages.api.service.ejb.workflow.client.WFServiceFactory;
import com.ibm.openpages.api.service.ejb.workflow.impl.BulkWorkflowActionProcess;
import com.ibm.openpages.api.service.ejb.workflow.impl.EvaluationContext;
import com.ibm.openpages.api.service.ejb.workflow.impl.StartWorkflowsProcess;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceException;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.workflow.BulkWorkflowActionOptions;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFActivityInstanceFindOptions;
import com.ibm.openpages.api.workflow.IWFActivityNotification;
import com.ibm.openpages.api.workflow.IWFActivityNotificationFindOptions;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFProcessDefinitionFindOptions;
import com.ibm.openpages.api.workflow.IWFProcessEvent;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.IWFTransitionOptions;
import com.ibm.openpages.api.workflow.IWorkflowFactory;
import com.ibm.openpages.api.workflow.StartProcessesOptions;
import com.ibm.openpages.api.workflow.WFActivityInstanceList;
import com.ibm.openpages.api.workflow.WFActivityNotificationList;
import com.ibm.openpages.api.workflow.WFConditionReport;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.WFProcessDefinitionList;
import com.ibm.openpages.api.workflow.WFProcessEventType;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.common.OpenpagesContext;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The session comes from BaseService; the delegate and the workflow factory are left null by the
 * constructor and are created on first use.
 */
public class WorkflowServiceImpl extends BaseService implements IWorkflowService, Serializable
{
	private static final long serialVersionUID = -4279253599072960991L;
	/**
	 * Null until the first getWFService call. Every delegate call in this class goes through that
	 * method rather than reading this field, so the delegate is created on demand.
	 */
	private IWFServiceDelegate WFService = null;
	/**
	 * Supplied at construction; later handed to WorkflowFactoryImpl and to the EvaluationContext
	 * used for bulk-start estimates.
	 */
	IServiceFactory serviceFactory = null;
	/**
	 * Filled once by getWorkflowFactory and reused for the life of this service object.
	 */
	WorkflowFactoryImpl workflowFactory = null;
	
	/**
	 * Manages initializing the wfService delegate for subsequent calls.
	 * @return IWFServiceDelegate
	 */
	private IWFServiceDelegate getWFService()
	{		
		// The delegate is built at most once per service object while creation succeeds; later
		// calls return the same instance.
		if (WFService ==null)
			try
			{       			
  			    // Built from the session held by BaseService.
  			    WFService = new WFServiceFactory(this.session, true).getWFService();	
			}
			catch(OpenPagesException ope)
			{
				// Rethrown unchanged so that an OpenPagesException raised by the factory is not
				// wrapped a second time by the generic handler below.
				throw ope;
			}
			catch (Exception ose)
			{
				// Any other failure is wrapped with a fixed message and the original as cause.
				// Because the field was never assigned, it stays null and the next call tries to
				// create the delegate again.
				throw new OpenPagesException("Failed to instantiate WFService",ose);
			}
    	return WFService;
	}

	/**
	 * Converts a delegate exception into a WFException. When the delegate wrapped another
	 * WFServiceException, the error code and parameters of that original cause are used.
	 * @param e WFServiceException
	 * @return WFException
	 */
	public WFException rethrow(WFServiceException e)
	{
		WFException apiException = null;
		// Only an ACTION_FAILURE whose original cause is itself a WFServiceException is unwrapped,
		// and only one level deep. For example, an ACTION_FAILURE wrapping a cause with its own
		// code and parameters yields a WFException carrying the cause's code and parameters, with
		// e still attached as the cause; every other case copies e's own code and parameters.
		if ((e.getErrorMessage().getErrorCode() == WFException.ACTION_FAILURE)
				&& (e.getOriginalCause() instanceof WFServiceException))
			apiException = new WFException(((WFServiceException)e.getOriginalCause()).getErrorMessage().getErrorCode(),
										 ((WFServiceException)e.getOriginalCause()).getParameters(),e);
		else 
			apiException =new WFException(e.getErrorMessage().getErrorCode(),
										 e.getParameters(),e);
		// Returned rather than thrown, so callers write throw rethrow(e) and their catch blocks
		// visibly end in a throw.
		return apiException;
	}
	
    /**
     * Stores only the service factory; no delegate or remote work is created here.
     */
    public WorkflowServiceImpl(OpenpagesSession session, IServiceFactory serviceFactory)
    {
    	super(session);
     	this.serviceFactory = serviceFactory;
    }
    /**
     * Returns the child workflow processes of the given activity instance.
     */
    public List<IWFProcess> getSubProcesses(Id activityInstanceId)
    {
    	List<IWFProcess> processes = null;
    	try	
	    {
	    	// The local is only a holder; the delegate's list is returned directly.
	    	processes= getWFService().getSubProcesses(activityInstanceId);	
	    	return processes;
	    }
	    catch (WFServiceException e)
	    {
	         // The WFException thrown from this handler is not caught by the sibling catch
	         // (Exception) clause, so it reaches the caller as is. Most delegate methods below
	         // repeat this two-handler pattern.
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        // Catches every other failure, including an OpenPagesException from creating the
	        // delegate, and wraps it with a message for this request.
	        throw new OpenPagesException( "Failed to retrieve child workflow processes", e);
	    }
    }

    
    
    
    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#getActiveProcesses(Id)
     */
    @Override
    public List<IWFProcess> getActiveProcesses(Id resourceId)
    {
    	try	
	    {
	    	return getWFService().getActiveProcesses(resourceId);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        // The id is joined into the message by string concatenation, so a null id shows as the
	        // text null here.
	        throw new OpenPagesException( "Failed to retrieve active process for resource id = " + resourceId, e);
	    }
    }

    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#getStartedProcesses(Id)
     */
    @Override
    public List<IWFProcess> getStartedProcesses(Id resourceId)
    {
    	try	
	    {
	    	// Same shape as getActiveProcesses; which processes count as started is decided by the
	    	// delegate.
	    	return getWFService().getStartedProcesses(resourceId);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "Failed to retrieve started process for resource id = " + resourceId, e);
	    }
    }

    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#getProcess(Id)
     */
    @Override
    public IWFProcess getProcess(Id processId)
    {
    	try	
	    {
	    	return getWFService().getProcess(processId);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "Failed to retrieve process for process id = " + processId, e);
	    }
    }

    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#getProcessEventLog(Id)
     */
    @Override
    public List<IWFProcessEvent> getProcessEventLog(Id processId)
    {
    	try	
	    {
	    	// Returns the whole event log for the process; the overload below narrows it by parent
	    	// activity instance and event types.
	    	return getWFService().getProcessEventLog(processId);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "Failed to retrieve process event log for process id = " + processId, e);
	    }
    }

    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#getProcessEventLog(Id,
     * Id, List)
     */
    @Override
    public List<IWFProcessEvent> getProcessEventLog(Id processId,Id parentActivityInstanceId,List<WFProcessEventType> eventTypes)
    {
    	try	
	    {
	    	// The parent activity instance id and event type list reach the delegate unchanged;
	    	// this method does no filtering of its own.
	    	return getWFService().getProcessEventLog(processId,parentActivityInstanceId,
	    			                                eventTypes);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "Failed to retrieve process event log for process id = " + processId, e);
	    }
    }
    
    
    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#getActivity(Id,
     * Id)
     */
    @Override
    public IWFActivity getActivity(Id activityId,Id procDefId)
        {
    	try	
	    {
	    	// Both ids go to the delegate, but only activityId appears in the failure message.
	    	return getWFService().getActivity(activityId,procDefId);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "Failed to retrieve activity for id = " + activityId, e);
	    }
    }

    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#getActivityInstances(Id)
     */
    @Override
    public List<IWFActivityInstance> getActivityInstances(Id processId)
    {
    	try	
	    {
	    	// Lists the activity instances of one process; the overloads below take explicit
	    	// instance ids or find options instead.
	    	return getWFService().getActivityInstances(processId);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "Failed to retrieve activity instance history for process id = " + processId, e);
	    }
    }

    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#getActivityInstances(List)
     */
    @Override
    public List<IWFActivityInstance> getActivityInstances(List<Id> activityInstanceIds)
    {
    	try	
	    {
	    	// The id list is passed on unchanged, and its toString output is joined into the
	    	// failure message.
	    	return getWFService().getActivityInstances(activityInstanceIds);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "Failed to retrieve activity instance history for activity instance ids " + activityInstanceIds, e);
	    }
    }
    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#getActivityInstances(IWFActivityInstanceFindOptions)
     */
    @Override
    public WFActivityInstanceList getActivityInstances(IWFActivityInstanceFindOptions wfOptions)
    {
    	try	
	    {
	    	// Returns the delegate's WFActivityInstanceList rather than a plain List; the options
	    	// appear in the failure message through their toString.
	    	return getWFService().getActivityInstances(wfOptions);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "Failed to retrieve activity instance for the provided options = " + wfOptions, e);
	    }
    }
    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#getTransitions(Id)
     */
    @Override
    public List<IWFTransition> getTransitions(Id processId)
    {
    	try	
    	{
    		// Looks up transitions by process id; the overload below takes the process object
    		// itself.
    		return getWFService().getTransitions(processId);
    	}
    	catch (WFServiceException e)
    	{
    		throw rethrow(e);
    	}
    	catch (Exception e)
    	{
    		throw new OpenPagesException( "Failed to retrieve transitions for process id = " + processId.toString() +
				    													";", e);
    	}
    }
    
    
    
    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#getTransitions(IWFProcess)
     */
    @Override
    public List<IWFTransition> getTransitions(IWFProcess procInst)
    {
    	try	
    	{
    		// Same lookup as the Id overload, handed the process object; the failure message reads
    		// the id from that object.
    		return getWFService().getTransitions(procInst);
    	}
    	catch (WFServiceException e)
    	{
    		throw rethrow(e);
    	}
    	catch (Exception e)
    	{
    		throw new OpenPagesException( "Failed to retrieve transitions for process id = " + procInst.getId().toString() +
	    													";", e);
    	}
    }
    
    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#validateTransition(Id,
     * String)
     */
    @Override
    public WFConditionReport  validateTransition(Id processId,String transitionName)
    {
    	try	
    	{
    		// Returns the delegate's WFConditionReport unchanged.
    		return getWFService().validateTransition(processId,transitionName);
    	}
    	catch (WFServiceException e)
    	{
    		throw rethrow(e);
    	}
    	catch (Exception e)
    	{
    		throw new OpenPagesException( "WorkflowServiceImpl - Exception from validateTransition for process id = " + processId.toString() +
	    													"; transitionName = " + transitionName, e);
    	}
    }
    
    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#processTransition(Id,
     * String)
     * @deprecated
     */
    @Override
    @Deprecated
    public void processTransition(Id processId,String transitionName)
	    {
			try	
			{
				// Equivalent to the three-argument overload called with null options.
				getWFService().processTransition(processId, transitionName, null);
			}
			catch (WFServiceException e)
			{
				throw rethrow(e);
			}
			catch (Exception e)
			{
				throw new OpenPagesException( "WorkflowServiceImpl - Exception from processTransition for process id = " + processId.toString() +
						"; transitionName = " + transitionName, e);
			}
	    }
	    
    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#processTransition(Id,
     * String, IWFTransitionOptions)
     */
    @Override
    public void processTransition(Id processId,String transitionName,IWFTransitionOptions options)
	    {
			try	
			{
				// The options object is handed to the delegate unchanged and may be null, as the
				// deprecated overload shows.
				getWFService().processTransition(processId, transitionName, options);
			}
			catch (WFServiceException e)
			{
				throw rethrow(e);
			}
			catch (Exception e)
			{
				throw new OpenPagesException( "WorkflowServiceImpl - Exception from processTransition for process id = " + processId.toString() +
						"; transitionName = " + transitionName, e);
			}
	    }
    /**
     * Processes the automatic transition of the given process.
     */
	public void processAutomaticTransition(IWFProcess process)
	{
		try	
		{
			// Hands the whole process object to the delegate; the failure message reads its id.
			getWFService().processAutomaticTransition(process);
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "WorkflowServiceImpl - Exception from processAutomaticTransition for process id = " + process.getId().toString(), e);
		}
	}
    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#syncProcess(Id)
     */
    @Override
    public void syncProcess(Id processId)
    {
    	try	
    	{
    		// Passes true as the delegate's second argument; syncProcessWOAclCheck makes the same
    		// call with false.
    		getWFService().syncProcess(processId, true);
    	}
    	catch (WFServiceException e)
    	{
    		throw rethrow(e);
    	}
    	catch (Exception e)
    	{
    		throw new OpenPagesException( "WorkflowServiceImpl - Exception from syncProcess for process id = " + processId.toString(), e);
    	}
    }    
    
    /**
     * Internal method, should NOT be used outside the API
     * ACL checks are skipped
     */
    public void syncProcessWOAclCheck(Id processId)
    {
    	try	
    	{
    		// The failure message is the same text as in syncProcess, so a logged message alone
    		// does not show which of the two ran.
    		getWFService().syncProcess(processId, false);
    	}
    	catch (WFServiceException e)
    	{
    		throw rethrow(e);
    	}
    	catch (Exception e)
    	{
    		throw new OpenPagesException( "WorkflowServiceImpl - Exception from syncProcess for process id = " + processId.toString(), e);
    	}
    }    
    
    /**
	 * @see com.ibm.openpages.api.service.IWorkflowService#getProcessDefinitions(IWFProcessDefinitionFindOptions)
	 */
	@Override
	public WFProcessDefinitionList getProcessDefinitions(IWFProcessDefinitionFindOptions wfOptions)
	{
	   	try	
	    {
	    	// Option-based searches go straight to the delegate, whereas the lookups by id,
	    	// version or name below read from WFProcessDefinitionCache.
	    	return getWFService().getProcessDefinitions(wfOptions);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "WorkflowServiceImpl - Exception from getProcessDefinitions for the provided options", e);
	    }
	}
    
    /**
	 * @see com.ibm.openpages.api.service.IWorkflowService#getProcessDefinitions(Id)
	 */
	@Override
	public List<IWFProcessDefinition> getProcessDefinitions(Id processDefinitionId)
	{ 
		try	
	    {
	    	// Read from the shared cache instead of the delegate; a WFServiceException raised by
	    	// the cache is converted exactly like one from the delegate.
	    	return WFProcessDefinitionCache.getCache().getProcessDefinitions(processDefinitionId);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "WorkflowServiceImpl - Exception from getProcessDefinitions for processDefinitionId = " + processDefinitionId.toString(), e);
	    }
	}
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#getProcessDefinitionByVersionId(Id)
	 */
	@Override
	public IWFProcessDefinition getProcessDefinitionByVersionId(Id versionId)
	{ 
		try
		{
			// Version-id lookup from the same cache, using the same error translation.
			return WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(versionId);
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed to retrieve process definition with version id = " + versionId, e);
		}
	}	
	
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#getProcessDefinition(String, Id, boolean)
	 */
	@Override
	public IWFProcessDefinition getProcessDefinition(String name,Id objectTypeId,
		     boolean draft)
	{
		try
		{
			// Looks up by name within an object type, passing the draft flag through to the cache.
			return WFProcessDefinitionCache.getCache().getProcessDefinition(name, objectTypeId, draft);
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed to retrieve process definition with " + " name = " + name + "; objectTypeId =" + objectTypeId + "; isDraft =" + draft, e);
		}
	}
    /**
	 * @see com.ibm.openpages.api.service.IWorkflowService#getProcessDefinition(Id, boolean)
	 */
	@Override
	public IWFProcessDefinition getProcessDefinition(Id processDefinitionId, boolean draft)
	{
		try
		{
			// Sets the OpenpagesContext locale from the session before reading the cache. This is
			// the only cache read in this class preceded by that step.
			OpenpagesContext.setLocaleId(session.getLocaleId());
			return WFProcessDefinitionCache.getCache().getProcessDefinition(processDefinitionId, draft);
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed to retrieve process definition with " + " id = " + processDefinitionId + "; isDraft =" + draft, e);
		}
	}
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#createProcessDefinition(IWFProcessDefinition)
	 */
	@Override
	public IWFProcessDefinition createProcessDefinition(IWFProcessDefinition processDefinition)
	{
		try
		{
			// The delegate stores the definition first, and the object it returns, not the
			// argument, is what goes into the cache.
			IWFProcessDefinition definition = getWFService().createProcessDefinition(processDefinition);
			
			// Runs only after the delegate succeeds; if the delegate throws, the cache is left
			// untouched.
			WFProcessDefinitionCache.getCache().doAdd(definition, false);
			
			return definition;
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed to create process definition with name = " + processDefinition.getName() + "; for objecttype =" + processDefinition.getObjectType(), e);
		}
	}
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#updateProcessDefinition(IWFProcessDefinition)
	 */
	@Override
	public IWFProcessDefinition updateProcessDefinition(IWFProcessDefinition processDefinition)
	{
		try
		{
			IWFProcessDefinition definition = getWFService().updateProcessDefinition(processDefinition);
			
			// Refreshes the cache entry by the id of the definition the delegate returned.
			WFProcessDefinitionCache.getCache().doUpdate(definition.getId(), false);
			
			return definition;
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed to update process definition with name = " + processDefinition.getName() + "; for objecttype =" + processDefinition.getObjectType(), e);
		}
	}
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#deleteProcessDefinitions(Set)
	 */
	@Override
	public void deleteProcessDefinitions(Set<Id> processDefinitionIds)
	{
		try
		{
			// Deletes through the delegate before touching the cache, so a failed delete leaves
			// the cached definitions in place.
			getWFService().deleteProcessDefinitions(processDefinitionIds);
			
			// Drops the whole id set from the cache in one call.
			WFProcessDefinitionCache.getCache().doRemove(processDefinitionIds, false);
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed to delete process definition with Id = " + processDefinitionIds, e);
		}
	}
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#hardDeleteProcessDefinitions(Set)
	 */
	@Override
	public void hardDeleteProcessDefinitions(Set<Id> processDefinitionIds)
	{
		try
		{
			getWFService().hardDeleteProcessDefinitions(processDefinitionIds);
			
			// Clears the cache the same way as deleteProcessDefinitions once the hard delete
			// succeeds.
			WFProcessDefinitionCache.getCache().doRemove(processDefinitionIds, false);
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed to delete process definition with Id = "+processDefinitionIds, e);
		}
	}
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#publishProcessDefinition(Id)
	 */
	@Override
	public IWFProcessDefinition publishProcessDefinition(Id processDefinitionId)
	{
		try
		{
			IWFProcessDefinition definition = getWFService().publishProcessDefinition(processDefinitionId);
			
			// Refreshes by the argument id rather than by the id of the returned definition.
			WFProcessDefinitionCache.getCache().doUpdate(processDefinitionId, false);
			
			return definition;
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed to publish process definition with Id = " + processDefinitionId, e);
		}
	}
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#discardDraftDefinition(Id)
	 */
	@Override
	public IWFProcessDefinition discardDraftDefinition(Id processDefinitionId)
	{
		try
		{
			IWFProcessDefinition definition = getWFService().discardDraftDefinition(processDefinitionId);
			
			// As with publish, the cache entry is refreshed by the argument id after the delegate
			// has discarded the draft.
			WFProcessDefinitionCache.getCache().doUpdate(processDefinitionId, false);
			
			return definition;
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed to revert the draft of process definition with Id = " + processDefinitionId, e);
		}
	}
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#enableProcessDefinitions(Set, boolean)
	 */
	@Override
	public void enableProcessDefinitions(Set<Id> processDefinitionIds, boolean enabled)
	{
		try
		{
			// The delegate changes the whole set in one call before any cache work.
			getWFService().enableProcessDefinitions(processDefinitionIds, enabled);
			
			// Each id is then refreshed in the cache one at a time. An empty set refreshes
			// nothing, and if one refresh throws, the ids after it are not refreshed although the
			// delegate's change has already been made.
			for (Id processDefinitionId: processDefinitionIds)
			{
				WFProcessDefinitionCache.getCache().doUpdate(processDefinitionId, false);
			}
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed to enable process definition with Ids = " + processDefinitionIds, e);
		}
	}
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#getProcessDefinitionsToStartOn(IGRCObject)
	 */
	@Override
	public List<IWFProcessDefinition> getProcessDefinitionsToStartOn(IGRCObject grcObject)
	{
		try
		{
			// The cast to GRCObjectImpl means only that implementation is accepted; any other
			// IGRCObject raises a ClassCastException, which the generic handler wraps.
			return getWFService().getProcessDefinitionsToStartOn(((GRCObjectImpl)grcObject).getResource());
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed to get process definitions to start with Id = " + grcObject.getId(), e);
		}
	}	
    
    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#startProcess(Id,Id)
     */
    @Override
    public IWFProcess startProcess(Id processDefinitionId,Id resourceId)
    {
    	try	
	    {
	    	// Starts one process through the delegate without process variables; the overload
	    	// below also passes a variable map.
	    	return getWFService().startProcess(processDefinitionId,resourceId);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "Failed to start process with definition id = " + processDefinitionId +
					                     "; for resource id =" + resourceId, e);
	    }
    }
	    
    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#startProcess(Id,Id,
     * Map)
     */
    @Override
    public IWFProcess startProcess(Id processDefinitionId,Id resourceId,Map<String, Object> processVariables)
	    {
	    	try	
		    {
		    	// The variable map goes to the delegate as given; its contents are not included in
		    	// the failure message.
		    	return getWFService().startProcess(processDefinitionId,resourceId, processVariables);	
		    }
		    catch (WFServiceException e)
		    {
		         throw rethrow(e);
		    }
		    catch (Exception e)
		    {
		        throw new OpenPagesException( "Failed to start process with definition id = " + processDefinitionId +
		                                      "; for resource id =" + resourceId + 
		                                      "; with process variables", e);
		    }
	    }

    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#setAssignees(Id,
     * List, boolean)
     */
    @Override
    public void setAssignees(Id activityInstanceId,List<String> assignees, boolean append)
			{
		    	try	    	
			    {
			    // The append flag is passed through unchanged; the assignee list is printed in the
			    // failure message.
			    getWFService().setAssignees(activityInstanceId,assignees, append);			   	
			    }
			    catch (WFServiceException e)
			    {
			         throw rethrow(e);
			    }
			    catch (Exception e)
			    {
			        throw new OpenPagesException( "Failed to assign user(s)" + " [" + assignees + "] to activity instance with id = " + activityInstanceId, e);
			    }
			    	
			}

    /**
     * @see com.ibm.openpages.api.service.IWorkflowService#terminateProcesses(Set)
     */
    @Override
    public void terminateProcesses(Set<Id> processIds)
    {
    	try	
	    {
	    	 // The whole id set goes to the delegate in a single call.
	    	 getWFService().terminateProcesses(processIds);	
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "Failed to terminate process for process ids = " + processIds.toString() +
					
                                                            ";", e);
	    }
    }
    
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#getWorkflowFactory()
	 */
	@Override
	public IWorkflowFactory getWorkflowFactory()
	{
		// Created on the first call and cached, so repeated calls return the same factory, built
		// with the service factory given to the constructor.
		if (workflowFactory == null)
			workflowFactory =new WorkflowFactoryImpl(serviceFactory);
		return workflowFactory;
	}
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#validateCustomActionClass(String)
	 */
	@Override
	public void validateCustomActionClass(String className)
	{
		 try	
		    	    {
			 // The method returns nothing, so a rejected class name can only be reported through
			 // an exception.
			 getWFService().validateCustomActionClass(className);	
		    }
		    catch (WFServiceException e)
		    {
		         throw rethrow(e);
		    }
		    catch (Exception e)
		    {
		        throw new OpenPagesException( "Failed during validation of custom action class '" + className + "'.", e);
		    }
		    	
	}

	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#evaluateCondition(IWFConditionEval,Id)
	 */
	@Override
	public boolean evaluateCondition(IWFConditionEval conditionEval, Id resourceId)
	{
		 try
		 {	    	
			 // Evaluates against a resource id; the IGRCObject overload below passes the object's
			 // underlying resource instead.
			 return getWFService().evaluateCondition(conditionEval, resourceId);	
		 }
		 catch (WFServiceException e)
		 {
			 throw rethrow(e);
		 }
		 catch (Exception e)
		 {
			 throw new OpenPagesException( "Failed while evaluating the condition on .", e);
		 }
	}

	/**
	 * Evaluates the condition against the resource of the given GRC object.
	 */
	public boolean evaluateCondition(IWFConditionEval conditionEval, IGRCObject grcObject) 
	{
		 try
		 {			 
			 // Requires a GRCObjectImpl for the same reason as getProcessDefinitionsToStartOn; any
			 // other implementation ends in a wrapped ClassCastException.
			 return getWFService().evaluateCondition(conditionEval, ((GRCObjectImpl)grcObject).getResource());	
		 }
		 catch (WFServiceException e)
		 {
			 throw rethrow(e);
		 }
		 catch (Exception e)
		 {
			 throw new OpenPagesException( "Failed while evaluating the condition on .", e);
		 }
	}

	/**
	 * Evaluates the unit against the resource of the given GRC object, without extra attributes.
	 */
	public Object evaluate(IWFEvalUnit evalUnit, IGRCObject grcObject, WFEvaluationUtil.ExpectedType expectedType)
	{
		try
		{
			// Equivalent to the four-argument overload with null attributes.
			return getWFService().evaluate(evalUnit, ((GRCObjectImpl)grcObject).getResource(), expectedType, null);	
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed while evaluating.", e);
		}
	}

	/**
	 * Evaluates the unit against the resource of the given GRC object with the given attributes.
	 */
	public Object evaluate(IWFEvalUnit evalUnit, IGRCObject grcObject, WFEvaluationUtil.ExpectedType expectedType, Map<String, Object> attributes)
	{
		try
		{
			// The attribute map is passed to the delegate along with the resource and the expected
			// result type.
			return getWFService().evaluate(evalUnit, ((GRCObjectImpl)grcObject).getResource(), expectedType, attributes);	
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed while evaluating.", e);
		}
	}
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#startProcessesInBulk(StartProcessesOptions)
	 */
	@Override
	public Id startProcessesInBulk(StartProcessesOptions wfOptions) 
	{
		// These checks sit outside the try block, so a null options object or definition id fails
		// through Check itself instead of being wrapped as a bulk-start failure.
		Check.checkNotNull(wfOptions);
		Check.checkNotNull(wfOptions.getProcessDefinitionId());
		try
		{
			// Launches a StartWorkflowsProcess through the session's admin service and converts
			// the returned ProcessId into an API Id with Helper.convert.
			ProcessId procId = this.session.getAdminService().launchProcess(new StartWorkflowsProcess(wfOptions));
			return Helper.convert(procId);
		}
		catch (Exception e)
		{
			
			// This handler catches every exception, WFServiceException included, so rethrow is not
			// used for bulk starts.
			if(e instanceof OpenpagesServiceException)
			{
				OpenpagesServiceException osoe = (OpenpagesServiceException) e;
				// Service code -650 is logged and then mapped to the WFException for a concurrent
				// bulk start, with an empty parameter list and no cause; any other code falls
				// through to the generic wrapper.
				if (osoe.getCode() == -650)
				{
					LoggerFactory.getLogger().error("Failed to start concurrent bulk workflow start.", e);
					throw new WFException(WFException.ERROR_CONCURRENT_BULK_WORKFLOW_START, Collections.emptyList(), null);
				}
			}
			
			
			throw new OpenPagesException("Failed to start workflows in bulk.", e);
		}
	}
	
	/**
	 * @see com.ibm.openpages.api.service.IWorkflowService#estimateStartingProcessesInBulk(Id)
	 */
	@Override
	public int estimateStartingProcessesInBulk(Id processDefinitionId) 
	{
		// Checked before the try block, so a null id is rejected by Check rather than wrapped.
		Check.checkNotNull(processDefinitionId);
		try
		{
			// The context carries the session's access token and the service factory, with its
			// remaining two arguments null.
			EvaluationContext context = new EvaluationContext(session.getAuroraSession().getAccessToken(),
		            this.serviceFactory,
		            (Id) null,
		            null);
			
			// Reuses the find-option builder that StartWorkflowsProcess exposes for this
			// definition, with null as its last argument.
			HierFindResourceOptions options = StartWorkflowsProcess.getFindResourceOptions(context, processDefinitionId, null);
			options.setReturnOnlyCounts(true);							// we only need the total number
			// Custom properties are turned off because only the count is read.
			options.setIncludeCustomProperties(false);
			
			// The result is cast to FindResourceList to read the total count; no workflow is
			// started by this method.
			FindResourceList result = (FindResourceList) session.getRepositoryService().findResources(options);
			return result.getTotalResultCount();
		}
		catch (Exception e)
		{

			// There is no WFServiceException branch here, so every failure after the checks
			// becomes an OpenPagesException.
			throw new OpenPagesException("Failed to estimate the number of workflow to start in bulk.", e);
		}
	}

	/**
	 * Forwards the day offset and page size unchanged; only the day offset appears in the failure
	 * message.
	 */
	public List<IWFActivityInstance> getActivityInstancesForDueDateReminders(int daysBeforeDueDate, int pageSize)
	{
    	try	
	    {
	    	return getWFService().getActivityInstancesForDueDateReminders(daysBeforeDueDate, pageSize);
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "Failed retrieving activityinstances by due date.  Days before = " + daysBeforeDueDate +
                    ";", e);
	    }	
	}

	/**
	 * Records an event of the given type through the delegate; the failure message names the type
	 * and activity instance but not the process or user.
	 */
	public void logProcessEvent (Id processInstanceId, Id activityInstanceId, WFProcessEventType type, Id userId)
	{
    	try	
	    {
	    	getWFService().logProcessEvent(processInstanceId, activityInstanceId, type, userId);
	    }
	    catch (WFServiceException e)
	    {
	         throw rethrow(e);
	    }
	    catch (Exception e)
	    {
	        throw new OpenPagesException( "Failed to log process event. Type = " + type + ", activityInstanceId = " + activityInstanceId, e);
	    }	
	}

	/**
	 * On failure the message reads the page number and results per page from findOptions.
	 */
	@Override
	public WFActivityNotificationList getActivityNotifications(IWFActivityNotificationFindOptions findOptions)
	{
		try	
		{
			return getWFService().getActivityNotifications(findOptions);
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed retrieving today's task notifications.  Page # " + findOptions.getPageNum() +
					", Page Size = " + findOptions.getResultsPerPage() +
					";", e);
		}
	}

	/**
	 * Marks the given notifications as sent through the delegate and returns its list. The count
	 * in the failure message is the size of the whole input set.
	 */
	@Override
	public List<IWFActivityNotification> updateActivityNotificationsSent(Set<Id> notificationIds)
	{
		try	
		{
			return getWFService().updateActivityNotificationsSent(notificationIds);
		}
		catch (WFServiceException e)
		{
			throw rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException( "Failed to update sent notifications.  Number of notifications failed Update: " + notificationIds.size() , e);
		}
	}
	
	/**
	 * Follows the same launch-and-translate steps as startProcessesInBulk, but launches a
	 * BulkWorkflowActionProcess and also requires a bulk action.
	 */
	@Override
	public Id startBulkWorkflowAction(BulkWorkflowActionOptions wfOptions) 
	{
		Check.checkNotNull(wfOptions);
		Check.checkNotNull(wfOptions.getProcessDefinitionId());
		// All three checks run before the try block, so missing options, definition id or bulk
		// action fail through Check directly.
		Check.checkNotNull(wfOptions.getBulkAction());
		
		try
		{
			ProcessId procId = this.session.getAdminService().launchProcess(new BulkWorkflowActionProcess(wfOptions));
			return Helper.convert(procId);
		}
		catch (Exception e)
		{
			
			if(e instanceof OpenpagesServiceException)
			{
				OpenpagesServiceException osoe = (OpenpagesServiceException) e;
				if (osoe.getCode() == -650)
				{
					LoggerFactory.getLogger().error("Failed to start concurrent bulk workflow action.", e);
					// The same service code -650 maps here to WFException code -8581, given as a
					// literal, with no parameters and no cause.
					throw new WFException(-8581, Collections.emptyList(), null);
				}
			}
			
			
			throw new OpenPagesException("Failed to run workflow actions in bulk.", e);
		}

	}
	
}
