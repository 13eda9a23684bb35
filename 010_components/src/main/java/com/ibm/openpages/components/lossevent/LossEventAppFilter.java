/*
 * Request filter that lets through only URLs whose path starts with the context path plus one of a
 * fixed list of fragments. Any other request is redirected to the loss event app loader with
 * otherSessionExists=true. Matches are cached per full request URL in a map that persists across
 * calls.
 */
package com.ibm.openpages.components.lossevent;

import com.ibm.openpages.components.apps.IAppFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * LossEventAppFilter.
 *
 *
 */
public class LossEventAppFilter implements IAppFilter {

	/**
	 * Cache of full request URLs already found to match a fragment; only true values are ever
	 * stored.
	 */
	private Map<String, Boolean> whitelistMap = new HashMap<String, Boolean>();

	/**
	 * whiteListFragment defines all of the URLs fragments defining URLs that this application needs to function properly.
	 */
	private List<String> whiteListFragment = new ArrayList<String>();
	
	{
		whiteListFragment.add("/app/jspview/appLoader/lossevent");
		whiteListFragment.add("/help/knowledgeCenterTopicMap.js");
		whiteListFragment.add("/session.expire.do");
		whiteListFragment.add("/favicon.ico");
		whiteListFragment.add("/include/");
		whiteListFragment.add("/toolkits/");
		whiteListFragment.add("/op_style/");
		whiteListFragment.add("/ckeditor/");
		whiteListFragment.add("/dojo_1.10.4/");
		whiteListFragment.add("/dojo_idt/");
		whiteListFragment.add("/idx_1.5.1.8/");
		whiteListFragment.add("/ibmjs/");
		whiteListFragment.add("/images/");
		whiteListFragment.add("/fonts/");
		whiteListFragment.add("/app/lossevent");
	}


	public LossEventAppFilter() {
		super();
	}

	
	@Override
	public void doFilter(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException, ServletException {

		// The full URL serves only as the cache key, while matching itself uses the request URI.
		String url = servletRequest.getRequestURL().toString();

		// Requests that pass are left untouched; this filter only acts on failures.
		if( ! isUrlInWhitelist(url, servletRequest) ) {

		  String redirectUrl = "/app/jspview/appLoader/lossevent?otherSessionExists=true";

		  servletResponse.sendRedirect(servletRequest.getContextPath() + redirectUrl);

		  servletResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
		}
	}


	private boolean isUrlInWhitelist(String url, HttpServletRequest request) {

		// A cache miss gives false and falls through to the fragment scan.
		boolean urlInWhitelist = (whitelistMap.get(url) != null) ? whitelistMap.get(url) : false;

		if( ! urlInWhitelist ) {

		  final String contextPath = request.getContextPath();

			for( String fragment : whiteListFragment ) {
			  // Example: with context path "/openpages", URI "/openpages/images/a.png" matches
			  // "/images/" and is cached.
			  if( request.getRequestURI().startsWith(contextPath + fragment)) {
					whitelistMap.put(url, true);
					urlInWhitelist = true;
					break;
				}

			}
		}

		return urlInWhitelist;
	}


}
