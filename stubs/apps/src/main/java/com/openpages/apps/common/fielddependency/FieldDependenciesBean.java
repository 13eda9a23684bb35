// Stand-in for the platform's field dependencies of one field: the dependencies and guidance texts.
package com.openpages.apps.common.fielddependency;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FieldDependenciesBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FieldDependencyBean> dependencies = new ArrayList<FieldDependencyBean>();

    private List<String> guidance = new ArrayList<String>();

    public List<FieldDependencyBean> getDependencies() { return dependencies; }

    public List<String> getGuidance() { return guidance; }
}
