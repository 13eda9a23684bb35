/*
 * Provides helpers for web actions: resolving a reporting period from a request, building the list
 * of reporting periods offered to the user as beans or JSON, finding an object type's view icon,
 * and spotting Ajax requests. getReportingPeriodsAsJsonString serializes the output of
 * getReportingPeriodPojos. That method reads the page's context object and the user context from
 * the request to decide which labels appear and whether a leading "Current" entry is added.
 */
package com.ibm.openpages.components.common.util;

import com.ibm.openpages.components.common.bean.ReportingPeriodBean;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.apps.common.state.PageParameterUtil;
import com.openpages.apps.common.state.PageParameters;
import com.openpages.apps.common.ui.WidgetUtil;
import com.openpages.apps.common.util.ErrorHandler;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.common.util.UserContext;
import com.openpages.apps.service.util.ObjectTypeUtil;
import com.openpages.apps.sosa.reportingperiod.ReportingPeriodUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.LabelNotFoundException;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Common utility methods for web actions.
 */
public class CommonUtil
{
    /**
     * isAjaxRequest reads this header and compares its value to AJAX_REQUEST_HEADER without regard
     * to case, so "xmlhttprequest" also counts.
     */
    public static final String X_REQUESTED_HEADER_WITH = "X-Requested-With";
    public static final String AJAX_REQUEST_HEADER = "XMLHttpRequest";
    /**
     * Used as the name of the synthetic "Current" bean with ID -1, which getReportingPeriodPojos
     * places first in the list.
     */
    public static final String CURRENT_REPORTING_PERIOD_NAME = "Current";

    public static String buildFieldId(PropertyTypeId propertyTypeId, ContentTypeId contentTypeId)
    {
        return WidgetUtil.buildFieldId(propertyTypeId, contentTypeId);
    }

    /**
     * Returns null when no usable ID is given and the request has no selected reporting period. A
     * non-blank ID must be a decimal long, because Long.parseLong throws NumberFormatException
     * otherwise; for example, "1024" loads label 1024 through ResourceClient.
     */
    public static Label getReportingPeriod(HttpServletRequest request, String reportingPeriodId) throws OpenpagesServiceException, OpenpagesSessionException, 
            AccessDeniedException, LabelNotFoundException
    {
        LabelId rpId = null;
        Label queryReportingPeriod = null;
        // Load the reporting period - either by the ID or by the value in the session.
        if (StringUtil.isGood(reportingPeriodId))
        {
            rpId = new LabelId(Long.parseLong(reportingPeriodId));
            queryReportingPeriod = ResourceClient.getLabel(rpId, request); 
        }
        else
        {
            Label selectedReportingPeriod = ReportingPeriodUtil.getReportingPeriod(request);
            if (selectedReportingPeriod != null)
            {
                queryReportingPeriod = selectedReportingPeriod;
                rpId = selectedReportingPeriod.getLabelId();
            }
        }

        return queryReportingPeriod;
    }

    /**
     * A fresh Jackson ObjectMapper serializes the beans, so the JSON array keeps the order from
     * getReportingPeriodPojos, with any "Current" entry first.
     */
    public static String getReportingPeriodsAsJsonString(HttpServletRequest request) throws OpenpagesServiceException, OpenpagesSessionException, 
            AccessDeniedException, LabelNotFoundException, LocaleNotFoundException, JsonGenerationException, JsonMappingException, IOException
    {
        List<ReportingPeriodBean> rpList = getReportingPeriodPojos(request);

        // Translate the pojos to JSON
        ObjectMapper mapper = new ObjectMapper();
        String rpData = mapper.writeValueAsString(rpList);

        return rpData;
    }

    public static List<ReportingPeriodBean> getReportingPeriodPojos(HttpServletRequest request) throws OpenpagesServiceException, OpenpagesSessionException, 
            AccessDeniedException, LabelNotFoundException, LocaleNotFoundException
    {
        /*
         * Use the context object of the page, if there is one, to narrow the return set.
         */
        PageParameters pageParameters = PageParameterUtil.get(request);
        // A value of zero or less means the page has no context object, which selects the unscoped
        // branch below.
        long resourceId = PageParameterUtil.getContextObjectId(pageParameters);

        ArrayList<Label> reportingPeriods = new ArrayList<Label>();
        boolean includeCurrentRP = true;
        if (resourceId <= 0)
        {
            // All labels are loaded here, and the loop that follows removes only the first label
            // whose ID is -1, then stops.
            reportingPeriods = ResourceClient.getLabels(request);

            // Drop the "current" label (ID -1); it is added separately below.
            for (int i = 0; i < reportingPeriods.size(); i++)
            {
                Label label = reportingPeriods.get(i);
                if (label.getLabelId().getId() == -1)
                {
                    reportingPeriods.remove(i);
                    break;
                }
            }
        }
        else
        {
            // Labels are scoped to the context object, and the "Current" entry is offered only if
            // that object still exists in the repository.
            reportingPeriods = ResourceClient.getLabels(new ResourceId(resourceId), request);
            includeCurrentRP = isCurrentReportingPeriodAvailable(resourceId, request);
        }

        UserContext userContext = HttpContext.getUserContext(request);

        /*
         * Only include active labels for those in the active label administrators group.
         */
        boolean isActiveRPAdmin = userContext.getUser().isMemberOfGroup("ActiveReportingPeriodAdministrators");
        if (!isActiveRPAdmin)
        {
            for (int i = 0; i < reportingPeriods.size(); i++)
            {
                Label label = reportingPeriods.get(i);
                if (label.getIsActive())
                {
                    reportingPeriods.remove(i);
                    // Stepping i back after a removal keeps the element that shifted into slot i
                    // from being skipped. For example, removing index 2 of 5 moves the old index 3
                    // to index 2, which is then checked next.
                    i--;
                }
            }
        }

        /*
         * Build a list of beans (Pojos) for the reporting periods. Note that the order will be the same as the order
         * for the labels being iterated over.
         */
        List<ReportingPeriodBean> rpLists = new ArrayList<ReportingPeriodBean>();
        // Each remaining label becomes one bean through ObjectConverter, in list order.
        for (Label reportingPeriod : reportingPeriods)
        {
            ReportingPeriodBean rpPojo = ObjectConverter.reportingPeriodToPojo(request, reportingPeriod);
            rpLists.add(rpPojo);
        }

        // Finally add the current option at the top of the menu
        if (includeCurrentRP)
        {
            Label selection = userContext.getSelectedReportingPeriod();

            // -1 stands for "no selection" and stays -1 when the user context has no selected
            // reporting period.
            long selId = -1;
            if (selection != null)
            {
                selId = selection.getObjectId().getId();
            }

            String currentRPLabel = RequestUtil.getMessage(request, "reporting.period.current");
            // The synthetic entry gets ID -1, the constant name and a localized display label from
            // the "reporting.period.current" message. It is marked selected only when selId is
            // still -1.
            ReportingPeriodBean currentRP = new ReportingPeriodBean(-1L, CURRENT_REPORTING_PERIOD_NAME, currentRPLabel,
                    (selId == -1), false, false);
            // Inserting at index 0 puts "Current" ahead of every converted label.
            rpLists.add(0, currentRP);
        }

        return rpLists;
    }

    /**
     * Determine whether the given context object exists. This is used to determine whether to add the "Current"
     * reporting period to the select list.
     */
    private static boolean isCurrentReportingPeriodAvailable(long resourceId, HttpServletRequest request) throws OpenpagesServiceException, OpenpagesSessionException
    {
        RepositoryService service = HttpContext.getRepositoryService(request);
        // The check goes through the request's RepositoryService, so the answer reflects what that
        // session's service reports for the ID.
        return service.exists(new ResourceId(resourceId));
    }

    /**
     * A null label counts as not finalized, and any other label counts as finalized only when its
     * state equals 8.
     */
    public static boolean isFinalized(Label reportingPeriod)
    {
        if (reportingPeriod != null)
        {
            // State 8 is the finalized state
            if (reportingPeriod.getState() == 8)
                return true;
            else
                return false;
        }
        else
        {
            return false;
        }

    }

    public static String getViewIconForObject(HttpServletRequest request, String objectTypeName)
    {

        // Delegates to the three-argument overload with an empty size extension.
        return getViewIconForObject(request, objectTypeName, "");
    }

    public static String getViewIconForObject(HttpServletRequest request, String objectTypeName, String sizeExt)
    {
        String viewIcon = "";
        try
        {
            // The object type's category comes from the session's metadata service. Any failure
            // here or in determineIconPath is logged, and the method returns an empty string
            // instead of throwing.
            int categoryId = HttpContext.getOpenpagesSession(request).getMetaDataService().getContentType(objectTypeName).getCategoryId();
            viewIcon = ObjectTypeUtil.determineIconPath(categoryId, objectTypeName, sizeExt);
        }
        catch (Exception e)
        {
            ErrorHandler.log(e);
        }

        return viewIcon;
    }

    /**
     * Determine if the specified request is an Ajax request.
     */
    public static boolean isAjaxRequest(HttpServletRequest request)
    {
        String header = request.getHeader(CommonUtil.X_REQUESTED_HEADER_WITH);
        // A missing header yields false, as does any value other than the Ajax marker.
        if (header != null && CommonUtil.AJAX_REQUEST_HEADER.equalsIgnoreCase(header))
        {
            return true;
        }
        return false;
    }
}
