/*
 * Redirects the browser to a URL that arrives URL-encoded as the request's whole query string. The
 * "redirect/ibmBpm" handler decodes it and, when the registry enables Login SSO for the BPM
 * workflow, appends an encrypted OPToken parameter before redirecting. handleRedirect decodes and
 * redirects without adding a token.
 */
package com.ibm.openpages.components.common.controller;

import com.openpages.apps.common.security.SecurityTokenUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.registry.Registry;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("redirect")
public class RedirectController {
    private static Logger logger = LoggerFactory.getSimpleLogger(RedirectController.class);

    /**
     * Decodes the entire query string as UTF-8 and redirects to it unchanged; a request with no
     * query string makes decode throw.
     */
    public void handleRedirect(HttpServletRequest request,
                HttpServletResponse response) throws Exception {
        String targetUrl = request.getQueryString();
        // TODO: shouldn't we redirect as a post?
        response.sendRedirect(URLDecoder.decode(targetUrl, "UTF-8"));
    }

    @RequestMapping("ibmBpm")
    public void handleIbmBpmRedirect(HttpServletRequest request,
                HttpServletResponse response) throws Exception {
        // retrieve the target URL
        String targetUrl = URLDecoder.decode(request.getQueryString(), "UTF-8");
        // if we need to, provide token 
        logger.trace("Handle ibmBpm redirect to target URL: {}", targetUrl);
        // The token, if any, is added only to the redirect URL; the trace lines log the target
        // without it.
        String finalUrl = getBPMUrlWithToken(request, targetUrl);
        logger.trace("Final redirect URL built for target URL: {}", targetUrl);
        response.sendRedirect(finalUrl);
    }

    private String getBPMUrlWithToken(HttpServletRequest request,
            String baseUrl)
            throws IOException {
        // Example: a base ending in "/start?id=5" gets "&OPToken=..." appended, while one ending
        // in "/start" gets "?OPToken=...".
        StringBuilder finalUrl = new StringBuilder(baseUrl);

        // check if Login SSO is enabled:
        boolean loginSSOEnabled = Registry.getBooleanValue("/OpenPages/Platform/Workflow Implementations/IBM BPM/Enable Login SSO", false);
        // The registry default is false, so when the setting is absent the base URL is returned
        // unchanged.
        if (loginSSOEnabled) {
            OpenpagesSession opSession = HttpContext.getOpenpagesSession(request);
            String tokenValue = SecurityTokenUtil.generateEncryptedToken(
                                    opSession,
                                    "ibmbpm", 
                                    "", 
                                    "bpmsso", 
                                    false, 
                                    "AES");
            // Encoded so any reserved characters in the token stay inside a single parameter
            // value.
            String urlSafeToken = URLEncoder.encode(tokenValue, "UTF-8");
            
            // add the token as a request parameter
            if (baseUrl.contains("?")) {
                finalUrl.append("&");
            } else {
                 finalUrl.append("?");
            }
            finalUrl.append("OPToken");
            finalUrl.append("=");
            finalUrl.append(urlSafeToken);
        }
        
        return finalUrl.toString();
    }

}
