// Stand-in for the platform's repository ResourceUtil: the arguments of an error message with resource ids shown as paths; field dependencies before a save.
package com.openpages.sdk.repository;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.IOpenpagesException;

import java.util.ArrayList;
import java.util.List;

public class ResourceUtil {

    /** The parameters of the error (a platform error's, else its message), a resource id given as the resource's path. */
    public static List<Object> determineErrorArguments(Throwable error, OpenpagesSession session) {
        List<Object> arguments = new ArrayList<Object>();
        if (error instanceof IOpenpagesException && ((IOpenpagesException) error).getParameters() != null) {
            for (Object parameter : ((IOpenpagesException) error).getParameters()) {
                Object shown = parameter;
                if (parameter instanceof ResourceId) {
                    Resource resource = RepositoryStore.getInstance().peek((ResourceId) parameter);
                    shown = resource == null ? parameter : resource.getFullPath();
                }
                arguments.add(shown);
            }
        }
        else if (error != null) {
            arguments.add(error.getMessage());
        }
        return arguments;
    }

    /** Sets the values that depend on other fields of the resource; the stand-in keeps no derived values, so fields stay as set. */
    public static void evaluateDependencies(Resource resource, OpenpagesSession session) {
    }
}
