/*
 * Puts workflow administration and process execution behind one service facade. Most public
 * methods build a new WFAdminManager or WFProcessManager from the access token captured at
 * construction, make one delegated call, and surround it with WFLogUtil entry, error and exit
 * logging. Any exception goes through wrapException, so callers only ever see WFServiceException.
 * Methods that change state call setRollbackOnly before rethrowing. Methods that return process
 * instances also fail the whole call if any process's current activity instance cannot read its
 * resource. startCreationProcess runs create-type rules before it looks up and starts a creation
 * process.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.service.ejb.rule.impl.TBRuleServiceManager;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.workflow.WFCustomActionDefImpl;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionCache;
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
import com.ibm.openpages.api.workflow.WFActivityInstanceList;
import com.ibm.openpages.api.workflow.WFActivityNotificationList;
import com.ibm.openpages.api.workflow.WFConditionReport;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.WFProcessDefinitionList;
import com.ibm.openpages.api.workflow.WFProcessEventType;
import com.ibm.openpages.api.workflow.actions.IWFCustomActionDef;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.WFActivityInstanceId;
import com.openpages.aurora.common.objectid.WFProcessInstanceId;
import com.openpages.aurora.service.common.AuroraException;
import com.openpages.aurora.service.framework.AbstractServiceManager;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.Resource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds no per-call state besides the token, so one instance can serve many calls. Each call gets
 * a fresh manager object, so nothing from one call carries into the next.
 */
public class WFServiceManager  extends AbstractServiceManager

{
   /**
    * Taken from the service context once, in the constructor. Every WFAdminManager and
    * WFProcessManager this class creates is built from this token, including those in the methods
    * that receive a token argument.
    */
   private AuroraAccessToken _token;
   /**
    * The superclass keeps the context, and getServiceContext later hands it to the rule service
    * manager. Only the access token is copied into a field.
    */
   public  WFServiceManager(ServiceContext ctx) {
      super(ctx);
      _token=ctx.getAccessToken();
   }

   /**
    * Maps any caught exception to a WFServiceException, carrying over the error code and
    * parameters where the source type has them. The branches are tested in order. Every branch
    * assigns a value, so the result is never null. A RuntimeException without a WFException cause
    * falls through to the generic RuntimeException branch.
    */
   private WFServiceException wrapException(Exception e) {
      WFServiceException wfse = null;
      if (e instanceof OpenPagesException)
      {
         OpenPagesException ope = (OpenPagesException)e;
         // getCode().getCode() is narrowed to int, because that is the code type the
         // WFServiceException constructor takes here. The OpenPagesException itself is kept as the
         // cause.
         wfse = new WFServiceException((int)ope.getCode().getCode(), ope.getParameters(), ope);
      }
      else if (e instanceof WFServiceException)
      {
         // An exception that is already a WFServiceException is returned unchanged rather than
         // wrapped a second time, unless an earlier branch matched it first.
         wfse = (WFServiceException)e;
      }
      else if (e instanceof AuroraException)
      {
         AuroraException ae = (AuroraException)e;
         wfse = new WFServiceException(ae.getErrorCode(), ae.getParameters(), e);
      }
      else if (e instanceof IOpenpagesException)
      {
         IOpenpagesException ope = (IOpenpagesException)e;
         wfse = new WFServiceException(ope.getErrorMessage().getErrorCode(), ope.getParameters(), e);
      }
      else if (e instanceof RuntimeException && ((RuntimeException)e).getCause() instanceof WFException) { //unwrap the WFException cause
         RuntimeException rte = (RuntimeException)e;
         WFException wfe = (WFException)rte.getCause();
         // The cause passed on is the WFException's own cause, not the WFException itself. Code
         // and parameters come from the WFException, and the outer RuntimeException wrapper is
         // dropped from the chain.
         wfse = new WFServiceException((int)wfe.getCode().getCode(), wfe.getParameters(), wfe.getCause());
      }
      else if (e instanceof RuntimeException)
      {
         RuntimeException rte = (RuntimeException)e;
         wfse = new WFServiceException(rte);
      }
      else
         wfse = new WFServiceException(e);
      return wfse;
   }

   /**
    * Looks up one activity of a process definition through WFAdminManager. A read, so a failure is
    * logged and wrapped but setRollbackOnly is not called.
    */
   public IWFActivity getActivity(Id activityId, Id procDefId) throws WFServiceException {
      String methodName = "getActivity(activityId, procDefId)";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFServiceManager.class, methodName);
      IWFActivity activity = null;
      try
      {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         activity = wfMgr.getActivity(activityId, procDefId);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         // The finally block also runs after the catch rethrows, so an exit record is always
         // written. On failure the activity is still null and the logged result is null.
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, activity==null?null:activity.getName(), new Object[]{activityId});
      }
      return activity;
   }

   /**
    * Returns one page-style list of definitions matching the find options, as WFAdminManager
    * builds it.
    */
   public WFProcessDefinitionList getProcessDefinitions(IWFProcessDefinitionFindOptions wfOptions)  throws WFServiceException {
      String methodName = "getProcessDefinitions(wfOptions)";
      long  starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      WFProcessDefinitionList procDefList = null;
      try
      {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         procDefList = wfMgr.getProcessDefinitions(wfOptions);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         // The logged result is the number of definitions plus a label. For example, a list
         // holding 3 definitions logs "3 processDefs". A null list logs null.
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, procDefList==null?null:procDefList.getProcessDefinitions().size()+" processDefs", new Object[]{wfOptions});
      }
      return procDefList;
   }

   /**
    * Same lookup as the options overload, but keyed by a single definition id. Returns whatever
    * list WFAdminManager produces for that id.
    */
   public List<IWFProcessDefinition> getProcessDefinitions(Id processDefinitionId) throws WFServiceException{
      String methodName = "getProcessDefinitions(id)";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      List<IWFProcessDefinition> procDefs=null;
      try {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         procDefs = wfMgr.getProcessDefinitions(processDefinitionId);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         // Logs the list size, for example "2 processDefs", or null when the lookup failed or
         // returned nothing.
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, procDefs==null?null:procDefs.size()+" processDefs", new Object[]{processDefinitionId});
      }
      return procDefs;
   }

   /**
    * Resolves a definition from a version id rather than a definition id. Read-only, so no
    * rollback marking.
    */
   public IWFProcessDefinition getProcessDefinitionByVersionId(Id versionId) throws WFServiceException{
      String methodName = "getProcessDefinitionByVersionId";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      IWFProcessDefinition procDef = null;
      try {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         procDef = wfMgr.getProcessDefinitionByVersionId(versionId);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         // Unlike getActivity, a missing definition is logged as an empty string rather than null.
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, procDef == null ? "" : procDef.getName(), new Object[]{versionId});
      }
      return procDef;
   }

   /**
    * Finds a definition by name within a content type. The draft flag is passed through to
    * WFAdminManager unchanged.
    */
   public IWFProcessDefinition getProcessDefinition(String processDefinitionName, Id contentTypeId, boolean draft) throws WFServiceException {
      String methodName = "getProcessDefinition(name, ctypeId, draft)";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      IWFProcessDefinition procDef = null;
      try {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         procDef = wfMgr.getProcessDefinition(processDefinitionName, contentTypeId, draft);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, procDef == null ? "" : procDef.getName(), new Object[]{processDefinitionName, contentTypeId, draft});
      }
      return procDef;
   }

   /**
    * Id-based variant of the lookup above. The draft flag is likewise forwarded.
    */
   public IWFProcessDefinition getProcessDefinition(Id processDefinitionId, boolean draft) throws WFServiceException {
      String methodName = "getProcessDefinition(id, draft)";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      IWFProcessDefinition procDef = null;
      try {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         procDef = wfMgr.getProcessDefinition(processDefinitionId, draft);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, procDef == null ? "" : procDef.getName(), new Object[]{processDefinitionId, draft});
      }
      return procDef;
   }

   /**
    * Persists a new definition through WFAdminManager and returns the stored copy, whose id is
    * logged on exit.
    */
   public IWFProcessDefinition createProcessDefinition(IWFProcessDefinition processDefinition) throws WFServiceException{
      String methodName = "createProcessDefinition";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      IWFProcessDefinition procDef = null;
      try {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         procDef = wfMgr.createProcessDefinition(processDefinition);
      }
      catch (Exception e)
      {
         // Called before logging and rethrowing, so the failure is recorded against the service
         // context even if logging itself throws.
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         // The incoming definition's name is logged on both success and failure. The exit result
         // is the created definition's id, or an empty string if creation failed.
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, procDef == null ? "" : procDef.getId(), new Object[]{processDefinition.getName()});
      }
      return procDef;
   }

   /**
    * Saves changes to an existing definition and returns the stored result. The same
    * rollback-on-failure pattern applies as in createProcessDefinition.
    */
   public IWFProcessDefinition updateProcessDefinition(IWFProcessDefinition processDefinition) throws WFServiceException {
      String methodName = "updateProcessDefinition";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      IWFProcessDefinition procDef = null;
      try {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         procDef = wfMgr.updateProcessDefinition(processDefinition);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, procDef == null ? "" : procDef.getName(), new Object[]{processDefinition.getName()});
      }
      return procDef;
   }

   /**
    * Deletes every definition in the set in one delegated call. A failure for any of them fails
    * the whole call and calls setRollbackOnly.
    */
   public void deleteProcessDefinitions(Set<Id> processDefinitionIds) throws WFServiceException {
      String methodName = "deleteProcessDefinitions";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      try {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         wfMgr.deleteProcessDefinitions(processDefinitionIds);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, null, new Object[]{processDefinitionIds});
      }
   }

   /**
    * Same shape as deleteProcessDefinitions but delegates to hardDeleteProcessDefinitions. How the
    * two deletions differ is decided in WFAdminManager.
    */
   public void hardDeleteProcessDefinitions(Set<Id> processDefinitionIds) throws WFServiceException {
      String methodName = "hardDeleteProcessDefinitions";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      try {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         wfMgr.hardDeleteProcessDefinitions(processDefinitionIds);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, null, new Object[]{processDefinitionIds});
      }
   }

   /**
    * Publishes the definition with the given id and returns the result. Its name is logged, or
    * null on failure.
    */
   public IWFProcessDefinition publishProcessDefinition(Id processDefinitionId)  throws WFServiceException{
      String methodName = "publishProcessDefinition";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      IWFProcessDefinition procDef = null;
      try {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         procDef = wfMgr.publishProcessDefinition(processDefinitionId);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, procDef == null ? null : procDef.getName(), new Object[]{processDefinitionId});
      }
      return procDef;
   }

   /**
    * Discards a definition's draft through WFAdminManager and returns the definition it hands
    * back.
    */
   public IWFProcessDefinition discardDraftDefinition(Id processDefinitionId) throws WFServiceException {
      String methodName = "discardDraftDefinition";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      IWFProcessDefinition procDef = null;
      try {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         procDef = wfMgr.discardDraftDefinition(processDefinitionId);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, procDef == null ? null : procDef.getName(), new Object[]{processDefinitionId});
      }
      return procDef;
   }

   /**
    * Applies one enabled value to every id in the set. startProcess later refuses definitions
    * whose isEnabled is false.
    */
   public void enableProcessDefinitions(Set<Id> processDefinitionIds, boolean enabled) throws WFServiceException {
      String methodName = "enableProcessDefinitions";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      try {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         wfMgr.enableProcessDefinitions(processDefinitionIds, enabled);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, null, new Object[]{processDefinitionIds, enabled});
      }
   }

   /**
    * Asks WFAdminManager which definitions can be started on the given resource. Read-only, so
    * there is no rollback marking.
    */
   public List<IWFProcessDefinition> getProcessDefinitionsToStartOn(Resource resource)  throws WFServiceException{
      String methodName = "getProcessDefinitionsToStartOn";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
      List<IWFProcessDefinition> procDefs =null;
      try {
         WFAdminManager wfMgr = new WFAdminManager(_token);
         procDefs = wfMgr.getProcessDefinitionsToStartOn(resource);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         // The result is logged as the list of definition names collected from the stream, not as
         // a count. The resource is logged by name.
         WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, procDefs == null ? null : procDefs.stream().map(e -> e.getName()).collect(Collectors.toList()), new Object[]{resource.getName()});
      }
      return procDefs;
   }

   /**
    * Creates the workflow for a newly created resource in two phases. The inner try runs create
    * rules and finds the creation definition, and any failure there is wrapped and rethrown.
    * startProcess then runs outside that inner catch, so its errors, already wrapped by
    * startProcess, pass through the outer try, which has only a finally. Returns null when no
    * creation definition applies.
    */
   public IWFProcess startCreationProcess(String contentTypeId, String resourceId) throws WFServiceException{
      String methodName = "startCreationProcess";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFServiceManager.class, methodName);
      IWFProcess newProcess = null;
      try {
         // A separate timing for the definition lookup phase, so its exit record, logged under
         // WFAdminManager, is distinct from this method's own record.
         long  admMgrStartTime =WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, "getCreationProcessDefinition");
         IWFProcessDefinition procDef = null;
         try {
            ContentType cType;

            // The id arrives as a string and is parsed as a decimal long. For example, "42"
            // becomes ContentTypeId(42). A non-numeric value throws NumberFormatException, which
            // the inner catch wraps through the generic RuntimeException branch.
            cType = MetadataCache.getContentType(new ContentTypeId(Long.parseLong(contentTypeId)));

            // Built from this manager's service context rather than from the token alone.
            TBRuleServiceManager rulMgr = new TBRuleServiceManager(getServiceContext());
            // Rules run only for content types whose name appears in the rule service's supported
            // set. Other types skip straight to the definition lookup.
            if (rulMgr.getSupportedContentTypeNames().contains(cType.getName()))
            {
               // Only rules of the create type are fetched. executeRules is called only when at
               // least one rule applies, and it runs against the new resource id.
               List<ITBRuleDefinition> rules = rulMgr.getRunnableRules(new Id(contentTypeId), TBRuleDefinitionType.create);
               if (rules.size()>0)
                  rulMgr.executeRules(rules, new Id(resourceId));
            }

            WFAdminManager wfMgr = new WFAdminManager(_token);
            // Runs after the rules, so any resource changes those rules make are in place before
            // the creation definition is chosen.
            procDef = wfMgr.getCreationProcessDefinition(new Id(contentTypeId), new Id(resourceId));
         }
         catch (Exception e)
         {
            // A failure in either the rules or the lookup calls setRollbackOnly, which also covers
            // any rule changes made in this call.
            setRollbackOnly();
            WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
            throw wrapException(e);
         }
         finally {
            WFLogUtil.logExit(WFAdminManager.class, "getCreationProcessDefinition", admMgrStartTime, procDef == null ? null : procDef.getName(), new Object[]{contentTypeId, resourceId});
         }
         // A null definition means no creation process applies. newProcess then stays null and is
         // returned as such.
         if (procDef != null)
            newProcess = startProcess(procDef.getId(), new Id(resourceId));
      }finally {
         // The outer exit record reports the new process id, or null when nothing started or
         // startProcess failed.
         WFLogUtil.logExit(WFServiceManager.class, methodName, starttime, newProcess == null ? null : newProcess.getId(), new Object[]{contentTypeId, resourceId});
      }
      return newProcess;
   }

   /**
    * Starts a process from a published definition. The definition is read from
    * WFProcessDefinitionCache rather than from WFAdminManager, and is checked before
    * WFProcessManager is created.
    */
   public IWFProcess startProcess(Id procDefId, Id resourceId) throws WFServiceException{
      String methodName = "startProcess";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      IWFProcess proc = null;
      try {
         IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinition(procDefId, false);
         // A missing definition is reported with its id as the sole message parameter. This
         // exception is thrown inside the try, so it is also caught below: setRollbackOnly is
         // called and it passes through wrapException.
         if (procDef==null)
            throw new WFServiceException(WFException.PROCESS_DEFINITION_DOESNT_EXIST, Arrays.asList(new Object[]{procDefId.toString()}) , null);
         // Disabled definitions, for example after enableProcessDefinitions was given false,
         // cannot be started. The error carries no parameters.
         if (!procDef.isEnabled())
            throw new WFServiceException(WFException.CANNOT_INSTANTIATE_DISABLED_DEFINITION, null);
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         proc = wfpMgr.startProcess(procDef, resourceId, null, null, null, null);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, proc == null ? null : proc.getId(), new Object[]{procDefId, resourceId});
      }
      return proc;
   }

   /**
    * Same checks as the two-argument startProcess. The caller's process variables are passed to
    * WFProcessManager in place of the null used by that overload.
    */
   public IWFProcess startProcess(Id procDefId, Id resourceId, Map<String, Object> processVariables) throws WFServiceException{
      String methodName = "startProcess";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      IWFProcess proc = null;
      try {
         IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinition(procDefId, false);
         if (procDef==null)
            throw new WFServiceException(WFException.PROCESS_DEFINITION_DOESNT_EXIST, Arrays.asList(new Object[]{procDefId.toString()}) , null);
         if (!procDef.isEnabled())
            throw new WFServiceException(WFException.CANNOT_INSTANTIATE_DISABLED_DEFINITION, null);
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         proc = wfpMgr.startProcess(procDef, resourceId, null, null, processVariables, null);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         // Falls back to the raw map if JSON conversion fails. The empty catch keeps a
         // serialization problem from replacing the method's real result or exception.
         Object procVer=processVariables;
         try {procVer = WFUtil.writeAsJSON(processVariables);} catch(Exception e){}
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, proc == null ? null : proc.getId(), new Object[]{procDefId, resourceId, procVer});
      }
      return proc;
   }

   /**
    * Moves the process along the named transition with the given options. Only the process id and
    * transition name are logged, not the options.
    */
   public void processTransition(Id processId, String transitionName, IWFTransitionOptions options) throws WFServiceException{
      String methodName = "processTransition";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         wfpMgr.processTransition(processId, transitionName, options);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{processId, transitionName});
      }
   }

   /**
    * Lets WFProcessManager take whatever automatic transition applies to the given process
    * instance. A failure calls setRollbackOnly.
    */
   public void processAutomaticTransition(IWFProcess process)  throws WFServiceException{
      String methodName = "processAutomaticTransition";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         wfpMgr.processAutomaticTransition(process);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         // Reads the id from the process object in the finally block, so the argument is used even
         // when the delegated call failed.
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{process.getId()});
      }
   }

   /**
    * Forwards the ACL flag unchanged. Whether the check runs is decided inside WFProcessManager.
    */
   public void syncProcess(Id processId, boolean aclCheckForExplicitCall)  throws WFServiceException{
      String methodName = "syncProcess";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         wfpMgr.syncProcess(processId, aclCheckForExplicitCall);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{processId, aclCheckForExplicitCall});
      }
   }

   /**
    * Changes who is assigned to an activity instance. The append flag is forwarded to decide
    * between adding to and replacing the current assignees.
    */
   public void setAssignees(Id activityInstanceId, List<String> newAssignees, boolean append) throws WFServiceException{
      String methodName = "setAssignees";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         wfpMgr.setAssignees(activityInstanceId, newAssignees, append);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{activityInstanceId, newAssignees, append});
      }
   }

   /**
    * Terminates every process in the set in one delegated call. Any failure calls setRollbackOnly
    * for the whole set.
    */
   public void terminateProcesses(Set<Id> processInstanceIds)  throws WFServiceException{
      String methodName = "terminateProcesses";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         wfpMgr.terminateProcesses(processInstanceIds);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{processInstanceIds});
      }
   }

   /**
    * Returns the resource's active processes, but fails the whole call at the first process whose
    * current activity instance cannot read the resource. Processes with no current activity
    * instance are not checked.
    */
   public List<IWFProcess> getActiveProcesses(Id resourceId)  throws WFServiceException{
      String methodName = "getActiveProcesses(resourceId)";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      List<IWFProcess> procs = null;
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         procs = wfpMgr.getActiveProcesses(resourceId);
         if (procs!=null) {
            for (IWFProcess proc : procs) {
               if (proc.getCurrentActivityInstance() != null &&
                     ! proc.getCurrentActivityInstance().getCanReadResource() ){
                  // The definition is fetched by the process's version id only to supply its label
                  // for the error. The message parameters are the resource name followed by that
                  // label.
                  IWFProcessDefinition pDef = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(proc.getProcessVersionId());
                  throw new WFServiceException(WFException.NO_PERMISSIONT_READ_RESOURCE, Arrays.asList(new Object[]{proc.getResourceContext().getName(), pDef.getNameLabel()}), null);
               }
            }
         }
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         // procs is assigned before the permission loop, so even when the loop throws, the exit
         // log reports the fetched count, for example "4 active processes.".
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, procs == null ? null : procs.size() + " active processes.", new Object[]{resourceId});
      }
      return procs;
   }

   /**
    * The result is returned directly from inside the try, so the finally logs null as the result
    * and records only daysBeforeDueDate, not pageSize. A failure calls setRollbackOnly.
    */
   public List<IWFActivityInstance> getActivityInstancesForDueDateReminders(int daysBeforeDueDate, int pageSize)  throws WFServiceException{
      String methodName = "getActivityInstancesForDueDateReminders";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         return wfpMgr.getActivityInstancesForDueDateReminders(daysBeforeDueDate, pageSize);
      }
      catch (Exception e)
      {
         setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{daysBeforeDueDate});
      }
   }

   /**
    * Returns one page of notifications chosen by the find options. Only the page number and
    * results-per-page are logged, not the whole options object.
    */
   public WFActivityNotificationList getActivityNotifications(IWFActivityNotificationFindOptions findOptions)  throws WFServiceException{
      String methodName = "getActivityNotifications";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         return wfpMgr.getActivityNotifications(findOptions);

      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{findOptions.getPageNum(), findOptions.getResultsPerPage()});
      }
   }

   /**
    * Marks the given notifications as sent and returns the updated entries. Only the size of the
    * id set is logged.
    */
   public List<IWFActivityNotification> updateActivityNotificationsSent(Set<Id> notificationIds)  throws WFServiceException{
      String methodName = "updateActivityNotificationsSent";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         return wfpMgr.updateActivityNotificationsSent(notificationIds);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{notificationIds.size()});
      }
   }

   /**
    * Records one event in a process's history. The API Ids are converted through Helper.convert
    * into the instance and actor id types that WFProcessManager expects.
    */
   public void logProcessEvent(Id processInstanceId, Id activityInstanceId, WFProcessEventType type, Id actorId)   throws WFServiceException
   {
      String methodName = "logProcessEvent(Id,Id,Type,ActorId)";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         // actorId is optional. A null actor is passed through as null instead of being handed to
         // Helper.convert, while the two instance ids are always converted.
         wfpMgr.logProcessEvent(Helper.convert(WFProcessInstanceId.class, processInstanceId),
               Helper.convert(WFActivityInstanceId.class, activityInstanceId), type,
               actorId == null ? null : Helper.convert(ActorId.class, actorId));
      }
      catch (Exception e)
      {
        setRollbackOnly();
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{processInstanceId, activityInstanceId, type, actorId});
      }
   }

   /**
    * Same permission rule as getActiveProcesses, applied to the processes WFProcessManager reports
    * as started on the resource. One unreadable current activity fails the whole list.
    */
   public List<IWFProcess> getStartedProcesses(Id resourceId)  throws WFServiceException
   {
      String methodName = "getStartedProcesses(resourceId)";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      List<IWFProcess> procs=null;
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         procs = wfpMgr.getStartedProcesses(resourceId);
         if (procs!=null) {
            for (IWFProcess proc : procs) {
               if (proc.getCurrentActivityInstance() != null &&
                     ! proc.getCurrentActivityInstance().getCanReadResource()) {
                  IWFProcessDefinition pDef = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(proc.getProcessVersionId());
                  throw new WFServiceException(WFException.NO_PERMISSIONT_READ_RESOURCE, Arrays.asList(new Object[]{proc.getResourceContext().getName(), pDef.getNameLabel()}), null);
               }
            }
         }
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, procs == null ? null : procs.size() + " started processes.", new Object[]{resourceId});
      }
      return procs;
   }

   /**
    * Lists the processes under one activity instance. As with the other list reads, a single
    * sub-process whose current activity cannot read its resource fails the call.
    */
   public List<IWFProcess> getSubProcesses(Id activityInstanceId)  throws WFServiceException
   {
      String methodName = "getSubProcesses";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      List<IWFProcess> procs=null;
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         procs = wfpMgr.getSubProcesses(activityInstanceId);
         if (procs!=null) {
            for (IWFProcess proc : procs) {
               if (proc.getCurrentActivityInstance() != null &&
                     !proc.getCurrentActivityInstance().getCanReadResource()) {
                  IWFProcessDefinition pDef = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(proc.getProcessVersionId());
                  throw new WFServiceException(WFException.NO_PERMISSIONT_READ_RESOURCE, Arrays.asList(new Object[]{proc.getResourceContext().getName(), pDef.getNameLabel()}), null);
               }
            }
         }
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, procs == null ? null : procs.size() + " sub processes.", new Object[]{activityInstanceId});
      }
      return procs;
   }

   /**
    * Returns the full event log of one process through WFProcessManager.getProcessEventLog. The
    * log record reports the event count.
    */
   public List<IWFProcessEvent> getProcessEventLogId(Id processId)  throws WFServiceException
   {
      String methodName = "getProcessEventLogId(processId)";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      List<IWFProcessEvent> procEvts=null;
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         procEvts=wfpMgr.getProcessEventLog(processId);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, procEvts==null?null:procEvts.size() + " process events.", new Object[]{processId});
      }
      return procEvts;
   }

   /**
    * Filtered form of the event log. The activity instance id and the list of event types are
    * passed to WFProcessManager, which applies them.
    */
   public List<IWFProcessEvent> getProcessEventLogId(Id processId, Id activityInstanceId, List<WFProcessEventType> types)  throws WFServiceException
   {
      String methodName = "getProcessEventLogId(processId, activityId, types)";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      List<IWFProcessEvent> procEvts = null;
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         procEvts=wfpMgr.getProcessEventLog(processId, activityInstanceId, types);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, procEvts==null?null:procEvts.size() + " process events.", new Object[]{processId, activityInstanceId, types});
      }
      return procEvts;
   }

   /**
    * Returns the activity instances of one process. The result is logged as a count, for example
    * "5 activity instances.".
    */
   public List<IWFActivityInstance> getActivityInstances(Id processId)  throws WFServiceException
   {
      String methodName = "getActivityInstances(processId)";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      List<IWFActivityInstance> actInsts=null;
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         actInsts = wfpMgr.getActivityInstances(processId);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, actInsts==null?null:actInsts.size() + " activity instances.", new Object[]{processId});
      }
      return actInsts;
   }

   /**
    * Fetches activity instances by a list of their ids in one delegated call rather than one call
    * per id.
    */
   public List<IWFActivityInstance> getActivityInstances(List<Id> activityInstanceIds)  throws WFServiceException
   {
      String methodName = "getActivityInstances(activityInstanceIds)";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      List<IWFActivityInstance> actInsts=null;
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         actInsts = wfpMgr.getActivityInstances(activityInstanceIds);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, actInsts==null?null:actInsts.size() + " activity instances.", new Object[]{activityInstanceIds});
      }
      return actInsts;
   }

   /**
    * Paged search. The exit log reports getTotalResultCount from the returned list, not a size
    * computed here.
    */
   public WFActivityInstanceList getActivityInstances(IWFActivityInstanceFindOptions wfOptions)    throws WFServiceException
   {
      String methodName = "getActivityInstances(options)";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      WFActivityInstanceList actInsts=null;
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         actInsts=wfpMgr.getActivityInstances(wfOptions);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, actInsts==null?null: actInsts.getTotalResultCount() + " activity instances.", new Object[]{wfOptions});
      }
      return actInsts;
   }

   /**
    * Lists the transitions of a process given by id. Read-only, so no rollback marking.
    */
   public List<IWFTransition> getTransitions(Id processId)   throws WFServiceException
   {
      String methodName = "getTransitions";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      List<IWFTransition> trans = null;
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         trans=wfpMgr.getTransitions(processId);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, trans==null?null: trans.size() + " transitions.", new Object[]{processId});
      }
      return trans;
   }

   /**
    * Same as the id overload but takes the process instance. Its id is read in the finally block
    * for logging.
    */
   public List<IWFTransition> getTransitions(IWFProcess procInst)    throws WFServiceException
   {
      String methodName = "getTransitions";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      List<IWFTransition> trans = null;
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         trans=wfpMgr.getTransitions(procInst);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, trans==null?null: trans.size() + " transitions.", new Object[]{procInst.getId()});
      }
      return trans;
   }

   /**
    * A null result is returned as null without a permission check. Otherwise the single process
    * gets the same current-activity read check used by the list methods.
    */
   public IWFProcess getProcess(Id processId)   throws WFServiceException
   {
      String methodName = "getProcess";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      IWFProcess proc=null;
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         proc=wfpMgr.getProcess(processId);
         if (proc != null &&
               proc.getCurrentActivityInstance() != null &&
               !proc.getCurrentActivityInstance().getCanReadResource() ){
            IWFProcessDefinition pDef = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(proc.getProcessVersionId());
            throw new WFServiceException(WFException.NO_PERMISSIONT_READ_RESOURCE, Arrays.asList(new Object[]{proc.getResourceContext().getName(), pDef.getNameLabel()}), null);
         }
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, proc==null?null: proc.getId(), new Object[]{processId});
      }
      return proc;
   }

   /**
    * Checks that a custom action class can be instantiated. It wraps the class name, with an empty
    * list, in a WFCustomActionDefImpl and passes it to WFCustomActionUtil. Returning normally
    * means instantiation succeeded. Any failure, such as a class that cannot be loaded, comes back
    * as a WFServiceException. No workflow manager is created and no rollback is marked.
    */
   public void validateCustomActionClass(String className) throws WFServiceException
   {
      String methodName = "validateCustomActionClass";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFCustomActionUtil.class, methodName);
      try {
         IWFCustomActionDef custAction = new WFCustomActionDefImpl(className, Collections.emptyList());
         WFCustomActionUtil.instantiateActionClass(null, custAction);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFCustomActionUtil.class, methodName, starttime, null, new Object[]{className} );
      }
   }

   /**
    * Returns the condition report from WFProcessManager for the named transition of the process.
    * Unlike processTransition, a failure here does not call setRollbackOnly.
    */
   public WFConditionReport validateTransition(Id processId, String transitionName) throws WFServiceException {
      String methodName = "validateTransition";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         return wfpMgr.validateTransition(processId, transitionName);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{processId, transitionName} );

      }
   }

   /**
    * Evaluates the condition against the resource with the given id. WFProcessManager is built
    * from _token, the token captured at construction.
    */
   public boolean evaluateCondition(AuroraAccessToken token, IWFConditionEval conditionEval, Id resourceId ) throws WFServiceException {
      String methodName = "evaluateCondition";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         return wfpMgr.evaluateCondition(conditionEval, resourceId);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         Object condition= conditionEval;
         // Serializes the condition to JSON for the log record and keeps the object itself if
         // serialization throws, so logging never changes the outcome.
         try {condition= WFUtil.writeAsJSON(conditionEval);}catch(Exception e){}
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{condition, resourceId} );

      }
   }

   /**
    * Resource-object overload of evaluateCondition. The finally block logs res.getResourceId()
    * alongside the serialized condition.
    */
   public boolean evaluateCondition(AuroraAccessToken token, IWFConditionEval conditionEval, Resource res ) throws WFServiceException {
      String methodName = "evaluateCondition";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         return wfpMgr.evaluateCondition(conditionEval, res);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         Object condition= conditionEval;
         try {condition= WFUtil.writeAsJSON(conditionEval);}catch(Exception e){}
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{condition, res.getResourceId()} );

      }
   }

   /**
    * Evaluates one unit against the resource and returns its value as an Object. The expected type
    * and the attribute map are forwarded to WFProcessManager unchanged.
    */
   public Object evaluate(AuroraAccessToken token, IWFEvalUnit evalUnit, Resource res,
                          WFEvaluationUtil.ExpectedType expectedType, Map<String, Object> attributes) throws WFServiceException {
      String methodName = "evaluate";
      long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
      try {
         WFProcessManager wfpMgr = new WFProcessManager(_token);
         return wfpMgr.evaluate(evalUnit, res, expectedType, attributes);
      }
      catch (Exception e)
      {
         WFLogUtil.logError(WFServiceManager.class, methodName, null, e);
         throw wrapException(e);
      }
      finally {
         // As in evaluateCondition, the JSON form is used when available. Otherwise the eval unit
         // object itself is logged, and a serialization error is swallowed.
         Object evalObj= evalUnit;
         try {evalObj= WFUtil.writeAsJSON(evalUnit);}catch(Exception e){}
         WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, new Object[]{evalObj, res.getResourceId()} );

      }
   }


}
