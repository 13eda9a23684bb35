package com.ibm.openpages.components.common.controller;

import com.openpages.apps.common.tree.TreeContext;
import com.openpages.apps.common.tree.TreeContextUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.InvalidStateException;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.i18n.LocaleNotFoundException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.ui.Model;

/** A base controller for the JSP views, contains utils for things like generating DojoProps JSON. */
public abstract class AbstractBaseViewController {
    
    /**
     * <P>Initialize base view attributes common to all JSP views.</P>
     * <P>Sub classes should call super.initBaseView() if overriding this method.</P>
     * 
     * @param viewName the name of the view to be set by the method.
     * @param model Spring model
     * @param request Http request
     * @return viewName the name of the view
     * @throws Exception any exception occurs to present to the user as an error page.
     */
    protected String initBaseView(String viewName, 
                Model model, 
                HttpServletRequest request) throws Exception {
        if (viewName == null) {
            // derive the view name from the path info following "/jspview/"
            viewName = request.getPathInfo().substring(9);
        }
        
        model.addAttribute("viewTitle", StringEscapeUtils.escapeHtml(getViewTitle(request, model)));
        model.addAttribute("viewIcon", getViewIcon(request, model));
        
        return viewName;        
    }

    /**
     * <P>Initialize base view attributes common to all JSP views.</P>
     * <P>Sub classes should call super.initBaseView() if overriding this method.</P>
     * 
     * @param viewName the name of the view to be set by the method.
     * @param objectTypeIdStr id of the object type
     * @param objectTypeName name of the object type
     * @param model Spring model
     * @param request Http request
     * @return viewName the name of the view
     * @throws Exception any exception occurs to present to the user as an error page.
     */
    protected String initBaseView(String viewName, 
                String objectTypeIdStr, 
                String objectTypeName, 
                Model model, 
                HttpServletRequest request) throws Exception {
        // TODO ideally we should not add null objectTypeId or objectTypeName attributes to the model
        model.addAttribute("objectTypeId", objectTypeIdStr);
        model.addAttribute("objectTypeName", objectTypeName);
        
        viewName = initBaseView(viewName, model, request);
        
        return viewName;        
    }
    
    /**
     * <P>Initialize base view attributes common to all JSP views.</P>
     * <P>Sub classes should call super.initBaseView() if overriding this method.</P>
     * 
     * @param viewName the name of the view to be set by the method.
     * @param contextName ignored
     * @param objectTypeIdStr id of the object type
     * @param objectTypeName name of the object type
     * @param model Spring model
     * @param session Http session
     * @param request Http request
     * @param response Http response
     * @return viewName the name of the view
     * @throws Exception any exception occurs to present to the user as an error page.
     */
    protected String initBaseView(String viewName,   
                String contextName,
                String objectTypeIdStr, 
                String objectTypeName, 
                Model model, 
                HttpSession session, 
                HttpServletRequest request, 
                HttpServletResponse response) throws Exception {
        return initBaseView(viewName, objectTypeIdStr, objectTypeName, model, request);
    }    
    

    /** Write the DojoProps Json to the Spring MVC model so it can be used by the view.
     * @param model the model to insert the JSON into
     * @param dojoProps the properties to write into the model as DojoProps
     * @throws JsonGenerationException if a json error occurs
     * @throws JsonMappingException if a json error occurs
     * @throws IOException if a json error occurs
     * */
    protected void writeDojoPropsToModel(Model model, Map<String, Object> dojoProps) 
    throws JsonGenerationException, JsonMappingException, IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_EMPTY);
        String dojoPropsAsString = mapper.writeValueAsString(dojoProps);
        dojoPropsAsString = StringUtil.convertJsonStringForDojoProps(dojoPropsAsString);

        // Strip off enclosing curly braces if present
        if(dojoPropsAsString.length() >= 2){
          dojoPropsAsString = dojoPropsAsString.substring(1);
          dojoPropsAsString = dojoPropsAsString.substring(0, dojoPropsAsString.length() - 1);
        }
        model.addAttribute("dojoProps", dojoPropsAsString);
    }
    
    protected abstract String getViewTitle(HttpServletRequest request, Model model) throws LocaleNotFoundException, OpenpagesSessionException, OpenpagesServiceException, OpenpagesException;
    
    protected abstract String getViewIcon(HttpServletRequest request, Model model);
    
    
    
    
    /**
     * Update the TreeContext as required.
     * 
     * @param viewName Name of the view being displayed to the end user.
     * @param objectTypeName Name of the object type, used as the node type when set.
     * @param startNewBreadcrumb flag indicating whether to force a new breadcrumb to be started.
     * @param request HTTP request
     */
    protected void updateTreeContext(String viewName,
            String objectTypeName,
            boolean startNewBreadcrumb,
            HttpServletRequest request) {
        TreeContext originalTreeContext = HttpContext.getTreeContext(request);
        if (startNewBreadcrumb || (originalTreeContext == null)) {
            String start = getTreeContextStart(objectTypeName, request);
            String nodeType = (objectTypeName==null)?(viewName):(objectTypeName);
            TreeContext newTreeContext = new TreeContext(start);
            newTreeContext.setTargetType(nodeType);
            HttpContext.setTreeContext(newTreeContext, request);
            
        } else {
            TreeContextUtil.updateTreeContext(null, viewName, request);
        }
    }
    
    /**
     * <p>Get the start ID to be used for breadcrumb generation from the 
     * request. The start ID is determined from the follwoing sources in 
     * priority order:</p>
     * <ul>
     *  <li>The "start" request parameter, unless it is the literal "clear".</li>
     *  <li>The start ID from the current tree context.</li>
     * </ul>
     * 
     * <p>If no start Id is found then an InvalidStateException is thrown.
     * 
     * @param objectTypeName Name of the object type being displayed.
     * @param request HTTP servlet request.
     * @return ID to use for the breadcrumb of the current view.
     */
    protected String getTreeContextStart(String objectTypeName,
            HttpServletRequest request) {
        String start = request.getParameter("start");
        if (!StringUtil.isGood(start) || (start.equalsIgnoreCase("clear"))) {
            TreeContext treeContext = HttpContext.getTreeContext(request);
            start = null;
            if (treeContext != null) {
                start = treeContext.getStart();
            }
        }
        
        if (!StringUtil.isGood(start)) {
            throw new InvalidStateException(-50500, 
                                            Arrays.asList("start"));
        }

        return start;        
    }
    
    /**
     * <p>Get the help context path for the specified object. By default this 
     * method returns null and does nothing, however sub classes may provide 
     * specific implementations where a custom help file is required.</p>
     * 
     * @param request HTTP servlet request.
     * @param viewName name of the requested JSP view.
     * @return help context path for the specified object (may be null).
     */
    protected String getHelpContextPath(HttpServletRequest request, 
                                        String viewName) throws OpenpagesSessionException,
                                                                OpenpagesServiceException, 
                                                                LocaleNotFoundException {
        return null;
    }

}
