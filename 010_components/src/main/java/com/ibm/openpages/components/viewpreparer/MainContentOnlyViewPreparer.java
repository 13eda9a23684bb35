/*
 * Replaces the full page template with a main-content-only template when the request asks for it,
 * and leaves other requests and templates unchanged.
 */
package com.ibm.openpages.components.viewpreparer;

import javax.servlet.http.HttpServletRequest;

import org.apache.tiles.Attribute;
import org.apache.tiles.AttributeContext;
import org.apache.tiles.context.TilesRequestContext;
import org.apache.tiles.preparer.ViewPreparer;

public class MainContentOnlyViewPreparer implements ViewPreparer {

	@Override
	public void execute(TilesRequestContext tilesRequestContext, AttributeContext attributeContext) {
		// Takes the first request object to be the servlet request; the cast throws if it is not.
		HttpServletRequest request = (HttpServletRequest) tilesRequestContext.getRequestObjects()[0];

		if (!"true".equals(request.getParameter("mainContentOnly"))) {
			return;
		}

		Object origTemplate = attributeContext.getTemplateAttribute().getValue();
		// Only this template is swapped, so other templates render as configured.
		if (origTemplate.equals("/mvc_templates/template.jsp")) {
			Attribute templateAttr = new Attribute("/mvc_templates/mainContent.jsp");
			attributeContext.setTemplateAttribute(templateAttr);
		}
	}
}
