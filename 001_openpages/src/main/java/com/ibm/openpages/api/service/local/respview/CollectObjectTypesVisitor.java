/*
 * Collects the distinct object type names from the view and from each field visited, in first-seen
 * order, skipping names that fail StringUtil.isGood; getObjectTypes returns the stored list
 * itself.
 */
package com.ibm.openpages.api.service.local.respview;

import com.ibm.openpages.api.service.local.resource.actions.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectObjectTypesVisitor extends AbstractRespViewNodeVisitor {

    private List<String> objectTypes = new ArrayList<>();

    @Override
    public void visitView(RespViewImpl view) {

        super.visitView(view);
        addObjectTypeToList(view.getObjectTypeName());
    }

    @Override
    public void visitField(RespViewFieldImpl field) {

        super.visitField(field);
        addObjectTypeToList(field.getObjectTypeName());
    }

    private void addObjectTypeToList(String objectType) {

        // The duplicate check is a linear scan of the collected list.
        if (StringUtil.isGood(objectType) && !objectTypes.contains(objectType)) {

            objectTypes.add(objectType);
        }
    }

    public List<String> getObjectTypes() {

        return objectTypes;
    }
}
