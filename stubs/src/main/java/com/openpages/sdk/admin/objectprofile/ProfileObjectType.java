// Stand-in for the platform's object type in a profile: its fields and views.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileObjectType implements Serializable {

    private final ProfileObjectTypeId objectTypeId = new ProfileObjectTypeId(ObjectId.next());
    private final ContentTypeId contentTypeId;
    private final String name;
    private final int objectOrder;
    private final List<PropertyTypeField> fields = new ArrayList<PropertyTypeField>();
    private final List<IProfileView> views = new ArrayList<IProfileView>();

    public ProfileObjectType(ContentTypeId contentTypeId, String name, int objectOrder) {
        this.contentTypeId = contentTypeId;
        this.name = name;
        this.objectOrder = objectOrder;
    }

    public ProfileObjectTypeId getObjectTypeId() {
        return objectTypeId;
    }

    public ProfileObjectTypeId getObjectId() {
        return objectTypeId;
    }

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    /** The name of the object type. */
    public String getName() {
        return name;
    }

    public int getObjectOrder() {
        return objectOrder;
    }

    public List<PropertyTypeField> getFields() {
        return fields;
    }

    /** The fields of a field view in the view's order; none for another kind of view. */
    public List<PropertyTypeField> getFields(ProfileViewId viewId) {
        List<PropertyTypeField> found = new ArrayList<PropertyTypeField>();
        IProfileView view = getView(viewId);
        if (view instanceof FieldView) {
            for (ProfileFieldOrder order : ((FieldView) view).getFields()) {
                found.add((PropertyTypeField) getField(order.getFieldId()));
            }
        }
        return found;
    }

    public IProfileObjectField getField(ProfileFieldId fieldId) {
        for (PropertyTypeField field : fields) {
            if (field.getFieldId().equals(fieldId)) {
                return field;
            }
        }
        return null;
    }

    public IProfileObjectField getField(PropertyTypeId propertyTypeId) {
        for (PropertyTypeField field : fields) {
            if (field.getPropertyTypeId().equals(propertyTypeId)) {
                return field;
            }
        }
        return null;
    }

    public List<IProfileView> getViews() {
        return views;
    }

    public IProfileView getView(ProfileViewId viewId) {
        for (IProfileView view : views) {
            if (view.getViewId().equals(viewId)) {
                return view;
            }
        }
        return null;
    }

    public IProfileView getView(String name) {
        for (IProfileView view : views) {
            if (view.getName().equals(name)) {
                return view;
            }
        }
        return null;
    }
}
