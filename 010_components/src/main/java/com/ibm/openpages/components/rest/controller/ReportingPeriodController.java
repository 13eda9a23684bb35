package com.ibm.openpages.components.rest.controller;

import com.ibm.openpages.components.common.bean.ReportingPeriodBean;
import com.ibm.openpages.components.common.util.CommonUtil;
import com.openpages.apps.sosa.reportingperiod.ReportingPeriodUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.LabelNotFoundException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * REST endpoint for retrieving and changing reporting periods
 */
@Controller
@RequestMapping("reportingPeriod")
public class ReportingPeriodController extends BaseRestController {

	/**
	 * retrieve the list of available reporting periods from OpenPages
	 * 
	 * @param request
	 *            the incoming request
	 * @return a collection of reporting periods
	 */
	@RequestMapping(value = "list", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody List<ReportingPeriodBean> getReportingPeriods(HttpServletRequest request)
			throws OpenpagesServiceException, OpenpagesSessionException, AccessDeniedException, LabelNotFoundException,
			LocaleNotFoundException {
		// The list is built from the incoming request alone; any of the declared OpenPages
		// exceptions propagates out of the endpoint unhandled.
		return CommonUtil.getReportingPeriodPojos(request);
	}

	/**
	 * update the reporting period preference
	 * 
	 * @param request
	 *            the incoming request
	 * @param response
	 *            the outgoing response
	 * @param selection
	 *            the selected reporting period id
	 * @return true once the preference update has been performed
	 */
	@RequestMapping(value = "change", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody boolean changeReportingPeriod(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "reportingPeriodId", required = false) String selection) throws Exception {
		// The parameter is optional, so selection may be null here and is passed on unchanged.
		ReportingPeriodUtil.updateReportingPeriod(request, selection);
		// Returns true whenever the update returns without throwing; a failure reaches the caller
		// only as an exception, never as false.
		return true;
	}
}
