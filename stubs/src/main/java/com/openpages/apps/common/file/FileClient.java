// Stand-in for the platform web layer's file client: the upload size limit from the settings.
package com.openpages.apps.common.file;

import javax.servlet.http.HttpServletRequest;

public class FileClient {

    public static String getMaxFileSizeErrorMsg(HttpServletRequest request) {
        return null;
    }

    public static long getMaxFileUploadSizeInBytes() {
        return 0;
    }
}
