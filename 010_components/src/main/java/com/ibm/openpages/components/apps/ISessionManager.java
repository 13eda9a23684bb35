/*
 * Declares one step that takes a request and a response and may throw any Exception.
 */
package com.ibm.openpages.components.apps;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ISessionManager {
    public void manageSession(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
