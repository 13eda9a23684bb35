// Stand-in for the platform web layer's page state helpers: keeps the page state and the user preferences sent by the page.
package com.openpages.apps.common.state;

import javax.servlet.http.HttpServletRequest;

public class PageStateUtil {

    public static void updatePageState(String pageState, String userPreferences, HttpServletRequest request) {
    }

    public static void updateUserPreferences(String userPreferences, HttpServletRequest request) {
    }

    public static void updateAssociatedObjectState(PageParameters parameters, String relation, String viewName, String filterId, HttpServletRequest request) {
    }
}
