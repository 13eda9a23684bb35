/*
 * Builds the model for a process launch page. showPage asks the subclass for prompt text through
 * getPromptInfo and copies it into Spring model attributes. It adds copy-from choices when copy
 * options exist, then a Process History report URL and localized button and status strings.
 * Finally it hands off to the base class initBaseView, which sets the title and icon and returns
 * the view name. PromptInfo and CopyInfo are plain holders carrying the subclass's answers to
 * showPage, whose try block turns an OpenPagesException from that step into an error prompt
 * instead of failing the request.
 */
package com.ibm.openpages.components.common.controller;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.configuration.CurrentReportingPeriodImpl;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.QuerySortOrder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.ui.Model;

public abstract class AbstractProcessLaunchViewController extends AbstractBaseViewController {

    /**
     * Values written to the "validationMsgType" attribute so the view can tell an error message
     * from a warning.
     */
    public static final String error = "ERROR";
    public static final String warning = "WARNING";

    /** Show a process launch page. */
    protected String showPage(String viewName, 
                int processType, 
                long objectId, 
                String objectTypeName, 
                Model model,
                HttpSession session,
                HttpServletRequest request, 
                HttpServletResponse response) throws Exception {
        // Only OpenPagesException is caught here; anything else thrown while building the prompt
        // propagates out of showPage.
        try {
            PromptInfo promptInfo = getPromptInfo(request, objectId);

            model.addAttribute("promptMsg", promptInfo.basic);
            model.addAttribute("promptDetail", promptInfo.detail);

            // Copy options, and the query for programs to copy from, happen only when the subclass
            // supplied a CopyInfo.
            if (promptInfo.copyInfo != null) {
                model.addAttribute("copyMsg", promptInfo.copyInfo.copyMsg);
                model.addAttribute("copyDetail", promptInfo.copyInfo.copyDetail);
                model.addAttribute("copyDefaultOption", promptInfo.copyInfo.copyDefaultOption);
                model.addAttribute("needCopyComments", promptInfo.copyInfo.needCopyComments);
                model.addAttribute("needCopyAttachments", promptInfo.copyInfo.needCopyAttachments);
                model.addAttribute("needAddComment", promptInfo.copyInfo.needAddComment);

                model.addAttribute("copyFromPrograms", getCopyFromPrograms(request, objectTypeName, objectId));
            }

            // any validation warnings
            if (promptInfo.warningMsg != null && promptInfo.warningMsg.length() > 0) {
                // Set only for a non-empty warning; a null or empty warningMsg leaves both
                // validation attributes unset.
                model.addAttribute("validationMsgType", warning);
                model.addAttribute("validationMsg", promptInfo.warningMsg);
            }
        } catch (OpenPagesException e) {
            // Reached when getPromptInfo fails, before any prompt attribute was added, so the
            // subclass's error prompt and the exception's localized message take their place.
            LoggerFactory.getLogger().error(e.getLocalizedMessage(), e);
            model.addAttribute("promptMsg", getErrorPrompt(request));
            model.addAttribute("validationMsgType", error);
            model.addAttribute("validationMsg", e.getLocalizedMessage());
        }

        // -1 means no object: the objectId attribute is left out and the log URL gets no object
        // filter.
        if (objectId != -1) {
            model.addAttribute("objectId", objectId);
        }
        model.addAttribute("processType", processType);

                // TODO: take url out to const
        String logUrl = request.getContextPath() + "/report.tree.post.do" +
                "?submitAction=preview" +
                "&reportPath=%2F_cw_channels%2FReporting%2FHidden%20Reports%2FProcess%20History.pagespec" +
                "&pageLimit=1" +
                "&forwardNonInteractive=true";
        // Example: objectId 42 appends "&objectId=42" to the preview URL of the hidden Process
        // History report, which is limited to one page.
        if (objectId != -1) {
            logUrl += "&objectId=" + Long.toString(objectId);
        }
        model.addAttribute("logURL", logUrl);
        
        // Outside the try block, so a localization failure here aborts showPage.
        addStringsToModel(model, request);

        // Supplying a default here means the base class never derives the view name from the
        // request path for this page.
        if (viewName == null) {
            viewName = "process_launch";
        }
        // Goes through the eight-argument overload, which ignores the null context name, session
        // and response, and adds objectTypeId (null here) and objectTypeName before the title and
        // icon.
        return initBaseView(viewName, null, null, objectTypeName, model, session, request, response);
    }

    /**
     * Lists objects of objectTypeName in the current reporting period, sorted by Name, as
     * id-to-name entries in sort order (the LinkedHashMap keeps it). The current objectId is
     * removed at the end. Any lookup or search failure yields an empty map rather than an error.
     */
    private Map<Long, String> getCopyFromPrograms(HttpServletRequest request, String objectTypeName, Long objectId) {
        Map<Long, String> map = new LinkedHashMap<Long, String>();

        List<ResourceSummary> resources;
        HierFindResourceOptions options = new HierFindResourceOptions();
        options.setCheckAclFor(1);
        options.setIncludeCustomProperties(false);
        options.setIncludeVersion(false);
        options.setIsMaterializeLargeText(false);
        IReportingPeriod reportingPeriod = new CurrentReportingPeriodImpl();
        // Limits the search to the current reporting period by converting its id to the sdk
        // LabelId type the options take.
        options.setLabelId((LabelId) (Object) Helper.convert(com.openpages.aurora.common.objectid.LabelId.class, reportingPeriod.getId()));

        OpenpagesSession session = HttpContext.getOpenpagesSession(request);
        // An unknown type name or a service error lands in the catch below, leaving resources null
        // so the page still renders with no choices.
        try {
            MetaDataService ms = session.getMetaDataService();
            ContentTypeId objectTypeId = ms.getContentTypeId(objectTypeName);
            ContentTypeCriteria criteria = new ContentTypeCriteria(objectTypeId);
            options.addCriteria(criteria);

            // Sorts on the "Name" property of the "System Fields" bundle for this object type.
            QuerySortOrder sortOrder = new QuerySortOrder(
                    objectTypeId,
                    ms.getPropertyTypeId(ms.getBundleTypeId("System Fields"), "Name"),
                    1);
            options.addSortOrder(sortOrder);

            RepositoryService rs = session.getRepositoryService();
            resources = rs.findResources(options);
        } catch (Exception e) {
            // ignore and leave the result empty
            resources = null;
        }

        if (resources != null) {
            // Null entries are skipped; a repeated id keeps its first position but takes the later
            // name.
            for (ResourceSummary resource : resources) {
                if (resource != null) {
                    final ResourceId id = resource.getResourceId();
                    final String name = resource.getName(false);
                    map.put(id.getId(), name);
                }
            }
        }

        // do not add current object
        map.remove(objectId);

        return map;
    }

    /**
     * Localized labels and status texts the page's buttons and result messages read from the
     * model; each key is looked up for the request's locale.
     */
    protected void addStringsToModel(Model model, HttpServletRequest request) throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException {
        model.addAttribute("okStr", I18NClient.getApplicationText("com.button.ok", request));
        model.addAttribute("cancelStr", I18NClient.getApplicationText("com.button.cancel", request));
        model.addAttribute("closeStr", I18NClient.getApplicationText("com.button.close", request));

        model.addAttribute("successMsg", I18NClient.getApplicationText("com.admin.reporting.status.finished.success", request));
        model.addAttribute("errorMsg", I18NClient.getApplicationText("com.admin.reporting.status.finished.errors", request));
        model.addAttribute("warningMsg", I18NClient.getApplicationText("com.admin.reporting.status.finished.warnings", request));

        model.addAttribute("viewLogStr", I18NClient.getApplicationText("com.button.viewlog", request));
    }


    /**
     * Prompt text shown when getPromptInfo throws.
     */
    protected abstract String getErrorPrompt(HttpServletRequest request) throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException;
    /**
     * showPage dereferences the result without a null check, so implementations must return a
     * PromptInfo.
     */
    protected abstract PromptInfo getPromptInfo(HttpServletRequest request, long objectId) throws OpenPagesException, OpenpagesException;

    /**
     * Fields are read directly by showPage: a null copyInfo hides the copy options and a null or
     * empty warningMsg shows no warning.
     */
    protected class PromptInfo {
        String basic;
        String detail;
        
        CopyInfo copyInfo;
        String warningMsg;

        public PromptInfo(String basic, 
                    String detail, 
                    CopyInfo copyInfo, 
                    String warningMsg) {
            this.basic = basic;
            this.detail = detail;
            this.copyInfo = copyInfo;
            this.warningMsg = warningMsg;
        }
    }

    /**
     * Every value is passed to the model as a string, including the need* flags, so the view
     * decides how to read them.
     */
    protected class CopyInfo {
        String copyMsg;
        String copyDetail;
        String copyDefaultOption;
        String needCopyComments;
        String needCopyAttachments;
        String needAddComment;

        public CopyInfo(String copyMsg, 
                    String copyDetail, 
                    String copyDefaultOption, 
                    String needCopyComments, 
                    String needCopyAttachments, 
                    String needAddComment) {
            this.copyMsg = copyMsg;
            this.copyDetail = copyDetail;
            this.copyDefaultOption = copyDefaultOption;
            this.needCopyComments = needCopyComments;
            this.needCopyAttachments = needCopyAttachments;
            this.needAddComment = needAddComment;
        }
    }
}
