/*
 * Fills in the missing half of each dashboard tab's report reference by looking the report up in
 * the repository through the session it was given. Only visitDashboardTab is overridden, so it
 * acts after a tab's panels have been walked. A failed lookup is swallowed and leaves the tab
 * unchanged. Two helpers convert between a report name and a repository path using
 * REPORT_ROOT_FOLDER and the .pagespec extension.
 */
package com.ibm.openpages.api.service.local.respview;

import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.openpages.aurora.common.objectid.ResourceId;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.ResourceSummary;

public class InitializeReportVisitor extends AbstractRespViewNodeVisitor {

	public static final String PROFILE_FROM_CONTEXT = "ObjectProfile";

	public static final String REPORTING_ROOT_FOLDER = "/_cw_channels/Reporting";
	public static final String REPORT_ROOT_FOLDER = "/_cw_channels/Reporting/SOX";
	public static final String REPORT_EXTN = ".pagespec";

	private OpenpagesSession session;

	public InitializeReportVisitor(OpenpagesSession session) {
		this.session = session;
	}

	@Override
	public void visitDashboardTab(DashboardTabImpl dashboardTabImpl) {
		// The base class behaviour runs first, before the report fields are touched.
		super.visitDashboardTab(dashboardTabImpl);
		// a report can be referred to by ID or by name; resolve the other one
		ResourceSummary rs = null;
		// When both fields are set, the ID wins and reportName is overwritten from the path found
		// for that ID.
		if (dashboardTabImpl.reportId != null) {
			try {
				rs = session.getRepositoryService().getResourceSummary(Helper.convert(ResourceId.class, dashboardTabImpl.reportId));
			}
			catch (Exception e) {
				// do nothing
			}
			if (rs != null) {
				// Example: a full path of /_cw_channels/Reporting/SOX/Audit/Summary.pagespec gives
				// the name /Audit/Summary.
				dashboardTabImpl.reportName = getReportName(rs.getFullPath());
			}
		} else if (dashboardTabImpl.reportName != null) {
			try {
				rs = session.getRepositoryService().getResourceSummary(getReportFullPath(dashboardTabImpl.reportName));
			}
			catch (Exception e) {
				// do nothing
			}
			if (rs != null) {
				dashboardTabImpl.reportId = Helper.convert(rs.getResourceId());
			}
		}
	}

	/**
	 * Returns "" when the path is not good by StringUtil.isGood. Otherwise it removes the
	 * extension and then deletes every occurrence of REPORT_ROOT_FOLDER, not only a leading one.
	 */
	private String getReportName(String rspFullPath) {
		String reportName = "";
		if (StringUtil.isGood(rspFullPath)) {
			rspFullPath = StringUtil.removeExtension(rspFullPath);
			reportName = rspFullPath.replace(REPORT_ROOT_FOLDER, "");
		}
		return reportName;
	}

	/**
	 * Example: /Audit/Summary becomes /_cw_channels/Reporting/SOX/Audit/Summary.pagespec. No slash
	 * is added, so Audit becomes /_cw_channels/Reporting/SOXAudit.pagespec. A name that already
	 * starts with REPORTING_ROOT_FOLDER only gets the extension.
	 */
	private String getReportFullPath(String rspName) {
		String reportFullPath = "";
		if (StringUtil.isGood(rspName)) {
			reportFullPath = rspName + REPORT_EXTN;
			if (!rspName.startsWith(REPORTING_ROOT_FOLDER)) {
				reportFullPath = REPORT_ROOT_FOLDER + reportFullPath;
			}

		}
		return reportFullPath;
	}

}
