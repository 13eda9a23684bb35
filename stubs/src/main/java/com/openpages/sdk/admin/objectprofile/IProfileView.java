// Stand-in for the platform's view of an object type in a profile.
package com.openpages.sdk.admin.objectprofile;

import java.util.List;

/** Views sort by name. */
public interface IProfileView extends Comparable<IProfileView> {

    /** Further settings of a view, each a text value. */
    enum AttributeType {
        SORT_ORDER, HIERARCHY_PATH_LIST, HIERARCHY_PATH_LIST_2, HIERARCHY_PATH_LIST_3, HIERARCHY_PATH_LIST_4,
        IS_VIEW_SELECTOR, IS_SEPARATE_PAGE
    }

    ProfileViewId getViewId();

    String getName();

    String getDescription();

    boolean getIsDefault();

    boolean getIsDisabled();

    boolean getShowDescription();

    ProfileObjectTypeId getObjectTypeId();

    int getViewTypeId();

    String getViewTypeName();

    List<ProfileViewId> getChildViewIds();

    /** The value of a setting, or null. */
    String getExtendedAttribute(AttributeType attributeType);
}
