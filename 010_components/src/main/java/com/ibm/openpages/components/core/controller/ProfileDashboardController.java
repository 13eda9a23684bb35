package com.ibm.openpages.components.core.controller;

import com.ibm.openpages.components.common.controller.AbstractBaseViewController;
import com.openpages.apps.common.featureconfig.FeatureConfig;
import com.openpages.apps.common.featureconfig.FeatureConfigurations;
import com.openpages.apps.common.featureconfig.dashboard.DashboardUtil;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.tree.TreeContext;
import com.openpages.apps.common.tree.TreeContextUtil;
import com.openpages.apps.common.tree.TreeUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.TransactionUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.common.OPTransaction;
import com.openpages.sdk.i18n.LocaleNotFoundException;

import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Serves the profile dashboard edit page and its JSON endpoints to load, save and export the
 * dashboard configuration for one profile.
 */
@Controller
public class ProfileDashboardController extends AbstractBaseViewController {

	/**
	 * The name of this view
	 */
	public static final String PAGE_NAME = "profileDashboard";

    /**
     * The "Content-Disposition" response header field.
     */
    private static final String REQUEST_HEADER_KEY_CONTENT_DISPOSITION = "Content-Disposition";

    /**
     * Value for the "Content-Disposition" response header field which causes the dashboard configuration to be treated as a file.
     */
    private static final String CONTENT_DISPOSITION_HOMEPAGE_CONFIG = "attachment; filename=\"homepage-configuration.json\" ";
    
	/**
	 * Edits the profile.
	 * 
	 * @param profileId
	 *            the id of the profile to edit
	 * @param model
	 *            the model map for the page
	 * @param session
	 *            the HTTP session
	 * @param request
	 *            the HTTP request
	 * @param response
	 *            the HTTP response
	 * @return the name of the page to display
	 * @throws Exception
	 *             if an error occurs
	 */
	@RequestMapping(value = "jspview/profileDashboard", method = {RequestMethod.POST, RequestMethod.GET})
	public String editProfileDashboard(@RequestParam(value = "profile") String profileId,
		Model model, HttpSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		initBaseView(PAGE_NAME, null, null, null, model, session, request, response);
		
        String title = I18NClient.getApplicationText("homepage.label.banner.title", request);
        // The profile parameter must be a decimal long; any other text makes parseLong throw
        // NumberFormatException, which leaves the method.
        ObjectProfile objProfile = ObjectProfileUtil.getObjectProfile(request, new ObjectProfileId(Long.parseLong(profileId)));
		// The profile name is supplied as argument {0} of the localized banner title.
		String msg = MessageFormat.format(title, objProfile.getName());
		
        // Add the necessary strings to the object model
		model.addAttribute("title", msg);
        model.addAttribute("profileId", profileId);
        // The value is a JavaScript call, not a plain URL. The link goes inside single quotes,
        // giving e.g. openpages.html.navigate(event, this, 'object.profiles.list.do?a=1', null,
        // false);
        model.addAttribute("doneButtonUrl",
        		new StringBuilder("openpages.html.navigate(event, this, '").append(getProfileLinkUrl(objProfile, request)).append("', null, false);").toString());
        model.addAttribute("doneButtonLabel", I18NClient.getApplicationText("homepage.label.done.editing", request));
        model.addAttribute("exportButtonLabel", I18NClient.getApplicationText("homepage.label.download.json", request));

		// This runs after the done link is built. getProfileLinkUrl therefore reads the breadcrumb
		// as it stood before this page's node was pushed or popped.
		updateTreeContext(objProfile, request);
		
		return PAGE_NAME;
	}

	/**
	 * Updates the tree context with the location of the profile.
	 * @param profile
	 * 			the Profile to get the breadcrumb for
	 * @param request
	 * 			the HttpServletRequest stored in the TLS context
	 */
	private void updateTreeContext(ObjectProfile profile,
			HttpServletRequest request) {
		TreeContext treeContext = HttpContext.getTreeContext(request);
		// One breadcrumb node per profile, e.g. "profileDashboard.42" for object id 42.
		String treeNodeId = new StringBuilder("profileDashboard.").append(profile.getObjectId().toString()).toString();
		
		// On a revisit, the trail is cut back to the existing node, so the same dashboard is not
		// added twice.
		if (TreeUtil.containsNode(treeNodeId, treeContext))
		{
			// Pop back to the requested node
			TreeUtil.popToResourceNode(treeNodeId, treeContext);
		}
		else
		{
			// Otherwise, we have a new location; update the breadcrumb
			TreeContextUtil.updateTreeContext(profile, PAGE_NAME, request);
		}
	}
	
    /**
     * Exports the configuration of the Profile Dashboard, for the Profile Dashboard with the given id.
     *
     * @param request
     *        the HTTP request.
     * @param profileId
     *        the id of the Profile Dashboard to export.
     * @return the configuration of the Profile Dashboard.
     * @throws Exception
     *         if an error occurs.
     */
    @RequestMapping(value = "/dashboard/export", method = RequestMethod.GET, produces = "application/json; charset=utf-8")
    public @ResponseBody String exportHomepageConfig(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "profile", required = true) Long profileId)
            throws Exception {
    	
        // Set before the body is written, so the browser saves the JSON as
        // homepage-configuration.json instead of showing it.
        response.setHeader(REQUEST_HEADER_KEY_CONTENT_DISPOSITION, CONTENT_DISPOSITION_HOMEPAGE_CONFIG);

        DashboardUtil dashboardUtil = new DashboardUtil(request, profileId);
        // Export passes (true, true), while the save response passes (true, false).
        FeatureConfig featureConfig = dashboardUtil.createFromHomepageProfileConfig(true, true);

        return dashboardUtil.getProfileDashboardExportString(featureConfig);
    }
	
	@Override
	protected String getHelpContextPath(HttpServletRequest request,
			String helpId) throws OpenpagesSessionException,
			OpenpagesServiceException, LocaleNotFoundException {
		return null;
	}

	@Override
	protected String getViewTitle(HttpServletRequest request, Model model)
			throws LocaleNotFoundException, OpenpagesSessionException,
			OpenpagesServiceException {
		return I18NClient.getApplicationText("com.label.profile", request);
	}

	@Override
	protected String getViewIcon(HttpServletRequest request, Model model) {
		return null;
	}
	
    /**
     * Get the Profile Dashboard configuration for the profile with the given id.
     *
     * @param request
     *        the HTTP request.
     * @param profileId
     *        the id of the profile.
     * @return the Profile Dashboard configuration object.
     * @throws Exception
     *         if an error occurs.
     */
    @RequestMapping(value = "/dashboard", method = RequestMethod.GET, produces = { "application/json" })
    public @ResponseBody
    FeatureConfigurations getHomepageProfileConfiguration(HttpServletRequest request, @RequestParam(value = "profile", required = true) Long profileId) throws Exception {
    	
        DashboardUtil dashboardUtil = new DashboardUtil(request, profileId);
        return dashboardUtil.getProfileDashboardConfig();
    }

    /**
     * Saves the configuration of the Profile Dashboard, for the Profile Dashboard with the given id.
     *
     * @param id
     *        this value is not used.
     * @param request
     *        the HTTP request.
     * @param dashboardConfiguration
     *        the new configuration object.
     * @param appID
     *        the application ID.
     * @param profileId
     *        the id of the profile.
     * @return a Profile Dashboard object, representing the saved configuration.
     * @throws Exception
     *         if an error occurs.
     */
    @RequestMapping(value = "/dashboard/{id}", method = RequestMethod.POST, headers = "Accept=application/json")
    public @ResponseBody
    FeatureConfig saveHomepageProfileConfiguration(@PathVariable("id") String id, HttpServletRequest request,
            @RequestBody FeatureConfig dashboardConfiguration, @RequestParam(value = "appID", required = false, defaultValue = "OP") String appID,
            @RequestParam(value = "profile", required = true) Long profileId) throws Exception {
    	
        OPTransaction opTransaction = TransactionUtil.getTransaction(request);
        // Begin, save and commit form one unit. Any exception from these steps rolls the
        // transaction back and is rethrown to the caller.
        try {
            opTransaction.begin();

            // Save the new Profile Dashboard configuration
        	DashboardUtil dashboardUtil = new DashboardUtil(request, profileId);
            dashboardUtil.saveProfileDashboard(dashboardConfiguration);
            opTransaction.commit();

            // The returned configuration is built only after the commit has succeeded.
            return dashboardUtil.createFromHomepageProfileConfig(true, false);
        } catch (Exception e) {
            opTransaction.rollback();
            throw e;
        }
    }
    
	/**
	 * Gets a URL that can be used to load the List view for a Profile.
	 * @param profile
	 * 			the Profile to get the URL for
	 * @return the URL to load the Profile
	 */
	private String getProfileLinkUrl(ObjectProfile profile, HttpServletRequest request) {
		// Get a duplicate of the TreeContext, so modifications don't affect the original
		TreeContext tempTreeContext = new TreeContext(HttpContext.getTreeContext(request));
		
		// The breadcrumb is cut back to the profile's list node on the copy only, e.g.
		// "objectProfile.42".
		String treeNodeId = new StringBuilder("objectProfile.").append(profile.getObjectId().toString()).toString();
		TreeUtil.popToResourceNode(treeNodeId, tempTreeContext);
		Map<String, String> linkMap = TreeUtil.createLinkMap(tempTreeContext);
		
		String url = "object.profiles.list.do?";
		
		for (Map.Entry<String, String> entry : linkMap.entrySet())
		{
			// Each entry adds "key=value&". For a map {a=1, b=2} this gives
			// "object.profiles.list.do?a=1&b=2&" before the trim. Parameters follow the map's
			// iteration order.
			url += new StringBuilder(entry.getKey()).append("=").append(entry.getValue()).append("&").toString();
		}
		
		// Remove the last character of the URL (the trailing "&")
		url = url.substring(0, url.length() - 1);
		
		// With an empty link map the trim removes the "?" instead, and the result is
		// "object.profiles.list.do".
		return url;
	}
	

}
