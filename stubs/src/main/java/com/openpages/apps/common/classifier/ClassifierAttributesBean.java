// Stand-in for the platform's classifier field attributes shown on a form.
package com.openpages.apps.common.classifier;

import java.io.Serializable;

public class ClassifierAttributesBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
