/*
 * A per-app step that AppFilter runs before the chain; setting a non-200 status stops the chain.
 */
package com.ibm.openpages.components.apps;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IAppFilter {

    public void doFilter(HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException;
}
