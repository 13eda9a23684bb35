/*
 * Runs an app-specific step before the rest of the filter chain. doFilter reads the app id from
 * the current OpenPages session, gets a per-app IAppFilter from the injected factory, and runs it.
 * It skips that step if there is no session, the id fails StringUtil.isGood, or the factory
 * returns null. The chain then goes on only while the response status is still 200.
 */
package com.ibm.openpages.components.apps;

import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.session.OPAppSession;
import com.openpages.aurora.util.StringUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.support.SpringBeanAutowiringSupport;

public class AppFilter implements Filter {

    private IAppFilterFactory appFilterFactory;

    @Autowired
    public void setAppFilterFactory(IAppFilterFactory appFilterFactory) {
        this.appFilterFactory = appFilterFactory;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {

        OPAppSession session = HttpContext.getOpenpagesSession((HttpServletRequest) servletRequest);
        if (session != null) {
            String appId = session.getAppId();
            if (StringUtil.isGood(appId)) {
                IAppFilter appFilter = appFilterFactory.getAppFilter(appId);
                if (appFilter != null) {
                    appFilter.doFilter((HttpServletRequest) servletRequest, (HttpServletResponse) servletResponse);
                }
            }
        }

        // Only continue the chain if the app filter did not set an error status
        if (((HttpServletResponse) servletResponse).getStatus() == HttpServletResponse.SC_OK) {
            // Any status other than 200 stops the request here, including a 3xx or 204, not just
            // error codes.
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // The servlet container creates this filter, not Spring, so this call injects
        // appFilterFactory from the current web application context.
        SpringBeanAutowiringSupport.processInjectionBasedOnCurrentContext(this);
    }
}
