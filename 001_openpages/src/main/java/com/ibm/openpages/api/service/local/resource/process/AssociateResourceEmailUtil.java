/*
 * Supplies the association-specific application string keys to the shared email builder. Status 16
 * selects the success keys, 17 selects the warning keys, and any other value selects the error
 * keys. The constructor only passes its arguments to the parent, so all user and resource loading
 * happens there.
 */
package com.ibm.openpages.api.service.local.resource.process;

import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.security.ActorNotFoundException;

public class AssociateResourceEmailUtil extends AbstractResourceEmailUtil  {

    /**
     * These keys are looked up as translated application strings in the session locale by the
     * parent's getSubject and getContent.
     */
    public static final String SUBJECT_SUCCESS        = "com.resource.association.email.subject.success";
    public static final String SUBJECT_WARNING        = "com.resource.association.email.subject.warning";
    public static final String SUBJECT_ERROR          = "com.resource.association.email.subject.error";
    public static final String CONTENT_SUCCESS        = "com.resource.association.email.content.success";
    public static final String CONTENT_WARNING        = "com.resource.association.email.content.warning";
    public static final String CONTENT_ERROR          = "com.resource.association.email.content.error";

    public AssociateResourceEmailUtil(ResourceId resourceId,ProcessId processId, OpenpagesSession session)
            throws OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException, AccessDeniedException,
            ResourceNotFoundException, CacheException, ContentTypeNotFoundException {
        // Calling the parent constructor loads the user and resource details, so building this
        // object may throw the lookup exceptions listed.
        super(resourceId, processId, session);
    }

    @Override
    public String getSubjectStringKey(int processStatus) {
        String appStringKey;
        switch (processStatus) {
            case 16:
                appStringKey = SUBJECT_SUCCESS;
                break;
            case 17:
                appStringKey = SUBJECT_WARNING;
                break;
            default:
                appStringKey = SUBJECT_ERROR;
                break;
        }
        return appStringKey;
    }

    @Override
    public String getContentStringKkey(int processStatus) {
        String appStringKey;
        switch (processStatus) {
            case 16:
                appStringKey = CONTENT_SUCCESS;
                break;
            case 17:
                appStringKey = CONTENT_WARNING;
                break;
            default:
                appStringKey = CONTENT_ERROR;
                break;
        }
        return appStringKey;
    }
}
