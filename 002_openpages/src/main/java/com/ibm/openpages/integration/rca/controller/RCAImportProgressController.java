/*
 * Launches the RCA import as a background process and returns its id as JSON. The request's
 * OpenPages session and the loaded RCA import configuration are handed to a new RCAImportProcess,
 * and the session's admin service starts it. The resulting id is wrapped in a hand-built JSON
 * object such as {"processId":"42"}.
 */
package com.ibm.openpages.integration.rca.controller;

import com.ibm.openpages.components.rest.controller.BaseRestController;
import com.ibm.openpages.integration.rca.config.RCAImportConfig;
import com.ibm.openpages.integration.rca.config.RCAImportConfigService;
import com.ibm.openpages.integration.rca.process.RCAImportProcess;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.OpenpagesSession;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class RCAImportProgressController extends BaseRestController {

    @Autowired
    private RCAImportConfigService rcaImportConfigService;

    @RequestMapping(value="process/type/260", produces=MediaType.APPLICATION_JSON_VALUE + "; charset=UTF-8")
    public @ResponseBody String startProcess(HttpServletRequest request, HttpServletResponse response, @RequestParam(value="customArg", required=false) String customArg) throws Exception {

        OpenpagesSession session = HttpContext.getOpenpagesSession(request);
        // The result of getConfig is cast to RCAImportConfig, and any exception it throws
        // propagates out of the handler, so no process is launched when the configuration cannot
        // be loaded.
        RCAImportProcess process = new RCAImportProcess(session, (RCAImportConfig)rcaImportConfigService.getConfig(request, true, false));
        String processId = session.getAdminService().launchProcess(process).toString();
        return "{\"processId\":\"" + processId + "\"}";
    }
}
