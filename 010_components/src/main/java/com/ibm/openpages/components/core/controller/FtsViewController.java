package com.ibm.openpages.components.core.controller;

import com.ibm.openpages.components.common.controller.AbstractBaseViewController;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.tree.TreeContextUtil;
import com.openpages.apps.common.tree.TreeUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.ResourceUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.i18n.LocaleNotFoundException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Spring controller for building Full text search view
 *  
 */
@Controller
public class FtsViewController extends AbstractBaseViewController {

    /**
     * Shows the FTS view, for both GET and POST requests.
     *
     * @param searchTerms (Required) A set of strings to search on.
     * @param cacheId (Optional) The cache key for the search result. If not
     * specified, a new search is started.
     * @param model The Model.
     * @param session The session.
     * @param request The request.
     * @param response The response.
     *
     * @return The view name for the FTS view.
     *
     * @throws java.lang.Exception
     */
    @RequestMapping(value = "jspview/fts", method = {RequestMethod.POST, RequestMethod.GET} )
    public String showFtsPage(@RequestParam("searchTerms") final String searchTerms ,
                              @RequestParam(value = "cacheId", required = false) String cacheId,
                              Model model,
                              HttpSession session, 
                              HttpServletRequest request, 
                              HttpServletResponse response) throws Exception {

        // searchTerms is a required parameter, so Spring rejects a request without it before this
        // runs.
        String viewName = initBaseView("ftsView", model, request);

        boolean isNewSearch = false;
        // A missing cacheId means a new search. Its cache key is the number of tree nodes, read
        // before updateTreeContext runs. Example: a tree with 3 nodes gives "3".
        if (cacheId == null) {
            isNewSearch = true;
            cacheId = String.valueOf(HttpContext.getTreeContext(request).getNodes().size());
            updateTreeContext(searchTerms, request);
        }
        
        // The raw terms go into searchCriteria. Only searchCriteriaEscaped (425) is escaped for
        // use inside a JavaScript string.
        model.addAttribute("searchCriteria", searchTerms);
        
        model.addAttribute("isNewSearch", isNewSearch);
        model.addAttribute("cacheId", cacheId);
        model.addAttribute("objectUrl", ResourceUtil.getViewObjectUrlTemplate(request));
        model.addAttribute("fileAttachmentUrl", ResourceUtil.getViewFileAttachmentUrlTemplate(request));

        Map<String, Integer> nodeLevelMap = TreeUtil.getTreeNodeLevelMap(request);

        ObjectMapper mapper = new ObjectMapper();
        model.addAttribute("nodeLevelMap", mapper.writeValueAsString(nodeLevelMap));
        String searchTermsEscaped = escapeSearchTerms(searchTerms);
        model.addAttribute("searchCriteriaEscaped", searchTermsEscaped);
        model.addAttribute("dateHintFormat", I18NClient.getLocalizedHintTextForDateField(request));
        
        return viewName;
    }

    /*
     * here everything that gives a dynamic title that is set at runtime should
     * be done, e.g. load some metadata to give a more or less dynamic view
     * title
     */
    @Override
    protected String getViewTitle(final HttpServletRequest request,
                                  final Model model) throws LocaleNotFoundException, OpenpagesSessionException, OpenpagesServiceException {
        // The title is the same fixed localized label for every search.
        return I18NClient.getApplicationText("com.label.search.results", request);
    }

    @Override
    protected String getViewIcon(final HttpServletRequest request, final Model model) {
        // This view has no icon.
        return null;
    }

    protected void updateTreeContext(final String searchTerms, HttpServletRequest request) {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("searchTerms", searchTerms);
        // Passing null as the first argument records the search under "fts" with the terms in the
        // map.
        TreeContextUtil.updateTreeContext(null, "fts", map, request);
    }

    /**
     * Escapes backslashes, HTML characters and quotes in the search term, using
     * org.apache.commons.lang.StringEscapeUtils for the HTML part, so that it can
     * be placed inside a JavaScript string on the page.
     *
     * @param searchTerm the search term as typed in by the user
     * @return the escaped search term
     */
    private String escapeSearchTerms(String searchTerm){
        // Backslashes are doubled first, so the backslashes added for quotes below are not doubled
        // again. Example: a\b 'c' becomes a\\b \'c\', and & becomes &amp;.
        String searchString = searchTerm.replace("\\", "\\\\");
        searchString = StringEscapeUtils.escapeHtml(searchString);
        searchString = searchString.replace("'", "\\'");
        searchString = searchString.replace("\"","\\\"");
        return searchString;
    }

}
