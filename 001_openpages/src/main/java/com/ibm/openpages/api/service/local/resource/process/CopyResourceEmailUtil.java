/*
 * Chooses the localized string keys for the subject and body of the email sent after a resource
 * copy process. Each choice is based on the process status passed in. Status 16 selects the
 * success keys, 17 selects the warning keys, and every other value selects the error keys. The
 * constructor only passes its arguments to AbstractResourceEmailUtil.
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

/**
 * <p>
 * Utility class for sending emails after Copy Resource process is completed.
 */
public class CopyResourceEmailUtil extends AbstractResourceEmailUtil {

    public static final String SUBJECT_SUCCESS = "com.resource.copy.email.subject.success";
    public static final String SUBJECT_WARNING = "com.resource.copy.email.subject.warning";
    public static final String SUBJECT_ERROR = "com.resource.copy.email.subject.error";
    public static final String CONTENT_SUCCESS = "com.resource.copy.email.content.success";
    public static final String CONTENT_WARNING = "com.resource.copy.email.content.warning";
    public static final String CONTENT_ERROR = "com.resource.copy.email.content.error";

    /**
     * The constructor declares the checked exceptions from that parent constructor, so callers
     * must handle them.
     */
    public CopyResourceEmailUtil(ResourceId resourceId, ProcessId  processId, OpenpagesSession session) throws OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException, AccessDeniedException, ResourceNotFoundException, CacheException, ContentTypeNotFoundException {
        super(resourceId, processId, session);
    }

    @Override
    public String getSubjectStringKey(int processStatus) {
        String appStringKey;
        // The default branch covers every status other than 16 and 17, so this method never
        // returns null.
        switch (processStatus) {
            case 16:
                appStringKey = SUBJECT_SUCCESS;
                break;
            case 17:
                appStringKey = SUBJECT_WARNING;
                break;
            default:
                appStringKey = SUBJECT_ERROR;
        }
        return appStringKey;
    }


    @Override
    public String getContentStringKkey(int processStatus) {
        String appStringKey;
        // The body key uses the same status mapping as the subject key, so the subject and body of
        // one email always come from the same outcome.
        switch (processStatus) {
            case 16:
                appStringKey = CONTENT_SUCCESS;
                break;
            case 17:
                appStringKey = CONTENT_WARNING;
                break;
            default:
                appStringKey = CONTENT_ERROR;
        }
        return appStringKey;
    }

}
