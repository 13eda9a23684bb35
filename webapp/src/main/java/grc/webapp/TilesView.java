package grc.webapp;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tiles.servlet.context.ServletUtil;
import org.springframework.web.servlet.view.AbstractUrlBasedView;

/**
 * A view that renders the Tiles 2 definition of its name, with the model as request attributes. The empty name,
 * which a controller gives after it has answered the request itself (a redirect), renders nothing.
 */
public class TilesView extends AbstractUrlBasedView {

    @Override
    protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        if (getUrl().isEmpty()) {
            return;
        }
        exposeModelAsRequestAttributes(model, request);
        ServletUtil.getContainer(getServletContext()).render(getUrl(), request, response);
    }
}
