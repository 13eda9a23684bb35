/*
 * Renders the classifier admin page and serves a JSON list of the classifier configs stored in the
 * service's repository folder. The list endpoint lists that folder and strips the "_config.json"
 * suffix from each file name. It loads each config through ClassifierConfigService and returns
 * {"data":[...]} with name, description, type and id per entry. The admin page calls that same
 * method directly to embed the list, adds an edit URL prefixed with the context path, and sets the
 * tree context and an HTML-escaped title.
 */
package com.ibm.openpages.components.classifier;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.components.common.controller.AbstractBaseViewController;
import com.openpages.apps.common.classifier.ClassifierConfig;
import com.openpages.apps.common.classifier.ClassifierConfigService;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.ResourceId;
import com.openpages.aurora.service.repository.IRepositoryServiceDelegate;
import com.openpages.aurora.service.repository.resource.ResourceNotFoundException;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.repository.FolderListOptions;
import com.openpages.sdk.repository.ResourceSummary;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This controller manages the java server pages (jsp templates) for view
 * required by the Classifiers UI
 */
@Controller
public class ClassifierViewController extends AbstractBaseViewController {

    private ClassifierConfigService classifierConfigService;
    /**
     * The {filename} placeholder stays in the string as is; getEditConfigURL only adds the context
     * path in front.
     */
    private final String editConfigURL = "/app/classifier/showConfig#/editconfig/{filename}";

    @Autowired
    public void setClassifierConfigService(ClassifierConfigService classifierConfigService) {
        this.classifierConfigService = classifierConfigService;
    }
    
    /**
     * Example: context path "/openpages" gives
     * "/openpages/app/classifier/showConfig#/editconfig/{filename}".
     */
    private String getEditConfigURL(HttpServletRequest request) {
    	StringBuilder builder = new StringBuilder();
        builder.append(request.getContextPath()).append(this.editConfigURL);
        return builder.toString();
    }

    @RequestMapping(value = "jspview/classifiers", method = RequestMethod.GET)
    public String showClassifiersAdminPage(Model model, HttpSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Calls the JSON endpoint method directly, so the page gets the same string the
        // classifierList request returns.
        model.addAttribute("classifierList", getClassifierList(model, session, request, response));
        model.addAttribute("editConfigURL", getEditConfigURL(request));

        // Uses the same "classifierAdmin" key that getTreeContextStart returns.
        updateTreeContext("classifierAdmin", null, true, request);

        // The translated title is escaped before it goes into the model, so markup in the text is
        // shown literally.
        model.addAttribute("viewTitle", StringEscapeUtils.escapeHtml(getViewTitle(request, model)));

        return "classifierAdminPage";
    }

    @RequestMapping(value = "classifier/classifierList", method = RequestMethod.GET, headers = "Accept=application/json", produces = "application/json")
    public @ResponseBody
    String getClassifierList(Model model, HttpSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            // Turns the configured folder path into a repository id. If it can't be found, the
            // catch below returns an empty object.
            IRepositoryServiceDelegate repositoryService = this.classifierConfigService.getRepositoryServiceDelegate(request);
            ResourceId folderId = repositoryService.getResourceId(this.classifierConfigService.getFolderPath());

            // Get all file in the folderId container.
            FolderListOptions folderOptions = new FolderListOptions();
            // Asks the listing for all entries in the folder, not a filtered subset.
            folderOptions.setIncludeAll();
            ArrayList<ResourceSummary> files = (ArrayList<ResourceSummary>) repositoryService.listFolder(folderId, folderOptions);

            // Now get the detail files.
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();

            for (int i = 0; i < files.size(); i++) {
                JSONObject item = new JSONObject();
                String fileName = files.get(i).getName();
 
                // Example: " risk_config.json " is trimmed, then split, giving "risk". A name
                // without the suffix is kept whole.
                String tmpName = fileName.trim();
                tmpName = tmpName.split("_config.json")[0];

                // Loads each config by its stripped name, so each listed file costs one more
                // service lookup.
                ClassifierConfig configFile = this.classifierConfigService.getConfig(tmpName, request);

                String name = configFile.getName();
                String desc = configFile.getDescription();
                String type = configFile.getClassifierType();

                // A missing name is only logged. The entry is still added below, with a null name.
                if (name == null) {
                    LoggerFactory.getLogger().error(new ResourceNotFoundException(ResourceNotFoundException.NULL_RESOURCEID, null,
                            "The 'name' value in '" + fileName + "' is null"));
                }

                // The stripped file name serves as both filename and id, so the client gets one
                // key under two names.
                item.put("filename", tmpName);
                item.put("name", name);
                item.put("description", desc);
                item.put("id", tmpName);
                item.put("type", type);
                array.add(item);
            }

            // Clients read the entries from the "data" property.
            json.put("data", array);
            return json.toString();
        } catch (ResourceNotFoundException e) {
            LoggerFactory.getLogger().error(e);
            return new JSONObject().toString();
        }
    }

    @Override
    protected String getTreeContextStart(String objectTypeName, HttpServletRequest request) {
        // Ignores both arguments and always starts the tree at the classifier admin node.
        return "classifierAdmin";
    }

    @Override
    protected String getHelpContextPath(HttpServletRequest request, String viewName) throws OpenpagesSessionException,
            OpenpagesServiceException, LocaleNotFoundException {
        // No help page is linked for this view.
        return null;
    }

    @Override
    protected String getViewTitle(HttpServletRequest request, Model model) throws LocaleNotFoundException,
            OpenpagesSessionException, OpenpagesServiceException, OpenpagesException {
        // The title comes from the admin-menu string for classifiers, translated for the request.
        return I18NClient.getApplicationString("com.menu.item.admin.classifiers", request)
                .getTranslatedString();
    }

    @Override
    protected String getViewIcon(HttpServletRequest request, Model model) {
        // This view has no icon.
        return null;
    }
}
