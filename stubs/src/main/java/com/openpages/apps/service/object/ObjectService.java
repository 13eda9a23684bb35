// Stand-in for the platform's object service: locks, unlocks and updates objects through the repository of a session.
package com.openpages.apps.service.object;

import java.util.List;
import com.openpages.sdk.repository.Bundle;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;

public class ObjectService {

    private final OpenpagesSession session;

    public ObjectService(OpenpagesSession session) { this.session = session; }

    public void lock(ResourceId resourceId) {
    }

    public void unlock(ResourceId resourceId) {
    }

    public Resource update(Resource resource) {
        return null;
    }
    public Resource create(String name, List<Bundle> bundles, String objectTypeName, CreateObjectOptions options) {
        return null;
    }
}
