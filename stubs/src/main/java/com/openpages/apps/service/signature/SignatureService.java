// Stand-in for the platform's signature service: creates signature objects under their parent.
package com.openpages.apps.service.signature;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import java.util.List;

public class SignatureService {

    private final OpenpagesSession session;

    public SignatureService(OpenpagesSession session) { this.session = session; }

    public Resource create(CreateSignatureOptions options, List<Bundle> bundles, ResourceId parentId) {
        return null;
    }
}
