// Stand-in for the platform's TBCalcPropertyDef: a field a calculation rule reads or writes (reference type 1 = written), on an object type.
package com.openpages.sdk.toolbox;

import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;

public class TBCalcPropertyDef implements Serializable {

    private final TBRuleDefinitionId ruleDefId;
    private final ContentTypeId contentTypeId;
    private final PropertyTypeId propertyDefId;
    private final Integer referenceType;

    public TBCalcPropertyDef(TBRuleDefinitionId ruleDefId, ContentTypeId contentTypeId, PropertyTypeId propertyDefId, Integer referenceType) {
        this.ruleDefId = ruleDefId;
        this.contentTypeId = contentTypeId;
        this.propertyDefId = propertyDefId;
        this.referenceType = referenceType;
    }

    public TBRuleDefinitionId getRuleDefId() {
        return ruleDefId;
    }

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    public PropertyTypeId getPropertyDefId() {
        return propertyDefId;
    }

    public Integer getReferenceType() {
        return referenceType;
    }
}
