/*
 * Publishes GRC object change messages to RabbitMQ from trigger events. Create and update events
 * build one message from the IResource, whose actor is the last modifier. Delete events, expected
 * at PRE while the objects still exist, load each summary from the repository and stamp the
 * current user and time. Associate and disassociate events send one message per child–parent pair
 * built from repository summaries. The remaining events return false without sending. Send
 * failures are logged, and the handled events still return true.
 */
package com.ibm.openpages.api.trigger.oob.messaging;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.logging.LoggerFactory;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.resource.util.ResourceUtil;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.messaging.rabbit.GRCObjectEventMessage;
import com.ibm.openpages.api.service.local.messaging.rabbit.IMQEventMessage;
import com.ibm.openpages.api.service.local.messaging.rabbit.ObjectChangeActor;
import com.ibm.openpages.api.service.local.messaging.rabbit.ObjectChangeDetails;
import com.ibm.openpages.api.service.local.messaging.rabbit.ObjectChangeMessage;
import com.ibm.openpages.api.service.local.messaging.rabbit.RabbitMQMessageHandler;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.trigger.TriggerPositionType;
import com.ibm.openpages.api.trigger.events.AbstractResourceOperationEvent;
import com.ibm.openpages.api.trigger.events.AssociateResourceEvent;
import com.ibm.openpages.api.trigger.events.CopyResourceEvent;
import com.ibm.openpages.api.trigger.events.CreateResourceEvent;
import com.ibm.openpages.api.trigger.events.CreateResourceWithRelationsEvent;
import com.ibm.openpages.api.trigger.events.DeleteResourceEvent;
import com.ibm.openpages.api.trigger.events.DisassociateResourceEvent;
import com.ibm.openpages.api.trigger.events.MoveResourceEvent;
import com.ibm.openpages.api.trigger.events.ReassignPrimaryParentEvent;
import com.ibm.openpages.api.trigger.events.RenameResourceEvent;
import com.ibm.openpages.api.trigger.events.UpdateResourceEvent;
import com.ibm.openpages.api.trigger.ext.DefaultEventHandler;
import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.common.valueobject.ActorVO;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.helper.ObjectIdMapper;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceOptions;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.trigger.object.SysResourceOptions;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;

public class RabbitMQObjectChangeEventHandler extends DefaultEventHandler {

    /** logger instance */
    private Log logger = LoggerFactory.getLoggerFactory().getLogger();

    @Override
    public boolean handleEvent(CreateResourceEvent event) {
        try {
            // The assert only runs with assertions enabled. The created resource is read from the
            // event, which implies the object already exists.
            assert (event.getPosition().equals(TriggerPositionType.POST));
            IGRCObject resource = (IGRCObject) event.getCreatedResource();
            // The event string also becomes the envelope's action, and "create" keeps the actor
            // step in the builder.
            IMQEventMessage eventMessage = getObjectChangeMessage("create", resource);
            RabbitMQMessageHandler.send(eventMessage);
        } catch (Exception e) {
            logger.error("Could not send CREATE event to RabbitMQ", e);
        }
        return true;
    }

    @Override
    public boolean handleEvent(CreateResourceWithRelationsEvent event) {
        // Returning false sends nothing for this event.
        return false;
    }

    @Override
    public boolean handleEvent(UpdateResourceEvent event) {
        IGRCObject resource = (IGRCObject) event.getResource();
        // The message is built outside the try block, so only a failure of send is caught and
        // logged here; a failure while building the message propagates to the caller.
        IMQEventMessage eventMessage = getObjectChangeMessage("update", resource);
        try {
            RabbitMQMessageHandler.send(eventMessage);
        } catch (Exception e) {
            logger.error("Could not send UPDATE event to RabbitMQ", e);
        }
        return true;
    }

    @Override
    public boolean handleEvent(AssociateResourceEvent event) {
        handleAssociateDisassociateEvent(event);
        return true;
    }

    @Override
    public boolean handleEvent(DisassociateResourceEvent event) {
        handleAssociateDisassociateEvent(event);
        return true;
    }

    @Override
    public boolean handleEvent(ReassignPrimaryParentEvent event) {
        return false;
    }

    @Override
    public boolean handleEvent(CopyResourceEvent event) {
        return false;
    }

    @Override
    public boolean handleEvent(MoveResourceEvent event) {
        return false;
    }

    @Override
    public boolean handleEvent(RenameResourceEvent event) {
        return false;
    }

    @Override
    public boolean handleEvent(DeleteResourceEvent event) {
        // At PRE the resources are still in the repository, so their summaries can be loaded
        // below.
        assert (event.getPosition().equals(TriggerPositionType.PRE));

        List<Id> resourceIds = event.getResourceIds();
        Context context = event.getContext();

        IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);

        ISecurityService securityService = serviceFactory.createSecurityService();
        // The actor is the session's current user rather than the resource's last modifier. The
        // IamId is set to the user name, as getObjectChangeActor also does.
        IUser user = securityService.getCurrentUser();
        ObjectChangeActor objectChangeActor = new ObjectChangeActor();

        objectChangeActor.setUserId(user.getId().toString());
        objectChangeActor.setUserName(user.getName());
        objectChangeActor.setIamId(user.getName());
        // One timestamp is shared by every message in this batch.
        Date deleteDate = new Date();

        try {
            OpenpagesSession session = (OpenpagesSession) serviceFactory.getContext()
                    .get(Context.SERVICE_SESSION);

            ResourceOptions options = new SysResourceOptions();
            // Same options as the associate path: system resource options with version retrieval
            // set to 0.
            options.setRetrieveVersions(0);

            // An exception for one id ends the loop, so the remaining ids get no message.
            for (Id resourceId : resourceIds) {
                ResourceSummary deletedResource = session.getRepositoryService()
                        .getResource(Helper.convert(ResourceId.class, resourceId), options);
                // No parent is passed, and "delete" makes the builder skip the actor, which is set
                // on the next lines instead.
                IMQEventMessage eventMessage = getObjectChangeMessage("delete", deletedResource, null);
                // Replaces the summary's modified date with the delete time.
                eventMessage.getMessage().getDetails().setLastModification(deleteDate);
                eventMessage.getMessage().setActor(objectChangeActor);
                RabbitMQMessageHandler.send(eventMessage);
            }
        } catch (Exception e) {
            logger.error("Could not send DELETE event to RabbitMQ", e);
        }
        return true;
    }

    /**
     * Generates an Object Change IMQEventMessage for the given resource summary and event type.
     * 
     * @param eventType       the type of object change event (e.g. "create", "update", "delete") (required)
     * @param childResource   the resource to generate an event message for (required)
     * @param parentResource  the parent resource of the resource, if any (optional, can be null)
     * @return                the generated IMQEventMessage for the resource
     */
    private IMQEventMessage getObjectChangeMessage(String eventType, ResourceSummary childResource,
            ResourceSummary parentResource) {
        // Builds the message from a repository summary, used by the delete, associate and
        // disassociate paths.
        ObjectChangeDetails details = getObjectChangeDetails(childResource, parentResource);

        ObjectChangeMessage objectChangeMessage = new ObjectChangeMessage();
        objectChangeMessage.setEvent(eventType);
        objectChangeMessage.setDetails(details);

        // For deletes the actor is left unset here because handleEvent(DeleteResourceEvent)
        // supplies it.
        if (!eventType.equals("delete")) {
            ObjectChangeActor actor = getObjectChangeActor(childResource);
            objectChangeMessage.setActor(actor);
        }

        objectChangeMessage.setPublishedDate(new Date());

        GRCObjectEventMessage eventMessage = new GRCObjectEventMessage();
        eventMessage.setMessage(objectChangeMessage);
        // The object type name is resolved from the summary's content type id through
        // MetadataCache.
        eventMessage.setObjectType(MetadataCache.getContentType(childResource.getContentTypeId()).getName());
        eventMessage.setAction(eventType);
        eventMessage.setType("GRC_OBJECT");

        return eventMessage;
    }

    /**
     * Generates an Object Change IMQEventMessage for the given resource and event type.
     *
     * @param eventType the type of event (e.g. "create", "update", "delete").
     * @param childResource the resource for which the message will be generated.
     * @return an IMQEventMessage object with the Object Change message details.
     */
    private IMQEventMessage getObjectChangeMessage(String eventType, IResource childResource) {
        // Builds the message from a live resource, used by the create and update paths. The
        // details include the modified field names.
        ObjectChangeDetails details = getObjectChangeDetails(childResource);
        ObjectChangeMessage objectChangeMessage = new ObjectChangeMessage();
        objectChangeMessage.setEvent(eventType);
        objectChangeMessage.setDetails(details);

        if (!eventType.equals("delete")) {
            // The cast to GRCObjectImpl exposes the underlying summary, whose modifier becomes the
            // actor; any other IResource implementation fails here.
            ObjectChangeActor actor = getObjectChangeActor(((GRCObjectImpl) childResource).getResource());
            objectChangeMessage.setActor(actor);
        }

        objectChangeMessage.setPublishedDate(new Date());

        GRCObjectEventMessage eventMessage = new GRCObjectEventMessage();
        eventMessage.setMessage(objectChangeMessage);
        eventMessage.setObjectType(((IGRCObject) childResource).getType().getName());
        eventMessage.setAction(eventType);
        eventMessage.setType("GRC_OBJECT");

        return eventMessage;
    }

    /**
     * Generates a new `ObjectChangeActor` instance containing details about a user who made a change to a GRC object.
     * 
     * @param resource The `ResourceSummary` instance representing the GRC object that was modified.
     * @return A new `ObjectChangeActor` instance containing details about the user who modified the GRC object.
     */
    private ObjectChangeActor getObjectChangeActor(ResourceSummary resource) {
        ObjectChangeActor objectChangeActor = new ObjectChangeActor();
        // The user id is the summary's modifier id, and the name is looked up in UserGroupCache
        // through the mapped actor id.
        objectChangeActor.setUserId(resource.getModifiedById().toString());
        ActorVO actor = UserGroupCache.getActor(ObjectIdMapper.getVOActorId(resource.getModifiedById()));
        objectChangeActor.setUserName(actor.getName());
        objectChangeActor.setIamId(objectChangeActor.getUserName()); //set same name for IamId

        return objectChangeActor;
    }

    /**
     * Generates an ObjectChangeDetails object with details about the specified child and parent ResourceSummary objects.
     *
     * @param childResource the ResourceSummary object for the child resource
     * @param parentResource the ResourceSummary object for the parent resource
     * @return an ObjectChangeDetails object with the specified details
     */
    private ObjectChangeDetails getObjectChangeDetails(ResourceSummary childResource, ResourceSummary parentResource) {
        ObjectChangeDetails objectChangeDetails = new ObjectChangeDetails();
        objectChangeDetails.setId(Helper.convert(childResource.getResourceId()));
        objectChangeDetails.setName(childResource.getName(false));
        // Stores only the folder part of the full path, trimmed by getFolderPath.
        objectChangeDetails.setPath(getFolderPath(childResource.getFullPath()));
        objectChangeDetails.setLastModification(childResource.getModifiedDate());

        // Parent fields are filled only when a parent summary is supplied, so delete messages
        // carry none.
        if (parentResource != null) {
            objectChangeDetails.setParentId(Helper.convert(parentResource.getResourceId()));
            objectChangeDetails.setParentName(parentResource.getName(false));
            objectChangeDetails.setParentPath(getFolderPath(parentResource.getFullPath()));
            objectChangeDetails.setParentType(MetadataCache.getContentType(parentResource.getContentTypeId()).getName());
        }

        return objectChangeDetails;
    }

    /**
     * Generates an ObjectChangeDetails object for the given resource.
     *
     * @param childResource the resource being modified
     * @return an ObjectChangeDetails object containing details about the modification
     */
    private ObjectChangeDetails getObjectChangeDetails(IResource childResource) {
        ObjectChangeDetails objectChangeDetails = new ObjectChangeDetails();
        objectChangeDetails.setId(childResource.getId());
        objectChangeDetails.setName(childResource.getName());
        // The path is taken as getPath returns it, without the getFolderPath trimming used for
        // summaries.
        objectChangeDetails.setPath(childResource.getPath());
        objectChangeDetails.setLastModification(childResource.getModifiedDate());
        try {
            // Updated field names are set only when at least one field was modified. On failure
            // the error is logged and the details are still returned without them.
            List<IField> updatedFields = ResourceUtil.getModifiedFields((IGRCObject)childResource);
            if(!updatedFields.isEmpty()) {
                List<String> updateFieldNames = updatedFields.stream().map(field -> field.getName())
                        .collect(Collectors.toList());
                objectChangeDetails.setUpdatedFields(updateFieldNames);
            }

        } catch (Exception e) {
            logger.error(
                    "Could not get updated fields for the object in order to populate the update event",
                    e);
        }
        return objectChangeDetails;
    }
    /**
     * Cuts at the last slash, so "/A/B/obj" gives "/A/B" and "/obj" gives "". A path without a
     * slash, or null, is returned unchanged.
     */
    private String getFolderPath(String fullPath) {
        if(fullPath != null && fullPath.indexOf('/') > -1) {
            return fullPath.substring(0, fullPath.lastIndexOf('/'));
        }
        return fullPath;
    }

    private void handleAssociateDisassociateEvent(AbstractResourceOperationEvent eventIn) {
        assert (eventIn instanceof AssociateResourceEvent || eventIn instanceof DisassociateResourceEvent);
        // Exactly one of these two locals is non-null, and the ternaries below choose their
        // accessor from whichever one it is.
        AssociateResourceEvent associateResourceEvent = (eventIn instanceof AssociateResourceEvent) ? (AssociateResourceEvent) eventIn
                : null;
        DisassociateResourceEvent disassociateResourceEvent = (eventIn instanceof DisassociateResourceEvent)
                ? (DisassociateResourceEvent) eventIn
                : null;

        Context context = associateResourceEvent != null ? associateResourceEvent.getContext()
                : disassociateResourceEvent.getContext();
        IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);

        OpenpagesSession session = (OpenpagesSession) serviceFactory.getContext()
                .get(Context.SERVICE_SESSION);

        ResourceOptions options = new SysResourceOptions();
        options.setRetrieveVersions(0);
        // A single-parent event links one parent to many children; otherwise it links one child to
        // many parents. Each case sends one message per pair.
        boolean isSingleParent = associateResourceEvent != null ? associateResourceEvent.isSingleParent()
                : disassociateResourceEvent.isSingleParent();
        if (isSingleParent) {
            List<Id> childIds = associateResourceEvent != null ? associateResourceEvent.getChildren()
                    : disassociateResourceEvent.getChildren();
            Id parentId = associateResourceEvent != null ? associateResourceEvent.getParent()
                    : disassociateResourceEvent.getParent();
            Id childId = null;
            try {
                RepositoryService repSvc = session.getRepositoryService();
                // The shared parent is loaded once and reused for every child message.
                ResourceSummary parentRes = repSvc.getResource(Helper.convert(ResourceId.class, parentId), options);
                for (Id id : childIds) {
                    // Tracked outside the loop so that the error log can name the child that
                    // failed.
                    childId = id;
                    ResourceSummary childRes = repSvc.getResource(Helper.convert(ResourceId.class, childId),
                            options);
                    IMQEventMessage eventMessage = getObjectChangeMessage(
                            associateResourceEvent != null ? "associate" : "disassociate", childRes,
                            parentRes);
                    // A failure ends the loop, so the later children get no message.
                    RabbitMQMessageHandler.send(eventMessage);
                }
            } catch (Exception exception) {
                logger.error("Could not send "
                        + (associateResourceEvent != null ? "ASSOCIATE" : "DISASSOCIATE")
                                + " event for child ID: "
                                + childId + " to parent ID: " + parentId + " to RabbitMQ", exception);
            }
        } else {
            // One child with several parents: the child is loaded once and each parent is loaded
            // inside the loop.
            Id childId = associateResourceEvent != null ? associateResourceEvent.getChild()
                    : disassociateResourceEvent.getChild();
            Id parentId = null;
            try {
                RepositoryService repSvc = session.getRepositoryService();
                ResourceSummary childRes = repSvc.getResource(Helper.convert(ResourceId.class, childId), options);
                List<Id> parentIds = associateResourceEvent != null ? associateResourceEvent.getParents()
                        : disassociateResourceEvent.getParents();
                for (Id id : parentIds) {
                    // Tracked so that the error log can name the parent that failed. A failure
                    // while loading the child leaves it null in that log.
                    parentId = id;
                    ResourceSummary parentRes = repSvc.getResource(Helper.convert(ResourceId.class, parentId),
                            options);
                    IMQEventMessage eventMessage = getObjectChangeMessage(
                            associateResourceEvent != null ? "associate" : "disassociate", childRes,
                            parentRes);
                    RabbitMQMessageHandler.send(eventMessage);
                }
            } catch (Exception exception) {
                logger.error("Could not send " + (associateResourceEvent != null ? "ASSOCIATE" : "DISASSOCIATE")
                        + " event for child ID: "
                        + childId + " to parent ID: " + parentId + " to RabbitMQ", exception);
            }
        }
    }


}
