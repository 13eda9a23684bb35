/*
 * Spring controller for the loss-event app's URLs that accepts only a fixed set of request paths
 * and rejects every other path under it with a FORBIDDEN error. Object creation is handed to a new
 * ObjectController. The actors, autoname, classifier, filter, view and business-entity association
 * lookups are re-dispatched inside the web application after the proxy segment is stripped from
 * their URI. Object creation and every forward first check that any existing OpenPages session
 * belongs to the loss-event app. preHandle passes requests to the injected session manager, and
 * onCreated sends a confirmation email using the loss-event configuration.
 */
package com.ibm.openpages.components.lossevent;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.components.addNewApp.AddNewAppConfigService;
import com.ibm.openpages.components.apps.AppConstants;
import com.ibm.openpages.components.apps.AppRestController;
import com.ibm.openpages.components.apps.ISessionManager;
import com.ibm.openpages.components.core.controller.IAppController;
import com.ibm.openpages.components.rest.controller.ObjectController;
import com.openpages.apps.common.SimpleException;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.session.OPAppSession;
import com.openpages.sdk.metadata.MetadataCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * LossEventController
 */
@Controller
@RequestMapping("lossevent")
public class LossEventController
       extends AppRestController
       implements IAppController
{
    /**
     * Typed reference to the injected config service; the setter also stores it in the inherited
     * configService field, which onCreated reads.
     */
    private LossEventConfigService lossEventConfigService;
    private ISessionManager		 lossEventSessionManager;
    

    /**
     * Captures the digits after /assocTypeId/ at the end of a URI and allows one trailing
     * character. For example, .../assocTypeId/42 and .../assocTypeId/42/ both give group 1 = "42",
     * while .../assocTypeId/ gives an empty group.
     */
    private static final Pattern BusEntPickerPattern = Pattern.compile(".*/assocTypeId/([0-9]*).?");

    @Autowired
    public void setLossEventConfigService(LossEventConfigService lossEventConfigService) {
    	this.lossEventConfigService = lossEventConfigService;
    	// Assigning the inherited field as well means code that reads configService, such as
    	// onCreated, gets the loss-event configuration service.
    	configService = lossEventConfigService;
    	
    }

    @Autowired
    public void setLossEventSessionManager(ISessionManager lossEventSessionManager) {
        this.lossEventSessionManager = lossEventSessionManager;
    }  
    
    
    // On created
    @RequestMapping(value = "created/{resourceId}", method = RequestMethod.PUT, headers="Accept=application/json")
    @ResponseBody
    public void onCreated(HttpServletRequest request, 
    		HttpServletResponse response,
    		@PathVariable long resourceId,
    		@RequestBody String inputJSON) throws Exception
    {

 	   // The body must be a JSON object; its objectList member is passed on unchanged, or as null
 	   // when the key is absent.
 	   JSONObject data = JSONObject.parse(inputJSON);

 	   JSONArray objectList = (JSONArray)data.get("objectList");       
 	   
       // The result is cast to LossEventConfig, so the service must return that type for this
       // request.
       LossEventConfig config = (LossEventConfig) configService.getConfig(request);
      
       
 	  LossEventEmailUtil.sendConfirmationEmail(resourceId , config, getServiceFactory(), objectList);
       
    }

    
 	/**
 	 * Rebuilds the request path without the context path and without the configured proxy segment,
 	 * then dispatches it inside the web application. For example, context path /ctx, proxy string
 	 * le and URI /ctx/api/le/actors give loc = 9, the pieces /api and /actors, and the forward
 	 * path /api/actors; loc-1 drops the slash before the proxy string. The proxy string must
 	 * appear after the context path, and indexOf uses its first occurrence.
 	 */
 	public void forward(HttpServletRequest request, HttpServletResponse response) throws Exception
 	{
 		checkForAppSessionMatch(request);
 		
 		String proxyString = ((AddNewAppConfigService) lossEventConfigService).getConfigExtended().getProxyString();
        String uri  = request.getRequestURI();
        int loc = uri.indexOf(proxyString);
        StringBuffer newURL = new StringBuffer();

        newURL.append(uri.substring(request.getContextPath().length(), loc-1));            
        newURL.append(uri.substring(loc + proxyString.length()));  
 
		// getRequestDispatcher resolves a path that starts with a slash relative to the context
		// root, which is why the context path is cut off above.
		RequestDispatcher rd = request.getRequestDispatcher(newURL.toString());
		rd.forward(request, response);
 	}
    
    
    /**
     * Check for an existing OP session to another app.
     * 
     * @param request The request
     * 
     * @throws SimpleException
     */
    private void checkForAppSessionMatch(HttpServletRequest request) throws SimpleException 
    {
       // A request with no session passes the check; only a session whose app id differs from the
       // loss-event app id throws, with a localized message.
       OPAppSession opSession = HttpContext.getOpenpagesSession(request);
       
       if (opSession != null && !AppConstants.LOSS_EVENT_APP.contentEquals(opSession.getAppId()))
       {
           throw new SimpleException(RequestUtil.getMessage(request,
                                                            "loss.event.entry.other.session.exists"));
       }
    }
    
    /**
     * ignoreCSRFToken
     * @return
     * @see com.ibm.openpages.components.core.controller.IAppController#ignoreCSRFToken()
     */
    @Override
    public boolean ignoreCSRFToken()
    {
        return true;
    }

    /**
     * preHandle
     * @param request
     * @param response
     * @throws Exception
     * @see com.ibm.openpages.components.core.controller.IAppController#preHandle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void preHandle(HttpServletRequest request,
                          HttpServletResponse response) throws Exception
    {       
       // Session handling is delegated entirely to the injected loss-event session manager.
       lossEventSessionManager.manageSession(request, response);      
       
    }
    
    /**
     * Catch-all for paths under lossevent: Spring prefers the more specific mappings in this
     * class, so only requests that match none of them end up here. forwardAssociation also calls
     * this method directly to reject lookups that are not for business entities.
     */
    @RequestMapping(value = "/**")
    @ResponseBody
	public void handleNotInWhiteList(HttpServletRequest request, 
			                         HttpServletResponse response) throws Exception
	{
		
		// The localized access-denied text is followed by the requested URI, and the exception
		// carries HTTP 403.
		throw new SimpleException(HttpStatus.FORBIDDEN, RequestUtil.getMessage(request, "com.exception.access.denied") +": "+request.getRequestURI());
		
	}
    
	@RequestMapping(value = "object/id", method = RequestMethod.POST, headers = "Content-Type=application/json")
	@ResponseBody
	public String createObject(HttpServletRequest request,
                               HttpServletResponse response,
                               @RequestParam(value = "saveAsDraft", required = false) boolean saveAsDraft,
                               @RequestParam(value = "createFromObjectId", required = false) String createFromObjectId,
                               @RequestParam(value = "viewName", required = false) String viewName,
                               @RequestBody String inputJSON) throws Exception
	{
		checkForAppSessionMatch(request);
		
		// A new ObjectController is built for each call rather than injected, and the request,
		// parameters and JSON body are passed through unchanged.
		ObjectController oc = new ObjectController();
		
		return oc.createObject(request,
					           response, 
					           saveAsDraft, 
					           createFromObjectId, 
					           viewName, 
					           inputJSON);
	}
	
    /**
     * createFileObject
     * @param request
     * @param response
     * @param saveAsDraft
     * @param createFromObjectId
     * @param viewName
     * @param inputJSON
     * @param file
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "object/id", method = RequestMethod.POST, headers="Content-Type=multipart/form-data", produces="text/html; charset=UTF-8")
    @ResponseBody
    public String createFileObject(HttpServletRequest request,
                                   HttpServletResponse response,
                                   @RequestParam(value = "saveAsDraft", required = false) boolean saveAsDraft,
                                   @RequestParam(value = "createFromObjectId", required = false) String createFromObjectId,
                                   @RequestParam(value = "viewName", required = false) String viewName,
                                   @RequestParam("createData") String inputJSON,
                                   @RequestParam("uploadedfile") MultipartFile file) throws Exception
    {
        checkForAppSessionMatch(request);
        
        ObjectController oc = new ObjectController();
        
        // Same delegation as createObject, but for multipart uploads: the JSON arrives in the
        // createData form field and the file in uploadedfile. The final argument is fixed to true.
        return oc.createFileObject(request,
                                   response,
                                   saveAsDraft,
                                   createFromObjectId,
                                   viewName,
                                   inputJSON,
                                   file,
                                   true);
    }
	

	// forward the actors request to the built-in actors servlet
	@RequestMapping(value = { "actors", "actors/resolve" }, method = RequestMethod.GET)
	@ResponseBody
	public void forwardActors(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		forward(request, response);
		
	}
	
	// forward the Association request to the built-in association servlet, but only if loading Business Entities
	@RequestMapping(value = "association/refTypeId/**", method = RequestMethod.GET)
	@ResponseBody
	public void forwardAssociation(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String	uri = request.getRequestURI();
		// Zero stands for no usable id in the URI and sends the request to the rejection path.
		long assocTypeId = 0;
		
		
		Matcher m = BusEntPickerPattern.matcher( uri );
		// matches() requires the whole URI to fit the pattern, so an assocTypeId segment anywhere
		// other than the end (apart from one trailing character) yields no id.
		if ( m.matches()) 
		{
			String sId = m.group(1);
			// The group can be empty, as for .../assocTypeId/, so it is parsed only when it holds
			// digits; a value too large for a long throws NumberFormatException.
			if ( sId != null && !sId.isEmpty() )
				assocTypeId = Long.parseLong(sId);
		}
		
		// Only the SOXBusEntity content type id is forwarded. The zero test short-circuits before
		// the metadata lookup, and any other id is rejected as not whitelisted.
		if (assocTypeId != 0 && assocTypeId == MetadataCache.getContentType("SOXBusEntity").getContentTypeId().getId() ) 
		{
			forward(request, response);
		} 
		else
		{
			handleNotInWhiteList(request, response);
		}
	}

	// forward the Autoname request to the built-in autoname servlet
	@RequestMapping(value = "autoname/*", method = RequestMethod.GET)
	@ResponseBody
	public void forwardAutoname(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		forward(request, response);
		
	}
	
	// forward the classifier request to the built-in servlet
	@RequestMapping(value = "classifier/**", method = RequestMethod.GET)
	@ResponseBody
	public void forwardClassifier(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		forward(request, response);
		
	}

	// forward the filter request to the built-in servlet
	@RequestMapping(value = "filter/contentTypeId/*", method = RequestMethod.GET)
	@ResponseBody
	public void forwardFilter(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		forward(request, response);
		
	}
	
	// forward the view OOTB Name request to the built-in view servlet
	@RequestMapping(value = "view/name", method = RequestMethod.GET)
	@ResponseBody
	public void forwardView(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		forward(request, response);
		
	}


}
