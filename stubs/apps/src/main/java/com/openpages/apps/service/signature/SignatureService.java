// Stand-in for the platform's signature service: creates a signature object, named automatically, below its parent.
package com.openpages.apps.service.signature;

import com.openpages.apps.service.object.ObjectService;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import java.util.List;

public class SignatureService {

    static final String SIGNATURE_TYPE = "SOXSignature";

    private final OpenpagesSession session;

    public SignatureService(OpenpagesSession session) { this.session = session; }

    public Resource create(CreateSignatureOptions options, List<Bundle> bundles, ResourceId parentId) throws Exception {
        options.setParentObjectId(parentId);
        Resource parent = parentId == null ? null : session.getRepositoryService().getResource(parentId);
        String name = ObjectNameUtil.generateAutoName(SIGNATURE_TYPE, parent, 1, session);
        return new ObjectService(session).create(name, bundles, SIGNATURE_TYPE, options);
    }
}
