// Stand-in for the platform's persistence helpers: the data type helper and id lists split into "in" criteria.
package com.openpages.aurora.service.persistence;

import java.util.ArrayList;
import java.util.List;

public class PersistenceUtil {

    /** Largest number of values one "in" list carries. */
    static final int MAX_IN_LIST = 1000;

    private static final DataTypeUtil DATA_TYPE_UTIL = new DataTypeUtil();

    public static DataTypeUtil getDataTypeUtil() {
        return DATA_TYPE_UTIL;
    }

    public static List<Criteria> createCriterias(String attribute, List<?> values) {
        return createCriterias(attribute, values, false);
    }

    /** One criteria "attribute in (...)" per batch of values; quoted values are written as text literals. */
    public static List<Criteria> createCriterias(String attribute, List<?> values, boolean quoted) {
        List<Criteria> criterias = new ArrayList<>();
        for (int start = 0; start < values.size(); start += MAX_IN_LIST) {
            StringBuilder list = new StringBuilder("(");
            for (Object value : values.subList(start, Math.min(values.size(), start + MAX_IN_LIST))) {
                list.append(list.length() > 1 ? "," : "");
                list.append(quoted ? DATA_TYPE_UTIL.objectToWhereClauseValue(String.valueOf(value)) : String.valueOf(value));
            }
            criterias.add(new Criteria(attribute, "in", list.append(")").toString()));
        }
        return criterias;
    }
}
