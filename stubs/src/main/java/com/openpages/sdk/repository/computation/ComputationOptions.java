// Stand-in for the platform's ComputationOptions: the object type and label a field computation runs for.
package com.openpages.sdk.repository.computation;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.LabelId;

import java.io.Serializable;

public class ComputationOptions implements Serializable {

    private ContentTypeId contentTypeId;
    private LabelId labelId;

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    public void setContentTypeId(ContentTypeId contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public LabelId getLabelId() {
        return labelId;
    }

    public void setLabelId(LabelId labelId) {
        this.labelId = labelId;
    }
}
