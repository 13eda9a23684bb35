/*
 * Exposes object lifecycle transitions over REST by delegating to the injected LifecycleService.
 * GET returns the transitions available for an object id. PUT passes a JSON map of submitted
 * values to the service and returns the service's string map unchanged.
 */
package com.ibm.openpages.components.rest.controller;

import com.ibm.openpages.components.rest.LifecycleService;
import com.ibm.openpages.components.rest.Transition;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("transitions")
public class LifecycleController extends BaseRestController {

	/**
	 * Set through the autowired setter below. Both endpoints throw a NullPointerException if it
	 * was never injected.
	 */
	private LifecycleService lifecycleService;

	@Autowired
	public void setLifecycleService(LifecycleService lifecycleService) {
		this.lifecycleService = lifecycleService;
	}	

	
	private static String LC_STAGE_FIELD = "LCStage";
    private static String LC_TRANSITION_FIELD = "LCTransition";	
    private static String LC_ASSIGNEE_FIELD = "LCAssignee";	
    private static String LC_COMMENT_FIELD = "LCComment";	
    /**
     * Arrays.asList gives a fixed-size list, so adding or removing elements throws
     * UnsupportedOperationException.
     */
    private static List<String> LC_FIELDS = Arrays.asList(new String[] {
		                                        LC_STAGE_FIELD,
		                                        LC_TRANSITION_FIELD,
		                                        LC_ASSIGNEE_FIELD,
		                                        LC_COMMENT_FIELD
                                            });

    
    @RequestMapping(value = "{id}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List<Transition> getTransitionList(HttpServletRequest request, HttpServletResponse response,
                                     @PathVariable String id) throws Exception {
    	
    	// The service builds the whole lifecycle for the object, and only its transition list is
    	// returned.
    	List<Transition> transitions = lifecycleService.getLifecycleForObject(request, response, id).getTransitions();

    	return transitions;
    }
    
    /**
     * The headers condition limits this mapping to requests whose Accept header is
     * application/json. The body is taken as an untyped map and passed through as-is.
     */
    @RequestMapping(value = "{id}", method = RequestMethod.PUT, headers = "Accept=application/json")
    @ResponseBody
    public Map<String, String> saveTransition(HttpServletRequest request, HttpServletResponse response,
    									@PathVariable String id, @RequestBody Map<String, Object> data) throws Exception {

    	Map<String, String> transitionMap = lifecycleService.saveTransition(request, response, id, data);

    	return transitionMap;
    }    
	
}
