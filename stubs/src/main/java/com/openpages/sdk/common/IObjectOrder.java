// Stand-in for the platform's IObjectOrder: an item with a place in an ordered list.
package com.openpages.sdk.common;

public interface IObjectOrder {

    int getObjectOrder();

    void setObjectOrder(int order);
}
