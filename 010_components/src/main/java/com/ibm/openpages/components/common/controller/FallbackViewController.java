package com.ibm.openpages.components.common.controller;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Provides a fallback for URL's going to /jspview/...  if these have not been intercepted by 
 * Spring.  Redirect to the equivalent Struts URL.
 */
@Controller
public class FallbackViewController {
    
    @RequestMapping(value="jspview/**", method=RequestMethod.GET)
    public String handleUnknown(
                HttpServletRequest request, 
                HttpServletResponse response) throws Exception {
        redirectToStruts(request, response);
        return null;
    }
    
    private void redirectToStruts(HttpServletRequest request, 
                HttpServletResponse response) throws IOException {
        StringBuilder targetUrl = new StringBuilder();
        targetUrl.append(request.getContextPath() + "/");
        // assume path of form "/jspview/xxxxx"
        targetUrl.append(request.getPathInfo().substring("/jspview/".length()));
        
        if (request.getQueryString() != null && request.getQueryString().length() > 0) {
            targetUrl.append("?");
            targetUrl.append(request.getQueryString());
        }
        
        response.sendRedirect(targetUrl.toString());
    }
    
}
