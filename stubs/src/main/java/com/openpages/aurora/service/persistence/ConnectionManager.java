// Stand-in for the platform's connection pools: hands out connections to the in-memory reporting database, each with its own search result table, and reads Oracle named arguments (name => value) and recursive WITH clauses in its SQL the way H2 runs them.
package com.openpages.aurora.service.persistence;

import com.openpages.aurora.service.persistence.rps.ReportingDatabase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionManager {

    private static final Pattern NAMED_ARGUMENT = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*\\s*=>\\s*");

    private static final Pattern WITH_HEAD = Pattern.compile("^\\s*WITH\\s+([A-Za-z_][A-Za-z0-9_]*)\\s*(\\([^()]*\\))\\s*AS\\s*\\(",
            Pattern.CASE_INSENSITIVE);

    /** A connection of the pool for the service code; every pool reaches the one reporting database. */
    public static Connection getConnection(int serviceCode) throws SQLException {
        Connection connection = ReportingDatabase.open();
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE LOCAL TEMPORARY TABLE IF NOT EXISTS search_resources"
                    + " (object_type_id BIGINT, resource_id BIGINT, rank_score INT) ON COMMIT DELETE ROWS");
        }
        return (Connection) Proxy.newProxyInstance(ConnectionManager.class.getClassLoader(), new Class<?>[] { Connection.class },
                new SqlDialect(connection));
    }

    public static void releaseConnection(int serviceCode, Connection connection) {
        try {
            connection.close();
        } catch (SQLException e) {
            // a connection that cannot close is dropped with its session
        }
    }

    /** Drops the argument names of Oracle's named notation outside string literals: f(a => 1, b => 2) becomes f(1, 2). */
    static String positional(String sql) {
        if (sql == null || sql.indexOf("=>") < 0) {
            return sql;
        }
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i <= sql.length(); i++) {
            if (i == sql.length() || sql.charAt(i) == '\'') {
                String part = sql.substring(start, i);
                out.append(quoted ? part : NAMED_ARGUMENT.matcher(part).replaceAll(""));
                if (i < sql.length()) {
                    out.append('\'');
                }
                quoted = !quoted;
                start = i + 1;
            }
        }
        return out.toString();
    }

    /**
     * Puts a recursive WITH under a name of its own and reads it through a plain one of the given name, as H2 loops
     * for ever on a recursive WITH that a join looks rows up in: WITH t (c) AS (.. t ..) q becomes
     * WITH t_r (c) AS (.. t_r ..), t AS (SELECT * FROM t_r) q.
     */
    static String recursiveWith(String sql) {
        Matcher head = sql == null ? null : WITH_HEAD.matcher(sql);
        if (head == null || !head.find()) {
            return sql;
        }
        int depth = 1;
        boolean quoted = false;
        int end = head.end();
        for (; end < sql.length() && depth > 0; end++) {
            char c = sql.charAt(end);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted) {
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            }
        }
        String name = head.group(1);
        String body = sql.substring(head.end(), end - 1);
        Matcher self = Pattern.compile("\\b" + name + "\\b", Pattern.CASE_INSENSITIVE).matcher(body);
        if (depth > 0 || !self.find()) {
            return sql;
        }
        String inner = name + "_r";
        return "WITH " + inner + " " + head.group(2) + " AS (" + self.replaceAll(inner) + "), " + name + " AS (SELECT * FROM "
                + inner + ")" + sql.substring(end);
    }

    /** Passes every call to the connection and its statements, with the SQL made positional and its recursive WITH split. */
    private static final class SqlDialect implements InvocationHandler {

        private final Object target;

        SqlDialect(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (args != null && args.length > 0 && args[0] instanceof String
                    && (method.getName().startsWith("prepare") || method.getName().startsWith("execute") || method.getName().equals("addBatch"))) {
                args[0] = positional(recursiveWith((String) args[0]));
            }
            try {
                Object result = method.invoke(target, args);
                if (result instanceof Statement) {
                    Class<?> type = method.getReturnType();
                    return Proxy.newProxyInstance(ConnectionManager.class.getClassLoader(), new Class<?>[] { type }, new SqlDialect(result));
                }
                return result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
