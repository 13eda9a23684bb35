/*
 * Runs GRC triggers around intercepted repository methods in two phases that share one
 * TriggerContext. processTriggerRule runs first: it looks up the cached definitions for the
 * operation and the PRE or POST position, builds an event from the intercepted method's name and
 * arguments, and keeps the definitions whose rule accepts that event. It stores the event in the
 * context under EVENT. processTriggerAction runs afterwards with the returned list: it reads that
 * event back and calls each definition's handlers in list order, taking an exclusive lock first
 * when a handler asks for one. The context also supplies the operation, method name, object type
 * and returned object that the event builders depend on.
 */
package com.ibm.openpages.api.service.local.trigger;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.MoveConflictBehavior;
import com.ibm.openpages.api.application.MoveObjectOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.trigger.AbstractEventHandler;
import com.ibm.openpages.api.trigger.AbstractRule;
import com.ibm.openpages.api.trigger.GRCTriggerException;
import com.ibm.openpages.api.trigger.TriggerPositionType;
import com.ibm.openpages.api.trigger.events.AbstractEvent;
import com.ibm.openpages.api.trigger.events.GRCTriggerEventFactory;
import com.ibm.openpages.api.trigger.events.TriggerEventType;
import com.ibm.openpages.service.query.QueryOptions;
import com.openpages.aurora.common.SynchronizationMonitor;
import com.openpages.aurora.common.logging.LogUtils;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.CopyOptions;
import com.openpages.sdk.repository.MoveOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.Version;
import com.openpages.sdk.trigger.TriggerContext;
import com.openpages.sdk.trigger.TriggerException;
import com.openpages.sdk.trigger.TriggerUtil;
import com.openpages.sdk.trigger.grc.GRCTriggerCache;
import com.openpages.sdk.trigger.grc.GRCTriggerDefinition;
import com.openpages.sdk.trigger.grc.GRCTriggerEventHandlerDefinition;
import com.openpages.sdk.trigger.grc.GRCTriggerRuleDefinition;
import com.openpages.sdk.trigger.object.TriggerConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * GRC Trigger manager. This class is used to create the appropriate event, process rules, and the execute handlers
 * on matching triggers by using functions defined in this triggerManager.
 */
public class GRCTriggerManager {

    /**
     * Context attribute key for the event. processTriggerRule writes it and processTriggerAction
     * reads it, so both phases see the same event instance.
     */
    public static String EVENT = "GRC.Event";

    /**
     * Context attribute key for the TriggerPositionType. It is written again before each rule is
     * evaluated.
     */
    public static String POSITION = "Position";


    public static String TRIGGERDEF = "TriggerDef";

    static Logger logger = LoggerFactory.getSimpleLogger();

    /**
     * Error code looked up in ErrorMessageCache when an OpenPagesException from rule or handler
     * code is rewrapped as a TriggerException.
     */
    public static final int TRIGGER_ERROR_CODE = -72;

    /**
     * Process trigger definitions.
     *
     * @param applicableTriggerDefinitions Applicable trigger definitions to be processed.
     * @param context
     * @param methodSig
     * @throws Exception
     */
    public static void processTriggerAction(List<GRCTriggerDefinition> applicableTriggerDefinitions,
        TriggerContext context, String methodSig) throws Exception {
        // for each applicable trigger, process rule/execute actions
        try {

            // The event is not rebuilt here. It comes from the context that processTriggerRule
            // filled, so that method must have run earlier on the same TriggerContext.
            AbstractEvent event = (AbstractEvent) context.getContextAttribute(EVENT);
            // event handler should be executed for each trigger definition in the same order as in
            // the cache
            processActionsForEvent(event, applicableTriggerDefinitions, context, methodSig);

        }
        catch (OpenPagesException oe) {
            // convert to trigger exception with the original error params.
            ErrorMessage message = ErrorMessageCache.getMessage(TRIGGER_ERROR_CODE);
            // The only error parameter is the original exception's message. The exception itself
            // is kept as the cause.
            List<Object> errorParams = new ArrayList<>();
            errorParams.add(oe.getMessage());
            throw new TriggerException(message, errorParams, oe);

        }
        catch (GRCTriggerException te) {
            // Trigger exceptions raised by handlers are rethrown unchanged, so they keep their own
            // error message. They are caught ahead of the Throwable branch so they are not wrapped
            // a second time.
            throw te;
        }
        catch (TriggerException te) {
            throw te;
        }
        catch (Throwable e) {
            // Any other failure, including runtime errors from handler code, becomes a
            // GRCTriggerException with error -24, an empty parameter list and the original as
            // cause.
            ErrorMessage message = ErrorMessageCache.getMessage(-24);
            throw new GRCTriggerException(message, new ArrayList<>(), e);
        }
    }

    /**
     * Processes all the handlers for an event. The order of the handlers processing is the same as the order of the
     * corresponding trigger definitions in the cache.
     *
     * @param event                        event used for processing handlers.
     * @param applicableTriggerDefinitions List of triggers which are applicable for the event.
     * @param context                      trigger context
     * @param methodSig                    signature of the invoked method.
     * @throws Exception any exception thrown by the event-handlers used for eventHandling
     */
    private static void processActionsForEvent(AbstractEvent event,
        List<GRCTriggerDefinition> applicableTriggerDefinitions,
        TriggerContext context,
        String methodSig) throws Exception {

        // A null list runs nothing. The empty list that processTriggerRule returns when nothing
        // applies also runs nothing.
        if (applicableTriggerDefinitions != null) {
            for (GRCTriggerDefinition def : applicableTriggerDefinitions) {
                // Definitions in this list came from processTriggerRule, which adds only those
                // with a non-null rule definition. That is what makes the later
                // ruleDef.getAttributes() call reachable without a null check here.
                GRCTriggerRuleDefinition ruleDef = def.getRuleDefinition();
                List<GRCTriggerEventHandlerDefinition> handlerDefs = def.getEventHandlers();

                Context apiContext = new Context();
                apiContext.put(Context.SERVICE_SESSION, event.getContext());



                // iterate through the handler definitions
                for (GRCTriggerEventHandlerDefinition handlerDef : handlerDefs) {


                    // Each handler definition supplies its own instance. The cast means a
                    // configured class that is not an AbstractEventHandler fails here and reaches
                    // the Throwable branch of processTriggerAction.
                    AbstractEventHandler handler = (AbstractEventHandler) handlerDef.getInstance();


                    // check if handler is qualified to acquire lock. If so, acquire a lock.
                    String excOpBy = handlerDef.getExclusiveOperationBy();
                    // A lock is taken only when the handler names an exclusive-operation key and
                    // the context holds no exclusive lock yet. After the first lock, later
                    // handlers with a key run under the already held lock instead of locking
                    // again.
                    if (excOpBy != null && !excOpBy.isEmpty()
                        && !context.isAnyExclusiveOperationLockAcquired()) {
                        logger.debug(
                            "Acquiring lock for the exclusive operation by \"{}\" for the trigger \"{}\" with operation \"{}\"",
                            excOpBy, def.getName(),
                            event.getPosition().toString());

                        setExclusiveOperationBy(excOpBy, context);
                    }

                    // The rule's attributes are pushed into the handler before each handleEvent
                    // call, so the handler sees the configuration of the trigger it belongs to.
                    handler.setRuleAttributes(ruleDef.getAttributes());
                    // The start time is 0 when debug logging is off. It is only used by the
                    // matching exit log.
                    long startTime = logHandlerEnterAndReturnTime(methodSig, event, def, handler);
                    boolean handled = handler.handleEvent(event);
                    logHandlerExit(methodSig, event, def, handler, handled, startTime);

                    // if current handler did not handle the event then stop processing handlers for the event
                    if (handled == false) {
                        break;
                    }
                }
            }
        }

    }

    /**
     * Get the applicable trigger definitions, evaluate the rules and get the appropriate definition cache based on
     * the event type and event position
     *
     * @param session            cif session.
     * @param args               arguments of the business method.
     * @param operation          operation the trigger definitions are looked up by.
     * @param context            trigger context.
     * @param isPost             if true, trigger is POST, otherwise PRE
     * @return The applicable list of {@link GRCTriggerDefinition} which can be used for processing later.
     * @throws Exception any exception thrown by the cif apis used for rule evaluation.
     */
    public static List<GRCTriggerDefinition> processTriggerRule(OpenpagesSession session, Object[] args,
        String operation, String methodSig, TriggerContext context, boolean isPost) throws Exception {

        // PRE is the default. POST is chosen only when isPost is true.
        TriggerPositionType position = TriggerPositionType.PRE;
        if (isPost) {
            position = TriggerPositionType.POST;
        }


        // get all trigger definitions based on operation and position
        List<GRCTriggerDefinition> possibleDefinitions =
            GRCTriggerCache.getCache().getGRCTriggerDefinition(position.getPosition(), operation);

        // When no definitions are cached for this position and operation, the context is left
        // untouched: no operation is set, no event is built and no attributes are added.
        if (possibleDefinitions == null || possibleDefinitions.isEmpty()) {
            return Collections.<GRCTriggerDefinition>emptyList();
        }

        // The operation must be set before createEvent, because createEvent derives the event type
        // from context.getOperation().
        context.setOperation(operation);

        List<GRCTriggerDefinition> applicableTriggerDefinitions = new ArrayList<>();

        // The event is built once and shared by every rule evaluated below. Rules therefore all
        // see the same instance, including any changes an earlier rule makes to it.
        AbstractEvent event = null;

        // Create the Event Object - we need this here to get to the trigger rules which use them
        event = createEvent(session, context, args, position);

        // A null event means createEvent did not recognise the method name. The failure is only
        // logged and an empty list is returned, so no rule or handler runs for this call.
        if (event == null) {
            String safePos = position == null ? "null" : position.getPosition();
            logger.error("GRCTriggerEventFactory returned null event based on parameters: \n\tmethod: " + methodSig
                + "\n\targs: " + args + "\n\tposition: "
                + safePos + "\n");
        }
        else {
            // Iterate through each
            for (GRCTriggerDefinition grcTriggerDefinition : possibleDefinitions) {
                // Object types are compared ignoring case, so "Risk" matches "risk". The
                // definition is skipped only when both types are valid strings by TriggerUtil's
                // test and they differ. If either side fails that test, the definition still goes
                // to rule evaluation.
                String objectType = context.getObjectType();
                String definitionObjectType = grcTriggerDefinition.getObjectType();

                //check only if both the object type's are valid.
                if (TriggerUtil.isValidString(objectType) && TriggerUtil.isValidString(definitionObjectType)
                    && !objectType.equalsIgnoreCase(definitionObjectType)) {
                    continue;
                }

                // get the rule definition based on trigger definition.
                GRCTriggerRuleDefinition ruleDef = grcTriggerDefinition.getRuleDefinition();

                // A definition without a rule definition is never treated as applicable.
                if (ruleDef != null) {
                    long applicableStartTime = System.nanoTime();

                    // create the rule object
                    AbstractRule rule = (AbstractRule) ruleDef.getInstance();
                    // Position and event are written again before every rule, so a rule that
                    // removed or replaced them does not change what the next rule sees.
                    context.addContextAttribute(POSITION, position);
                    context.addContextAttribute(EVENT, event);

                    // evaluate the rule object
                    boolean isApplicable = rule.isApplicable(event);

                    // if the rule is applicable then add it to the list to be returned.
                    if (isApplicable) {
                        applicableTriggerDefinitions.add(grcTriggerDefinition);
                        // restore the event attribute if the rule removed it
                        if (context.getContextAttribute(EVENT) == null) {
                            context.addContextAttribute(EVENT, event);
                        }
                    }

                    logRuleIsApplicable(methodSig, event, grcTriggerDefinition, position, ruleDef, isApplicable,
                        applicableStartTime);
                }
            }

        }

        // The applicable definitions keep the cache order, and processTriggerAction runs their
        // handlers in that order.
        return applicableTriggerDefinitions;
    }

    /**
     * create the appropriate event based on the operation that it is configured
     *
     * @param session
     * @param context
     * @param args
     * @param position
     * @return
     * @throws Exception
     */
    public static AbstractEvent createEvent(OpenpagesSession session, TriggerContext context, Object[] args,
        TriggerPositionType position) throws Exception {

        // The event type comes from the operation name that processTriggerRule stored on the
        // context just before.
        TriggerEventType eventType = TriggerEventType.getEventForName(context.getOperation());
        GRCTriggerEventFactory factory = GRCTriggerEventFactory.getFactory();
        AbstractEvent event = null;

        // The event builder is chosen by the intercepted method's name. Each branch reads argument
        // positions fixed by that method's signature, and any name not listed leaves the event
        // null.
        String methodName = context.getMethodName();
        Context apiContext = new Context();
        apiContext.put(Context.SERVICE_SESSION, session);

        // These four methods all carry a Resource, or an id and version, in their arguments, so
        // they share the create/update path that also resolves the parent and the after-state.
        if (methodName.equals("createResource")
            || methodName.equals("checkinFile")
            || methodName.equals("updateResource")
            || methodName.equals("createResourceWithRelations")) {

            event = createEventForCreateObjectAndUpdateObject(session, context, eventType, position, factory, apiContext,
                args);
        }
        else if (methodName.equals("deleteAssociatedResource")) {

            // For deleteAssociatedResource the deleted object's id is the second argument.
            // Anything other than a ResourceId there is rejected with a plain Exception.
            if (!(args[1] instanceof ResourceId)) {
                throw new Exception("Unexpected 2nd arg. Not resource id.");
            }

            ResourceId resourceId = (ResourceId) args[1];
            Id grcObjectId = GRCObjectConverter.convertSDKIDToGRCID(resourceId);
            event = factory.createEvent(eventType, grcObjectId, position, apiContext);
        }
        else if (methodName.equals("deleteResource")) {
            // deleteResource accepts either one ResourceId or a List of them as the first
            // argument. Any other type is rejected.
            if (args[0] instanceof ResourceId) {
                ResourceId resourceId = (ResourceId) args[0];
                Id grcObjectId = GRCObjectConverter.convertSDKIDToGRCID(resourceId);
                event = factory.createEvent(eventType, grcObjectId, position, apiContext);
            }
            else if (args[0] instanceof List) {
                // The event is created with the accumulating list of converted ids. When the list
                // is empty the loop body never runs, and the event stays null.
                try {
                    List<ResourceId> resourceIdList = (List<ResourceId>) args[0];
                    List<Id> grcObjectIds = new ArrayList<>();
                    for (ResourceId resourceId : resourceIdList) {
                        Id grcObjectId = GRCObjectConverter.convertSDKIDToGRCID(resourceId);
                        grcObjectIds.add(grcObjectId);
                        event = factory.createEvent(eventType, grcObjectIds, position, apiContext);
                    }
                }
                catch (ClassCastException e) {
                    throw new Exception("Unexpected first argument. Not a list of resource ids");
                }
            }
            else {
                throw new Exception("Unexpected first argument. Not resource id");
            }
        }
        else if (methodName.equals("addAssociationsToSet")
            || methodName.equals("removeAssociationsFromSet")) {

            // Association changes come in two shapes: one parent at index 1 with a list of
            // children at index 2, or a list of parents at index 1 with one child at index 2. Any
            // other type at index 1 leaves the event null.
            if (args[1] instanceof ResourceId) {

                ResourceId parentResourceId = (ResourceId) args[1];
                Id parentGrcObjectId = GRCObjectConverter.convertSDKIDToGRCID(parentResourceId);

                List<ResourceId> resourceIdList = (List<ResourceId>) args[2];
                List<Id> childGrcObjectIds = new ArrayList<>();
                for (ResourceId childResourceId : resourceIdList) {
                    Id childGrcObjectId = GRCObjectConverter.convertSDKIDToGRCID(childResourceId);
                    childGrcObjectIds.add(childGrcObjectId);
                }
                event = factory.createEvent(eventType, parentGrcObjectId, childGrcObjectIds, position, apiContext);
            }
            else if (args[1] instanceof List) {
                ResourceId childResourceId = (ResourceId) args[2];
                Id childGrcObjectId = GRCObjectConverter.convertSDKIDToGRCID(childResourceId);
                List<Id> parentGrcObjectIds = new ArrayList<>();
                for (ResourceId parentResourceId : (List<ResourceId>) args[1]) {
                    Id parentGrcObjectId = GRCObjectConverter.convertSDKIDToGRCID(parentResourceId);
                    parentGrcObjectIds.add(parentGrcObjectId);
                }

                event = factory.createEvent(eventType, parentGrcObjectIds, childGrcObjectId, position, apiContext);
            }

        }
        else if (methodName.equals("reassignPrimaryAssociation")) {

            // The single parent is wrapped in a one-element list, so this method uses the same
            // factory overload as the many-parents association form.
            ResourceId parentResourceId = (ResourceId) args[1];
            Id parentGrcObjectId = GRCObjectConverter.convertSDKIDToGRCID(parentResourceId);

            ResourceId childResourceId = (ResourceId) args[2];
            Id childGrcObjectId = GRCObjectConverter.convertSDKIDToGRCID(childResourceId);

            event = factory.createEvent(eventType, Collections.singletonList(parentGrcObjectId), childGrcObjectId,
                position, apiContext);
        }
        else if (methodName.equals("copyResource")) {
            // For copyResource the source id is the first argument and the destination id the
            // second.
            ResourceId sourceResourceId = (ResourceId) args[0];
            Id sourceGrcObjectId = GRCObjectConverter.convertSDKIDToGRCID(sourceResourceId);

            ResourceId targetResourceId = (ResourceId) args[1];
            Id targetGrcObjectId = GRCObjectConverter.convertSDKIDToGRCID(targetResourceId);

            event = factory.createEvent(eventType, sourceGrcObjectId, targetGrcObjectId, position, apiContext);
        }
        else if (methodName.equals("copyAssociatedResource")) {
            // For copyAssociatedResource the argument order is source, target, new name and
            // CopyOptions, at indexes 1 to 4. The context's returned object is also passed to the
            // event.
            ResourceId sourceResourceId = (ResourceId) args[1];
            ResourceId targetResourceId = (ResourceId) args[2];
            String destinationName = (String) args[3];

            Id sourceGrcObjectId = GRCObjectConverter.convertSDKIDToGRCID(sourceResourceId);
            Id targetGrcObjectId = GRCObjectConverter.convertSDKIDToGRCID(targetResourceId);

            event = factory.createEvent(eventType, sourceGrcObjectId, targetGrcObjectId, destinationName,
                (CopyOptions) args[4], position, apiContext, context.getReturnedObject());
        }
        else if (methodName.equals("moveResource")) {
            // A plain move carries no new name and no move options into the event.
            ResourceId sourceResourceId = (ResourceId) args[0];
            ResourceId targetResourceId = (ResourceId) args[1];
            event = factory.createEvent(eventType, Helper.convert(sourceResourceId), Helper.convert(targetResourceId),
                null, null, position, apiContext);
        }
        else if (methodName.equals("moveAssociatedResource")) {
            ResourceId sourceResourceId = (ResourceId) args[1];
            ResourceId targetResourceId = (ResourceId) args[2];
            // The repository MoveOptions are converted to GRC MoveObjectOptions before the event
            // is created.
            MoveOptions sdkOptions = (MoveOptions) args[3];
            event = factory.createEvent(eventType, Helper.convert(sourceResourceId), Helper.convert(targetResourceId),
                null, convert(sdkOptions, apiContext), position, apiContext);
        }
        else if (methodName.equals("renameResource")) {
            // A plain rename has no target and no options, only the source id and the new name.
            ResourceId sourceResourceId = (ResourceId) args[0];
            String newName = (String) args[1];
            event = factory.createEvent(eventType, Helper.convert(sourceResourceId),
                null, newName, null, position, apiContext);
        }
        else if (methodName.equals("renameAssociatedResource")) {
            // The associated rename carries source, target, new name and MoveOptions at indexes 1
            // to 4. The options are converted the same way as for moveAssociatedResource.
            ResourceId sourceResourceId = (ResourceId) args[1];
            ResourceId targetResourceId = (ResourceId) args[2];
            String newName = (String) args[3];
            MoveOptions sdkOptions = (MoveOptions) args[4];
            event = factory.createEvent(eventType, Helper.convert(sourceResourceId), Helper.convert(targetResourceId),
                newName, convert(sdkOptions, apiContext), position, apiContext);

        }
        else if (methodName.equals("query")) {
            String query = (String) args[0];
            // The start index is unboxed from an Integer argument, so a null second argument
            // throws NullPointerException here.
            int startIndex = (Integer) args[1];
            QueryOptions options = (QueryOptions) args[2];
            event = factory.createEvent(eventType, query, startIndex, options, position, apiContext);
        }
        else if (methodName.equals("findResources")
            || methodName.equals("listNodes")
            || methodName.equals("getNodes")) {
            //create an event with signature intact
            event = factory.createEvent(eventType, position, apiContext, args);
        }
        // The result is null for method names not handled above, and processTriggerRule logs that
        // case.
        return event;
    }

    /**
     * Convert {@link MoveOptions} from CIF to {@link MoveObjectOptions} for GRC.
     * @param sdkOptions cif move options.
     * @param apiContext api context used to look up the content types.
     * @return grc move options.
     */
    private static MoveObjectOptions convert(MoveOptions sdkOptions, Context apiContext) {
        MoveObjectOptions options = new MoveObjectOptions();
        // Conflict codes map as follows: 1 to OVERWRITE, 2 to USEEXISTING, and any other value,
        // such as 0, to ERROR.
        switch (sdkOptions.getConflictResolution()) {
            case 1:
                options.setConflictBehavior(MoveConflictBehavior.OVERWRITE);
                break;
            case 2:
                options.setConflictBehavior(MoveConflictBehavior.USEEXISTING);
                break;
            default:
                options.setConflictBehavior(MoveConflictBehavior.ERROR);
                break;
        }

        IServiceFactory sFac = ServiceFactory.getServiceFactory(apiContext);

        // When content types are not ignored, each included ContentTypeId is converted and
        // resolved through the metadata service. When they are ignored, the children types to move
        // are left unset.
        if (!sdkOptions.getContentTypeOptions().isContentTypeIgnore()) {
            List<ContentTypeId> contentTypes = sdkOptions.getContentTypeOptions().getContentTypesToInclude();
            options.setChildrenTypesToMove(contentTypes.stream()
                .map(elem -> sFac.createMetaDataService().getType(Helper.convert(elem))).collect
                    (Collectors.toList()));

        }
        return options;
    }

    /**
     * Create an event for createObject and updateObject.
     *
     * @param session
     * @param context
     * @param eventType
     * @param position
     * @param factory
     * @param apiContext
     * @param args
     * @return
     * @throws Exception
     */
    private static AbstractEvent createEventForCreateObjectAndUpdateObject(OpenpagesSession session,
        TriggerContext context, TriggerEventType eventType,
        TriggerPositionType position, GRCTriggerEventFactory factory, Context apiContext, Object[] args)
        throws Exception {
        // This holds the before-state of the object. For UPDATE_OBJECT it may be fetched from the
        // repository rather than taken from the arguments.
        Resource resource = getUpdatingResource(session, eventType, args);


        AbstractEvent event;
        // A folder gets a folder event without resolving a primary parent, relations or a POST
        // after-state.
        if (resource.getIsFolder()) {
            IFolder folderObject = GRCObjectConverter.convertSDKToFolder(session, resource);
            event = factory.createEvent(eventType, folderObject, position, apiContext);
        }
        else {
            IGRCObject grcObject = GRCObjectConverter.convertSDKToGRC(session, resource);
            // The primary parent is read from the thread's current TriggerContext via
            // TriggerContext.get(), not from the context parameter. It is read under the
            // resource-trigger primary-parent key.
            Resource parentResource =
                (Resource) TriggerContext.get().getContextAttribute(TriggerConstants.ResourceTriggerConstants
                    .CONTEXT_ATTR_PRIMARY_PARENT);
            Id parentId = null;
            // The Id is built from the parent's numeric id as a string, for example 4711 gives
            // Id("4711"). With no parent attribute, the object's primary parent is set to null.
            if (parentResource != null) {
                long id = parentResource.getResourceId().getId();
                parentId = new Id(Long.toString(id));
            }
            grcObject.setPrimaryParent(parentId);

            // For POST triggers, also pass the updated resource object to the event
            Resource retResource = getUpdatedResource(session, context, eventType, position, args);
            Id[] additionalParents = null;
            Id[] children = null;
            // Only CREATE_OBJECT_W_RELATIONS reads arguments 2 and 3, as ResourceId arrays of
            // additional parents and children. A null array stays null rather than becoming an
            // empty one.
            if (TriggerEventType.CREATE_OBJECT_W_RELATIONS.equals(eventType)) {
                additionalParents =
                    args[2] != null ? Arrays.asList((ResourceId[]) args[2]).stream()
                        .map((ResourceId resId) -> Helper.convert(resId))
                        .collect(Collectors.toList()).toArray(new Id[0])
                        : null;
                children = args[3] != null
                    ? Arrays.asList((ResourceId[]) args[3]).stream()
                    .map((ResourceId resId) -> Helper.convert(resId))
                    .collect(Collectors.toList()).toArray(new Id[0])
                    : null;
            }
            // Without an after-state, the single-object overload is used. Otherwise both before
            // and after objects go to the event.
            if (retResource == null) {
                event = factory.createEvent(eventType, grcObject, position, apiContext,
                    additionalParents, children);
            }
            else {
                IGRCObject retObject = GRCObjectConverter.convertSDKToGRC(session, retResource);
                // The after-state object is given the same primary parent as the before-state
                // object, so the two agree on parent.
                retObject.setPrimaryParent(parentId);

                event = factory.createEvent(eventType, grcObject, retObject, position, apiContext,
                    additionalParents, children);
            }
        }
        return event;
    }

    /**
     * get update action resource object
     *
     * @param session
     * @param context
     * @param eventType
     * @param position
     * @param args
     * @return
     * @throws Exception
     */
    private static Resource getUpdatedResource(OpenpagesSession session, TriggerContext context,
        TriggerEventType eventType, TriggerPositionType position,
        Object[] args)
        throws Exception {

        Resource retResource = null;

        // Only POST triggers have an after-state, so PRE returns null before any repository
        // access.
        if (!TriggerPositionType.POST.equals(position)) {
            return null;
        }

        String methodName = context.getMethodName();

        // use the returned object if there is one,
        // otherwise fetch the resource for checkin and update calls
        if (context.getReturnedObject() != null) {
            ResourceSummary retResourceSumm = (ResourceSummary) context.getReturnedObject();

            // A folder result gives no after-state, so the event is created with only the
            // before-state.
            if (retResourceSumm.getIsFolder()) {
                return null;
            }

            retResource = (Resource) retResourceSumm;
        }
        else if (methodName.equals("checkinFile")) {

            // For checkinFile the resource is fetched again by the id of the Resource in the first
            // argument. An access-denied failure is logged at info level and yields no after-state
            // instead of failing the trigger.
            try {
                RepositoryService repositoryService = session.getRepositoryService();
                retResource = repositoryService.getResource(((Resource) args[0]).getResourceId());
            }
            catch (AccessDeniedException e) {
                logger.info("Access denied trying to get the updated resource for POST trigger processing.\n");
                return null;
            }

        }
        else if (methodName.equals("updateResource")) {

            RepositoryService repositoryService = session.getRepositoryService();
            // For updateResource the checked-out resource is fetched by id, whether the first
            // argument is the id itself or a Resource. Any other type leaves the after-state null.
            if (args[0] instanceof ResourceId) {
                retResource = repositoryService.getCheckedoutResource((ResourceId) args[0]);

            }
            else if (args[0] instanceof Resource) {
                retResource = repositoryService.getCheckedoutResource(((Resource) args[0]).getResourceId());
            }
        }

        return retResource;
    }

    /**
     * get create action resource object
     *
     * @param session
     * @param eventType
     * @param args
     * @return
     * @throws Exception
     */
    private static Resource getUpdatingResource(OpenpagesSession session, TriggerEventType eventType, Object[] args)
        throws Exception {


        Resource resource = null;
        // For every event type except UPDATE_OBJECT, the first Resource found among the arguments
        // is used, scanning from index 0.
        if (!TriggerEventType.UPDATE_OBJECT.equals(eventType)) {
            for (Object arg : args) {
                if (arg instanceof Resource) {
                    resource = (Resource) arg;
                    break;
                }
            }
        }
        else {
            // An update called with (ResourceId, Version) has no Resource argument. The
            // checked-out resource is fetched instead and its versions are replaced by the single
            // supplied version, so the event reflects the new property values.
            if (args.length > 1
                && args[0] instanceof ResourceId
                && args[1] instanceof Version) {

                RepositoryService repositoryService = session.getRepositoryService();
                resource = repositoryService.getCheckedoutResource((ResourceId) args[0]);
                // Update properties with the new version of the object
                Version version = (Version) args[1];
                ArrayList<Version> versions = new ArrayList<>();
                versions.add(version);
                resource.setVersions(versions);
            }
            else {
                for (Object arg : args) {
                    if (arg instanceof Resource) {
                        resource = (Resource) arg;
                        break;
                    }
                }
            }
        }
        return resource;
    }

    /**
     * Sets the exclusive operation for a context.
     *
     * @param key     the key by which the exclusive operation is handled.
     * @param context current operation context.
     */
    private static void setExclusiveOperationBy(String key, TriggerContext context) {
        // One monitor exists per key, and lock() is called on it. The key is then recorded on the
        // context so that isAnyExclusiveOperationLockAcquired reports true and later handlers do
        // not lock again.
        SynchronizationMonitor monitor = SynchronizationMonitor.getInstance(key);
        monitor.lock();
        context.addExclusiveOperationKey(key);
    }

    /**
     * Writes the handler-enter debug line and returns the start time for logHandlerExit. When
     * debug is off it logs nothing and returns 0 without reading the clock.
     */
    private static long logHandlerEnterAndReturnTime(String methodSig, AbstractEvent event, GRCTriggerDefinition def,
        AbstractEventHandler handler) {
        if (!logger.isDebugEnabled()) {
            return 0L;
        }
        else {
            LogUtils.formalizeDebug(
                logger,
                GRCTriggerManager.class.getName(),
                "processActionsForEvent",
                TriggerUtil.getMethodName(methodSig) + " : "
                    + event.getTriggerEventType().getName() + " "
                    + def.getPosition() + "-trigger action (enter)",
                null,
                new Object[]{"trigger", def.getName(), "handlerClass", handler.getClass().getName()});
            return System.nanoTime();
        }
    }

    /**
     * Writes the handler-exit debug line with the elapsed nanoseconds since the matching enter
     * call, and the trigger and handler class. It does nothing when debug is off.
     */
    private static void logHandlerExit(String methodSig, AbstractEvent event, GRCTriggerDefinition def,
        AbstractEventHandler handler, boolean handled, long startTime) {
        if (!logger.isDebugEnabled()) {
            return;
        }
        else {
            LogUtils.formalizeDebug(
                logger,
                GRCTriggerManager.class.getName(),
                "processActionsForEvent",
                TriggerUtil.getMethodName(methodSig) + " : "
                    + event.getTriggerEventType().getName() + " "
                    + def.getPosition() + "-trigger action (exit)",
                Long.valueOf(System.nanoTime() - startTime),
                new Object[]{"trigger", def.getName(), "handlerClass", handler.getClass().getName()});
        }
    }

    /**
     * Writes a debug line with the rule-evaluation time, the trigger name, the rule class and the
     * isApplicable result. It does nothing when debug is off.
     */
    private static void logRuleIsApplicable(String methodSig, AbstractEvent event, GRCTriggerDefinition def,
        TriggerPositionType position, GRCTriggerRuleDefinition ruleDef, boolean isApplicable, long startTime) {
        if (!logger.isDebugEnabled()) {
            return;
        }
        else {
            LogUtils.formalizeDebug(
                logger, GRCTriggerManager.class.getName(), "processTriggerRule",
                TriggerUtil.getMethodName(methodSig) + " : "
                    + event.getTriggerEventType().getName() + " "
                    + def.getPosition() + "-trigger (isApplicable)",
                Long.valueOf(System.nanoTime() - startTime),
                new Object[]{"trigger", def.getName(), "ruleClass", ruleDef.getRuleClass()},
                new Object[]{"isApplicable", Boolean.valueOf(isApplicable)});
        }
    }
}
