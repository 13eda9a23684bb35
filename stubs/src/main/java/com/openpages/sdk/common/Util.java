// Stand-in for the platform's Util: puts items into an ordered list by their wanted places, moving the others down.
package com.openpages.sdk.common;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Util {

    /**
     * Each new item takes the place its order asks for (the end when it has none); an item already there moves one
     * place down, and so on. Every item's order is set to its place.
     */
    public static Map<Integer, IObjectOrder> putItems(Map<Integer, IObjectOrder> items, List<?> newItems) {
        TreeMap<Integer, IObjectOrder> result = new TreeMap<Integer, IObjectOrder>(items);
        for (Object o : newItems) {
            IObjectOrder item = (IObjectOrder) o;
            int place = item.getObjectOrder();
            if (place < 0) {
                place = result.isEmpty() ? 0 : result.lastKey() + 1;
            }
            put(result, place, item);
        }
        for (Map.Entry<Integer, IObjectOrder> entry : result.entrySet()) {
            entry.getValue().setObjectOrder(entry.getKey());
        }
        return result;
    }

    private static void put(TreeMap<Integer, IObjectOrder> map, int place, IObjectOrder item) {
        IObjectOrder previous = map.put(place, item);
        if (previous != null && previous != item) {
            put(map, place + 1, previous);
        }
    }
}
