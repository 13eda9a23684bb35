// Stand-in for the platform's query condition: "attribute operator value" with the value written as an SQL literal, evaluated on a row.
package com.openpages.aurora.service.persistence;

import com.openpages.sdk.common.ObjectId;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class Condition {

    private final String attribute;
    private final String operator;
    private final String value;
    private final boolean caseInsensitive;

    public Condition(String attribute, String operator, String value) {
        this(attribute, operator, value, false);
    }

    public Condition(String attribute, String operator, String value, boolean caseInsensitive) {
        this.attribute = attribute;
        this.operator = operator == null ? "=" : operator.trim().toLowerCase().replaceAll("\\s+", " ");
        this.value = value;
        this.caseInsensitive = caseInsensitive;
    }

    public String getAttribute() {
        return attribute;
    }

    public boolean matches(PersistentObject row) {
        Object left = row.getAttribute(attribute);
        List<Object> right = new Literal(value, row).parse();
        if (left instanceof Collection) {
            // a row joined with several values (actors of a role) matches when one of them does
            boolean negated = operator.startsWith("not ") || operator.equals("<>") || operator.equals("!=");
            String positive = negated ? (operator.startsWith("not ") ? operator.substring(4) : "=") : operator;
            boolean any = false;
            for (Object element : (Collection<?>) left) {
                any |= matches(positive, element, right);
            }
            return negated != any;
        }
        return matches(operator, left, right);
    }

    private boolean matches(String operator, Object left, List<Object> right) {
        switch (operator) {
        case "is":
        case "is not": {
            boolean wantNull = right.size() == 1 && right.get(0) == Literal.NULL;
            if (operator.equals("is not")) {
                wantNull = !wantNull;
            }
            return wantNull == (left == null);
        }
        case "in":
        case "not in": {
            if (left == null) {
                return false;
            }
            boolean found = false;
            for (Object r : right) {
                Integer c = compare(left, r, caseInsensitive);
                if (c != null && c == 0) {
                    found = true;
                    break;
                }
            }
            return operator.equals("in") == found;
        }
        case "like":
        case "not like": {
            if (left == null || right.isEmpty() || right.get(0) == null) {
                return false;
            }
            String text = text(left);
            String pattern = text(right.get(0));
            if (caseInsensitive) {
                text = text.toUpperCase();
                pattern = pattern.toUpperCase();
            }
            return operator.equals("like") == like(pattern).matcher(text).matches();
        }
        case "between":
        case "not between": {
            if (left == null || right.size() != 2) {
                return false;
            }
            Integer low = compare(left, right.get(0), caseInsensitive);
            Integer high = compare(left, right.get(1), caseInsensitive);
            boolean inside = low != null && high != null && low >= 0 && high <= 0;
            return operator.equals("between") == inside;
        }
        default: {
            if (right.isEmpty()) {
                return false;
            }
            Integer c = compare(left, right.get(0), caseInsensitive);
            if (c == null) {
                return false;
            }
            switch (operator) {
            case "=":
                return c == 0;
            case "<>":
            case "!=":
                return c != 0;
            case "<":
                return c < 0;
            case ">":
                return c > 0;
            case "<=":
                return c <= 0;
            case ">=":
                return c >= 0;
            default:
                throw new IllegalArgumentException("Unknown operator: " + operator);
            }
        }
        }
    }

    private static String text(Object value) {
        return value instanceof ObjectId ? String.valueOf(((ObjectId) value).getId()) : value.toString();
    }

    private static Pattern like(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (ch == '\\' && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (ch == '%') {
                regex.append(".*");
            } else if (ch == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /** Compares a row value with a literal, converting the literal to the row value's kind; null when either is null. */
    static Integer compare(Object left, Object right, boolean caseInsensitive) {
        if (left == null || right == null || right == Literal.NULL) {
            return null;
        }
        if (left instanceof Boolean) {
            return Boolean.compare((Boolean) left, PersistentObject.toBoolean(right));
        }
        if (left instanceof ObjectId || left instanceof Number) {
            BigDecimal l = number(left);
            BigDecimal r = number(right);
            return l == null || r == null ? null : l.compareTo(r);
        }
        if (left instanceof Date) {
            Date r = right instanceof Date ? (Date) right : Literal.date(right.toString());
            return r == null ? null : ((Date) left).compareTo(r);
        }
        String l = text(left);
        String r = text(right);
        return caseInsensitive ? l.compareToIgnoreCase(r) : l.compareTo(r);
    }

    private static BigDecimal number(Object value) {
        if (value instanceof ObjectId) {
            return BigDecimal.valueOf(((ObjectId) value).getId());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return attribute + " " + operator + " " + value;
    }

    /** Reads the value side of a condition: quoted text, numbers, null, lists, UPPER/LOWER/TO_DATE and column names. */
    static class Literal {

        static final Object NULL = new Object();
        static final Object NOT_NULL = new Object();

        private final String text;
        private final PersistentObject row;
        private int pos;

        Literal(String text, PersistentObject row) {
            this.text = text == null ? "null" : text;
            this.row = row;
        }

        List<Object> parse() {
            List<Object> values = new ArrayList<>();
            skip();
            if (peek() == '(') {
                pos++;
                skip();
                while (pos < text.length() && peek() != ')') {
                    values.add(value());
                    skip();
                    if (peek() == ',') {
                        pos++;
                    }
                    skip();
                }
                pos++;
                return values;
            }
            values.add(value());
            skip();
            if (word("and")) {
                values.add(value());
            }
            return values;
        }

        private Object value() {
            skip();
            char ch = peek();
            if (ch == '\'') {
                return quoted();
            }
            if (ch == '-' || ch == '+' || ch == '.' || Character.isDigit(ch)) {
                int start = pos++;
                while (pos < text.length() && (Character.isDigit(peek()) || peek() == '.' || peek() == 'E' || peek() == 'e')) {
                    pos++;
                }
                return new BigDecimal(text.substring(start, pos));
            }
            if (word("null")) {
                return NULL;
            }
            if (word("not")) {
                skip();
                word("null");
                return NOT_NULL;
            }
            if (word("timestamp") || word("date")) {
                skip();
                return date(quoted());
            }
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(peek()) || peek() == '_' || peek() == '.')) {
                pos++;
            }
            String name = text.substring(start, pos);
            skip();
            if (peek() == '(') {
                pos++;
                List<Object> args = new ArrayList<>();
                skip();
                while (pos < text.length() && peek() != ')') {
                    args.add(value());
                    skip();
                    if (peek() == ',') {
                        pos++;
                    }
                    skip();
                }
                pos++;
                return function(name, args);
            }
            if (name.isEmpty()) {
                throw new IllegalArgumentException("Cannot read value: " + text);
            }
            return row == null ? null : row.getAttribute(attributeName(name));
        }

        private Object function(String name, List<Object> args) {
            Object arg = args.isEmpty() ? null : args.get(0);
            switch (name.toUpperCase()) {
            case "UPPER":
                return arg == null || arg == NULL ? arg : text(arg).toUpperCase();
            case "LOWER":
                return arg == null || arg == NULL ? arg : text(arg).toLowerCase();
            case "TO_DATE":
            case "TO_TIMESTAMP":
                return arg == null || arg == NULL ? arg : date(text(arg));
            default:
                throw new IllegalArgumentException("Unknown function in value: " + text);
            }
        }

        /** A column written as rv.published_version_id names the attribute publishedVersionId. */
        private static String attributeName(String column) {
            String name = column.substring(column.lastIndexOf('.') + 1);
            if (name.indexOf('_') < 0) {
                return name;
            }
            StringBuilder sb = new StringBuilder();
            boolean upper = false;
            for (char ch : name.toLowerCase().toCharArray()) {
                if (ch == '_') {
                    upper = true;
                } else {
                    sb.append(upper ? Character.toUpperCase(ch) : ch);
                    upper = false;
                }
            }
            return sb.toString();
        }

        private String quoted() {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (pos < text.length()) {
                char ch = text.charAt(pos++);
                if (ch == '\'') {
                    if (pos < text.length() && text.charAt(pos) == '\'') {
                        sb.append('\'');
                        pos++;
                    } else {
                        break;
                    }
                } else {
                    sb.append(ch);
                }
            }
            return sb.toString();
        }

        private boolean word(String word) {
            int end = pos + word.length();
            if (end <= text.length() && text.substring(pos, end).equalsIgnoreCase(word)
                    && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)) && text.charAt(end) != '_')) {
                pos = end;
                return true;
            }
            return false;
        }

        private char peek() {
            return pos < text.length() ? text.charAt(pos) : 0;
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        static Date date(String value) {
            String[] patterns = { DataTypeUtil.DATE_TIME_PATTERN, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
            for (String pattern : patterns) {
                try {
                    return new SimpleDateFormat(pattern).parse(value.trim());
                } catch (ParseException e) {
                    // try the next form
                }
            }
            return null;
        }
    }
}
