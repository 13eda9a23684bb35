package com.ibm.openpages.components.core.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A controller that can handle a request before it is processed.
 */
public interface IAppController {

  /**
   * Called before the controller handles the request.
   * @param request
   * @param response
   */
  void preHandle(HttpServletRequest request, HttpServletResponse response) throws Exception;
  
  /**
   * Return true if the controller should ignore CSRF token.
   * @return true if the CSRF token is not checked
   */
  boolean ignoreCSRFToken();
    
}
