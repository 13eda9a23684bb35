package grc.webapp;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.tiles.servlet.context.ServletUtil;
import org.springframework.web.servlet.view.AbstractUrlBasedView;

/**
 * A view that renders the Tiles 2 definition of its name, with the model as request attributes. The empty name,
 * which a controller gives after it has answered the request itself (a redirect), renders nothing. A view that
 * answers a PUT or DELETE (the configuration pages' validation results) is rendered as for a GET, since the JSP
 * engine renders pages for GET, POST and HEAD only.
 */
public class TilesView extends AbstractUrlBasedView {

    @Override
    protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        if (getUrl().isEmpty()) {
            return;
        }
        exposeModelAsRequestAttributes(model, request);
        HttpServletRequest page = request;
        if (!"GET".equals(request.getMethod()) && !"POST".equals(request.getMethod()) && !"HEAD".equals(request.getMethod())) {
            page = new HttpServletRequestWrapper(request) {
                @Override
                public String getMethod() {
                    return "GET";
                }
            };
        }
        ServletUtil.getContainer(getServletContext()).render(getUrl(), page, response);
    }
}
