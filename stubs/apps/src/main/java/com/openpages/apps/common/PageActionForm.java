// Stand-in for the platform web layer's page state form: the page parameters of the current page.
package com.openpages.apps.common;

import com.openpages.apps.common.state.PageParameters;
import java.io.Serializable;

public class PageActionForm implements Serializable {

    private static final long serialVersionUID = 1L;

    private PageParameters parameters;

    public PageActionForm(PageParameters parameters) { this.parameters = parameters; }

    public PageParameters getParameters() { return parameters; }
}
