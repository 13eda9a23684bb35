// Stand-in for the platform's search engine core: decides whether a resource (or any bean) meets search conditions.
package com.openpages.sdk.search;

import com.openpages.sdk.common.ObjectId;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ConditionEvaluator {

    /** Where the values the conditions test come from. */
    public interface Source {

        /** The value of an attribute: a property name, or a field's PropertyTypeId. */
        Object valueOf(Object attribute);

        /** Whether an enumeration value lies below another in the value hierarchy of the attribute's field. */
        boolean isChildValue(Object attribute, Object actual, Object parent);

        /** Whether the actor named is a member of the group named. */
        boolean isMember(String actorName, String groupName);
    }

    public static boolean matches(Condition condition, Source source) {
        Object value = condition instanceof ConditionGroup ? null : source.valueOf(condition.getAttribute());
        boolean result = condition.test(value, source);
        return condition.getNot() ? !result : result;
    }

    public static boolean matchesAll(List<? extends Condition> conditions, boolean or, Source source) {
        if (conditions == null || conditions.isEmpty()) {
            return true;
        }
        for (Condition condition : conditions) {
            boolean match = matches(condition, source);
            if (or && match) {
                return true;
            }
            if (!or && !match) {
                return false;
            }
        }
        return !or;
    }

    /** A source reading String attributes from the bean's getters (attribute "createdOn" reads getCreatedOn()). */
    public static Source beanSource(final Object bean) {
        return new Source() {
            public Object valueOf(Object attribute) {
                return property(bean, String.valueOf(attribute));
            }

            // In this stub, this method and isMember below always give false. So against a bean,
            // an ActorInGroupCondition matches only when the actor name equals one of the listed
            // names exactly, and every value-hierarchy test fails. The platform's search, unlike
            // this stub, also counts an actor that is a member of a listed group, or a group that
            // a listed actor belongs to.
            public boolean isChildValue(Object attribute, Object actual, Object parent) {
                return false;
            }

            public boolean isMember(String actorName, String groupName) {
                return false;
            }
        };
    }

    public static Object property(Object bean, String name) {
        if (bean == null || name == null || name.isEmpty()) {
            return null;
        }
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[] {"get", "is", "getIs"}) {
            try {
                Method getter = bean.getClass().getMethod(prefix + suffix);
                return getter.invoke(bean);
            }
            catch (NoSuchMethodException e) {
                continue;
            }
            catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Compares by a relational operator: 1 =, 2 !=, 3 <, 4 <=, 5 >, 6 >=, 7 LIKE, 9 IN, 11 NOT LIKE. Ids compare by
     * number, dates by time, numbers by value.
     */
    public static boolean compare(Object actual, int operator, Object expected, boolean caseInsensitive) {
        if (operator == 9) {
            for (Object one : inValues(expected)) {
                if (compare(actual, 1, one, caseInsensitive)) {
                    return true;
                }
            }
            return false;
        }
        if (actual instanceof Collection && operator != 2) {
            for (Object one : (Collection<?>) actual) {
                if (compare(one, operator, expected, caseInsensitive)) {
                    return true;
                }
            }
            return false;
        }
        if (operator == 7 || operator == 11) {
            boolean like = actual != null && expected != null && like(actual.toString(), expected.toString(), caseInsensitive);
            return operator == 7 ? like : !like;
        }
        Object a = normalize(actual);
        Object e = normalize(expected);
        if (operator == 1 || operator == 2) {
            boolean equal;
            if (a == null || e == null) {
                equal = a == e;
            }
            else if (a instanceof BigDecimal && e instanceof BigDecimal) {
                equal = ((BigDecimal) a).compareTo((BigDecimal) e) == 0;
            }
            else if (caseInsensitive || a.getClass() != e.getClass()) {
                equal = caseInsensitive ? a.toString().equalsIgnoreCase(e.toString()) : a.toString().equals(e.toString());
            }
            else {
                equal = a.equals(e);
            }
            return operator == 1 ? equal : !equal;
        }
        if (a == null || e == null) {
            return false;
        }
        int c;
        if (a instanceof BigDecimal && e instanceof BigDecimal) {
            c = ((BigDecimal) a).compareTo((BigDecimal) e);
        }
        else {
            c = caseInsensitive ? a.toString().compareToIgnoreCase(e.toString()) : a.toString().compareTo(e.toString());
        }
        switch (operator) {
            case 3: return c < 0;
            case 4: return c <= 0;
            case 5: return c > 0;
            case 6: return c >= 0;
            default: return false;
        }
    }

    private static Collection<?> inValues(Object expected) {
        if (expected instanceof Collection) {
            return (Collection<?>) expected;
        }
        String text = expected == null ? "" : expected.toString().trim();
        if (text.startsWith("(") && text.endsWith(")")) {
            text = text.substring(1, text.length() - 1);
        }
        java.util.List<String> values = new java.util.ArrayList<String>();
        for (String one : text.split(",")) {
            String v = one.trim();
            if (v.length() > 1 && v.startsWith("'") && v.endsWith("'")) {
                v = v.substring(1, v.length() - 1).replace("''", "'");
            }
            values.add(v);
        }
        return values;
    }

    private static Object normalize(Object value) {
        if (value instanceof ObjectId) {
            return BigDecimal.valueOf(((ObjectId) value).getId());
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        if (value instanceof BigDecimal) {
            return value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String) {
            String text = (String) value;
            if (text.matches("-?\\d+(\\.\\d+)?")) {
                return new BigDecimal(text);
            }
        }
        return value;
    }

    /** SQL LIKE: % any run, _ any one character, \ escapes. */
    static boolean like(String text, String pattern, boolean caseInsensitive) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (ch == '\\' && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            }
            else if (ch == '%') {
                regex.append(".*");
            }
            else if (ch == '_') {
                regex.append('.');
            }
            else {
                regex.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        int flags = Pattern.DOTALL | (caseInsensitive ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        return Pattern.compile(regex.toString(), flags).matcher(text).matches();
    }
}
