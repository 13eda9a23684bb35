/*
 * Decides whether a lifecycle trigger applies to create and update events on non-folder GRC
 * objects whose type name equals the rule's "objecttype" attribute. Before a create it applies
 * when the lifecycle name field of the configured field group was modified, and after a create
 * when that field was modified and no parent is of the program type. Before an update it applies
 * when the transition or update-assignee field changed, and after an update when the assignee
 * field was set to a non-empty string. Each check method reloads fieldGroup from the
 * "lifecyclegroup" attribute before the name getters use it. Only the create and update
 * isApplicable methods assign the logger.
 */
package com.ibm.openpages.api.trigger.oob.lifecycle;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.resource.util.ResourceUtil;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.local.application.LifecycleUtil;
import com.ibm.openpages.api.trigger.TriggerPositionType;
import com.ibm.openpages.api.trigger.events.AssociateResourceEvent;
import com.ibm.openpages.api.trigger.events.CopyResourceEvent;
import com.ibm.openpages.api.trigger.events.CreateResourceEvent;
import com.ibm.openpages.api.trigger.events.DeleteResourceEvent;
import com.ibm.openpages.api.trigger.events.DisassociateResourceEvent;
import com.ibm.openpages.api.trigger.events.QueryEvent;
import com.ibm.openpages.api.trigger.events.SearchEvent;
import com.ibm.openpages.api.trigger.events.UpdateResourceEvent;
import com.ibm.openpages.api.trigger.ext.DefaultRule;
import com.openpages.aurora.common.logging.LoggerFactory;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;

public class DefaultLifecycleRule extends DefaultRule {
    protected final static String OBJECT_TYPE_NAME_ATTR = "objecttype"; //$NON-NLS-1$
    protected final static String FIELD_GROUP_ATTR = "lifecyclegroup"; //$NON-NLS-1$

    /**
     * Null until the create or update isApplicable runs, so the check methods and checkObjectType
     * rely on one of those having been called first.
     */
    private Log logger;
    /**
     * Overwritten from the attributes by every check method. The name getters return null only
     * when it is null, so an empty group would yield names such as ":LCName"; the checks throw
     * before that can happen.
     */
    protected String fieldGroup = ""; //$NON-NLS-1$

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApplicable(CreateResourceEvent event) {
        logger = LoggerFactory.getLogger();
        logger.debug("DefaultLifecycleRule:isApplicable, Create"); //$NON-NLS-1$

        final IResource resource = event.getResource();
        // Folders are rejected before the casts to IGRCObject below.
        if (resource.isFolder()) return false;

        // PRE and POST run different checks; any other position never applies.
        if (event.getPosition() == TriggerPositionType.PRE)
            return checkForLifecycleChange((IGRCObject) resource);
        else if (event.getPosition() == TriggerPositionType.POST)
            return checkForSendEmail((IGRCObject) resource, event.getContext());
        else
            return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApplicable(UpdateResourceEvent event) {
        logger = LoggerFactory.getLogger();
        logger.debug("DefaultLifecycleRule:isApplicable, Update"); //$NON-NLS-1$

        final IResource resource = event.getResource();
        if (resource.isFolder()) return false;

        // The pre-update check looks for transition or update-assignee edits; the post-update
        // check looks only at the assignee value.
        if (event.getPosition() == TriggerPositionType.PRE)
            return checkForTransitionChange((IGRCObject) resource);
        else if (event.getPosition() == TriggerPositionType.POST)
            return checkForAssigneeChange((IGRCObject) resource);
        else
            return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApplicable(AssociateResourceEvent event) {
        return super.isApplicable(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApplicable(DisassociateResourceEvent event) {
        return super.isApplicable(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApplicable(CopyResourceEvent event) {
        return super.isApplicable(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApplicable(DeleteResourceEvent event) {
        return super.isApplicable(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApplicable(QueryEvent event) {
        return super.isApplicable(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApplicable(SearchEvent event) {
        return super.isApplicable(event);
    }

    protected boolean checkForLifecycleChange(IGRCObject object) {
        logger.debug("DefaultLifecycleRule:checkForLifecycleChange"); //$NON-NLS-1$
        // The type check comes first, so an object of another type returns false even when the
        // group attribute is missing.
        if (!checkObjectType(object))
            return false;

        fieldGroup = getFieldGroup();

        // A missing or empty group is a configuration error and throws instead of returning false.
        if (fieldGroup == null || fieldGroup.isEmpty())
            throw new IllegalStateException("Invalid field group"); //$NON-NLS-1$

        // True only if the lifecycle name field is among the modified fields and, as an enum, has
        // a non-null value.
        return isFieldModified(object, getLifecycleFieldName());
    }

    protected boolean checkForTransitionChange(IGRCObject object) {
        logger.debug("DefaultLifecycleRule:checkForTransitionChange"); //$NON-NLS-1$
        if (!checkObjectType(object))
            return false;

        fieldGroup = getFieldGroup();

        if (fieldGroup == null || fieldGroup.isEmpty())
            throw new IllegalStateException("Null field group in attribute"); //$NON-NLS-1$

        // The transition field uses the configured group, while the update-assignee field always
        // uses the standard lifecycle group.
        return isFieldModified(object, getTransitionFieldName()) || isFieldModified(object, getUpdateAssigneeFieldName());
    }

    protected boolean checkForAssigneeChange(IGRCObject object) {
        logger.debug("DefaultLifecycleRule:checkForAssigneeChange"); //$NON-NLS-1$
        if (!checkObjectType(object))
            return false;

        fieldGroup = getFieldGroup();

        if (fieldGroup == null || fieldGroup.isEmpty())
            throw new IllegalStateException("Invalid field group"); //$NON-NLS-1$

        // The assignee field name comes from the standard group, whatever fieldGroup holds.
        String fieldName = getAssigneeFieldName();
        if (isFieldModified(object, fieldName)) {
            final IField field = object.getField(fieldName);
            // A non-string field, a null value or an empty value all give false. For example, an
            // assignee cleared to "" does not apply.
            if (field instanceof IStringField) {
                final String assigneeVal = ((IStringField) field).getValue();
                if (assigneeVal != null && !assigneeVal.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean checkObjectType(IGRCObject object) {
        String objectTypeAttribute = getObjectType();

        ITypeDefinition def = object.getType();
        // Exact, case-sensitive match; if the attribute is absent, the null attribute never equals
        // the type name.
        if (def.getName().equals(objectTypeAttribute)) {
            return true;
        }

        logger.debug(
            "DefaultLifecycleRule - object type did not match. Trigger Attribute value = " + objectTypeAttribute //$NON-NLS-1$
                    + "; Object type = " + def.getName() //$NON-NLS-1$
        );
        return false;
    }

    public String getObjectType() {
        // Returns null when the attribute key is absent.
        HashMap<String, String> attributes = getAttributes();
        return attributes.get(OBJECT_TYPE_NAME_ATTR);
    }

    public String getFieldGroup() {
        HashMap<String, String> attributes = getAttributes();
        return attributes.get(FIELD_GROUP_ATTR);
    }

    public String getTransitionFieldName() {
        // A null group yields a null name, which matches no modified field in isFieldModified.
        if (fieldGroup == null) return null;

        return fieldGroup + ":LCTransition"; //$NON-NLS-1$
    }

    public String getLifecycleFieldName() {
        if (fieldGroup == null) return null;

        return fieldGroup + ":LCName"; //$NON-NLS-1$
    }

    public String getAssigneeFieldName() {
        return LifecycleUtil.getLifecycleAssigneeFieldName(LifecycleUtil.FIELD_GROUP_LC_STD);
    }

    public String getUpdateAssigneeFieldName() {
        return LifecycleUtil.getLifecycleUpdateAssigneeFieldName(LifecycleUtil.FIELD_GROUP_LC_STD);
    }

    /**
     * Scans the modified fields for the first one with the given name. An enum field counts only
     * if its value is non-null, and any other field type counts as soon as its name matches.
     */
    protected boolean isFieldModified(IGRCObject object, String fieldname) {

        boolean returnValForAny = false;
        try {
            List<IField> modifiedFields = ResourceUtil.getModifiedFields(object);
            for (IField modifiedField : modifiedFields) {
                logger.debug("Modified field: " + modifiedField.getName());//$NON-NLS-1$
                if (modifiedField.getName().equals(fieldname)) {
                    // An enum cleared to no value is treated as unmodified and logged as a
                    // warning.
                    if (modifiedField instanceof IEnumField) {
                        IEnumValue val = ((IEnumField) modifiedField).getEnumValue();
                        if (val == null) {
                            logger.warn("Lifecycle field - " + fieldname + " - was not modified"); //$NON-NLS-1$
                        } else {
                            returnValForAny = true;
                        }
                        return returnValForAny;
                    }
                    returnValForAny = true;
                    return returnValForAny;
                }
            }

        } catch (Exception exp) {
            // Any failure while reading the modified fields makes the rule not apply; the
            // exception itself is not logged.
            logger.error("DefaultLifecycleRule check for Modified field error - returning false"); //$NON-NLS-1$
        }
        return false;
    }

    protected boolean checkForSendEmail(IGRCObject object, Context context) {
        logger.debug("DefaultLifecycleRule:checkForSendEmail"); //$NON-NLS-1$

        boolean sendEmail = false;

        if (!checkObjectType(object))
            return false;

        fieldGroup = getFieldGroup();

        if (fieldGroup == null || fieldGroup.isEmpty())
            throw new IllegalStateException("Invalid field group"); //$NON-NLS-1$

        if (isFieldModified(object, getLifecycleFieldName())) {
            /* we do not want an email if object is created under a "Program" object */
            sendEmail = true;
            IResourceService resourceSvc = ServiceFactory.getServiceFactory(context).createResourceService();
            IGRCObject parentObject = null;
            List<IAssociationNode> parents = object.getParents();
            Id parentId = null;
            for (int i = 0; i < parents.size(); i++) {
                IAssociationNode parent = parents.get(i);
                parentId = parent.getId();
                parentObject = resourceSvc.getGRCObject(parentId);
                if (LifecycleUtil.TYPE_PROGRAM.equals(parentObject.getType().getName())) {
                    sendEmail = false;
                    break;
                }
            }
        }
        return sendEmail;
    }
}
