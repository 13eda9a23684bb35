// Stand-in for the platform's application parameters: the shared root object of the compliance tree, as the project's object creation finds it.
package com.openpages.apps.service.util;

import com.ibm.openpages.api.service.local.resource.actions.ObjectServiceCreateAction;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.Resource;

public class ApplicationParameters {

    public static Resource getRootObject(OpenpagesSession session) {
        return ObjectServiceCreateAction.getRootObject(session);
    }
}
