// Stand-in for the platform's object type constants.
package com.openpages.apps.service.util;

import java.util.List;

public class ObjectTypeConstants {

    public static final List<String> OPX_FILE_TYPES = java.util.Collections.unmodifiableList(java.util.Arrays.asList("SOXExternalDocument", "SOXInternalDocument"));
}
