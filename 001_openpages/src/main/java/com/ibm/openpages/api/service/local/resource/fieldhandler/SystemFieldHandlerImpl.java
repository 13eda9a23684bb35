/*
 * Supplies the value of one built-in system attribute of a repository resource, such as its name,
 * path, dates or orphan status, to the shared update logic. update skips the property when a
 * non-empty filter set leaves it out and requires a matching field definition on the target. It
 * then maps the attribute name to a resource getter and calls the three-argument base update. An
 * unknown attribute name raises OpenPagesException.
 */
package com.ibm.openpages.api.service.local.resource.fieldhandler;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;

import java.util.Set;

public class SystemFieldHandlerImpl extends BaseFieldHandler {

    private Resource resource;
    private PropertyType propertyType;
    /**
     * These are the labels returned for the orphan codes that the repository service reports.
     */
    private final static String ORPHAN_STATUS_NOT = "Not Orphan";
    private final static String ORPHAN_STATUS_DIRECT = "Direct Orphan";
    private final static String ORPHAN_STATUS_INDIRECT = "Indirect Orphan";

    SystemFieldHandlerImpl(OpenpagesSession session, Resource resource,
            PropertyType propertyType, Set<IFieldDefinition> fieldFilters) {
        super(session, fieldFilters);
        Check.checkNotNull(resource, "resource cannot be null.");
        Check.checkNotNull(propertyType, "propertyType cannot be null.");
        this.resource = resource;
        this.propertyType = propertyType;
    }

    /**
     * {@inheritDoc} Update field belonging to a system attribute.
     * 
     * @throws OpenPagesException
     *            if the property name is not supported
     */
    @Override
    public IUpdatable update(IUpdatable grcObject) throws Exception {
        Check.checkNotNull(grcObject, "grcObject cannot be null.");

        String propertyName = propertyType.getName();

        if (!fieldFilters.isEmpty() && !containsFieldDefinition(propertyName)) {
            return grcObject;
        }

        IFieldDefinition fieldDefinition = grcObject
                .getFieldDefinition(propertyName);
        Check.checkNotNull(fieldDefinition, "invalid  name: " + propertyName);

        Object value = getValue(propertyName);
        return update(grcObject, fieldDefinition, value);
    }

    /**
     * Matches exact, case-sensitive attribute names. Three recognised names give null, so their
     * fields are added with no value. An unrecognised name throws rather than being skipped, so
     * each new system attribute needs a branch here. The returned object must suit the field's
     * data type, for example a Date for a date field, or the cast in the base class fails.
     */
    private Object getValue(String propertyName) {
        Object value = null;

        if (("Name").equals(propertyName)) {
            value = resource.getName();
        } else if (("Description").equals(propertyName)) {
            value = resource.getDescription();
        } else if (("Title").equals(propertyName)) {
            value = resource.getTitle();
        } else if (("Location").equals(propertyName)) {
            value = resource.getFullPath();
        } else if (("Creation Date").equals(propertyName)) {
            value = resource.getCreationDate();
        } else if (("Created By").equals(propertyName)) {
            value = resource.getCreator();
        } else if (("Last Modified By").equals(propertyName)) {
            value = resource.getModifiedById();
        } else if (("Last Modification Date").equals(propertyName)) {
            value = resource.getModifiedDate();
        } else if (("Comment").equals(propertyName)) {
            // A resource with no latest version gives a null comment instead of a
            // NullPointerException.
            value = (resource.getLatestVersion() != null) ? resource
                    .getLatestVersion().getComment() : null;
        } else if (("Business Entity Structure").equals(propertyName)) {
            value = null;
        } else if (("Primary Association Path").equals(propertyName)) {
            value = null;
        } else if (("Orphan").equals(propertyName)) {
            value = getIsOrphan();
        } else if (("Is System").equals(propertyName)) {
            value = null;
        } else {
            throw new OpenPagesException("propertyName: " + propertyName
                    + " not supported.");
        }
        return value;

    }

    /**
     * Maps the service's code to a label: 0 means not orphan, 1 means direct orphan, and any other
     * value, including a negative one, means indirect orphan. Any exception during the lookup is
     * replaced by an OpenPagesException with a fixed message.
     */
    private String getIsOrphan() {
        try {
            RepositoryService repositoryService = session
                    .getRepositoryService();
            int retVal = repositoryService.getIsOrphan(
                    resource.getResourceId(), true);
            if (retVal == 0) {
                return ORPHAN_STATUS_NOT;
            } else if (retVal == 1) {
                return ORPHAN_STATUS_DIRECT;
            } else {
                return ORPHAN_STATUS_INDIRECT;
            }
        } catch (Exception e) {
            throw new OpenPagesException("error in retriving orphan status.");
        }
    }

}
