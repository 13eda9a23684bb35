// Stand-in for the platform's ObjectSW: reads an object for the application layer and names the default association set.
package com.openpages.sdk.application.repository;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryStore;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceOptions;
import com.openpages.sdk.repository.SetId;

public class ObjectSW {

    /** The object as of the label (the current state without one), without locks or ACLs. */
    public static Resource getMinimalObject(ResourceId resourceId, LabelId labelId, OpenpagesSession session) {
        ResourceOptions options = new ResourceOptions();
        options.setLabelId(labelId);
        return session.getRepositoryService().getResource(resourceId, options);
    }

    public static SetId getSetId(OpenpagesSession session) {
        return session.getRepositoryService().getSet(RepositoryStore.DEFAULT_SET_NAME).getSetId();
    }
}
