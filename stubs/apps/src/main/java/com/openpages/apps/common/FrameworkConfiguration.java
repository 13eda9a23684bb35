// Stand-in for the platform web layer's framework settings: settings under the application's settings root, or by absolute path (unknown setting = caller's default).
package com.openpages.apps.common;

import javax.servlet.http.HttpServletRequest;

import com.openpages.sdk.admin.registry.Registry;

public class FrameworkConfiguration {

    /** The settings root of the compliance application. */
    public static final String ROOT = "/OpenPages/Applications/GRCM/";

    public static String getSetting(String relativePath, String defaultValue, HttpServletRequest request) {
        return getSettingByAbsolutePath(ROOT + relativePath, defaultValue, request);
    }

    public static String getSettingByAbsolutePath(String path, String defaultValue, HttpServletRequest request) {
        return Registry.getStringValue(path, defaultValue);
    }
}
