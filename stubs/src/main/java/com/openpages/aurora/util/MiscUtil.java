// Stand-in for the platform's MiscUtil: equality tests that take nulls.
package com.openpages.aurora.util;

import java.util.ArrayList;
import java.util.List;

public class MiscUtil {

    public static boolean safeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The same elements as often, in any order. */
    public static boolean safeEqualsAsUnorderedList(List<?> a, List<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        List<Object> rest = new ArrayList<Object>(b);
        for (Object element : a) {
            if (!rest.remove(element)) {
                return false;
            }
        }
        return true;
    }
}
