// Stand-in for the platform's report server connection: ports of the report server stand-in (at the cognos.server.url setting), which holds no reports.
package com.openpages.aurora.cognos;

import com.cognos.developer.schemas.bibus._3.AsynchReply;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.cognos.developer.schemas.bibus._3.ReportService_PortType;
import com.openpages.sdk.OpenpagesSession;

public class CognosReportsUtil {

    /** The report service; a report asked for its parameters declares none. */
    public static ReportService_PortType getReportPort(OpenpagesSession session) {
        return (reportPath, parameterValues, options) -> new AsynchReply();
    }

    public static ContentManagerService_PortType getCognosPort(OpenpagesSession session) {
        return new ContentManagerService_PortType() {
        };
    }

    /** Joining the report server to this install needs nothing of the stand-in. */
    public static void integrateCognosService(OpenpagesSession session) {
    }
}
