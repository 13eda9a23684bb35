// Stand-in for the platform web layer's file client: the upload size limit from the settings and its error text.
package com.openpages.apps.common.file;

import com.openpages.apps.common.util.RequestUtil;
import com.openpages.sdk.admin.registry.Registry;
import javax.servlet.http.HttpServletRequest;

public class FileClient {

    /** The largest upload, in megabytes. */
    static final String MAX_FILE_SIZE = "/OpenPages/Applications/Common/Attachments/Maximum File Size";

    static final int DEFAULT_MAX_FILE_SIZE_MB = 100;

    private static long getMaxFileUploadSizeInMegabytes() {
        return Registry.getLongValue(MAX_FILE_SIZE, DEFAULT_MAX_FILE_SIZE_MB);
    }

    public static String getMaxFileSizeErrorMsg(HttpServletRequest request) {
        return RequestUtil.getMessage(request, "com.error.file.upload.max.size", String.valueOf(getMaxFileUploadSizeInMegabytes()));
    }

    public static long getMaxFileUploadSizeInBytes() {
        return getMaxFileUploadSizeInMegabytes() * 1024L * 1024L;
    }
}
