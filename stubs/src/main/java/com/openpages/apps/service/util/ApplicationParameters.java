// Stand-in for the platform's application parameters: the shared root object of the compliance tree.
package com.openpages.apps.service.util;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.Resource;

public class ApplicationParameters {

    public static Resource getRootObject(OpenpagesSession session) {
        return null;
    }
}
