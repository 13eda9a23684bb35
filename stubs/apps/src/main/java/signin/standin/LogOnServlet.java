// Stand-in for the platform's sign-in page (/log.on.do): signs a user of the platform's user store in to the UI.
package signin.standin;

import com.ibm.openpages.security.common.OpenPagesCredential;
import com.openpages.apps.common.activity.LoginActivitiesController;
import com.openpages.apps.common.api.ApiUtils;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.common.util.SessionUtil;
import com.openpages.apps.common.util.TargetUrl;
import com.openpages.apps.session.OPAppSession;
import com.openpages.sdk.OpenpagesLoginException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.util.TokenProcessor;

/**
 * GET shows the sign-in form; POST signs the user in with the form's name and password: a new HTTP session gets the
 * user's app session (for the application of the context parameter {@code application.id}), the request token the
 * UI sends back, and the credential the API reads; then the browser goes back to the page it was sent here from.
 * A wrong name or password shows the form again with 401.
 */
public class LogOnServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        page(request, response, null);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String user = request.getParameter("j_username");
        String password = request.getParameter("j_password");
        OPAppSession opSession;
        try {
            opSession = SessionUtil.createSession(user, password,
                    getServletContext().getInitParameter("application.id"), false, request);
        } catch (OpenpagesLoginException e) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            page(request, response, e.getMessage());
            return;
        }

        // a fresh HTTP session for the user; only the page to go back to is kept
        HttpSession old = request.getSession(false);
        String target = old == null ? null : (String) old.getAttribute(TargetUrl.SESSION_KEY);
        HttpContext.invalidateSession(request);

        HttpContext.setOpenpagesSession(request, opSession);
        Map<String, Object> results = new HashMap<String, Object>();
        RequestUtil.setActivitiesResultsMap(results, request);
        LoginActivitiesController.process(opSession, results);
        TokenProcessor.getInstance().saveToken(request);
        ApiUtils.putServiceFactoryInSession(request, response, opSession);
        request.getSession().setAttribute(BasicSignInFilter.CREDENTIAL, new OpenPagesCredential(user, password));

        if (target != null) {
            response.sendRedirect(target);
        } else {
            page(request, response, "Signed in as " + user + ".");
        }
    }

    private void page(HttpServletRequest request, HttpServletResponse response, String message) throws IOException {
        response.setContentType("text/html; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<!DOCTYPE html>");
        out.println("<html><head><meta charset=\"UTF-8\"><title>Sign in</title></head><body>");
        out.println("<h1>Sign in</h1>");
        if (message != null) {
            out.println("<p>" + StringEscapeUtils.escapeHtml(message) + "</p>");
        }
        out.println("<form method=\"post\" action=\"" + StringEscapeUtils.escapeHtml(request.getContextPath()) + "/log.on.do\">");
        out.println("<p><label>User name <input name=\"j_username\" autofocus></label></p>");
        out.println("<p><label>Password <input name=\"j_password\" type=\"password\"></label></p>");
        out.println("<p><button type=\"submit\">Sign in</button></p>");
        out.println("</form></body></html>");
    }
}
