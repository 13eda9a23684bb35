/*
 * Exposes the configuration REST endpoints under the "rca" path by forwarding each request to the
 * inherited AppRestController handlers. Reload, fetch and metadata are GET calls. Update and
 * validate are PUT calls whose JSON body is bound into an RCAImportConfig. Access is widened by
 * overriding isCurrentUserAdmin, so holders of the RCA integration application permission pass the
 * same check as administrators.
 */
package com.ibm.openpages.integration.rca.controller;

import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.components.apps.AppRestController;
import com.ibm.openpages.integration.rca.config.RCAImportConfig;
import com.ibm.openpages.integration.rca.config.RCAImportConfigService;
import com.openpages.sdk.admin.configuration.IConfig;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("rca")
public class RCAImportConfigController extends AppRestController {

    /**
     * Spring calls this setter during wiring, and it stores the service in the configService field
     * inherited from AppRestController; nothing in this class reads that field directly.
     */
    @Autowired
    public void setRcaImportConfigService(RCAImportConfigService rcaImportConfigService) {
        this.configService = rcaImportConfigService;
    }

    @Override
    @RequestMapping(value = "reloadConfig", method = RequestMethod.GET)
    public String reloadConfig(Model model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return super.reloadConfig(model, request, response);
    }

    @Override
    @RequestMapping(value = "fetchConfig", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public IConfig fetchConfig(Model model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return super.fetchConfig(model, request, response);
    }

    @Override
    @RequestMapping(value = "fetchConfigMetadata", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public Map<String, Object> fetchConfigMetadata(Model model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return super.fetchConfigMetadata(model, request, response);
    }

    /**
     * The headers condition makes this mapping match only requests whose Accept header is
     * application/json, and the body is turned into an RCAImportConfig before the base handler
     * sees it.
     */
    @RequestMapping(value = "updateConfig", method = RequestMethod.PUT, headers = "Accept=application/json")
    public String updateConfig(Model model, HttpServletRequest request, HttpServletResponse response, @RequestBody RCAImportConfig config) throws Exception {
        return super.updateConfig(model, request, response, config);
    }

    @RequestMapping(value = "validateConfig", method = RequestMethod.PUT, headers = "Accept=application/json")
    public String validateConfig(Model model, HttpServletRequest request, HttpServletResponse response, @RequestBody RCAImportConfig config) throws Exception {
        return super.validateConfig(model, request, response, config);
    }

    /**
     * Returns true when the base admin check passes or when the current user holds the application
     * permission named by RCA_INTG_PERMISSION, and false only when both fail. The security service
     * is created on every call, even when the base check alone decides.
     */
    @Override
    protected boolean isCurrentUserAdmin() {

        ISecurityService security = getServiceFactory().createSecurityService();
        if (!super.isCurrentUserAdmin()
                && !security.hasPermission(security.getApplicationPermission(RCAImportConfigService.RCA_INTG_PERMISSION))) {
            return false;
        }
        return true;
    }
}
