// Stand-in for the container's sign-in (not rebuilt): checks HTTP Basic credentials against the platform's user store.
package signin.standin;

import com.ibm.openpages.security.common.OpenPagesCredential;
import com.ibm.openpages.security.common.SubjectHelperFactory;
import com.openpages.aurora.service.security.helper.SecurityHelper;
import com.openpages.sdk.OpenpagesLoginException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Lets a request through only for a signed-in user: one whose name and password the request carries (HTTP Basic),
 * or one signed in on the sign-in page in this HTTP session. The user's credential is handed to the program for the
 * thread serving the request ({@link SubjectHelperFactory}) and cleared after it. Anyone else gets 401.
 */
public class BasicSignInFilter implements Filter {

    /** The HTTP session attribute holding the credential of the user signed in on the sign-in page. */
    public static final String CREDENTIAL = "signin.standin.credential";

    @Override
    public void init(FilterConfig config) {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        OpenPagesCredential credential = null;
        String header = request.getHeader("Authorization");
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String[] user = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8)
                        .split(":", 2);
                SecurityHelper.login(user[0], user.length > 1 ? user[1] : null);
                credential = new OpenPagesCredential(user[0], user[1]);
            } catch (OpenpagesLoginException | IllegalArgumentException e) {
                credential = null;
            }
        } else {
            HttpSession session = request.getSession(false);
            credential = session == null ? null : (OpenPagesCredential) session.getAttribute(CREDENTIAL);
        }
        if (credential == null) {
            response.setHeader("WWW-Authenticate", "Basic realm=\"GRC\", charset=\"UTF-8\"");
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        SubjectHelperFactory.setCredential(credential);
        try {
            chain.doFilter(request, response);
        } finally {
            SubjectHelperFactory.setCredential(null);
        }
    }

    @Override
    public void destroy() {
    }
}
