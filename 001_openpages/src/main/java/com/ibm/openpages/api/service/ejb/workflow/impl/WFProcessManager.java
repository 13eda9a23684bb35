/*
 * Runs workflow process instances for GRC resources and reads them back as API objects: it starts
 * processes, moves them through transitions, replays actions during synchronization, and loads
 * processes, activity instances, actors, comments, notifications and event logs from persistence.
 * A start creates the persisted process and runs the start activity's pre-actions. It then picks a
 * transition through autoTransitionActivity, and processTransition runs the source post-actions,
 * the transition actions and the target pre-actions. From there it recurses through gateways and
 * automatic transitions, or hands the work to a managed background process. The persistence
 * manager pm and the access token, both inherited from the base manager, are shared by every
 * method, and a per-thread list counts chained process launches. A public transition first
 * persists the executing state, and any failure recomputes that state from the stored activity
 * instances.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.TBRuleException;
import com.ibm.openpages.api.service.ejb.calc.impl.TBCalcManager;
import com.ibm.openpages.api.service.ejb.common.AbstractManager;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.service.local.resource.ResourceServiceUtil;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.ibm.openpages.api.service.local.rule.TBRuleDefinitionCache;
import com.ibm.openpages.api.service.local.workflow.WFActionImpl;
import com.ibm.openpages.api.service.local.workflow.WFActivityImpl;
import com.ibm.openpages.api.service.local.workflow.WFActivityInstanceImpl;
import com.ibm.openpages.api.service.local.workflow.WFActivityNotificationImpl;
import com.ibm.openpages.api.service.local.workflow.WFCustomPropertyImpl;
import com.ibm.openpages.api.service.local.workflow.WFObjectsEvalImpl;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionCache;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionImpl;
import com.ibm.openpages.api.service.local.workflow.WFProcessImpl;
import com.ibm.openpages.api.service.local.workflow.WFTransitionCommentImpl;
import com.ibm.openpages.api.service.local.workflow.WFTransitionImpl;
import com.ibm.openpages.api.service.local.workflow.actions.CreateObjectAction;
import com.ibm.openpages.api.service.local.workflow.actions.LockUnlockObjectsAction;
import com.ibm.openpages.api.service.local.workflow.actions.QuestionnaireResponseActionAction;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFActivityInstanceFindOptions;
import com.ibm.openpages.api.workflow.IWFActivityNotification;
import com.ibm.openpages.api.workflow.IWFActivityNotificationDefinition;
import com.ibm.openpages.api.workflow.IWFActivityNotificationFindOptions;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessContext;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFProcessEvent;
import com.ibm.openpages.api.workflow.IWFResultDateCount;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.IWFTransitionComment;
import com.ibm.openpages.api.workflow.IWFTransitionOptions;
import com.ibm.openpages.api.workflow.WFAccessType;
import com.ibm.openpages.api.workflow.WFActionType;
import com.ibm.openpages.api.workflow.WFActivityInstanceList;
import com.ibm.openpages.api.workflow.WFActivityInstanceState;
import com.ibm.openpages.api.workflow.WFActivityNotificationList;
import com.ibm.openpages.api.workflow.WFActivityType;
import com.ibm.openpages.api.workflow.WFConditionReport;
import com.ibm.openpages.api.workflow.WFEvalResult;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;
import com.ibm.openpages.api.workflow.WFProcessCriticality;
import com.ibm.openpages.api.workflow.WFProcessDefinitionState;
import com.ibm.openpages.api.workflow.WFProcessEventType;
import com.ibm.openpages.api.workflow.WFProcessState;
import com.ibm.openpages.api.workflow.actions.AbstractCustomAction;
import com.ibm.openpages.api.workflow.actions.IWFCustomAction;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;
import com.ibm.openpages.api.workflow.actions.WFAdvancedEvalResult;
import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.WFActivityId;
import com.openpages.aurora.common.objectid.WFActivityInstanceId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionVerId;
import com.openpages.aurora.common.objectid.WFProcessInstanceId;
import com.openpages.aurora.common.valueobject.ActorVO;
import com.openpages.aurora.service.admin.i18n.I18NManager;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.framework.process.IManagedProcessManager;
import com.openpages.aurora.service.framework.process.ManagedProcessHelper;
import com.openpages.aurora.service.framework.process.ProcessUtil;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.GetObjectFailedException;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.aurora.service.persistence.PersistentObjectNotFoundException;
import com.openpages.aurora.service.persistence.QueryFailedException;
import com.openpages.aurora.service.persistence.UndefinedORMapException;
import com.openpages.aurora.service.persistence.UndefinedQueryException;
import com.openpages.aurora.service.persistence.filter.PersistentObjectTask;
import com.openpages.aurora.service.persistence.filter.WFActivityNotificationFilter;
import com.openpages.aurora.service.persistence.filter.WFRemindersFilter;
import com.openpages.aurora.service.persistence.filter.WFSearchFilter;
import com.openpages.aurora.service.persistence.store.Resource_;
import com.openpages.aurora.service.persistence.store.WFActivityActor_;
import com.openpages.aurora.service.persistence.store.WFActivityInstance_;
import com.openpages.aurora.service.persistence.store.WFActivityNotification_;
import com.openpages.aurora.service.persistence.store.WFComment_;
import com.openpages.aurora.service.persistence.store.WFProcessActor_;
import com.openpages.aurora.service.persistence.store.WFProcessInstance_;
import com.openpages.aurora.service.persistence.store.WFProcessLog_;
import com.openpages.aurora.service.registry.AuroraRegistry;
import com.openpages.aurora.service.repository.RepositoryServiceManager;
import com.openpages.aurora.service.repository.security.AclManager;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.SecurityServiceException;
import com.openpages.aurora.service.security.SecurityServiceManager;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.i18n.KeyCategoryId;
import com.openpages.sdk.i18n.KeyId;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.search.ContentTypeCriteria;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Each instance works for the single user whose token is passed in, and caches that user's
 * super-user flag and ACL and calculation managers. Methods without a modifier are package-level
 * hooks called from the transition context and related workflow classes.
 */
public class WFProcessManager extends AbstractManager {

    /**
     * Registry root for workflow settings. This file reads the chained-launch limit, the
     * keep-on-latest-version flag and the background transaction timeout under it.
     */
    public static final String WF_REGISTRY_PATH = "/OpenPages/Platform/Workflow Implementations/OpenPages";

    public static final String WF_REGISTRY_EXPIRED_CACHE_SIZE = WF_REGISTRY_PATH + "/Expired Process Definition Cache Size";

    /**
     * Parenthesised id list used as the value of an "in" condition. A process counts as active
     * while open and also while a transition is executing on it.
     */
    private static final String OPEN_PROCESS_IN_CLAUSE = "(" + WFProcessState.open.getId() + "," + WFProcessState.executing.getId() + ")";

    /**
     * Adds the initialization-error state to the active states, so that startProcess can find
     * processes whose start failed and cancel them before starting again.
     */
    private static final String STARTED_PROCESS_IN_CLAUSE = "(" + WFProcessState.open.getId() + "," + WFProcessState.executing.getId() + ","
        + WFProcessState.initializationerror.getId() + ")";

    /**
     * Static and set on first construction from the "Workflow" i18n category. It is used to
     * resolve label keys for status messages and transition log entries.
     */
    private static KeyCategoryId workflowKeyCatId = null;
    
    /**
     * Per-thread list of resource ids whose processes are being started in the current call chain.
     * startProcess appends to a copy and restores the previous list afterwards, so nested starts
     * from sub-process actions count toward the registry limit.
     */
    static ThreadLocal<List<Id>> chainedProcessLaunchList = new ThreadLocal<>();

    /**
     * Constructor
     * 
     * @param token
     *            The Aurora user access token.
     */
    public WFProcessManager(AuroraAccessToken token) throws Exception {
        super(token);

        // Resolved only while the static field is still null, so later managers reuse the category
        // id found by the first one.
        if (workflowKeyCatId == null)
            workflowKeyCatId = I18NApplicationStringKeyCache.getCategory("Workflow").getKeyCategoryId();

        // Both managers are bound to this user's token: aclMgr backs canRead, and calcMgr runs
        // workflow calculations.
        aclMgr = new AclManager(this.token);
        calcMgr = new TBCalcManager(this.token);
    }

    /**
     * Null means the security service has not been asked yet. Once set, the value is cached for
     * the life of this manager.
     */
    private Boolean isSuperUser = null;

    private AclManager aclMgr;

    private TBCalcManager calcMgr;

    /**
     * Asks the security service at most once per manager and returns the cached answer afterwards.
     * getRole uses it to give super users precedence over every other role.
     */
    private boolean isSuperUser() throws SecurityServiceException {
        if (isSuperUser == null) {
            SecurityServiceManager ssMgr = new SecurityServiceManager(token);
            isSuperUser = ssMgr.isSuperUser(token, token.getActorId());
        }

        return isSuperUser;
    }

    /**
     * Starts a process of procDef on resourceId and returns it as stored after the first
     * transition. originatingProcessId and activityId are set only for sub-processes. When
     * resource is given it is used instead of loading the object by id.
     */
    public IWFProcess startProcess(IWFProcessDefinition procDef, com.ibm.openpages.api.metadata.Id resourceId, com.ibm.openpages.api.metadata.Id originatingProcessId, com.ibm.openpages.api.metadata.Id activityId, Map<String, Object> processVariables, IGRCObject resource) throws Exception {
        // Precondition: a supplied GRC object must carry the same id as resourceId, otherwise an
        // IllegalArgument-style check fails before anything is written.
        Check.checkArgument(resource == null || resourceId.equals(resource.getId()), "Object Id does not match for given GRC object");

        // getStartedProcesses returns null or a list holding only the newest open, executing or
        // failed-start process. A failed start is cancelled so a new one may begin, while an open
        // or executing one blocks the start.
        List<IWFProcess> processes = getStartedProcesses(resourceId);
        if (processes != null) {
            for (IWFProcess process : processes) {
                if (process.getState() == WFProcessState.initializationerror) {
                    setProcessState(process.getId(), WFProcessState.cancelled);
                } else {
                    throw new WFServiceException(WFException.RESOURCE_HAS_ACTIVE_WORKFLOW, Arrays.asList(new Object[] { resourceId }), null);
                }
            }
        }

        // Workflow chaining
        Optional<List<Id>> chainCount = Optional.ofNullable(chainedProcessLaunchList.get());
        // Defaults to 10 when the registry has no value. The list size is the number of starts
        // already nested on this thread.
        int chainLimit = AuroraRegistry.getIntValue(WF_REGISTRY_PATH + "/Maximum Chained Worklflow Launch Count", 10);
        
        if (chainCount.isPresent()) {
            // Example with the default limit of 10: if ten resource ids are already on the chain,
            // an eleventh nested start throws, and the error lists the ten ids joined by commas.
            if (chainCount.get().size() >= chainLimit)
                throw new WFServiceException(WFException.TOO_MANY_CHAINED_WORKFLOW_LAUNCH,
                    Arrays.asList(new Object[] { chainLimit, String.join(",",
                        chainCount.get().stream().map(id -> id.toString()).collect(Collectors.toList())) }),
                    null);
        }

        try {    
            // Increment chain count.
            List<Id> newChainCounts = new ArrayList<>(chainCount.orElse(Collections.emptyList()));
            newChainCounts.add(resourceId);
            chainedProcessLaunchList.set(newChainCounts);
    
            // Persists the process in the executing state with its variables. The in-memory copy
            // is then marked open below, and the transition that follows persists its final state.
            WFProcessImpl newProc = createProcess(procDef, resourceId, originatingProcessId, activityId, processVariables);
            IWFActivity startActivity = procDef.getStartActivity();
            // A definition without a start activity cannot be run, so it fails before any activity
            // instance or action is processed.
            if (startActivity == null) {
                throw new RuntimeException("Invalid start nodes.");
            }

            // The status message starts as the start activity's name and labels. processTransition
            // clears it again before it applies the next activity's status.
            newProc.setStatusMessage(startActivity.getName());
            newProc.setStatusMessageLabels(startActivity.getNameLabels());
            newProc.setStatusMessagesKeyId(((WFActivityImpl) startActivity).getNameLabelKeyId());
            newProc.setState(WFProcessState.open);

            // The start activity instance exists only in the context here and is never stored by
            // this method. Its pre-actions can still set assignees, subscribers and due dates on
            // it.
            WFActivityInstanceImpl activityInst = new WFActivityInstanceImpl();
            activityInst.setActivityId(startActivity.getId());
            activityInst.setState(WFActivityInstanceState.open);

            // Reuses the caller's GRC object when one was given, so that unsaved field values are
            // seen by the conditions and actions.
            WFTransitionContext context = resource != null ? new WFTransitionContext(token, this, newProc, procDef, resource) : new WFTransitionContext(token, this, newProc, procDef);
            context.setNewActivityInstance(activityInst);
            context.setActivityContext(IWFOperationContext.ActivityContext.NEW);
            // The start activity's pre-actions run before any transition is chosen, so that
            // conditions on the outgoing transitions can see what those actions set.
            processActions(context, "PreAction", procDef.getActivity(activityInst.getActivityId()).getPreActions());
            // Passing true lets a background default or matching transition move to a managed
            // background process. Later gateway hops always run inline.
            autoTransitionActivity(newProc, context, true);

            // Re-reads the process so the caller gets the state, activity instance and actors that
            // the transition persisted, not the in-memory copy.
            IWFProcess returnProc = getProcess(newProc.getId());
            // Guards against a concurrent start on the same resource. If more than one process is
            // now open or executing, the start fails after the fact.
            assertSingleOpenProcess(resourceId);
            return returnProc;
        } finally {
            // Restores the thread's chain to what it was on entry, and removes it entirely for the
            // outermost start, so the count cannot leak into later work on a pooled thread.
            if(chainCount.isPresent())
                chainedProcessLaunchList.set(chainCount.get());
            else
                chainedProcessLaunchList.remove();
        }
    }

    /**
     * Public entry that builds a fresh context for the process and uses the current activity
     * instance as the "new" one, so that conditions are evaluated against the current activity.
     */
    public boolean processAutomaticTransition(IWFProcess process) throws Exception {
        WFTransitionContext context = new WFTransitionContext(token, this, process, null);
        context.setNewActivityInstance(context.getActivityInstance());
        return processAutomaticTransition(process, context);
    }

    /**
     * Only transitions flagged automatic are considered, and one without a condition always
     * qualifies. Example: automatic A has no condition and automatic B's condition is true, so
     * both match and CONFLICTING_CONDITIONS is thrown. With exactly one match the context is
     * rerouted and the transition is run, and with none the method returns false.
     */
    private boolean processAutomaticTransition(IWFProcess process, WFTransitionContext context) throws Exception {
        IWFActivity activity = context.getProcessDefinition().getActivity(context.getActivityInstance().getActivityId());
        List<IWFTransition> transitions = activity.getTransitions();
        List<IWFTransition> metConditionTransitions = new ArrayList<>();
        for (IWFTransition transition : transitions) {
            if (!transition.isAutomatic())
                continue;

            if (transition.getCondition() == null || WFEvaluationUtil.evaluateCondition(context, transition.getCondition(), null)) {
                metConditionTransitions.add(transition);
            }
        }

        if (!metConditionTransitions.isEmpty()) {
            if (metConditionTransitions.size() > 1) {
                throw new WFServiceException(WFException.CONFLICTING_CONDITIONS, null);
            }

            IWFTransition autoTransition = metConditionTransitions.get(0);
            context.reroute(autoTransition);
            processTransition(context);
            return true;
        }
        return false;
    }

    /**
     * Chooses the next transition leaving a start or gateway activity. A transition that is not
     * the default and whose condition is absent or true wins. If no such transition exists, the
     * default is used. More than one such winner is a conflict, and no winner and no default is
     * NO_VALID_CONDITIONS. If several transitions are marked default, the last one in the list is
     * kept.
     */
    private void autoTransitionActivity(IWFProcess process, WFTransitionContext context, boolean initialTransition) throws Exception {
        String methodName = "autoTransitionActivity";
        long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
        IWFTransition autoTransition = null;
        try {
            List<IWFTransition> transitions = context.getProcessDefinition().getActivity(context.getActivityInstance().getActivityId()).getTransitions();
            List<IWFTransition> metConditionTransitions = new ArrayList<>();
            for (IWFTransition transition : transitions) {
                if (transition.isDefault()) {
                    autoTransition = transition;
                } else if (transition.getCondition() == null || WFEvaluationUtil.evaluateCondition(context, transition.getCondition(), null)) {
                    metConditionTransitions.add(transition);
                }
            }
            if (!metConditionTransitions.isEmpty()) {
                if (metConditionTransitions.size() > 1) {
                    throw new WFServiceException(WFException.CONFLICTING_CONDITIONS, null);
                }
    
                autoTransition = metConditionTransitions.get(0);
            } else if (autoTransition == null) {
                throw new WFServiceException(WFException.NO_VALID_CONDITIONS, null);
            }
    
            context.reroute(autoTransition);
            // Background transitions run in a managed process only on the first transition from
            // the start activity. Gateway hops reached from processTransition always run inline in
            // the current call.
            if (initialTransition && autoTransition.isBackground()) {
                launchTransitionProcess(autoTransition.getName(), context, context.getProcessDefinition());
            } else {
                processTransition(context);
            }
        } finally {
            // The exit log records the chosen transition name, or null when the choice failed
            // before one was picked.
            WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, autoTransition == null ? null : autoTransition.getName(), new Object[] { process.getId(), context });
        }
    }

    /**
     * Builds the context in validate mode and runs only the validate actions of the transition. It
     * returns the resulting report without moving the process or persisting anything here.
     */
    public WFConditionReport validateTransition(com.ibm.openpages.api.metadata.Id processId, String transitionName) throws Exception {
        WFTransitionContext context = new WFTransitionContext(token, this, getProcess(processId), transitionName, null, true);
        return validateActions(context, context.getTransition().getActions());
    }

    /**
     * Public transition entry. It checks state and permission, marks the process as executing, and
     * then runs the named transition inline or in the background.
     */
    public void processTransition(com.ibm.openpages.api.metadata.Id processId, String transitionName, IWFTransitionOptions options) throws Exception {
        WFTransitionContext context = new WFTransitionContext(token, this, getProcess(processId), transitionName, options, false);
        IWFProcess proc = context.getProcess();
        IWFProcessDefinition procDef = context.getProcessDefinition();
        IWFActivityInstance activityInstance = context.getActivityInstance();
        IWFActivity activity = procDef.getActivity(activityInstance.getActivityId());
        IWFTransition transition = null;

        // check for runtime constraints
        if (proc.getState() == WFProcessState.executing) {
            throw new WFServiceException(WFException.PROCESS_EXECUTING, Arrays.asList(new Object[] { processId.toString(), transitionName, activity.getName() }), null);
        }

        if (proc.getState() != WFProcessState.open) {
            throw new WFServiceException(WFException.PROCESS_CLOSED, Arrays.asList(new Object[] { processId.toString(), transitionName, activity.getName() }), null);
        }

        transition = activity.getTransition(transitionName);

        // This flag was computed by buildActivityInstance from the activity's access type and the
        // caller's role.
        if (!activityInstance.getCanProcessTransition()) {
            throw new WFServiceException(WFException.ACTION_PERMISSION_NOT_GRANTED, Arrays.asList(new Object[] { token.getName(), transitionName }), null);
        }

        // Mark the process as executing before the transition runs.
        setProcessState(processId, WFProcessState.executing);

        if (transition.isBackground()) {
            launchTransitionProcess(transitionName, context, procDef);
        } else {
            processTransition(context);
        }
    }

    /**
     * Wraps the context in a managed long-running process, using the registry transaction timeout
     * with 60 * 60 = 3600 as its default. The transition then continues through that process
     * instead of this thread.
     */
    private void launchTransitionProcess(String transitionName, WFTransitionContext context, IWFProcessDefinition procDef) throws Exception {
        String description = "Applying " + transitionName + " transition on " + procDef.getName() + " process.";
        WFOperationProcess lrProcess = new WFOperationProcess(token, description, ProcessUtil.getTransactionTimeout(WF_REGISTRY_PATH, 60 * 60), context);

        WFLogUtil.logDebugMessage(WFProcessManager.class, "launchTransitionProcess", "Transitioning in LRP. ProcessId = " + lrProcess.getProcessId() + ". " + description);
        ProcessUtil.startManagedProcess(lrProcess);
    }

    /**
     * Runs one transition held in the context. In order it logs the event, creates the target
     * activity instance, runs the source post-actions, the transition actions and the target
     * pre-actions, then either recurses through a gateway or automatic transition or completes and
     * notifies. On failure the process state is rebuilt from storage and a WFServiceException is
     * thrown.
     */
    void processTransition(WFTransitionContext context) throws Exception {
        String transitionName = context.getTransition().getName();
        Id processId = context.getProcess().getId();
        try {
            // A transition reached while leaving a gateway is logged as routedByGateway, any other
            // as a plain transition.
            logProcessEvent(context.getProcess().getId(), context.getActivityInstance().getId(), context.getTransition(), IWFOperationContext.ActivityContext.GATEWAY.equals(context.getActivityContext()));
            IWFProcess proc = context.getProcess();
            // The status is cleared so that a setProcessStatus action in the actions below can set
            // it. If none does, the target activity's name is used further down.
            proc.setStatusMessage(null);
            ((WFProcessImpl) proc).setStatusMessagesKeyId(null);
            IWFProcessDefinition procDef = context.getProcessDefinition();
            IWFActivityInstance activityInstance = context.getActivityInstance();
            IWFActivity activity = procDef.getActivity(activityInstance.getActivityId());
            IWFTransition transition = context.getTransition();
            WFActivityInstanceImpl newActivityInstance = null;
            IWFActivity newActivity = null;
            if (transition.getTarget() != null) {
                newActivity = procDef.getActivity(transition.getTarget());
                newActivityInstance = new WFActivityInstanceImpl();
                newActivityInstance.setActivityId(newActivity.getId());
                // Reaching an end activity creates its instance already complete. Any other target
                // starts open.
                if (newActivity.getType().equals(WFActivityType.end)) {
                    newActivityInstance.setState(WFActivityInstanceState.complete);
                } else {
                    newActivityInstance.setState(WFActivityInstanceState.open);
                }

                // May move the new instance and the process version onto the latest published
                // definition before any of its actions run.
                promoteActivityInstance(newActivityInstance, proc); 
               
                context.setNewActivityInstance(newActivityInstance);
            }

            // Set the workflow tracking context.
            WFTransitionContextInfo.initialize(proc, newActivityInstance);

            // Order matters here. The source's post-actions run while the source is still current.
            // The context then switches to NEW so the transition actions and the target's
            // pre-actions apply to the new instance. The transition name is then recorded on the
            // source instance as its action.
            processActions(context, "PostAction", activity.getPostActions());
            context.setActivityContext(IWFOperationContext.ActivityContext.NEW);
            processActions(context, null, transition.getActions());
            activityInstance.setAction(transitionName);

            // For an end activity, calculations are run on a loaded resource first, then the end
            // pre-actions. The process is marked complete, with "Process Completed." as status
            // unless an action set one, and the end post-actions run last.
            if (newActivity.getType().equals(WFActivityType.end)) {
                if (context.isResourcePopulated())
                    context.getServiceFactory().createRuleService().processCalculationsOnDemand(context.getResource());

                processActions(context, "PreAction", newActivity.getPreActions());
                ((WFProcessImpl) proc).setState(WFProcessState.complete);
                if (proc.getStatusMessage() == null) {
                    proc.setStatusMessage("Process Completed.");
                }
                if (newActivity.getPostActions() != null)
                    processActions(context, "PostAction", newActivity.getPostActions());
            } else {
                // The activity name becomes the status only when no setProcessStatus pre-action
                // filled it in after the clear above.
                processActions(context, "PreAction", newActivity.getPreActions());
                if (proc.getStatusMessage() == null) {
                    proc.setStatusMessage(newActivity.getName());
                    proc.setStatusMessageLabels(newActivity.getNameLabels());
                    ((WFProcessImpl) proc).setStatusMessagesKeyId(((WFActivityImpl) newActivity).getNameLabelKeyId());
                }
            }

            // A gateway immediately routes onward. An activity with automatic transitions routes
            // onward if exactly one applies, and is otherwise saved and notified like a plain
            // activity. Otherwise the transition is completed and the actors are notified.
            if (newActivity.getType() == WFActivityType.gateway) {
                autoTransitionActivity(proc, context, false);
            } else if (newActivity.hasAutomaticTransitions()) {
                boolean autoTransition = processAutomaticTransition(proc, context);
                if (!autoTransition) {
                    context.completeTransition();
                    WFNotificationUtil.notify(context);
                }
            } else {
                context.completeTransition();
                WFNotificationUtil.notify(context);
            }
        } catch (Exception e) {
            // Recomputes the persisted process state from its stored activity instances. No
            // instances gives initializationerror, all complete gives complete, any cancelled
            // gives cancelled, and anything else gives open. Example: instances [complete, open]
            // give open, so the process can be transitioned again.
            class StateUpdater implements Runnable {

                @Override
                public void run() {
                    try {
                        Criteria c = new Criteria();
                        c.addCondition("wfProcessInstanceId", "=", processId.toString());
                        List<WFActivityInstance_> poActivityInstances = pm.query("WFActivityInstance_", c);
                        WFProcessState state;
                        if (poActivityInstances == null || poActivityInstances.size() == 0) {
                            state = WFProcessState.initializationerror;
                        } else if (poActivityInstances.stream().allMatch(ai -> ai.getState() == WFActivityInstanceState.complete.getId())) {
                            state = WFProcessState.complete;
                        } else if (poActivityInstances.stream().anyMatch(ai -> ai.getState() == WFActivityInstanceState.cancelled.getId())) {
                            state = WFProcessState.cancelled;
                        } else {
                            state = WFProcessState.open;
                        }

                        setProcessState(processId, state);
                    } catch (Exception stateEx) {
                        // A failure here is only logged, so that the original transition error
                        // below still reaches the caller.
                        LoggerFactory.getLogger().error("Failed to update Process Instance State of " + context.getProcess().getId(), stateEx);
                    }
                }
            }

            Runnable restoreProcState = new StateUpdater();

            // When the context has already written to the process, the state fix-up is started
            // through the managed process manager instead of running inline on this thread.
            if (context.isProcessUpdated()) {
                IManagedProcessManager mgr = ManagedProcessHelper.getManagedProcessManager();
                mgr.startManagedProcess(restoreProcState);
            } else {
                restoreProcState.run();
            }

            // Workflow errors keep their own message and report. Any other exception is wrapped as
            // TRANSITION_FAILURE, naming the process and the transition.
            if (e instanceof WFServiceException)
                throw e;
            else
                throw new WFServiceException(WFException.TRANSITION_FAILURE, Arrays.asList(new Object[] { processId.toString(), transitionName }), e);
        } finally {
            // Always ends system-user use and clears the tracking for this resource, whether the
            // transition succeeded or failed.
            context.logoutSysUser();
            WFTransitionContextInfo.reset(context.getResourceId());
        }
    }

    /**
     * Creates the stored notification settings for one activity instance, or returns null. That
     * happens when notifications are off, neither notify flag is set, there is no instance or due
     * date, or no pre-action of the activity defines assignees or subscribers. The three interval
     * expressions must evaluate to integers.
     */
    public IWFActivityNotification createActivityNotificationInstance(WFTransitionContext context, IWFActivity activity, IWFActivityInstance activityInstance) throws Exception {
        IWFActivityNotificationDefinition activityNotification = activity.getNotification();
        if (!activityNotification.isEnabled() || !(activityNotification.isNotifyAssignees() || activityNotification.isNotifySubscribers()) || activityInstance == null || activityInstance.getDueDate() == null)
            return null;

        // The definition is looked up by the instance's own process version. Subscribers and
        // assignees are checked on that version's pre-actions.
        IWFProcessDefinition processDefinition = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(activityInstance.getProcessContext().getProcessVersionId());
        boolean hasSubscribers = processDefinition.getActivity(activityInstance.getActivityId()).getPreActions().stream().anyMatch(a -> a.getSubscribers() != null);
        boolean hasAssignees = processDefinition.getActivity(activityInstance.getActivityId()).getPreActions().stream().anyMatch(a -> a.getAssignees() != null);
        if (!hasSubscribers && !hasAssignees)
            return null;

        int firstNotification = -1;
        int notificationFreq = -1;
        int overdueNotificationFreq = -1;
        try {
            // Each interval is evaluated as a single value and parsed with Integer.valueOf on its
            // text. Example: "3" gives 3, while "3.5" or a null result fails and is reported with
            // its own non-integer error id.
            Object firstNotificationObj = WFEvaluationUtil.evaluate(context, activityNotification.getFirstNotification(), WFEvaluationUtil.ExpectedType.singleValue);
            firstNotification = Integer.valueOf(firstNotificationObj.toString());
        } catch (Exception e) {
            throw new WFException(WFException.ACTIVITY_FIRST_NOTIFICATION_NON_INTEGER, Arrays.asList(new Object[] { processDefinition.getName(), activity.getName() }), e);
        }

        try {
            Object notificationFreqObj = WFEvaluationUtil.evaluate(context, activityNotification.getNotificationFrequency(), WFEvaluationUtil.ExpectedType.singleValue);
            notificationFreq = Integer.valueOf(notificationFreqObj.toString());
        } catch (Exception e) {
            throw new WFException(WFException.ACTIVITY_NOTIFICATION_FREQ_NON_INTEGER, Arrays.asList(new Object[] { processDefinition.getName(), activity.getName() }), e);
        }

        try {
            Object overdueNotificationFreqObj = WFEvaluationUtil.evaluate(context, activityNotification.getOverdueNotificationFrequency(), WFEvaluationUtil.ExpectedType.singleValue);
            overdueNotificationFreq = Integer.valueOf(overdueNotificationFreqObj.toString());
        } catch (Exception e) {
            throw new WFException(WFException.ACTIVITY_NOTIFICATION_OVERDUE_FREQ_NON_INTEGER, Arrays.asList(new Object[] { processDefinition.getName(), activity.getName() }), e);
        }

        // The definition's notification settings are validated only after all three values parsed.
        WFDefinitionValidator.validateNotification(processDefinition, activity);

        HashMap<String, Object> params = new HashMap<>();
        params.put("createdBy", token.getActorId());
        params.put("createdDate", new Date());
        params.put("modifiedBy", token.getActorId());
        params.put("modifiedDate", new Date());

        params.put("wfActivityInstanceId", Helper.convert(WFActivityInstanceId.class, activityInstance.getId()));
        params.put("isEnabled", activityNotification.isEnabled());
        params.put("notifyOnDueDate", activityNotification.isNotifyOnDueDate());
        params.put("notifyAssignees", activityNotification.isNotifyAssignees());
        params.put("notifySubscribers", activityNotification.isNotifySubscribers());
        params.put("firstNotification", firstNotification);
        params.put("notificationFrequency", notificationFreq);
        params.put("overdueNotificationFrequency", overdueNotificationFreq);

        // The returned notification is built from the persisted row, so values filled in by
        // storage are included.
        WFActivityNotification_ wfActivityNotification = (WFActivityNotification_) pm.createObject("WFActivityNotification_", params);
        return buildActivityNotification(wfActivityNotification);
    }

    /**
     * Copies every column of the notification row into an API object, converting persistence ids
     * to API ids. Resource, assignee and subscriber ids stay null when the row has none.
     */
    private IWFActivityNotification buildActivityNotification(WFActivityNotification_ wfActivityNotification) {
        IWFActivityNotification notification = new WFActivityNotificationImpl();
        ((WFActivityNotificationImpl) notification).setId(Helper.convert(wfActivityNotification.getWfActivityNotificationId()));
        ((WFActivityNotificationImpl) notification).setEnabled(wfActivityNotification.isEnabled());
        ((WFActivityNotificationImpl) notification).setFirstNotification(wfActivityNotification.getFirstNotification());
        ((WFActivityNotificationImpl) notification).setLastNotificationSent(wfActivityNotification.getLastNotificationSent());
        ((WFActivityNotificationImpl) notification).setNotificationFrequency(wfActivityNotification.getNotificationFrequency());
        ((WFActivityNotificationImpl) notification).setNotifyAssignees(wfActivityNotification.isNotifyAssignees());
        ((WFActivityNotificationImpl) notification).setNotifySubscribers(wfActivityNotification.isNotifySubscribers());
        ((WFActivityNotificationImpl) notification).setNotifyOnDueDate(wfActivityNotification.isNotifyOnDueDate());
        ((WFActivityNotificationImpl) notification).setOverdueNotificationFrequency(wfActivityNotification.getOverdueNotificationFrequency());
        ((WFActivityNotificationImpl) notification).setActivityInstanceId(Helper.convert(wfActivityNotification.getWfActivityInstanceId()));
        ((WFActivityNotificationImpl) notification).setResourceId(wfActivityNotification.getResourceId() == null ? null : Helper.convert(wfActivityNotification.getResourceId()));
        ((WFActivityNotificationImpl) notification).setActivityName(wfActivityNotification.getActivityName());
        ((WFActivityNotificationImpl) notification).setActivityLabel(wfActivityNotification.getActivityLabel());
        ((WFActivityNotificationImpl) notification).setProcessName(wfActivityNotification.getProcessName());
        ((WFActivityNotificationImpl) notification).setProcessLabel(wfActivityNotification.getProcessLabel());
        ((WFActivityNotificationImpl) notification).setCreatedOn(wfActivityNotification.getCreatedDate());
        ((WFActivityNotificationImpl) notification).setLastModifiedOn(wfActivityNotification.getModifiedDate());
        ((WFActivityNotificationImpl) notification).setCreatedBy(Helper.convert(wfActivityNotification.getCreatedBy()));
        ((WFActivityNotificationImpl) notification).setLastModifiedBy(Helper.convert(wfActivityNotification.getModifiedBy()));
        ((WFActivityNotificationImpl) notification).setDueDate(wfActivityNotification.getDueDate());
        ((WFActivityNotificationImpl) notification).setDueToday(wfActivityNotification.isDueToday());
        ((WFActivityNotificationImpl) notification).setOverdue(wfActivityNotification.isOverdue());
        ((WFActivityNotificationImpl) notification).setAssigneeId(wfActivityNotification.getAssigneeId() != null ? Helper.convert(wfActivityNotification.getAssigneeId()): null);
        ((WFActivityNotificationImpl) notification).setSubscriberId(wfActivityNotification.getSubscriberId() != null ? Helper.convert(wfActivityNotification.getSubscriberId()): null);
        return notification;
    }

    /**
     * Stamps lastNotificationSent, modifiedBy and modifiedDate with the current time and actor on
     * each matching row and saves it. The ids are queried in the chunks produced by
     * createCriterias. The returned list is built from the queried row objects, which carry the
     * values set above.
     */
    public List<IWFActivityNotification> updateActivityNotificationsSent(Set<Id> notificationIds) throws Exception {
        List<String> notificationIdStrings = notificationIds.stream().map(id -> id.toString()).collect(Collectors.toList());
        List<Criteria> criteria = PersistenceUtil.createCriterias("wfActivityNotificationId", notificationIdStrings);
        List<IWFActivityNotification> notifications = new ArrayList<>();
        for (Criteria c : criteria) {
            List<WFActivityNotification_> notificationPOs = pm.query("WFActivityNotification_", c);
            for (WFActivityNotification_ n : notificationPOs) {
                n.setLastNotificationSent(new Date());
                n.setModifiedBy(token.getActorId());
                n.setModifiedDate(new Date());
                n = (WFActivityNotification_) pm.updateObject(n);
            }
            notifications.addAll(notificationPOs.stream().map(this::buildActivityNotification).collect(Collectors.toList()));
        }

        return notifications;
    }

    public WFActivityNotificationList getActivityNotifications(IWFActivityNotificationFindOptions findOptions) throws Exception {
        // The find options are turned into a persistence filter, and every matching row is
        // returned with no further filtering here.
        WFActivityNotificationFilter filter = WFUtil.createActivityNotificationFilter(findOptions);

        List<WFActivityNotification_> notifications = pm.queryFiltered("WFActivityNotification_", filter);
        return new WFActivityNotificationList(notifications.stream().map(this::buildActivityNotification).collect(Collectors.toList()));
    }

    /**
     * Creates the base transition context to be used during workflow synchronization.
     * 
     * @return WFTransitionContext object if successful, otherwise an exception is thrown.
     */
    private WFTransitionContext createSyncContext(com.ibm.openpages.api.metadata.Id processId, boolean aclCheckForExplicitCall) throws Exception {
        IWFProcess procInst = getProcess(processId);
        WFTransitionContext context = new WFTransitionContext(token, this, procInst, null);
        IWFProcessDefinition procDef = context.getProcessDefinition();
        IWFActivityInstance currentActInst = context.getActivityInstance();

        if (procInst.getState() == WFProcessState.executing) {
            // The current instance may be missing, so the activity name in the error is then null.
            IWFActivity activity = currentActInst != null ? procDef.getActivity(currentActInst.getActivityId()) : null;
            throw new WFServiceException(WFException.PROCESS_EXECUTING, Arrays.asList(new Object[] { processId.toString(), activity != null ? activity.getName() : null }), null);
        }

        if (procInst.getState() != WFProcessState.open) {
            throw new WFServiceException(WFException.PROCESS_CLOSED, Arrays.asList(new Object[] { processId.toString() }), null);
        }

        if (aclCheckForExplicitCall) {
            if (!currentActInst.getCanProcessTransition()) {
                throw new WFServiceException(WFException.ACTION_PERMISSION_NOT_GRANTED, Arrays.asList(new Object[] { token.getName(), processId.toString() }), null);
            }
        }
        return context;
    }

    /**
     * Re-applies definition actions to an open process. If an automatic transition fires, the
     * process is only saved again. Otherwise the start pre-actions are replayed with a filter
     * limited to criticality, process due date and owners, as the creator on the creation date.
     * The current activity's pre-actions are then replayed with a wider filter.
     */
    public void syncProcess(com.ibm.openpages.api.metadata.Id processId, boolean aclCheckForExplicitCall) throws Exception {
        WFTransitionContext context = createSyncContext(processId, aclCheckForExplicitCall);
        IWFProcessDefinition procDef = context.getProcessDefinition();

        boolean syncActivity = true;

        // Automatic transitions take priority. If one fires, the context is rebuilt because the
        // process has moved, and a rebuild failure means the process closed, so nothing else is
        // done.
        if (procDef.getActivity(context.getActivityInstance().getActivityId()).hasAutomaticTransitions() && processAutomaticTransition(context.getProcess())) {
            try {
                syncActivity = false;
                context = createSyncContext(processId, aclCheckForExplicitCall);
            } catch (Exception e) {
                // Create sync context will throw exception if process can no longer be synced after automatic transitions.
                WFLogUtil.logDebugMessage(WFProcessManager.class, "syncProcess", "Process " + processId.toString() + " did not perform automatic sync.");
                return;
            }
        }

        IWFProcess procInst = context.getProcess();
        IWFActivityInstance currentActInst = context.getActivityInstance();

        IWFActivity replayActivity = procDef.getStartActivity();

        WFActivityInstanceImpl startActInst = new WFActivityInstanceImpl();
        startActInst.setCreatedDate(procInst.getCreatedDate());
        startActInst.setActivityId(replayActivity.getId());
        startActInst.setState(WFActivityInstanceState.open);
        context.setActionFilter(Arrays.asList(WFActionType.setCriticality, WFActionType.setProcessDueDate, WFActionType.setProcessOwners));
        context.setNewActivityInstance(startActInst);
        context.setActivityContext(IWFOperationContext.ActivityContext.NEW);

        // Replay start activity.
        context.setUser(procInst.getCreatedBy());
        context.setToday(new java.sql.Date(procInst.getCreatedDate().getTime()).toLocalDate());
        processActions(context, "PreAction", procDef.getActivity(startActInst.getActivityId()).getPreActions());

        // Replay current activity.
        if (syncActivity) {
            // Captured before the replay may replace them, so that notify can tell new actors from
            // existing ones.
            List<String> origAssignees = currentActInst.getAssignees();
            List<String> origSubscribers = currentActInst.getSubscribers();

            IWFActivity newActivity = procDef.getActivity(currentActInst.getActivityId());
            // Defaults to the replayed start instance. It is replaced by the stored previous
            // instance when the current one records a predecessor.
            IWFActivityInstance prevActInst = startActInst;
            if (currentActInst.getPreviousActivityId() != null) {
                prevActInst = getActivityInstance(currentActInst.getPreviousActivityId());
            }
            if (prevActInst != null) {
                // Reroutes the context through the transition that led here, found on the previous
                // instance's activity by its recorded action name.
                replayActivity = WFProcessDefinitionCache.getCache().getActivity(prevActInst.getActivityId(), procDef.getId());
                IWFTransition transition = replayActivity.getTransition(prevActInst.getAction());

                // Fall back to the start activity's transition that leads to the current activity.
                if (transition == null) {
                    IWFActivity startActivity = procDef.getStartActivity();
                    for (IWFTransition startTransition : startActivity.getTransitions()) {
                        if (startTransition.getTarget().equals(newActivity.getName())) {
                            transition = startTransition;
                        }
                    }
                }
                context.replay(transition);
            }
            context.setNewActivityInstance(currentActInst);
            if (currentActInst.getCreatedBy() != null) {
                context.setUser(currentActInst.getCreatedBy());
            }

            // The current activity's actions run as its creator on its creation date, and may now
            // also reset the activity due date, assignees and subscribers.
            context.setToday(new java.sql.Date(currentActInst.getCreatedDate().getTime()).toLocalDate());
            context.setActivityContext(IWFOperationContext.ActivityContext.NEW);
            context.setActionFilter(Arrays.asList(WFActionType.setCriticality, WFActionType.setProcessDueDate, WFActionType.setProcessOwners, WFActionType.setActivityDueDate, WFActionType.setAssignees, WFActionType.setSubscribers));
            processActions(context, "PreAction", newActivity.getPreActions());
            context.completeSynchronization();

            // Actors are notified only when a transition was found for the replay.
            if (context.getTransition() != null) {
                WFNotificationUtil.notify(context, origAssignees, origSubscribers);
            }
        } else {
            updateProcess(context.getProcess());
        }
    }

    /**
     * Returns every stored log entry of the process, newest first.
     */
    public List<IWFProcessEvent> getProcessEventLog(com.ibm.openpages.api.metadata.Id processId) throws Exception {
        Criteria c = new Criteria();
        c.addCondition("wfProcessInstanceId", "=", processId.toString());
        c.setOrderBy("createdDate", "desc");
        List<WFProcessLog_> poProcessLogs = pm.query("WFProcessLog_", c);

        List<IWFProcessEvent> processEvents = new ArrayList<IWFProcessEvent>();
        for (WFProcessLog_ poProcessLog : poProcessLogs) {
            processEvents.add(WFObjectMapper.convertToAPI(poProcessLog));
        }
        return processEvents;
    }

    /**
     * Optional filters narrow the log. A single type uses "=", and several use an "in" list.
     * Example: types with ids 3 and 5 give "in (3,5)". A null or empty type list and a null
     * activity instance id add no condition.
     */
    public List<IWFProcessEvent> getProcessEventLog(com.ibm.openpages.api.metadata.Id processId, com.ibm.openpages.api.metadata.Id activityInstanceId, List<WFProcessEventType> types) throws Exception {
        Criteria c = new Criteria();
        c.addCondition("wfProcessInstanceId", "=", processId.toString());
        if (activityInstanceId != null) {
            c.addCondition("wfActivityInstanceId", "=", activityInstanceId.toString());
        }
        if (types != null && types.size() > 0) {
            if (types.size() == 1) {
                c.addCondition("type", "=", Integer.toString(types.get(0).getId()));
            } else {
                c.addCondition("type", "in", "(" + types.stream().map(e -> Integer.toString(e.getId())).collect(Collectors.joining(",")) + ")");
            }
        }
        c.setOrderBy("createdDate", "desc");
        List<WFProcessLog_> poProcessLogs = pm.query("WFProcessLog_", c);

        List<IWFProcessEvent> processEvents = new ArrayList<IWFProcessEvent>();
        for (WFProcessLog_ poProcessLog : poProcessLogs) {
            processEvents.add(WFObjectMapper.convertToAPI(poProcessLog));
        }
        return processEvents;
    }

    /**
     * Fetches a page of at most pageSize activity instances due within daysBeforeDueDate days.
     * Actors are loaded in one batch and grouped per instance. Each process context is loaded
     * inside buildActivityInstance because null is passed, and sub-activities are skipped.
     */
    public List<IWFActivityInstance> getActivityInstancesForDueDateReminders(int daysBeforeDueDate, int pageSize) throws Exception {
        WFRemindersFilter filter = new WFRemindersFilter();
        filter.setIsPagingEnabled(true);
        filter.setLastRow(pageSize);
        filter.setDaysBeforeDueDate(daysBeforeDueDate);

        List<WFActivityInstance_> poActivityInstances = pm.queryFiltered("WFActivityInstance_", filter);

        Map<WFActivityInstanceId, List<WFActivityActor_>> poActivityActors = getActivityActors(poActivityInstances.stream().map(ai -> ai.getWFActivityInstanceId()).collect(Collectors.toList())).stream().collect(Collectors.groupingBy(WFActivityActor_::getWFActivityInstanceId));
        List<IWFActivityInstance> activityInstances = new ArrayList<IWFActivityInstance>();
        for (WFActivityInstance_ poActivityInstance : poActivityInstances) {
            List<WFActivityActor_> actors = poActivityActors.get(poActivityInstance.getWFActivityInstanceId());
            activityInstances.add(buildActivityInstance(poActivityInstance, null, actors != null ? actors : Collections.emptyList(), Collections.emptyList()));
        }
        return activityInstances;
    }

    /**
     * Verify that at most one activity instance follows the given activity instance.
     * 
     * @param proc
     *            Process instance to obtain activity instance.
     * @param currentAI
     *            Last activity instance that was modified.
     * @param transition
     *            Transition to perform.
     * @throws Exception
     */
    void assertOpenActivityInstance(IWFProcess proc, IWFActivityInstance currentAI, IWFTransition transition) throws Exception {
        Criteria c = new Criteria();
        c.addCondition("wfProcessInstanceId", "=", proc.getId().toString());
        if (currentAI != null && currentAI.getId() != null)
            c.addCondition("wfLastActivityInstanceId", "=", currentAI.getId().toString());
        else {
            c.addCondition("wfLastActivityInstanceId", "is", "null");
        }

        List<WFActivityInstance_> poActivityInstances = pm.query("WFActivityInstance_", c);

        if (poActivityInstances != null && poActivityInstances.size() > 1) {
            IWFActivity activity = null;
            if (currentAI != null) {
                IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(proc.getProcessVersionId());
                activity = procDef.getActivity(currentAI.getActivityId());
            }
            throw new WFServiceException(WFException.PROCESS_EXECUTING,
                Arrays.asList(new Object[] { proc.getId().toString(), transition != null ? transition.getName() : "", activity != null ? activity.getName() : "" }), null);
        }
    }

    /**
     * Used after a start to detect a race. More than one open or executing process on the resource
     * throws, while zero or one passes.
     */
    void assertSingleOpenProcess(com.ibm.openpages.api.metadata.Id resourceId) throws Exception {
        Criteria c = new Criteria();
        c.addCondition("resourceId", "=", resourceId.toString());
        c.addCondition("state", "in", OPEN_PROCESS_IN_CLAUSE);

        List<WFProcessInstance_> poProcessInstances = pm.query("WFProcessInstance_", c);

        if (poProcessInstances != null && poProcessInstances.size() > 1)
            throw new WFServiceException(WFException.RESOURCE_HAS_ACTIVE_WORKFLOW, Arrays.asList(new Object[] { resourceId.toString() }), null);
    }

    public List<IWFActivityInstance> getActivityInstances(com.ibm.openpages.api.metadata.Id processId) throws Exception {
        return getActivityInstances(processId, null);
    }

    /**
     * Loads only top-level instances, those with no parent, newest first. It fills the context's
     * last transition and comment from the first open instance that has a predecessor, and
     * attaches actors and sub-activities, each loaded in one batch for the whole list.
     */
    public List<IWFActivityInstance> getActivityInstances(com.ibm.openpages.api.metadata.Id processId, IWFProcessContext processContext) throws Exception {
        Criteria c = new Criteria();
        c.addCondition("wfProcessInstanceId", "=", processId.toString());
        c.addCondition("wfParentId", "is", "null");
        c.setOrderBy("createdDate", "desc");

        List<WFActivityInstance_> poActivityInstances = pm.query("WFActivityInstance_", c);
        if (processContext == null) {
            // Loaded once here and shared by every instance built below, instead of once per
            // instance.
            processContext = getProcessContext(processId);
        }

        WFActivityInstance_ poAICurrent = poActivityInstances.stream().filter(ai -> ai.getState() == WFActivityInstanceState.open.getId() && ai.getWFLastActivityInstanceId() != null).findFirst().orElse(null);
        if (poAICurrent != null) {
            ((WFProcessImpl) processContext).setLastTransitionComment(getLastTransitionComment(Helper.convert(poAICurrent.getWFLastActivityInstanceId())));
        }

        populateLastTransition(poActivityInstances, processContext);

        Map<WFActivityInstanceId, List<WFActivityActor_>> poActivityActors = getActivityActors(poActivityInstances.stream().map(ai -> ai.getWFActivityInstanceId()).collect(Collectors.toList())).stream().collect(Collectors.groupingBy(WFActivityActor_::getWFActivityInstanceId));
        // Sub-activities are grouped by parent id so that each top-level instance receives only
        // its own children.
        Map<Id, List<IWFActivityInstance>> subActs = getSubActivities(poActivityInstances, processContext).stream().collect(Collectors.groupingBy(IWFActivityInstance::getParentId));
        List<IWFActivityInstance> activityInstances = new ArrayList<IWFActivityInstance>();
        for (WFActivityInstance_ poActivityInstance : poActivityInstances) {
            List<WFActivityActor_> actors = poActivityActors.get(poActivityInstance.getWFActivityInstanceId());
            List<IWFActivityInstance> subActsPerParent = subActs.get(Helper.convert(poActivityInstance.getWFActivityInstanceId()));
            activityInstances.add(buildActivityInstance(poActivityInstance, processContext, actors != null ? actors : Collections.emptyList(), subActsPerParent != null ? subActsPerParent : Collections.emptyList()));
        }

        return activityInstances;
    }

    /**
     * Returns null unless the id matches exactly one stored instance.
     */
    public IWFActivityInstance getActivityInstance(com.ibm.openpages.api.metadata.Id activityInstanceId) throws Exception {
        List<Id> activityInstanceIds = new ArrayList<Id>();
        activityInstanceIds.add(activityInstanceId);

        List<IWFActivityInstance> actInsts = getActivityInstances(activityInstanceIds);
        IWFActivityInstance actInst = null;
        if (actInsts != null && actInsts.size() == 1) {
            actInst = actInsts.get(0);
        }

        return actInst;
    }

    /**
     * Loads instances by id in chunks of the persistence page size, each chunk as one comma-joined
     * "in" list. Each distinct process gets one shared context. Sub-activities are not loaded. An
     * empty id list runs no query and returns an empty list.
     */
    public List<IWFActivityInstance> getActivityInstances(List<Id> activityInstanceIds) throws Exception {

        List<IWFActivityInstance> activityInstances = new ArrayList<IWFActivityInstance>();

        StringBuffer wfActivityInstIds = new StringBuffer();
        List<String> idsList = new ArrayList<>();
        int pageSize = PersistenceUtil.getDataTypeUtil().getPageSize();

        for (int i = 0; i < activityInstanceIds.size(); i++) {
            // Starts a new chunk every pageSize ids. Example: with pageSize 2 and ids a, b, c, the
            // chunks are "a, b" and "c".
            if (i > 0 && i % pageSize == 0) {
                idsList.add(wfActivityInstIds.toString());
                wfActivityInstIds = new StringBuffer();
            }

            if (wfActivityInstIds.length() != 0) {
                wfActivityInstIds.append(", ");
            }
            wfActivityInstIds.append(activityInstanceIds.get(i).toString());
        }
        // Adds the last partial chunk unless an identical string is already in the list.
        if (wfActivityInstIds.length() != 0 && !idsList.contains(wfActivityInstIds.toString())) {
            idsList.add(wfActivityInstIds.toString());
        }

        List<WFActivityInstance_> poActivityInstances = new ArrayList<>();

        // Query the ids in page-sized chunks, one criteria per chunk.
        for (String idSet : idsList) {
            Criteria c = new Criteria();
            c.addCondition("wfActivityInstanceId", "in", "(" + idSet + ")");
            poActivityInstances.addAll(pm.query("WFActivityInstance_", c));
        }

        Map<String, IWFProcessContext> procContexts = new HashMap<String, IWFProcessContext>();
        for (WFActivityInstance_ actInst : poActivityInstances) {
            String pId = actInst.getWFProcessInstanceId().toString();
            // Process contexts are cached by process id string, so instances of the same process
            // share one context object.
            if (!procContexts.containsKey(pId)) {
                procContexts.put(pId, getProcessContext(new Id(pId.toString())));
            }
        }

        Map<WFActivityInstanceId, List<WFActivityActor_>> poActivityActors = getActivityActors(poActivityInstances.stream().map(ai -> ai.getWFActivityInstanceId()).collect(Collectors.toList())).stream().collect(Collectors.groupingBy(WFActivityActor_::getWFActivityInstanceId));

        for (WFActivityInstance_ poActivityInstance : poActivityInstances) {
            List<WFActivityActor_> actors = poActivityActors.get(poActivityInstance.getWFActivityInstanceId());
            activityInstances.add(buildActivityInstance(poActivityInstance, procContexts.get(poActivityInstance.getWFProcessInstanceId().toString()), actors != null ? actors : Collections.emptyList(), Collections.emptyList()));
        }
        return activityInstances;
    }

    /**
     * Get the process context current and last activity instances.
     * 
     * @param poActivityInstances
     *            List of Activity Instance POs representing the populated process.
     * @param processContext
     *            Process Context to populate.
     * @throws WFServiceException
     */
    private void populateLastTransition(List<WFActivityInstance_> poActivityInstances, IWFProcessContext processContext) throws WFServiceException {
        // The first open instance is taken as current. When the list contains none, nothing is
        // populated. The previous instance is looked up in
        // the same list, so the list must include it.
        WFActivityInstance_ poAICurrent = poActivityInstances.stream().filter(ai -> ai.getState() == WFActivityInstanceState.open.getId()).findFirst().orElse(null);
        // Collectors.toMap throws IllegalStateException on a duplicate key, so each instance id
        // must appear only once in the list.
        if (poAICurrent == null)
            return;
        Map<WFActivityInstanceId, WFActivityInstance_> poAIMap = poActivityInstances.stream().collect(Collectors.toMap(WFActivityInstance_::getWFActivityInstanceId, Function.identity()));
        WFActivityInstance_ poAILast = null;
        if (poAICurrent.getWFLastActivityInstanceId() != null) {
            poAILast = poAIMap.get(poAICurrent.getWFLastActivityInstanceId());
        }
        populateLastTransition(poAICurrent, poAILast, processContext);
    }

    /**
     * Get the process context last activity instance. This is on a single item level with an option to optimize by passing the Last Activity object.
     * 
     * @param poAICurrent
     *            Current Activity Instance Object.
     * @param poAILast
     *            Last Activity Instance Object.
     * @param processContext
     *            Process Context to populate.
     * @throws WFServiceException
     */
    private void populateLastTransition(WFActivityInstance_ poAICurrent, WFActivityInstance_ poAILast, IWFProcessContext processContext) throws WFServiceException {
        // With a previous instance, the last transition is the one its activity recorded as
        // action. Its date is that instance's modified date, and its actor is the creator of the
        // current instance. Without one, the start transition leading to the current activity is
        // used, with the process creation date and creator.
        IWFProcessDefinition processDefinition = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(processContext.getProcessVersionId());
        if (poAILast != null) {
            IWFTransition transition = processDefinition.getActivity(Helper.convert(poAILast.getWFActivityId())).getTransition(poAILast.getAction());
            ((WFProcessImpl) processContext).setLastTransition(transition);
            ((WFProcessImpl) processContext).setLastTransitionDate(poAILast.getModifiedDate());
            ((WFProcessImpl) processContext).setLastTransitionBy(UserGroupCache.getActor(poAICurrent.getCreatedBy()).getName());
        } else {
            IWFActivity currActivity = processDefinition.getActivity(Helper.convert(poAICurrent.getWFActivityId()));
            // Matches by target name, since transition targets here are compared with activity
            // names. The result is null if no start transition leads to the current activity.
            IWFTransition transition = processDefinition.getStartActivity().getTransitions().stream().filter(t -> t.getTarget().equals(currActivity.getName())).findFirst().orElse(null);
            ((WFProcessImpl) processContext).setLastTransition(transition);
            ((WFProcessImpl) processContext).setLastTransitionDate(processContext.getCreatedDate());
            ((WFProcessImpl) processContext).setLastTransitionBy(processContext.getCreatedBy());
        }
    }

    /**
     * Updates the target process context directly from values in the source process context.<\br>
     * Very specific assumption that a previous call was made to {@code WFProcessManager.populateLastTransition()}.
     * 
     * @param source
     *            Source Process Context containing data to copy.
     * @param target
     *            Target Process Context to update.
     * 
     * @see com.ibm.openpages.api.service.ejb.workflow.impl.WFProcessManager.populateLastTransition
     */
    private void copyLastTransition(IWFProcessContext source, IWFProcessContext target) {
        // Copies exactly the four last-transition fields and nothing else.
        WFProcessImpl tgtPI = (WFProcessImpl) target;
        tgtPI.setLastTransition(source.getLastTransition());
        tgtPI.setLastTransitionDate(source.getLastTransitionDate());
        tgtPI.setLastTransitionBy(source.getLastTransitionBy());
        tgtPI.setLastTransitionComment(source.getLastTransitionComment());
    }

    /**
     * Searches activity instances with the find options. It reads the total from the first row's
     * count column, then batch-loads processes, activity and process actors, resources, previous
     * instances and last comments to build each result. Due-date counts and contextual attribute
     * lists are added on request by rerunning the same filter under other filter names.
     */
    public WFActivityInstanceList getActivityInstances(IWFActivityInstanceFindOptions wfOptions) throws Exception {
        WFSearchFilter filter = WFUtil.createWFSearchFilter(wfOptions);
        filter.setFilterName("findActivityInstances");

        List<WFActivityInstance_> poActivityInstances = null;
        Map<WFActivityInstanceId, List<WFActivityActor_>> activityInstanceActorsMap = new HashMap<WFActivityInstanceId, List<WFActivityActor_>>();

        List<WFProcessInstance_> poProcessInstances = new ArrayList<>();
        Map<WFProcessInstanceId, List<WFProcessActor_>> processActorsMap = new HashMap<WFProcessInstanceId, List<WFProcessActor_>>();

        List<Resource_> poResources = null;

        Map<WFProcessInstanceId, WFProcessInstance_> processInstanceMap = new HashMap<WFProcessInstanceId, WFProcessInstance_>();
        Map<ResourceId, Resource_> resourceMap = new HashMap<>();

        // get the matching activity instances
        int totalCount = -1;
        // For a counts-only request, no page is fetched here and the total starts at -1.
        if (!wfOptions.getReturnOnlyCounts()) {
            totalCount = 0;
            poActivityInstances = pm.queryFiltered("WFActivityInstance_", filter);
            if (poActivityInstances != null && poActivityInstances.size() > 0) {
                WFActivityInstance_ poActivityInstance = poActivityInstances.get(0);
                totalCount = poActivityInstance.getCount();
            }
        }

        // A page past the end returns no rows and a total of 0. The query then runs again without
        // paging, limited to the first row, to get the real total. The count of the first returned
        // row is read. When that query also finds nothing, the total stays 0, or -1 for a
        // counts-only call.
        if (wfOptions.getReturnOnlyCounts() || (totalCount == 0 && (wfOptions.getReturnStartRow() > 1 || wfOptions.getPageNum() > 1))) {
            // fetch total count without paging details
            filter.setIsPagingEnabled(false);
            // Start row 0 and last row 1 request a single row, because only its count column is
            // read.
            filter.setStartRow(0);
            filter.setLastRow(1);
            poActivityInstances = pm.queryFiltered("WFActivityInstance_", filter);
            if (poActivityInstances != null && poActivityInstances.size() > 0) {
                totalCount = poActivityInstances.get(0).getCount();
            }
        }

        // Process, actor and resource lookups below run only when the page has rows, and each
        // lookup is chunked by createCriterias.
        if (poActivityInstances != null && poActivityInstances.size() > 0) {
            // get all the process instances
            List<String> wfProcessInstanceIds = poActivityInstances.stream().map(n -> n.getWFProcessInstanceId().toString()).distinct().collect(Collectors.toList());
            List<Criteria> criterias = PersistenceUtil.createCriterias("wfProcessInstanceId", wfProcessInstanceIds);
            for (Criteria c : criterias) {
                List<WFProcessInstance_> results = pm.query("WFProcessInstance_", c);
                poProcessInstances.addAll(results);
            }

            // get all actors assigned to the activities
            List<String> wfActivityInstanceIds = poActivityInstances.stream().map(n -> n.getWFActivityInstanceId().toString()).collect(Collectors.toList());
            criterias = PersistenceUtil.createCriterias("wfActivityInstanceId", wfActivityInstanceIds);
            List<WFActivityActor_> poActivityInstanceActors = new ArrayList<>();
            for (Criteria c : criterias) {
                List<WFActivityActor_> results = pm.query("WFActivityActor_", c);
                poActivityInstanceActors.addAll(results);
            }

            // Groups the actor rows by activity instance id by hand. An instance with no actors
            // has no map entry, and the map then returns null for it.
            if (poActivityInstanceActors != null && poActivityInstanceActors.size() > 0) {
                for (WFActivityActor_ poActivityInstanceActor : poActivityInstanceActors) {
                    if (activityInstanceActorsMap.get(poActivityInstanceActor.getWFActivityInstanceId()) != null) {
                        List<WFActivityActor_> activityActors = activityInstanceActorsMap.get(poActivityInstanceActor.getWFActivityInstanceId());
                        activityActors.add(poActivityInstanceActor);
                    } else {
                        List<WFActivityActor_> activityActors = new ArrayList<>();
                        activityActors.add(poActivityInstanceActor);
                        activityInstanceActorsMap.put(poActivityInstanceActor.getWFActivityInstanceId(), activityActors);
                    }
                }
            }
        }

        if (poProcessInstances != null && poProcessInstances.size() > 0) {
            poResources = new ArrayList<>();
            List<Criteria> cList = PersistenceUtil.createCriterias(Resource_.RESOURCE_ID, poProcessInstances.stream().map(p -> p.getResourceId().toString()).collect(Collectors.toList()));
            for (Criteria c : cList) {
                poResources.addAll(pm.query("Resource_", c));
            }

            List<WFProcessActor_> poProcessActors = getProcessActors(poProcessInstances.stream().map(p -> p.getWFProcessInstanceId()).collect(Collectors.toList()));
            if (poProcessActors != null && poProcessActors.size() > 0) {
                for (WFProcessActor_ poProcessActor : poProcessActors) {
                    if (processActorsMap.get(poProcessActor.getWFProcessInstanceId()) != null) {
                        List<WFProcessActor_> processActors = processActorsMap.get(poProcessActor.getWFProcessInstanceId());
                        processActors.add(poProcessActor);
                    } else {
                        List<WFProcessActor_> processActors = new ArrayList<>();
                        processActors.add(poProcessActor);
                        processActorsMap.put(poProcessActor.getWFProcessInstanceId(), processActors);
                    }
                }
            }
        }

        // The previous instances are loaded in one batch so that populateLastTransition needs no
        // query per row.
        Map<WFActivityInstanceId, WFActivityInstance_> poLastAIMap = null;
        if (poActivityInstances != null && poActivityInstances.size() > 0) {
            List<WFActivityInstance_> poLastAIs = new ArrayList<WFActivityInstance_>();
            List<String> lastAI_IDs = poActivityInstances.stream().filter(ai -> ai.getWFLastActivityInstanceId() != null).map(ai -> ai.getWFLastActivityInstanceId().toString()).collect(Collectors.toList());
            List<Criteria> cList = PersistenceUtil.createCriterias("wfActivityInstanceId", lastAI_IDs);
            for (Criteria c : cList) {
                poLastAIs.addAll(pm.query("WFActivityInstance_", c));
            }
            poLastAIMap = poLastAIs.stream().collect(Collectors.toMap(WFActivityInstance_::getWFActivityInstanceId, Function.identity()));
        }

        // Keyed maps let each activity instance find its process and resource without searching.
        // toMap needs the ids to be unique.
        if (poProcessInstances != null && poProcessInstances.size() > 0)
            processInstanceMap = poProcessInstances.stream().collect(Collectors.toMap(WFProcessInstance_::getWFProcessInstanceId, Function.identity()));
        if (poResources != null && poResources.size() > 0)
            resourceMap = poResources.stream().collect(Collectors.toMap(Resource_::getResourceId, Function.identity()));

        WFActivityInstanceList returnList = null;
        // An empty page still carries the total, which may be -1 for counts-only or 0 when nothing
        // matched.
        if (poActivityInstances == null || poActivityInstances.size() == 0) {
            returnList = new WFActivityInstanceList(totalCount, new ArrayList<IWFActivityInstance>());
        } else {
            List<IWFActivityInstance> activityInstances = new ArrayList<IWFActivityInstance>();
            Map<Id, IWFTransitionComment> comments = getLastTransitionComments(
                poActivityInstances.stream().filter(ai -> ai.getWFLastActivityInstanceId() != null).map(ai -> Helper.convert(ai.getWFLastActivityInstanceId())).collect(Collectors.toList()));
            // One string cache shared by all rows, so each status-message key's translations are
            // fetched only once.
            WFStrings wfStrings = new WFStrings();
            for (WFActivityInstance_ poActivityInstance : poActivityInstances) {
                WFProcessInstance_ processinstance = processInstanceMap.get(poActivityInstance.getWFProcessInstanceId());
                IWFActivityInstance ai = buildActivityInstance(poActivityInstance, processinstance, processinstance != null ? resourceMap.get(processinstance.getResourceId()) : null, activityInstanceActorsMap, processActorsMap, wfStrings);
                if (poActivityInstance.getWFLastActivityInstanceId() != null) {
                    ((WFProcessImpl) ai.getProcessContext()).setLastTransitionComment(comments.get(Helper.convert(poActivityInstance.getWFLastActivityInstanceId())));
                }
                // When a previous id is set but that instance was not found, null is passed and
                // the start-transition fallback is used.
                populateLastTransition(poActivityInstance, poActivityInstance.getWFLastActivityInstanceId() != null ? poLastAIMap.get(poActivityInstance.getWFLastActivityInstanceId()) : null, ai.getProcessContext());
                activityInstances.add(ai);
            }

            List<IWFResultDateCount> dateCounts = null;
            if (wfOptions.isIncludeDueDateCounts()) {
                dateCounts = new ArrayList<>();
                filter.setFilterName("findActivityInstanceDueDateCounts");
                // Reuses the filter under another name for the due-date counts.
                // poActivityInstances is replaced here, after the result rows were already built.
                poActivityInstances = pm.queryFiltered("WFActivityInstance_", filter);
                for (WFActivityInstance_ poActivityInstance : poActivityInstances) {
                    dateCounts.add(WFObjectMapper.convertToApiDateCount(poActivityInstance, wfOptions.getDueDateCountsGroupByField(), wfOptions.getDueDateCountsScope()));
                }
            }

            // Collects the distinct object types, definitions, activities and labels among the
            // matches, for use as filter choices. Rows without an activity id are skipped.
            if (wfOptions.isIncludeContextualAttributes()) {

                filter.setFilterName("findFilterContext");
                poActivityInstances = pm.queryFiltered("WFActivityInstance_", filter);

                Set<Id> objectTypes = new HashSet<Id>();
                Set<Id> procDefs = new HashSet<Id>();
                Set<Id> activities = new HashSet<Id>();
                Set<String> labels = new HashSet<String>();

                for (WFActivityInstance_ poActivityInstance : poActivityInstances) {
                    if (poActivityInstance.getWFActivityId() == null) // skip entries without an activity
                        continue;

                    objectTypes.add(Helper.convert(poActivityInstance.getContentTypeId()));
                    procDefs.add(Helper.convert(poActivityInstance.getWFProcessDefinitionId()));
                    activities.add(Helper.convert(poActivityInstance.getWFActivityId()));
                    labels.add(poActivityInstance.getActivityLabel());
                }
                returnList = new WFActivityInstanceList(totalCount, activityInstances, new ArrayList<Id>(objectTypes), new ArrayList<Id>(procDefs), new ArrayList<Id>(activities), new ArrayList<String>(labels), dateCounts);
            } else {
                returnList = new WFActivityInstanceList(totalCount, activityInstances, null, null, null, null, dateCounts);
            }
        }

        return returnList;
    }

    /**
     * Checks read access to the resource for this user through the ACL manager. Any exception
     * counts as no access instead of failing the read.
     */
    private boolean canRead(Resource_ poResource) {
        try {
            return aclMgr.assertAccess(poResource.getResourceId(), token.getActorId(), null, 1, false, poResource.getResourceType(), poResource.getAssetTypeId(), null, false);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Loads one process with its owners and strings, its current open activity instance and last
     * transition, and its resource summary with a read flag.
     */
    public IWFProcess getProcess(com.ibm.openpages.api.metadata.Id processId) throws Exception {
        WFProcessInstance_ poProc = ((WFProcessInstance_) pm.getObject("WFProcessInstance_", Helper.convert(WFProcessInstanceId.class, processId)));
        WFProcessImpl process = WFObjectMapper.convertToApi(poProc, getProcessActors(poProc.getWFProcessInstanceId()), null, getProcessStrings(poProc, new WFStrings()));
        // A fresh process context is passed so the current instance's last transition can be
        // copied back onto the process below.
        IWFActivityInstance activityInstance = getCurrentActivityInstance(Helper.convert(poProc.getWFProcessInstanceId()), process.createProcessContext());
        if (activityInstance != null) {
            process.setActivityInstances(Arrays.asList(new IWFActivityInstance[] { activityInstance }));
            copyLastTransition(activityInstance.getProcessContext(), process);
        }
        Resource_ poResource = ((Resource_) (Object) pm.getObject("Resource_", Helper.convert(ResourceId.class, process.getResourceId())));
        process.setResourceContext(WFObjectMapper.convertToAPI(poResource, canRead(poResource)));
        return process;
    }

    private IWFTransitionComment getLastTransitionComment(Id activityInstanceId) throws UndefinedORMapException, UndefinedQueryException, QueryFailedException {
        return getLastTransitionComments(Collections.singletonList(activityInstanceId)).get(activityInstanceId);
    }

    /**
     * Loads the comments for the given activity instance ids in chunks, keyed by instance id. If
     * one instance has several comments, the last one returned by the query is kept.
     */
    private Map<Id, IWFTransitionComment> getLastTransitionComments(List<Id> activityInstanceIds) throws UndefinedORMapException, UndefinedQueryException, QueryFailedException {
        Map<Id, IWFTransitionComment> transComments = new HashMap<>();
        if (activityInstanceIds != null && activityInstanceIds.size() > 0) {
            List<WFComment_> comments = new ArrayList<>();
            List<Criteria> cList = PersistenceUtil.createCriterias("activityInstanceId", activityInstanceIds.stream().map(id -> id.toString()).collect(Collectors.toList()));
            for (Criteria c : cList) {
                comments.addAll(pm.query("WFComment_", c));
            }

            for (WFComment_ comment : comments) {
                ActorVO actor = UserGroupCache.getActor(comment.getCommentOwner());
                transComments.put(Helper.convert(comment.getActivityInstanceId()), new WFTransitionCommentImpl(comment.getCommentDate(), actor.getName(), comment.getCommentValue()));
            }
        }

        return transComments;

    }

    /**
     * Returns null, not an empty list, when the resource has no open or executing process.
     */
    public List<IWFProcess> getActiveProcesses(com.ibm.openpages.api.metadata.Id resourceId) throws Exception {
        Criteria c = new Criteria();
        c.addCondition("resourceId", "=", resourceId.toString());
        c.addCondition("state", "in", OPEN_PROCESS_IN_CLAUSE);

        return getProcesses(resourceId, c);
    }

    /**
     * Newest first, and only that newest process is returned. The result is null when none is
     * open, executing or failed at start.
     */
    public List<IWFProcess> getStartedProcesses(com.ibm.openpages.api.metadata.Id resourceId) throws Exception {
        Criteria c = new Criteria();
        c.addCondition("resourceId", "=", resourceId.toString());
        c.addCondition("state", "in", STARTED_PROCESS_IN_CLAUSE);
        c.setOrderBy("createdDate", "desc");

        List<IWFProcess> startedProcesses = getProcesses(resourceId, c);
        if (startedProcesses == null || startedProcesses.size() == 0) {
            return null;
        }
        // return only the most recent started process for this resourceId
        List<IWFProcess> processes = new ArrayList<IWFProcess>();
        processes.add(startedProcesses.get(0));
        return processes;
    }

    /**
     * Builds every process matching c for one resource, loading that resource once and the process
     * actors in one batch. The result is null when nothing matches.
     */
    private List<IWFProcess> getProcesses(Id resourceId, Criteria c) throws UndefinedORMapException, UndefinedQueryException, QueryFailedException, PersistentObjectNotFoundException, GetObjectFailedException, Exception {
        List<WFProcessInstance_> poProcs = pm.query("WFProcessInstance_", c);

        if (poProcs == null || poProcs.size() == 0) {
            return null;
        }

        Resource_ poResource = (Resource_) (Object) pm.getObject("Resource_", Helper.convert(ResourceId.class, resourceId));

        Map<WFProcessInstanceId, List<WFProcessActor_>> poProcActors = getProcessActors(poProcs.stream().map(p -> p.getWFProcessInstanceId()).collect(Collectors.toList())).stream().collect(Collectors.groupingBy(WFProcessActor_::getWFProcessInstanceId));
        List<IWFProcess> processes = new ArrayList<IWFProcess>();
        WFStrings strings = new WFStrings();
        for (WFProcessInstance_ poProc : poProcs) {

            WFProcessImpl process = WFObjectMapper.convertToApi(poProc, poProcActors.get(poProc.getWFProcessInstanceId()), null, getProcessStrings(poProc, strings));

            IWFActivityInstance activityInstance = getCurrentActivityInstance(Helper.convert(poProc.getWFProcessInstanceId()), process.createProcessContext());
            if (activityInstance != null) {
                process.setActivityInstances(Arrays.asList(new IWFActivityInstance[] { activityInstance }));
                copyLastTransition(activityInstance.getProcessContext(), process);
            }
            process.setResourceContext(WFObjectMapper.convertToAPI(poResource, canRead(poResource)));
            processes.add(process);
        }

        return processes;
    }

    /**
     * Builds every process matching the criteria in batches: resources, process actors, all
     * activity instances, the actors of the open instances, and their last comments. The result is
     * an empty list when nothing matches.
     */
    List<IWFProcess> getProcesses(Criteria cProcInst) throws UndefinedORMapException, UndefinedQueryException, QueryFailedException, PersistentObjectNotFoundException, GetObjectFailedException, Exception {
        List<WFProcessInstance_> poProcs = pm.query("WFProcessInstance_", cProcInst);

        if (poProcs == null || poProcs.size() == 0) {
            return Collections.emptyList();
        }

        List<Resource_> poResources = new ArrayList<>();
        List<Criteria> cList = PersistenceUtil.createCriterias(Resource_.RESOURCE_ID, poProcs.stream().map(p -> p.getResourceId().toString()).collect(Collectors.toList()));
        for (Criteria cRes : cList) {
            poResources.addAll(pm.query("Resource_", cRes));
        }
        Map<ResourceId, Resource_> resourceMap = poResources.stream().collect(Collectors.toMap(Resource_::getResourceId, Function.identity()));

        Map<WFProcessInstanceId, List<WFProcessActor_>> poProcActors = getProcessActors(poProcs.stream().map(p -> p.getWFProcessInstanceId()).collect(Collectors.toList())).stream().collect(Collectors.groupingBy(WFProcessActor_::getWFProcessInstanceId));

        List<WFActivityInstance_> poAIs = new ArrayList<WFActivityInstance_>();
        cList = PersistenceUtil.createCriterias("wfProcessInstanceId", poProcs.parallelStream().map(p -> p.getWFProcessInstanceId().toString()).collect(Collectors.toList()));
        for (Criteria cAI : cList) {
            poAIs.addAll(pm.query("WFActivityInstance_", cAI));
        }

        List<WFActivityInstance_> poAICurrents = poAIs.stream().filter(ai -> ai.getState() == WFActivityInstanceState.open.getId()).collect(Collectors.toList());
        List<WFActivityActor_> poActivityActors = getActivityActors(poAICurrents.stream().map(ai -> ai.getWFActivityInstanceId()).collect(Collectors.toList()));

        Map<Id, IWFTransitionComment> comments = getLastTransitionComments(
            poAICurrents.stream().filter(ai -> ai.getWFLastActivityInstanceId() != null).map(ai -> Helper.convert(ai.getWFLastActivityInstanceId())).collect(Collectors.toList()));
        List<IWFProcess> processes = new ArrayList<>();
        WFStrings strings = new WFStrings();
        for (WFProcessInstance_ poProc : poProcs) {

            WFProcessImpl process = WFObjectMapper.convertToApi(poProc, poProcActors.get(poProc.getWFProcessInstanceId()), null, getProcessStrings(poProc, strings));

            // The first open instance of this process is taken as its current activity. A process
            // with none gets no activity instance.
            Optional<WFActivityInstance_> poAICurrent = poAICurrents.stream().filter(ai -> ai.getWFProcessInstanceId().equals(poProc.getWFProcessInstanceId())).findFirst();

            if (poAICurrent.isPresent()) {
                IWFProcessContext procContext = process.createProcessContext();
                if (poAICurrent.get().getWFLastActivityInstanceId() != null) {
                    ((WFProcessImpl) procContext).setLastTransitionComment(comments.get(Helper.convert(poAICurrent.get().getWFLastActivityInstanceId())));
                }
                IWFActivityInstance activityInstance = buildActivityInstance(poAICurrent.get(), procContext, poActivityActors, Collections.emptyList());
                process.setProcessVersionId(activityInstance.getProcessContext().getProcessVersionId());
                // All instances of this process are passed, so the previous instance can be found
                // in the same list.
                populateLastTransition(poAIs.stream().filter(ai -> ai.getWFProcessInstanceId().equals(poProc.getWFProcessInstanceId())).collect(Collectors.toList()), procContext);
                if (activityInstance != null) {
                    process.setActivityInstances(Arrays.asList(new IWFActivityInstance[] { activityInstance }));
                    copyLastTransition(activityInstance.getProcessContext(), process);
                }
            }

            process.setResourceContext(WFObjectMapper.convertToAPI(resourceMap.get(poProc.getResourceId()), canRead(resourceMap.get(poProc.getResourceId()))));
            processes.add(process);
        }
        return processes;
    }

    /**
     * Returns the processes started from the given activity instance, newest first, each with its
     * current instance and last comment.
     */
    public List<IWFProcess> getSubProcesses(com.ibm.openpages.api.metadata.Id activityInstanceId) throws Exception {
        Criteria c = new Criteria();
        c.addCondition("wfActivityInstanceId", "=", activityInstanceId.toString());
        c.setOrderBy("createdDate", "desc");

        List<WFProcessInstance_> poProcs = pm.query("WFProcessInstance_", c);
        Map<WFProcessInstanceId, List<WFProcessActor_>> poProcActors = getProcessActors(poProcs.stream().map(p -> p.getWFProcessInstanceId()).collect(Collectors.toList())).stream().collect(Collectors.groupingBy(WFProcessActor_::getWFProcessInstanceId));
        List<IWFProcess> processes = new ArrayList<IWFProcess>();
        WFStrings strings = new WFStrings();
        for (WFProcessInstance_ poProc : poProcs) {

            WFProcessImpl process = WFObjectMapper.convertToApi(poProc, poProcActors.get(poProc.getWFProcessInstanceId()), null, getProcessStrings(poProc, strings));

            IWFActivityInstance activityInstance = getCurrentActivityInstance(Helper.convert(poProc.getWFProcessInstanceId()), process.createProcessContext());
            if (activityInstance != null) {
                process.setActivityInstances(Arrays.asList(new IWFActivityInstance[] { activityInstance }));
                if (activityInstance.getPreviousActivityId() != null) {
                    // get the comment for the currently open activity
                    process.setLastTransitionComment(activityInstance.getProcessContext().getLastTransitionComment());
                }
            }

            processes.add(process);
        }

        return processes;
    }

    /**
     * Persists a new activity instance with its parent, predecessor, state, action and due date.
     * It logs createActivity only for top-level instances, stores the assignee, subscriber and
     * other-actor associations, and returns the instance rebuilt from storage with its
     * permissions.
     */
    WFActivityInstanceImpl createActivityInstance(com.ibm.openpages.api.metadata.Id processInstanceId, IWFActivityInstance activityInstance) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("createdBy", token.getActorId());
        params.put("createdDate", new Date());
        params.put("modifiedBy", token.getActorId());
        params.put("modifiedDate", new Date());

        params.put("wfActivityId", Helper.convert(WFActivityId.class, activityInstance.getActivityId()));
        params.put("wfProcessInstanceId", Helper.convert(WFProcessInstanceId.class, processInstanceId));
        if (activityInstance.getParentId() != null)
            params.put("wfParentId", Helper.convert(WFActivityInstanceId.class, activityInstance.getParentId()));
        if (activityInstance.getPreviousActivityId() != null)
            params.put("wfLastActivityInstanceId", Helper.convert(WFActivityInstanceId.class, activityInstance.getPreviousActivityId()));
        params.put("state", activityInstance.getState().getId());
        params.put("action", activityInstance.getAction());
        params.put("dueDate", activityInstance.getDueDate());

        WFActivityInstance_ wfActivityInstance = (WFActivityInstance_) pm.createObject("WFActivityInstance_", params);

        if (activityInstance.getParentId() == null) {
            // Sub-activity rows are not logged as created activities.
            logProcessEvent(processInstanceId, Helper.convert(wfActivityInstance.getWFActivityInstanceId()), WFProcessEventType.createActivity, null);
        }

        if (activityInstance.getAssignees() != null) {
            List<ActorId> assignees = WFUtil.convertActorNamesToIds(activityInstance.getAssignees());
            createActorAssociations(wfActivityInstance.getWFProcessInstanceId(), wfActivityInstance.getWFActivityInstanceId(), assignees, WFAccessType.WFRole.Assignees);
        }

        if (activityInstance.getSubscribers() != null) {
            List<ActorId> subscribers = WFUtil.convertActorNamesToIds(activityInstance.getSubscribers());
            createActorAssociations(wfActivityInstance.getWFProcessInstanceId(), wfActivityInstance.getWFActivityInstanceId(), subscribers, WFAccessType.WFRole.Subscribers);
        }

        if (activityInstance.getOtherActors() != null) {
            List<ActorId> otherActors = WFUtil.convertActorNamesToIds(activityInstance.getOtherActors());
            createActorAssociations(wfActivityInstance.getWFProcessInstanceId(), wfActivityInstance.getWFActivityInstanceId(), otherActors, WFAccessType.WFRole.Others);
        }

        // Null arguments make buildActivityInstance load the actors, the process context and the
        // sub-activities for the new row.
        return buildActivityInstance(wfActivityInstance, null, null, null);
    }

    /**
     * Return WFRole property of the current user for a given activity instance.
     * 
     * @param actInst
     *            Workflow Act Inst to get role for.
     * @return The role of the current user.
     * @throws SecurityServiceException
     */
    private WFAccessType.WFRole getRole(IWFActivityInstance actInst) throws SecurityServiceException {
        WFAccessType.WFRole role = null;
        if (isSuperUser()) {
            role = WFAccessType.WFRole.SuperUsers;
        } else if (WFUtil.getAllUsersFromActorList(actInst.getProcessContext().getOwners()).contains(token.getName())) {
            role = WFAccessType.WFRole.ProcessOwners;
        } else if (WFUtil.getAllUsersFromActorList(actInst.getAssignees()).contains(token.getName())) {
            role = WFAccessType.WFRole.Assignees;
        } else if (WFUtil.getAllUsersFromActorList(actInst.getSubscribers()).contains(token.getName())) {
            role = WFAccessType.WFRole.Subscribers;
        } else {
            role = WFAccessType.WFRole.Others;
        }
        return role;
    }

    /**
     * Return WFAccess property of a given activity instance.
     * 
     * @param actInst
     *            Workflow Act Inst to get role for.
     * @param access
     *            The WFAccess to determine access for.
     * @return True, if the role can perform the given access.
     * @throws SecurityServiceException
     */
    private boolean canPerform(IWFActivityInstance actInst, WFAccessType.WFAccess access) throws SecurityServiceException, WFServiceException {
        IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(actInst.getProcessContext().getProcessVersionId());
        WFAccessType accessType = WFProcessDefinitionCache.getCache().getActivity(actInst.getActivityId(), procDef.getId()).getAccessType();

        // A missing access type is treated as open.
        if (accessType == null) {
            accessType = WFAccessType.open;
        }

        // Check whether the current user's role can perform the given access.
        return accessType.canPerform(access, getRole(actInst));
    }

    public List<IWFTransition> getTransitions(com.ibm.openpages.api.metadata.Id processId) throws Exception {
        return getTransitions(getProcess(processId));
    }

    /**
     * Returns null when the process is null, has no current instance, or the user cannot process
     * transitions. Otherwise the result is the current activity's transitions whose conditions
     * hold, or have none.
     */
    public List<IWFTransition> getTransitions(IWFProcess procInst) throws Exception {
        List<IWFTransition> transitions = null;
        if (procInst == null) {
            return transitions;
        }

        IWFActivityInstance activityInstance = procInst.getCurrentActivityInstance();
        if (activityInstance != null && activityInstance.getCanProcessTransition()) {
            IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(procInst.getProcessVersionId());
            IWFActivity activity = procDef.getActivity(activityInstance.getActivityId());
            if (activity != null) {
                List<IWFTransition> unfilteredTransitions = activity.getTransitions();
                if (unfilteredTransitions != null) {
                    transitions = new ArrayList<IWFTransition>();
                    WFTransitionContext context = new WFTransitionContext(token, this, procInst, procDef);
                    for (IWFTransition transition : unfilteredTransitions) {
                        if (transition.getCondition() == null) {
                            transitions.add(transition);
                        } else {
                            try {
                                if (WFEvaluationUtil.evaluateCondition(context, transition.getCondition(), null))
                                    transitions.add(transition);
                            } catch (Exception e) {
                                Exception cause = e;
                                // A RuntimeException that wraps a workflow error is unwrapped, so
                                // the real cause travels inside the ACTION_FAILURE.
                                if (cause instanceof RuntimeException && cause.getCause() instanceof WFServiceException)
                                    cause = (WFServiceException) cause.getCause();
                                throw new WFServiceException(WFException.ACTION_FAILURE,
                                    Arrays.asList(new Object[] { context.getResourceId().toString(), WFUtil.getActionPath(context.getProcessDefinition(), activity, null, transition, null, 0) }), cause);
                            }
                        }
                    }
                }
            }
        }
        return transitions;
    }

    /**
     * Replaces or extends the assignees of one activity instance. Admins and process owners may
     * always do this. Anyone else must already be an actor on the instance, unless it has no
     * actors at all.
     */
    public void setAssignees(com.ibm.openpages.api.metadata.Id activityInstanceId, List<String> newAssignees, boolean append) throws Exception {
        ActorVO actor = UserGroupCache.getActor(token.getActorId());

        WFActivityInstance_ poActivityInstance = null;
        try {
            poActivityInstance = (WFActivityInstance_) pm.getObject("WFActivityInstance_", Helper.convert(WFActivityInstanceId.class, activityInstanceId));
            if (poActivityInstance == null) {
                throw new WFServiceException(WFException.INVALID_ACTIVITY, null);
            }
        } catch (Exception e) {
            throw new WFServiceException(WFException.INVALID_ACTIVITY, e);
        }

        Criteria c = new Criteria();
        c.addCondition("wfActivityInstanceId", "=", activityInstanceId.toString());
        List<WFActivityActor_> poActivityActors = pm.query("WFActivityActor_", c);

        WFProcessImpl processInstance = (WFProcessImpl) getProcess(new com.ibm.openpages.api.metadata.Id(poActivityInstance.getWFProcessInstanceId().toString()));
        if (!(WFUtil.checkAdminUser(token) || WFUtil.checkUserIsProcessOwner(processInstance, token))) {
            // Ensure current user can perform action.
            // Permit if there is no assignees OR Current user is one of assignees.
            if (poActivityActors.size() > 0 && !poActivityActors.stream().anyMatch(actor1 -> actor1.getActorId().equals(actor.getActorId())))
                throw new WFServiceException(WFException.ACTION_PERMISSION_NOT_GRANTED, Arrays.asList(new Object[] { actor.getName() }), null);
        }

        List<ActorId> newActorIds = WFUtil.convertActorNamesToIds(newAssignees);
        List<WFActivityActor_> poFilteredActors = poActivityActors.stream().filter(actor1 -> actor1.getRole() == WFAccessType.WFRole.Assignees.getId()).collect(Collectors.toList());
        // remove has a side effect: it removes each existing assignee from newActorIds. Example:
        // stored [A, B] and new [B, C] leave newActorIds as [C] and removedActors as [A]. C is
        // then created, and A is deleted unless append is true.
        List<WFActivityActor_> removedActors = poFilteredActors.stream().filter(actor1 -> !newActorIds.remove(actor1.getActorId())).collect(Collectors.toList());

        createActorAssociations(poActivityInstance.getWFProcessInstanceId(), poActivityInstance.getWFActivityInstanceId(), newActorIds, WFAccessType.WFRole.Assignees);
        if (!append)
            deleteActivityActorAssociations(poActivityInstance.getWFProcessInstanceId(), removedActors);
    }

    /**
     * Requires workflow permission or admin. Each process and its current instance are set to
     * cancelled and saved, and a terminateProcess event is logged. A missing id fails on
     * getProcess and stops the remaining ids.
     */
    public void terminateProcesses(Set<Id> processInstanceIds) throws Exception {
        if (!(WFUtil.checkWorkflowPermission(token) || WFUtil.checkAdminUser(token))) {
            throw new WFServiceException(WFException.ACTION_PERMISSION_NOT_GRANTED, Arrays.asList(new Object[] { UserGroupCache.getActor(token.getActorId()).getName() }), null);
        }

        for (Id processInstanceId : processInstanceIds) {

            WFProcessImpl processInstance = (WFProcessImpl) getProcess(processInstanceId);
            WFActivityInstanceImpl activityInstance = (WFActivityInstanceImpl) processInstance.getCurrentActivityInstance();
            if (activityInstance != null)
                activityInstance.setState(WFActivityInstanceState.cancelled);
            processInstance.setState(WFProcessState.cancelled);

            if (activityInstance != null)
                updateActivityInstance(activityInstance);
            updateProcess(processInstance);
            logProcessEvent(Helper.convert(WFProcessInstanceId.class, processInstanceId), null, WFProcessEventType.terminateProcess, null);
        }
    }

    /**
     * Writes the process version from the API object only when it differs from the stored one,
     * then saves the row.
     */
    void promoteProcess(IWFProcess proc) throws Exception {
        WFProcessInstance_ poProc = (WFProcessInstance_) pm.getObject("WFProcessInstance_", Helper.convert(WFProcessInstanceId.class, proc.getId()));
        if (!proc.getProcessVersionId().toString().equals(poProc.getWFProcessDefinitionVerId().toString())) {
            poProc.setWFProcessDefinitionVerd(Helper.convert(WFProcessDefinitionVerId.class, proc.getProcessVersionId()));
        }

        pm.updateObject(poProc);
    }

    /**
     * Copies state, status, label key, due date, attributes, criticality and version onto the
     * stored row. It syncs the owner associations first and logs completeProcess when the new
     * state is complete. A null criticality is stored as medium.
     */
    void updateProcess(IWFProcess proc) throws Exception {
        WFProcessInstance_ poProc = (WFProcessInstance_) pm.getObject("WFProcessInstance_", Helper.convert(WFProcessInstanceId.class, proc.getId()));

        poProc.setState(proc.getState().getId());
        poProc.setStatusMessage(proc.getStatusMessage());
        Id keyId = ((WFProcessImpl) proc).getStatusMessagesKeyId();
        poProc.setStatusMessagesKey(keyId != null ? Helper.convert(KeyId.class, keyId) : null);
        poProc.setDueDate(proc.getDueDate());
        poProc.setAttributes(WFUtil.writeAsJSON(proc.getAttributes()));
        poProc.setCriticality(proc.getCriticality() != null ? proc.getCriticality().getId() : WFProcessCriticality.medium.getId());
        poProc.setWFProcessDefinitionVerd(Helper.convert(WFProcessDefinitionVerId.class, proc.getProcessVersionId()));
        updateActorAssociations(proc);
        pm.updateObject(poProc);

        if (proc.getState() == WFProcessState.complete)
            logProcessEvent(poProc.getWFProcessInstanceId(), null, WFProcessEventType.completeProcess, null);
    }

    /**
     * Uses a "setState" task that writes only the state column, instead of loading and saving the
     * whole row.
     */
    void setProcessState(com.ibm.openpages.api.metadata.Id processId, WFProcessState state) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("wfProcessInstanceId", Helper.convert(WFProcessInstanceId.class, processId));
        params.put("state", state.getId());
        PersistentObjectTask task = new PersistentObjectTask("setState", token, "WFProcessInstance_", params);
        pm.executeTask("WFProcessInstance_", task, false);
    }

    /**
     * Stores the comment under the current user and time with comment type id 5, linked to the
     * given activity instance.
     */
    void saveTransitionComment(com.ibm.openpages.api.metadata.Id processId, com.ibm.openpages.api.metadata.Id activityId, String comment) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("commentOwner", token.getActorId());
        params.put("commentDate", new Date());
        params.put("commentTypeId", 5);
        params.put("commentValue", comment);
        params.put("activityInstanceId", Helper.convert(WFActivityInstanceId.class, activityId));
        pm.createObject("WFComment_", params);
    }

    /**
     * Saves id, parent, state, action and due date, logs completeActivity when the instance is
     * complete, and then syncs its actor associations.
     */
    void updateActivityInstance(IWFActivityInstance activityInstance) throws Exception {
        WFActivityInstance_ poActivityInstance = (WFActivityInstance_) pm.getObject("WFActivityInstance_", Helper.convert(WFActivityInstanceId.class, activityInstance.getId()));
        if (activityInstance.getParentId() != null)
            poActivityInstance.setWFParentId(Helper.convert(WFActivityInstanceId.class, activityInstance.getParentId()));
        poActivityInstance.setWFActivityId(Helper.convert(WFActivityId.class, activityInstance.getActivityId()));
        poActivityInstance.setState(activityInstance.getState().getId());
        poActivityInstance.setAction(activityInstance.getAction());
        poActivityInstance.setDueDate(activityInstance.getDueDate());

        pm.updateObject(poActivityInstance);

        if (activityInstance.getState() == WFActivityInstanceState.complete)
            logProcessEvent(poActivityInstance.getWFProcessInstanceId(), poActivityInstance.getWFActivityInstanceId(), WFProcessEventType.completeActivity, null);

        updateActorAssociations(activityInstance);
    }

    private IWFProcessContext getProcessContext(Id processId) throws Exception {
        WFProcessInstance_ poProc = (WFProcessInstance_) pm.getObject("WFProcessInstance_", Helper.convert(WFProcessInstanceId.class, processId));
        return WFObjectMapper.convertToApi(poProc, getProcessActors(poProc.getWFProcessInstanceId()), null, getProcessStrings(poProc, new WFStrings()));
    }

    /**
     * Returns null when the process has no instances or none is open. Otherwise it fills the last
     * comment and transition into processContext and builds the first open instance.
     */
    private IWFActivityInstance getCurrentActivityInstance(Id processId, IWFProcessContext processContext) throws Exception {
        Criteria c = new Criteria();
        c.addCondition("wfProcessInstanceId", "=", processId.toString());
        List<WFActivityInstance_> poActivityInstances = pm.query("WFActivityInstance_", c);

        if (poActivityInstances == null || poActivityInstances.size() == 0) {
            return null;
        } else {
            WFActivityInstance_ poAICurrent = poActivityInstances.stream().filter(ai -> ai.getState() == WFActivityInstanceState.open.getId()).findFirst().orElse(null);
            if (poAICurrent != null) {
                if (poAICurrent.getWFLastActivityInstanceId() != null) {
                    ((WFProcessImpl) processContext).setLastTransitionComment(getLastTransitionComment(Helper.convert(poAICurrent.getWFLastActivityInstanceId())));
                }
                populateLastTransition(poActivityInstances, processContext);
                return buildActivityInstance(poAICurrent, processContext, null, null);
            } else {
                return null;
            }
        }

    }

    /**
     * Evaluates only validate actions that the context's action filter allows, collecting their
     * results in one report. An exception in an action is logged and does not stop the loop.
     */
    private WFConditionReport validateActions(WFTransitionContext context, List<IWFAction> actions) throws Exception {
        WFConditionReport conditionReport = new WFConditionReport();
        boolean result = true;
        if (actions != null && actions.size() > 0) {
            String methodName = "validateActions";
            long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
            try {
                for (int i = 0; i < actions.size(); i++) {
                    try {
                        if (context.canProcess(actions.get(i).getType()) && actions.get(i).getType().equals(WFActionType.validate)) {
                            IWFConditionEval validator = actions.get(i).getValidator();
                            if (validator != null) {
                                result = WFEvaluationUtil.evaluateCondition(context, validator, conditionReport);
                            }
                        }
                    } catch (Exception e) {
                        Exception cause = e;
                        if (cause instanceof RuntimeException && cause.getCause() instanceof WFServiceException)
                            cause = (WFServiceException) cause.getCause();
                        IWFActivity activity = context.getSourceActivity();
                        WFLogUtil.logDebugMessage(WFProcessManager.class, methodName, WFUtil.getActionPath(context.getProcessDefinition(), activity, actions.get(i), context.getTransition(), null, i));
                    }

                    // The report's result is set to false whenever the latest evaluated result is
                    // false, and is never reset to true here.
                    if (!result) {
                        conditionReport.setResult(result);
                    }

                }
            } finally {
                WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, actions.size() + " actions.", new Object[] { null, context });
            }
        }
        return conditionReport;
    }

    /**
     * Runs actions in order, merging each action's report into one. After any failed simple or
     * advanced evaluation, only validate actions still run. The first failure found is then thrown
     * with the merged report attached. An action exception is rethrown as ACTION_FAILURE with its
     * path.
     */
    private void processActions(WFTransitionContext context, String preOrPost, List<IWFAction> actions) throws Exception {
        WFConditionReport conditionReport = new WFConditionReport();
        if (actions != null && actions.size() > 0) {
            String methodName = "processActions";
            long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);

            try {
                for (int i = 0; i < actions.size(); i++) {
                    IWFAction action = actions.get(i);
                    try {
                        if (context.canProcess(action.getType())) {

                            if (action.getType() != WFActionType.validate) {
                                // Counts failed simple results that are not tied to an advanced
                                // evaluation, plus failed advanced results. Example: one validate
                                // action failed earlier, so a following setFields action is
                                // skipped while later validate actions still run.
                                long invalidResultsCount = conditionReport.getEvaluationResults().stream().filter(result -> !result.getResult() && result.getAdvancedEvalId() == null).count() + conditionReport.getAdvancedEvaluationResults().stream().filter(result -> !result.getResult()).count();
                                if (invalidResultsCount > 0)
                                    continue;
                            }

                            WFConditionReport actionReport = new WFConditionReport();

                            processAction(context, action, actionReport);

                            // Once the overall result is false it stays false.
                            if (conditionReport.getResult()) {
                                conditionReport.setResult(actionReport.getResult());
                            }

                            // move simple eval result.
                            if (!actionReport.getEvaluationResults().isEmpty()) {
                                for (WFEvalResult result : actionReport.getEvaluationResults()) {
                                    conditionReport.addEvaluationResult(result);
                                }
                            }

                            // move advanced eval result.
                            if (!actionReport.getAdvancedEvaluationResults().isEmpty()) {
                                for (WFAdvancedEvalResult result : actionReport.getAdvancedEvaluationResults()) {
                                    conditionReport.addAdvancedEvaluationResult(result);
                                }
                            }

                            // move custom error messages.
                            if (!actionReport.getCustomErrorText().isEmpty()) {
                                for (String errorText : actionReport.getCustomErrorText()) {
                                    conditionReport.addCustomErrorText(errorText);
                                }
                            }

                        }
                    } catch (Exception e) {

                        Exception wrapped = e;
                        if (wrapped instanceof RuntimeException && wrapped.getCause() instanceof WFServiceException)
                            wrapped = (WFServiceException) wrapped.getCause();

                        // Pre- and post-action failures name the current activity. Transition
                        // action failures name the source activity and include the transition in
                        // the path.
                        IWFActivity activity = StringUtil.isGood(preOrPost) && context.getActivityInstance() != null ? context.getProcessDefinition().getActivity(context.getActivityInstance().getActivityId()) : context.getSourceActivity();
                        throw new WFServiceException(WFException.ACTION_FAILURE, Arrays.asList(new Object[] { context.getResource().getName(), WFUtil.getActionPath(context.getProcessDefinition(), activity, action, StringUtil.isGood(preOrPost) ? null : context.getTransition(), preOrPost, i) }), wrapped);
                    }
                }

                // The first failed simple result is thrown before any advanced one, using the
                // error id and parameters from that result.
                for (WFEvalResult evalResult : conditionReport.getEvaluationResults()) {
                    if (!evalResult.getResult() && evalResult.getAdvancedEvalId() == null) {
                        WFServiceException exception = new WFServiceException(evalResult.getErrorMessageId(), evalResult.getErrorMessageParameters(), null);
                        conditionReport.setResult(false);
                        exception.setConditionReport(conditionReport);
                        throw exception;
                    }
                }

                for (WFAdvancedEvalResult advancedEvalResult : conditionReport.getAdvancedEvaluationResults()) {
                    if (!advancedEvalResult.getResult()) {
                        WFServiceException exception = new WFServiceException(advancedEvalResult.getErrorMessageId(), advancedEvalResult.getErrorMessageParameters(), null);
                        conditionReport.setResult(false);
                        exception.setConditionReport(conditionReport);
                        throw exception;
                    }
                }

            } finally {
                WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, actions.size() + " actions.", new Object[] { preOrPost, context });
            }
        }
    }

    /**
     * Persists the process row in the executing state with audit fields, version and resource.
     * Type is 1 without an activity instance id and 2 with one. Explicit process variables replace
     * the definition's default attributes. It logs createProcess and, for sub-processes, stores
     * the link to the launching activity instance.
     */
    private WFProcessImpl createProcess(IWFProcessDefinition procDef, com.ibm.openpages.api.metadata.Id resourceId, com.ibm.openpages.api.metadata.Id originatingProcessId, com.ibm.openpages.api.metadata.Id activityInstanceId, Map<String, Object> processVariables) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("createdBy", token.getActorId());
        params.put("createdDate", new Date());
        params.put("modifiedBy", token.getActorId());
        params.put("modifiedDate", new Date());

        params.put("wfProcessDefinitionVerId", Helper.convert(WFProcessDefinitionVerId.class, procDef.getVersionId()));
        params.put("resourceId", Helper.convert(com.openpages.aurora.common.objectid.ResourceId.class, resourceId));
        params.put("state", WFProcessState.executing.getId());
        params.put("type", activityInstanceId == null ? 1 : 2);
        Map<String, Object> procVars = (processVariables != null ? processVariables : procDef.getAttributes());
        params.put("attributes", procVars != null ? WFUtil.writeAsJSON(procVars) : null);
        params.put("criticality", WFProcessCriticality.medium.getId());

        if (originatingProcessId != null)
            params.put("originatingProcessId", Helper.convert(WFProcessInstanceId.class, originatingProcessId));

        WFProcessInstance_ wfProc = (WFProcessInstance_) pm.createObject("WFProcessInstance_", params);
        logProcessEvent(wfProc.getWFProcessInstanceId(), null, WFProcessEventType.createProcess, null);

        if (activityInstanceId != null) {
            params = new HashMap<String, Object>();
            params.put("wfProcessInstanceId", wfProc.getWFProcessInstanceId());
            params.put("wfActivityInstanceId", Helper.convert(WFActivityInstanceId.class, activityInstanceId));
            pm.createObject("WFSubProcessInstance_", params);

        }

        return WFObjectMapper.convertToApi(wfProc, null, new WFStrings());
    }

    /**
     * Runs one action if its condition holds, switching to the system user when the action asks.
     * Setting actions write to the process or the context's current activity instance, and the
     * others delegate to helper actions or managers. The system-user flag and the service access
     * token are restored afterwards.
     */
    private void processAction(WFTransitionContext context, IWFAction action, WFConditionReport conditionReport) throws Exception {
        String methodName = "processAction";
        long starttime = WFLogUtil.logEnterAndReturnTime(WFProcessManager.class, methodName);
        boolean originalValue = context.getUseSysUser();
        try {
            IWFProcess proc = context.getProcess();
            if (action.getCondition() != null && !WFEvaluationUtil.evaluateCondition(context, action.getCondition(), null)) {
                return;
            }

            if (action.isExecuteAsSystem())
                context.setUseSysUser(true);

            switch (action.getType()) {
                case validate: {
                    IWFConditionEval validator = action.getValidator();
                    if (validator != null) {
                        if (!WFEvaluationUtil.evaluateCondition(context, validator, conditionReport)) {
                            // add custom error message
                            if (action.getValidationErrorMessageName() != null) {
                                String errorMessage = action.getValidationErrorMessageLabel() != null ? action.getValidationErrorMessageLabel() : action.getValidationErrorMessageName();
                                conditionReport.addCustomErrorText(errorMessage);
                            } else {
                                // add default Error message
                                // get default error message from simple evaluation and advanced evaluation
                                if (!conditionReport.getEvaluationResults().isEmpty()) {
                                    for (WFEvalResult result : conditionReport.getEvaluationResults()) {
                                        conditionReport.addCustomErrorText(result.getErrorMessage());
                                    }
                                }
                                if (!conditionReport.getAdvancedEvaluationResults().isEmpty()) {
                                    for (WFAdvancedEvalResult result : conditionReport.getAdvancedEvaluationResults()) {
                                        conditionReport.addCustomErrorText(result.getErrorMessage());
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case setAssignees: {
                    if (action.getAssignees() != null) {
                        // Results are flattened to a set of names. Names with no actor, or with a
                        // disabled one, are dropped with a debug log, and the remaining names
                        // replace the instance's assignees.
                        Object assignees = WFEvaluationUtil.evaluate(context, action.getAssignees(), null);
                        if (assignees != null) {
                            List<String> assigneeList = new ArrayList<String>(WFUtil.flatSet(assignees));
                            assigneeList = assigneeList.stream().filter(assignee -> {
                                ActorVO actor = UserGroupCache.getActor(assignee);
                                boolean validActor = (actor != null && actor.getIsEnabled()) ? true : false;
                                if (!validActor) {
                                    WFLogUtil.logDebugMessage(WFProcessManager.class, methodName, "Skipped assigning the workflow to an actor who does not exist or is disabled : " + assignee);
                                }
                                return validActor;
                            }).collect(Collectors.toList());
                            context.getActivityInstance().setAssignees(assigneeList);
                        }
                    }
                    break;
                }
                case setCriticality: {
                    if (action.getProcessCriticality() != null) {
                        Object criticality = WFEvaluationUtil.evaluate(context, action.getProcessCriticality(), WFEvaluationUtil.ExpectedType.singleValue);
                        try {
                            // The evaluated text must equal an enum constant name exactly. A null
                            // result clears the criticality, and any other text throws
                            // INVALID_PROCESS_CRITICALITY_VALUE.
                            proc.setCriticality(criticality != null ? WFProcessCriticality.valueOf(criticality.toString()) : null);
                        } catch (IllegalArgumentException iae) {
                            throw new WFServiceException(WFException.INVALID_PROCESS_CRITICALITY_VALUE, null);
                        }
                    }
                    break;
                }
                case setProcessOwners: {
                    if (action.getProcessOwners() != null) {
                        Object owners = WFEvaluationUtil.evaluate(context, action.getProcessOwners(), null);
                        if (owners != null) {
                            List<String> ownerList = new ArrayList<String>(WFUtil.flatSet(owners));
                            ownerList = ownerList.stream().filter(owner -> {
                                ActorVO actor = UserGroupCache.getActor(owner);
                                boolean validActor = (actor != null && actor.getIsEnabled()) ? true : false;
                                if (!validActor) {
                                    WFLogUtil.logDebugMessage(WFProcessManager.class, methodName, "Skipped setting the workflow oversight to an actor who does not exist or is disabled : " + owner);
                                }
                                return validActor;
                            }).collect(Collectors.toList());
                            proc.setOwners(ownerList);
                        }
                    }
                    break;
                }
                case setSubscribers: {
                    if (action.getSubscribers() != null) {
                        Object ccEvals = WFEvaluationUtil.evaluate(context, action.getSubscribers(), null);
                        if (ccEvals != null) {
                            List<String> subscribers = new ArrayList<String>(WFUtil.flatSet(ccEvals));
                            subscribers = subscribers.stream().filter(cc -> {
                                ActorVO actor = UserGroupCache.getActor(cc);
                                boolean validActor = (actor != null && actor.getIsEnabled()) ? true : false;
                                if (!validActor) {
                                    WFLogUtil.logDebugMessage(WFProcessManager.class, methodName, "Skipped setting the workflow subscriber to an actor who does not exist or is disabled : " + cc);
                                }
                                return validActor;
                            }).collect(Collectors.toList());
                            context.getActivityInstance().setSubscribers(subscribers);
                        }
                    }
                    break;
                }
                case setOtherActors: {
                    if (action.getOtherActors() != null) {
                        Object ccEvals = WFEvaluationUtil.evaluate(context, action.getOtherActors(), null);
                        if (ccEvals != null) {
                            List<String> otherActors = new ArrayList<String>(WFUtil.flatSet(ccEvals));
                            otherActors = otherActors.stream().filter(cc -> {
                                ActorVO actor = UserGroupCache.getActor(cc);
                                boolean validActor = (actor != null && actor.getIsEnabled()) ? true : false;
                                if (!validActor) {
                                    WFLogUtil.logDebugMessage(WFProcessManager.class, methodName, "Skipped setting the workflow other users to an actor who does not exist or is disabled : " + cc);
                                }
                                return validActor;
                            }).collect(Collectors.toList());
                            context.getActivityInstance().setOtherActors(otherActors);
                        }
                    }
                    break;
                }
                case setProcessStatus: {
                    if (action.getProcessStatus() != null)
                        proc.setStatusMessage(action.getProcessStatus());
                    // A label key, when present, sets the status message key id and its translated
                    // labels alongside the plain status text.
                    String keyCode = ((WFActionImpl) action).getProcessStatusLabelKey();
                    if (keyCode != null) {
                        I18NManager i18nMgr = new I18NManager(token);
                        KeyId keyId = i18nMgr.getKey(workflowKeyCatId, keyCode).getKeyId();
                        ((WFProcessImpl) proc).setStatusMessagesKeyId(Helper.convert(keyId));

                        WFAdminManager admMgr = new WFAdminManager(token);
                        WFStrings strings = admMgr.getI18NStrings(keyId, new WFStrings());
                        ((WFProcessImpl) proc).setStatusMessageLabels(strings.getLabels(keyCode, false));
                    }
                    break;
                }
                case setActivityDueDate: {
                    if (action.getDueDate() != null) {
                        Object dueDateObj = WFEvaluationUtil.evaluate(context, action.getDueDate(), WFEvaluationUtil.ExpectedType.singleValue);
                        Date dueDate = null;
                        // Only a LocalDate result is converted. Any other result leaves dueDate
                        // null and so clears the activity due date.
                        if (dueDateObj instanceof LocalDate)
                            dueDate = java.sql.Date.valueOf((LocalDate) dueDateObj);
                        context.getActivityInstance().setDueDate(dueDate);
                    }
                    break;
                }
                case setProcessDueDate: {
                    if (action.getDueDate() != null) {
                        Object dueDateObj = WFEvaluationUtil.evaluate(context, action.getDueDate(), WFEvaluationUtil.ExpectedType.singleValue);
                        Date dueDate = null;
                        if (dueDateObj instanceof LocalDate)
                            dueDate = java.sql.Date.valueOf((LocalDate) dueDateObj);
                        proc.setDueDate(dueDate);
                    }
                    break;
                }
                case setFields: {
                    List<IWFFieldSetter> setters = action.getFieldSetters();
                    IWFObjectsEval targetObjects = action.getTargetObjects();

                    if (setters != null) {
                        // For related objects, each setter value is evaluated against this
                        // process's context and written to the related object. That object is
                        // saved only when its own child context reports it dirty.
                        if (targetObjects != null && !targetObjects.getReferenceType().equals(WFObjectReferenceType.self)) {
                            IResourcesResult relatedObjects = (IResourcesResult) WFEvaluationUtil.evaluate(context, targetObjects, WFEvaluationUtil.ExpectedType.preserveList);
                            if (relatedObjects != null) {
                                Iterator<IResourcesResult.IWFResource> resourceIt = relatedObjects.iterator();
                                while (resourceIt.hasNext()) {
                                    IGRCObject relatedObject = resourceIt.next().getGRCObject();

                                    WFTransitionContext childContext = new WFTransitionContext(token, context.getServiceFactory(), relatedObject, null);
                                    for (IWFFieldSetter setter : setters) {
                                        String propertyName = WFEvaluationUtil.replaceStringAttributes(context, setter.getField().getField());

                                        Object propertyValue = WFEvaluationUtil.evaluate(context, setter.getValue(), WFUtil.isMultiValuedField(targetObjects.getObjectType(), propertyName) ? null : WFEvaluationUtil.ExpectedType.singleValue);
                                        WFUtil.setFieldValue(context.getServiceFactory(), relatedObject, propertyName, propertyValue, action.getName(), setter.isAppend());
                                    }

                                    if (childContext.isResourceDirty())
                                        context.getServiceFactory().createResourceService().saveResource(relatedObject);
                                }
                            }
                            // Cleared after writing related objects, so later evaluations reload
                            // them instead of using stale cached copies.
                            context.clearObjectsCache();
                        } else {
                            // Writing to the process's own object needs write access on it. A
                            // system-user action also marks the resource to be saved as the system
                            // user.
                            if (!context.userHasWriteAccess())
                                throw new WFServiceException(Messages.OP_API_ERR_ACCESS_DENIED, Arrays.asList(new Object[] { context.getResourceId() }), null);
                            
                            if(context.getUseSysUser()) {
                                context.setUpdateResourceAsSysUser(true);
                            }

                            for (IWFFieldSetter setter : setters) {
                                String propertyName = WFEvaluationUtil.replaceStringAttributes(context, setter.getField().getField());

                                Object propertyValue = WFEvaluationUtil.evaluate(context, setter.getValue(), WFUtil.isMultiValuedField(context.getProcessDefinition().getObjectType(), propertyName) ? null : WFEvaluationUtil.ExpectedType.singleValue);
                                WFUtil.setFieldValue(context.getServiceFactory(), context.getResource(), propertyName, propertyValue, action.getName(), setter.isAppend());

                                // Load the underlying resource of the updated object.
                                ((GRCObjectImpl) context.getResource()).getResource();
                            }
                        }
                    }

                    break;
                }
                case launchNewProcess: {
                    if (action.getProcessToLaunch() != null) {
                        // With no target, the process's own object of the definition's object type
                        // is used.
                        IWFObjectsEval targets = action.getTargetObjects();
                        if(targets == null) {
                            targets = new WFObjectsEvalImpl();
                            targets.setReferenceType(WFObjectReferenceType.self);
                            targets.setObjectType(context.getProcessDefinition().getObjectType());
                        }
                        ContentType cType = MetadataCache.getContentType(targets.getObjectType());
                        IWFProcessDefinition newProcDef = WFProcessDefinitionCache.getCache().getProcessDefinition(action.getProcessToLaunch(), new Id(cType.getContentTypeId().toString()), false);
                        if (newProcDef != null && newProcDef.isEnabled()) {
                            IResourcesResult relatedObjects = (IResourcesResult) WFEvaluationUtil.evaluate(context, targets, WFEvaluationUtil.ExpectedType.preserveList);
                            if (relatedObjects != null) {
                                // Launches are only queued on the context here, for processes that
                                // exist and are enabled. A missing or disabled definition throws
                                // INVALID_PROCESS_DEFINITION.
                                context.addNewProcessToLaunch(newProcDef, relatedObjects);
                            }
                        } else {
                            throw new WFServiceException(WFException.INVALID_PROCESS_DEFINITION, Arrays.asList(new Object[] { newProcDef != null ? newProcDef.getId() : action.getProcessToLaunch() }), null);
                        }
                    }
                    break;
                }
                case launchSubProcess: {
                    // Starts a sub-process on every resource of the target type found under this
                    // process's resource. Each start counts against the per-thread chain limit and
                    // is linked to this process and activity instance.
                    if (action.getProcessToLaunch() != null && action.getTargetObjects() != null) {
                        RepositoryServiceManager resMgr = new RepositoryServiceManager(token);
                        HierFindResourceOptions options = new HierFindResourceOptions();
                        options.setScopeResourceId(Helper.convert(ResourceId.class, context.getResourceId()));
                        ContentType cType = MetadataCache.getContentType(action.getTargetObjects().getObjectType());
                        ContentTypeCriteria ctc = new ContentTypeCriteria(cType.getContentTypeId());
                        options.addCriteria(ctc);
                        IWFProcessDefinition subProcDef = WFProcessDefinitionCache.getCache().getProcessDefinition(action.getProcessToLaunch(), new Id(cType.getContentTypeId().toString()), false);
                        List<ResourceSummary> children = resMgr.findResources(token, options);
                        if (children != null && children.size() > 0) {
                            for (ResourceSummary child : children) {
                                startProcess(subProcDef, new Id(child.getResourceId().toString()), context.getProcess().getId(), context.getActivityInstance().getId(), null, null);
                            }
                        }
                    }
                    break;
                }
                case createObjects: {
                    // Delegates to CreateObjectAction, passing the name, object type and field
                    // setters as custom properties.
                    CreateObjectAction createObjects = new CreateObjectAction(context, Arrays.asList(new IWFCustomProperty[] { new WFCustomPropertyImpl(CreateObjectAction.PROP_NAME, action.getCreateObjectName()), new WFCustomPropertyImpl(CreateObjectAction.PROP_OBJECT_TYPE, action.getCreateObjectType()),
                        new WFCustomPropertyImpl(AbstractCustomAction.PROP_FIELDS, action.getFieldSetters()) }));
                    createObjects.execute();
                    break;
                }
                case lockUnlockObjects: {
                    LockUnlockObjectsAction lockUnlockObjects = new LockUnlockObjectsAction(context, Arrays.asList(new IWFCustomProperty[] { new WFCustomPropertyImpl(AbstractCustomAction.PROP_TARGET_OBJECTS, action.getTargetObjects()), new WFCustomPropertyImpl(LockUnlockObjectsAction.PROP_LOCK_OBJECT, String.valueOf(action.getLockObjects())) }));
                    lockUnlockObjects.execute();
                    break;
                }
                case runCalculation: {
                    if (action.getCalculationToRun() != null) {
                        // With no target, the calculation runs on the process's own object, which
                        // is then reloaded. Otherwise it runs on each related object in its own
                        // child context. A missing or disabled calculation throws
                        // INVALID_RULE_DEFINITION.
                        IWFObjectsEval targets = action.getTargetObjects();
                        if(targets == null) {
                            targets = new WFObjectsEvalImpl();
                            targets.setReferenceType(WFObjectReferenceType.self);
                            targets.setObjectType(context.getProcessDefinition().getObjectType());
                        }
                        ContentType cType = MetadataCache.getContentType(targets.getObjectType());
                        ITBRuleDefinition calculation = TBRuleDefinitionCache.getCache().getRuleDefinition(action.getCalculationToRun(), new Id(cType.getContentTypeId().toString()), false);
                        if (calculation != null && calculation.isEnabled()) {
                            if (targets.getReferenceType().equals(WFObjectReferenceType.self)) {
                                calcMgr.processCalculationForWorkflow(context, calculation, false);
                                
                                // Load the underlying resource of the calculated object.
                                ((GRCObjectImpl) context.getResource()).getResource();
                                
                            } else {
                                IResourcesResult relatedObjects = (IResourcesResult) WFEvaluationUtil.evaluate(context, targets, WFEvaluationUtil.ExpectedType.preserveList);
                                if (relatedObjects != null) {
                                    Iterator<IResourcesResult.IWFResource> resourceIt = relatedObjects.iterator();
                                    while (resourceIt.hasNext()) {
                                        IGRCObject resource = resourceIt.next().getGRCObject();
                                        WFTransitionContext childContext = new WFTransitionContext(token, context.getServiceFactory(), resource, null);
                                        calcMgr.processCalculationForWorkflow(childContext, calculation, true);
                                    }
                                }
                            }

                        } else {
                            throw new WFServiceException(TBRuleException.INVALID_RULE_DEFINITION, Arrays.asList(new Object[] { calculation != null ? calculation.getId() : action.getCalculationToRun() }), null);
                        }
                    }
                    break;
                }
                case questionnaireResponseAction: {
                    // Works on the primary parent of the process's object, passing a context for
                    // that parent along with this one.
                    IGRCObject parentObject = getServiceFactory().createResourceService().getGRCObject(context.getResource().getPrimaryParent());
                    WFTransitionContext parentObjectContext = new WFTransitionContext(token, context.getServiceFactory(), parentObject, null);
                    QuestionnaireResponseActionAction questionnaireResponseAction = new QuestionnaireResponseActionAction(context, parentObjectContext);
                    questionnaireResponseAction.execute();
                    break;
                }
                case customAction: {
                    if (action.getCustomAction() != null) {
                        try {
                            // Workflow errors from the custom class pass through unchanged. Any
                            // other failure is wrapped as CUSTOM_ACTION_ERROR with its message and
                            // the class name.
                            IWFCustomAction custAction = WFCustomActionUtil.instantiateActionClass(context, action.getCustomAction());
                            custAction.execute();
                        } catch (WFServiceException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new WFServiceException(WFException.CUSTOM_ACTION_ERROR,
                                Arrays.asList(new Object[] { (e.getLocalizedMessage()), action.getCustomAction().getActionClass() }), e);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } finally {
            // Always restores the caller's system-user flag and puts this manager's token back on
            // the service context, whatever the action left behind. The action is serialized to
            // JSON only when trace logging is on.
            context.setUseSysUser(originalValue);
            ServiceContext.getContext().setAccessToken(token);
            Object[] params = null;
            if (WFLogUtil._logger.isTraceEnabled()) {
                params = new Object[] { WFUtil.writeAsJSON(((WFActionImpl)action).clone(), false), context };
            }
            WFLogUtil.logExit(WFProcessManager.class, methodName, starttime, null, params);
        }
    }

    /**
     * Queries sub-processes only when the row reports at least one. Otherwise it returns null.
     */
    private List<IWFProcess> getSubProcesses(WFActivityInstance_ poActivityInstance) throws Exception {
        if (poActivityInstance.getSubProcessCount() > 0) {
            return getSubProcesses(Helper.convert(poActivityInstance.getWFActivityInstanceId()));
        } else
            return null;
    }

    /**
     * Only owners are synced for a process. A null owner list leaves the stored owners untouched.
     */
    private void updateActorAssociations(IWFProcess process) throws Exception {

        if (process.getOwners() != null) {
            updateActorAssociations(process, process.getOwners(), WFAccessType.WFRole.ProcessOwners);
        }
    }

    /**
     * Each role is synced only when its list is non-null, so null keeps the stored actors while an
     * empty list removes them all.
     */
    private void updateActorAssociations(IWFActivityInstance activityInstance) throws Exception {

        if (activityInstance.getAssignees() != null) {
            updateActorAssociations(activityInstance, activityInstance.getAssignees(), WFAccessType.WFRole.Assignees);
        }

        if (activityInstance.getSubscribers() != null) {
            updateActorAssociations(activityInstance, activityInstance.getSubscribers(), WFAccessType.WFRole.Subscribers);
        }

        if (activityInstance.getOtherActors() != null) {
            updateActorAssociations(activityInstance, activityInstance.getOtherActors(), WFAccessType.WFRole.Others);
        }
    }

    /**
     * Diffs the stored actors of one role against the new names. newActorIds.remove drops those
     * already stored, what is left is created, and stored actors not in the new list are deleted.
     */
    private void updateActorAssociations(IWFActivityInstance activityInstance, List<String> newActors, WFAccessType.WFRole role) throws Exception {
        Criteria c = new Criteria();
        c.addCondition("wfActivityInstanceId", "=", activityInstance.getId().toString());
        List<WFActivityActor_> poActivityActors = pm.query("WFActivityActor_", c);

        List<ActorId> newActorIds = WFUtil.convertActorNamesToIds(newActors);
        List<WFActivityActor_> poFilteredActors = poActivityActors.stream().filter(e -> e.getRole() == role.getId()).collect(Collectors.toList());
        List<WFActivityActor_> removedActors = poFilteredActors.stream().filter(e -> !newActorIds.remove(e.getActorId())).collect(Collectors.toList());

        WFProcessInstanceId procId = Helper.convert(WFProcessInstanceId.class, activityInstance.getProcessInstanceId());

        createActorAssociations(procId, Helper.convert(WFActivityInstanceId.class, activityInstance.getId()), newActorIds, role);
        deleteActivityActorAssociations(procId, removedActors);
    }

    /**
     * Same diff as for activity actors, applied to the process-level actors of one role.
     */
    private void updateActorAssociations(IWFProcess process, List<String> newActors, WFAccessType.WFRole role) throws Exception {

        Criteria c = new Criteria();
        c.addCondition("wfProcessInstanceId", "=", process.getId().toString());
        List<WFProcessActor_> poProcessActors = pm.query("WFProcessActor_", c);

        List<ActorId> newActorIds = WFUtil.convertActorNamesToIds(newActors);
        List<WFProcessActor_> poFilteredActors = poProcessActors.stream().filter(e -> e.getRole() == role.getId()).collect(Collectors.toList());
        List<WFProcessActor_> removedActors = poFilteredActors.stream().filter(e -> !newActorIds.remove(e.getActorId())).collect(Collectors.toList());

        createActorAssociations(Helper.convert(WFProcessInstanceId.class, process.getId()), newActorIds, role);
        deleteProcessActorAssociations(removedActors);
    }

    /**
     * Creates one association per actor and logs the add event that matches the role. The created
     * rows are returned, and the list is empty for a null or empty input.
     */
    private List<WFActivityActor_> createActorAssociations(com.openpages.aurora.common.objectid.WFProcessInstanceId processId, WFActivityInstanceId activityId, List<ActorId> actorIds, WFAccessType.WFRole role) throws Exception {
        List<WFActivityActor_> activityActors = new ArrayList<WFActivityActor_>();
        if (actorIds != null && actorIds.size() > 0) {
            for (ActorId actorId : actorIds) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("wfActivityInstanceId", activityId);
                params.put("actorId", actorId);
                params.put("role", role.getId());
                activityActors.add((WFActivityActor_) (Object) pm.createObject("WFActivityActor_", params));
                logProcessEvent(processId, activityId, getWFProcessEventType(role.getId(), "create"), actorId);
            }
        }
        return activityActors;
    }

    /**
     * Every process-level actor added here is logged as processOwnerAdded, whatever role is
     * passed.
     */
    private List<WFProcessActor_> createActorAssociations(com.openpages.aurora.common.objectid.WFProcessInstanceId processId, List<ActorId> actorIds, WFAccessType.WFRole role) throws Exception {
        List<WFProcessActor_> processActors = new ArrayList<WFProcessActor_>();
        if (actorIds != null && actorIds.size() > 0) {
            for (ActorId actorId : actorIds) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("wfProcessInstanceId", processId);
                params.put("actorId", actorId);
                params.put("role", role.getId());
                processActors.add((WFProcessActor_) (Object) pm.createObject("WFProcessActor_", params));
                logProcessEvent(processId, null, WFProcessEventType.processOwnerAdded, actorId);
            }
        }
        return processActors;
    }

    /**
     * Deletes each association and logs the remove event for its stored role.
     */
    private void deleteActivityActorAssociations(com.openpages.aurora.common.objectid.WFProcessInstanceId processId, List<WFActivityActor_> associations) throws Exception {
        if (associations != null && associations.size() > 0) {
            for (WFActivityActor_ association : associations) {
                pm.deleteObject("WFActivityActor_", association.getWFActivityActorId());
                logProcessEvent(processId, association.getWFActivityInstanceId(), getWFProcessEventType(association.getRole(), "delete"), association.getActorId());
            }
        }
    }

    private void deleteProcessActorAssociations(List<WFProcessActor_> associations) throws Exception {
        if (associations != null && associations.size() > 0) {
            for (WFProcessActor_ association : associations) {
                pm.deleteObject("WFProcessActor_", association.getWFProcessActorId());
                logProcessEvent(association.getWFProcessInstanceId(), null, WFProcessEventType.processOwnerRemoved, association.getActorId());
            }
        }
    }

    /**
     * Maps role ids 1, 3 and 4 to assignee, subscriber and other-actor events for "create" or
     * "delete". Any other role id or behavior gives null.
     */
    private WFProcessEventType getWFProcessEventType(int roleId, String behavior) {

        WFProcessEventType type = null;

        if (behavior.equals("create")) {
            switch (roleId) {
            case 1:
                type = WFProcessEventType.assigneeAdded;
                break;
            case 3:
                type = WFProcessEventType.subscriberAdded;
                break;
            case 4:
                type = WFProcessEventType.otherActorsAdded;
                break;
            }
        } else if (behavior.equals("delete")) {
            switch (roleId) {
            case 1:
                type = WFProcessEventType.assigneeRemoved;
                break;
            case 3:
                type = WFProcessEventType.subscriberRemoved;
                break;
            case 4:
                type = WFProcessEventType.otherActorsRemoved;
                break;
            }
        }

        return type;
    }

    /**
     * Queries actors for the given instance ids in the chunks produced by createCriterias.
     */
    private List<WFActivityActor_> getActivityActors(List<WFActivityInstanceId> activityInstanceIds) throws Exception {
        List<WFActivityActor_> poActivityActor = new ArrayList<>();
        List<Criteria> cList = PersistenceUtil.createCriterias("wfActivityInstanceId", activityInstanceIds.stream().map(s -> String.valueOf(s)).collect(Collectors.toList()));
        for (Criteria c : cList) {
            poActivityActor.addAll(pm.query("WFActivityActor_", c));
        }
        return poActivityActor;
    }

    private List<WFProcessActor_> getProcessActors(WFProcessInstanceId processId) throws Exception {
        return getProcessActors(Collections.singletonList(processId));
    }

    private List<WFProcessActor_> getProcessActors(List<WFProcessInstanceId> processIds) throws Exception {
        List<WFProcessActor_> poProcessActors = new ArrayList<>();
        List<Criteria> cList = PersistenceUtil.createCriterias("wfProcessInstanceId", processIds.stream().map(s -> String.valueOf(s)).collect(Collectors.toList()));
        for (Criteria c : cList) {
            poProcessActors.addAll(pm.query("WFProcessActor_", c));
        }
        return poProcessActors;
    }

    /**
     * Fetches translations for the process's status key only when the shared cache does not
     * already hold them. The same cache object is otherwise returned.
     */
    private WFStrings getProcessStrings(WFProcessInstance_ poProc, WFStrings strings) throws Exception {
        WFAdminManager admMgr = new WFAdminManager(token);
        if (strings == null || strings.getStrings(poProc.getStatusMessagesKey()) == null) {
            strings = admMgr.getI18NStrings(poProc.getStatusMessagesKey(), strings);
        }
        return strings;
    }

    /**
     * Records this user's choice on a sub-activity of a multi-assignee activity, creating or
     * updating it. It returns true only when every user expanded from the assignees has a
     * completed sub-activity. Example: assignees expand to {a, b} and only a has completed, so the
     * result is false.
     */
    private boolean processSubActivity(String transitionName, IWFProcess proc, IWFActivityInstance activityInstance, IWFActivity activity) throws Exception {
        List<String> assignees = activityInstance.getAssignees();
        ActorVO actor = UserGroupCache.getActor(token.getActorId());

        List<IWFActivityInstance> subActivityInstances = ((WFActivityInstanceImpl) activityInstance).getSubActivities();

        WFActivityInstanceImpl subActivity = (WFActivityInstanceImpl) subActivityInstances.stream().filter(e -> e.getAssignees().contains(actor.getName())).findFirst().orElse(null);
        if (subActivity == null) {
            subActivity = new WFActivityInstanceImpl();
            subActivity.setAssignees(Arrays.asList(new String[] { actor.getName() }));
            subActivity.setActivityId(activity.getId());
            subActivity.setParentId(activityInstance.getId());
            subActivity.setAction(transitionName);
            subActivity.setState(WFActivityInstanceState.complete);
            subActivity = createActivityInstance(proc.getId(), subActivity);
            subActivityInstances.add(subActivity);
        } else if (!transitionName.equals(subActivity.getAction())) {
            subActivity.setAction(transitionName);
            updateActivityInstance(subActivity);
        }

        // Keyed by each sub-activity's first assignee. Collectors.toMap throws if two completed
        // sub-activities share that first assignee.
        Map<String, IWFActivityInstance> completedSubActivities = subActivityInstances.stream().filter(e -> e.getState().equals(WFActivityInstanceState.complete)).collect(Collectors.toMap(e -> e.getAssignees().get(0), Function.identity()));
        Set<String> userAssignees = WFUtil.getAllUsersFromActorList(assignees);

        for (String assignee : userAssignees) {
            if (completedSubActivities.get(assignee) == null)
                return false;
        }

        return true;
    }

    /**
     * Loads the children of the given top-level instances in chunks and builds each with its own
     * actors and the shared process context.
     */
    private List<IWFActivityInstance> getSubActivities(List<WFActivityInstance_> activityInstances, IWFProcessContext processContext) throws Exception {
        List<IWFActivityInstance> activities = new ArrayList<>();
        List<WFActivityInstance_> poSubActs = new ArrayList<WFActivityInstance_>();
        List<Criteria> cList = PersistenceUtil.createCriterias("wfParentId", activityInstances.stream().filter(ai -> ai.getWFParentId() == null).map(ai -> ai.getWFActivityInstanceId().toString()).collect(Collectors.toList()));
        for (Criteria c : cList) {
            poSubActs.addAll(pm.query("WFActivityInstance_", c));
        }
        Map<WFActivityInstanceId, List<WFActivityActor_>> poActivityActors = getActivityActors(poSubActs.stream().map(ai -> ai.getWFActivityInstanceId()).collect(Collectors.toList())).stream().collect(Collectors.groupingBy(WFActivityActor_::getWFActivityInstanceId));
        for (WFActivityInstance_ poSubAct : poSubActs) {
            List<WFActivityActor_> actors = poActivityActors.get(poSubAct.getWFActivityInstanceId());
            activities.add(buildActivityInstance(poSubAct, processContext, actors != null ? actors : Collections.emptyList(), Collections.emptyList()));
        }

        return activities;
    }

    /**
     * Null actors, context or sub-activities are loaded here. Promotion to the published version
     * happens before the three permissions are computed, so those permissions use the promoted
     * activity's access type.
     */
    private WFActivityInstanceImpl buildActivityInstance(WFActivityInstance_ poActivityInstance, IWFProcessContext processContext, List<WFActivityActor_> poActivityActors, List<IWFActivityInstance> subActs) throws Exception {
        if (poActivityActors == null)
            poActivityActors = getActivityActors(Collections.singletonList(poActivityInstance.getWFActivityInstanceId()));

        boolean pcCreated = false;
        if (processContext == null) {
            processContext = getProcessContext(Helper.convert(poActivityInstance.getWFProcessInstanceId()));
            pcCreated = true;
        }

        if (subActs == null)
            subActs = getSubActivities(Collections.singletonList(poActivityInstance), processContext);

        WFActivityInstanceImpl activityInstance = WFObjectMapper.convertToApi(poActivityInstance, poActivityActors, subActs, getSubProcesses(poActivityInstance));
        // The last comment is filled here only when this method created the context itself. A
        // context passed in is expected to be filled by the caller.
        if (activityInstance.getPreviousActivityId() != null && pcCreated) {
            ((WFProcessImpl) processContext).setLastTransitionComment(getLastTransitionComment(activityInstance.getPreviousActivityId()));
        }
        activityInstance.setProcessContext(processContext);
        promoteActivityInstance(activityInstance, processContext);
        activityInstance.setCanReadResource(canPerform((IWFActivityInstance) activityInstance, WFAccessType.WFAccess.Read));
        activityInstance.setCanUpdateResource(canPerform((IWFActivityInstance) activityInstance, WFAccessType.WFAccess.Update));
        activityInstance.setCanProcessTransition(canPerform((IWFActivityInstance) activityInstance, WFAccessType.WFAccess.ProcessTransition));

        return activityInstance;
    }

    /**
     * When the registry flag, true by default, is set and the process version is no longer
     * published, the instance's activity is matched by name in the published definition. The
     * instance and the context then move to that version. An activity missing from the published
     * version is left as it is.
     */
    private void promoteActivityInstance(WFActivityInstanceImpl activityInstance, IWFProcessContext processContext) throws WFServiceException {
        boolean keepOnLatest = AuroraRegistry.getBooleanValue(WF_REGISTRY_PATH + "/Keep active workflows on latest published version", true);
        if (keepOnLatest) {
            WFProcessDefinitionImpl vProcDef = (WFProcessDefinitionImpl) WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(processContext.getProcessVersionId());
            if (vProcDef.getState() != WFProcessDefinitionState.published) {
                WFProcessDefinitionImpl pProcDef = (WFProcessDefinitionImpl) WFProcessDefinitionCache.getCache().getProcessDefinition(vProcDef.getId(), false);
                IWFActivity activity = pProcDef.getActivity(vProcDef.getActivity(activityInstance.getActivityId()).getName());
                if (activity != null) { // the activity may not exist in the published version
                    activityInstance.setActivityId(activity.getId());
                    if (processContext != null) {
                        ((WFProcessImpl) processContext).setProcessVersionId(pProcDef.getVersionId());
                    }
                }
            }
        }
    }
    
    /**
     * Lightweight build used by the search. It takes the actors from the prepared map and builds a
     * separate process context from the preloaded row. Permissions are computed only when the
     * process row is present.
     */
    private WFActivityInstanceImpl buildActivityInstance(WFActivityInstance_ poActivityInstance, WFProcessInstance_ poProcessInstance, Resource_ poResource, Map<WFActivityInstanceId, List<WFActivityActor_>> activityInstanceActorsMap, Map<WFProcessInstanceId, List<WFProcessActor_>> processActorsMap, WFStrings strings) throws Exception {
        WFActivityInstanceImpl activityInstance = WFObjectMapper.convertToApi(poActivityInstance, activityInstanceActorsMap.get(poActivityInstance.getWFActivityInstanceId()));
        if (poProcessInstance != null) {
            WFProcessImpl process = WFObjectMapper.convertToApi(poProcessInstance, processActorsMap.get(poProcessInstance.getWFProcessInstanceId()), null, getProcessStrings(poProcessInstance, strings));
            if (poResource != null) {
                process.setResourceContext(WFObjectMapper.convertToAPI(poResource, canRead(poResource)));
            }
            activityInstance.setProcessContext(process.createProcessContext());

            activityInstance.setCanReadResource(canPerform((IWFActivityInstance) activityInstance, WFAccessType.WFAccess.Read));
            activityInstance.setCanUpdateResource(canPerform((IWFActivityInstance) activityInstance, WFAccessType.WFAccess.Update));
            activityInstance.setCanProcessTransition(canPerform((IWFActivityInstance) activityInstance, WFAccessType.WFAccess.ProcessTransition));
        }

        return activityInstance;
    }

    /* Process.EventLog logging */
    public WFProcessLog_ logProcessEvent(WFProcessInstanceId processInstanceId, WFActivityInstanceId activityInstanceId, WFProcessEventType type, ActorId actorId) throws Exception {
        // Plain event without message, label key or error.
        return logProcessEvent(processInstanceId, activityInstanceId, type, null, null, actorId, null);
    }

    private WFProcessLog_ logProcessEvent(WFProcessInstanceId processInstanceId, WFActivityInstanceId activityInstanceId, WFProcessEventType type, String message, I18NStringKey i18nKey, ActorId actorId, Exception e)
        throws Exception {
        HashMap<String, Object> params = prepareLogParams(processInstanceId, activityInstanceId, type, message, i18nKey, actorId, e);
        return (WFProcessLog_) (Object) pm.createObject("WFProcessLog_", params);
    }

    /**
     * Builds the log row fields. A non-empty explicit message wins over the key's text. Without
     * any key, the message is used, or a single space when it is null. An exception adds its error
     * code and its non-null parameters joined by '|'. Example: parameters ["a", null, "b"] give
     * "a|b".
     */
    private HashMap<String, Object> prepareLogParams(WFProcessInstanceId processInstanceId, WFActivityInstanceId activityInstanceId, WFProcessEventType type, String message, I18NStringKey i18nKey, ActorId actorId, Exception e) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("wfProcessInstanceId", processInstanceId);
        params.put("wfActivityInstanceId", activityInstanceId);
        params.put("actorId", actorId);

        if (i18nKey == null) {
            // When no key is given, the default key for the event type is looked up, which may
            // also return none.
            i18nKey = WFUtil.getProcessEventKeyCode(type);
        }

        if (i18nKey != null) {
            params.put("message", StringUtil.isGood(message) ? message : i18nKey.getKeyValue());
            params.put("i18nKeyId", i18nKey.getKeyId());
        } else {
            params.put("message", message == null ? " " : message);
        }

        params.put("type", type.getId());
        params.put("createdBy", token.getActorId());
        params.put("createdDate", new Date());
        if (e != null) {
            OpenpagesException ope = null;
            if (e instanceof OpenpagesException)
                ope = ((OpenpagesException) e);
            else
                ope = new WFServiceException(e);
            params.put("errorMessageId", new ErrorMessageId(ope.getCode()));
            if (ope.getParameters() != null && ope.getParameters().size() > 0) {
                StringBuilder paramBuilder = new StringBuilder();
                for (Object param : ope.getParameters()) {
                    if (param != null) {
                        if (paramBuilder.length() > 0)
                            paramBuilder.append('|');
                        paramBuilder.append(param.toString());
                    }
                }
                params.put("errorParams", paramBuilder.toString());
            }
        }
        return params;
    }

    /**
     * Logs a transition using its name as message and, when it has a label key, the resolved i18n
     * key as well.
     */
    WFProcessLog_ logProcessEvent(com.ibm.openpages.api.metadata.Id processInstanceId, com.ibm.openpages.api.metadata.Id activityInstanceId, IWFTransition transition, boolean routedByGateway) throws Exception {
        String keyCode = ((WFTransitionImpl) transition).getNameLabelKey();
        I18NStringKey key = null;
        if (keyCode != null) {
            I18NManager i18nMgr = new I18NManager(token);
            key = i18nMgr.getKey(workflowKeyCatId, keyCode);
        }
        return logProcessEvent(Helper.convert(WFProcessInstanceId.class, processInstanceId), activityInstanceId != null ? Helper.convert(WFActivityInstanceId.class, activityInstanceId) : null, routedByGateway ? WFProcessEventType.routedByGateway : WFProcessEventType.transition, transition.getName(), key, null, (Exception)null);
    }

    WFProcessLog_ logProcessEvent(com.ibm.openpages.api.metadata.Id processInstanceId, com.ibm.openpages.api.metadata.Id activityInstanceId, WFProcessEventType type, com.ibm.openpages.api.metadata.Id actorId) throws Exception {
        return logProcessEvent(processInstanceId, activityInstanceId, type, null, actorId, null);
    }

    WFProcessLog_ logProcessEvent(com.ibm.openpages.api.metadata.Id processInstanceId, com.ibm.openpages.api.metadata.Id activityInstanceId, WFProcessEventType type, String message, com.ibm.openpages.api.metadata.Id actorId, Exception e) throws Exception {
        return logProcessEvent(Helper.convert(WFProcessInstanceId.class, processInstanceId), activityInstanceId != null ? Helper.convert(WFActivityInstanceId.class, activityInstanceId) : null, type, message, null, actorId != null ? Helper.convert(ActorId.class, actorId) : null, e);
    }

    /**
     * Logs a failed transition against the process's current activity instance. It writes through
     * an "addProcessLog" task instead of creating the row directly.
     */
    void logFailedProcessEvent(com.ibm.openpages.api.metadata.Id processId, String message, Exception e) throws Exception {
        IWFProcess process = getProcess(processId);
        com.ibm.openpages.api.metadata.Id activityInstanceId = process.getCurrentActivityInstance() == null ? null : process.getCurrentActivityInstance().getId();
        HashMap<String, Object> params = prepareLogParams(Helper.convert(WFProcessInstanceId.class, process.getId()), activityInstanceId != null ? Helper.convert(WFActivityInstanceId.class, activityInstanceId) : null, WFProcessEventType.failedTransition, message, null, null, e);
        PersistentObjectTask task = new PersistentObjectTask("addProcessLog", token, "WFProcessLog_", params);
        pm.executeTask("WFProcessLog_", task, false);
    }

    /* Evaluates a condition for the resource with the given id. **/
    public boolean evaluateCondition(IWFConditionEval conditionEval, com.ibm.openpages.api.metadata.Id resourceId) throws Exception {
        // Builds a plain evaluation context for the resource id with no attributes and evaluates
        // the condition against it without a report.
        EvaluationContext context = new EvaluationContext(token, getServiceFactory(), resourceId, null);
        return WFEvaluationUtil.evaluateCondition(context, conditionEval, null);
    }

    /**
     * Allows to evaluate a condition for a resource
     */
    public boolean evaluateCondition(IWFConditionEval conditionEval, Resource res) throws Exception {
        // Wraps the stored resource as a GRC object first, so that conditions can read its fields.
        IGRCObject grcObject = ResourceServiceUtil.createGRCObjectForResource(getServiceFactory(), res);
        EvaluationContext context = new EvaluationContext(token, getServiceFactory(), grcObject, null);
        return WFEvaluationUtil.evaluateCondition(context, conditionEval, null);
    }

    /* Evaluates an IWFEvalUnit for a resource with the given attributes. **/
    public Object evaluate(IWFEvalUnit evalUnit, Resource res, WFEvaluationUtil.ExpectedType expectedType, Map<String, Object> attributes) throws Exception {
        IGRCObject grcObject = ResourceServiceUtil.createGRCObjectForResource(getServiceFactory(), res);
        // Evaluates against the resource with the caller's attributes. expectedType controls
        // whether a single value or a list is returned.
        EvaluationContext context = new EvaluationContext(token, getServiceFactory(), grcObject, attributes);
        return WFEvaluationUtil.evaluate(context, evalUnit, expectedType);
    }
}
