/*
 * Spring MVC controller for the deck page. Its GET handler packs an optional object id into Dojo
 * properties and lets the inherited initBaseView fill the model and choose the view name. It then
 * adds the deck stylesheet and the Dojo module list. The help path, title and icon hooks return
 * null, and preHandle does nothing.
 */
package com.ibm.openpages.components.deck;

import com.ibm.openpages.components.core.controller.AppViewController;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.i18n.LocaleNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * DeckViewController
 */

@Controller
public class DeckViewController extends AppViewController {
  
	/**
	 * Key under which the "objectid" request parameter is stored; the parameter name is lowercase
	 * but this key is not.
	 */
	protected static final String OBJECT_ID = "objectId";
	
	/**
	 * Shows the deck page.
	 * 
	 * @param objectId Id of the object to show, optional
	 * @param model Spring MVC model
	 * @param session HttpSession
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * 
	 * @return String name of the JSP view to display
	 * @throws Exception if error
	 */
	@RequestMapping(value="jspview/appLoader", method=RequestMethod.GET)
  public String showTemplatePage(@RequestParam(value = "objectid", required = false)
					  					  			   String objectId, 
					  					  		 Model model, 
									  					 HttpSession session,
									  					 HttpServletRequest request,
									  					 HttpServletResponse response)
	    throws Exception
  {

		// dojoProps carries a nested "params" map for the page and is filled before initBaseView
		// receives it.
		Map<String, Object> dojoProps = new HashMap<String, Object>();
		Map<String, Object> params = new HashMap<String, Object>();
		dojoProps.put("params", params);
		
		// Without an objectid the params map stays empty instead of holding a null entry.
		if ( objectId != null ) {
		  params.put(OBJECT_ID, objectId);
		}
		
    // Passes the view id "deck" and the Dojo module path with three null options; the returned
    // name becomes the handler's result.
    String viewName = initBaseView(
    		"deck",
    		"openpages/deck/view/Deck",
        null,
        null,
        null,
        model,
        dojoProps,
        session,
        request,
        response
    );

    List<String> pageSpecificCss = new ArrayList<String>();
    pageSpecificCss.add("op_Deck.css");
    model.addAttribute("pageSpecificCss", pageSpecificCss);
    
    // One string of double-quoted module names separated by a comma; new modules must keep the
    // same quoting and separator.
    model.addAttribute("requiredDojoModules", "\"openpages/questionnaire/Questionnaire\", \"openpages/deck/view/Deck\"");
    
    return viewName;
  }

  /**
   * The view supplies no help context; the title and icon hooks below likewise return null.
   */
  @Override
  protected String getHelpContextPath(HttpServletRequest request, String viewName)
      throws OpenpagesSessionException, OpenpagesServiceException,
      LocaleNotFoundException {
    return null;
  }

  @Override
  protected String getViewTitle(HttpServletRequest request, Model model)
      throws LocaleNotFoundException, OpenpagesSessionException,
      OpenpagesServiceException {
    return null;
  }

  @Override
  protected String getViewIcon(HttpServletRequest request, Model model) {
    return null;
  }
  
  @Override
  public void preHandle(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
  {
    // Nothing to do before handling the request.
  }

}
