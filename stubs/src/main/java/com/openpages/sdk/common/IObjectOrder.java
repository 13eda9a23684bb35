// Stand-in for the platform's IObjectOrder: an item with a place in an ordered list, sorted by that place.
package com.openpages.sdk.common;

@SuppressWarnings("rawtypes")
public interface IObjectOrder extends Comparable {

    int getObjectOrder();

    void setObjectOrder(int order);
}
