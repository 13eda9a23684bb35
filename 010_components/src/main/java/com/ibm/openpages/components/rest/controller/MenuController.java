/*
 * Returns the menu tree built by MenuUtil as JSON and lets browsers cache it. The max-age of
 * 31536000 seconds is 365 × 24 × 3600, one year. Menu changes made within that time may not be
 * seen by a client that already holds a cached copy.
 */
package com.ibm.openpages.components.rest.controller;

import com.openpages.apps.common.menu.MenuItemBean;
import com.openpages.apps.sosa.util.MenuUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Used to retrieve menu data from the server.
 */
@Controller
@RequestMapping("menuData")
public class MenuController extends BaseRestController {

    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public MenuItemBean getMenuData(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	// tell the browser to cache this information for 1 year
    	response.setHeader("Cache-Control", "max-age=31536000");
    	
        return MenuUtil.createMenuData(request);
    }
    
}
