// Stand-in for the external directory service the user sync job reads (sign-in, groups, group members, users): serves them over HTTP on this machine from data the caller gives.
package directory.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The directory's REST calls, on a free port of the loopback interface ({@link #getAddress()}):
 * <ul>
 * <li>POST /icp4d-api/v1/authorize {username, password | api_key} gives {token}; wrong credentials give 401;</li>
 * <li>GET /usermgmt/v2/groups gives {results: [{group_id, name}]};</li>
 * <li>GET /usermgmt/v2/groups/{id}/members gives {results: [{uid, username, displayName, email}]}; an unknown group 404;</li>
 * <li>GET /icp4d-api/v1/users gives {UsersInfo: [{uid, username, displayName, email, current_account_status}]}.</li>
 * </ul>
 * Every call but the sign-in needs "Authorization: Bearer" with a token the sign-in gave, else 401.
 */
public class DirectoryServer implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final String userName;
    private final String password;
    private final String apiKey;
    private final Set<String> tokens = new HashSet<String>();
    private final Map<Long, String> groups = new LinkedHashMap<Long, String>();
    private final Map<Long, List<String>> members = new LinkedHashMap<Long, List<String>>();
    private final Map<String, ObjectNode> users = new LinkedHashMap<String, ObjectNode>();
    private final HttpServer server;

    /** Starts the directory; it signs in the given user with the password or (when not null) the API key. */
    public DirectoryServer(String userName, String password, String apiKey) throws IOException {
        this.userName = userName;
        this.password = password;
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icp4d-api/v1/authorize", this::authorize);
        server.createContext("/icp4d-api/v1/users", this::users);
        server.createContext("/usermgmt/v2/groups", this::groups);
        server.start();
    }

    /** The base address of the service, e.g. http://127.0.0.1:40123. */
    public String getAddress() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public synchronized void addGroup(long groupId, String name) {
        groups.put(Long.valueOf(groupId), name);
        members.put(Long.valueOf(groupId), new ArrayList<String>());
    }

    /** A user; the status is the account status the directory reports (e.g. "enabled", "disabled"). */
    public synchronized void addUser(String uid, String name, String displayName, String email, String status) {
        ObjectNode user = JSON.createObjectNode();
        user.put("uid", uid);
        user.put("username", name);
        user.put("displayName", displayName);
        user.put("email", email);
        user.put("current_account_status", status);
        users.put(name, user);
    }

    public synchronized void addMember(long groupId, String name) {
        members.get(Long.valueOf(groupId)).add(name);
    }

    public void close() {
        server.stop(0);
    }

    private synchronized void authorize(HttpExchange exchange) throws IOException {
        JsonNode body;
        try (InputStream in = exchange.getRequestBody()) {
            body = JSON.readTree(in);
        }
        boolean known = body != null && userName.equals(body.path("username").asText(null))
            && ((password != null && password.equals(body.path("password").asText(null)))
                || (apiKey != null && apiKey.equals(body.path("api_key").asText(null))));
        if (!"POST".equals(exchange.getRequestMethod()) || !known) {
            send(exchange, 401, JSON.createObjectNode().put("message", "Invalid credentials"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        send(exchange, 200, JSON.createObjectNode().put("token", token));
    }

    private synchronized void groups(HttpExchange exchange) throws IOException {
        if (!signedIn(exchange)) {
            return;
        }
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode results = answer.putArray("results");
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length == 4) {
            for (Map.Entry<Long, String> group : groups.entrySet()) {
                results.addObject().put("group_id", group.getKey().longValue()).put("name", group.getValue());
            }
        }
        else if (path.length == 6 && path[5].equals("members") && members.containsKey(groupId(path[4]))) {
            for (String name : members.get(groupId(path[4]))) {
                ObjectNode user = users.get(name);
                results.addObject().put("uid", user.get("uid").asText()).put("username", name)
                    .put("displayName", user.get("displayName").asText()).put("email", user.get("email").asText());
            }
        }
        else {
            send(exchange, 404, JSON.createObjectNode().put("message", "Not found"));
            return;
        }
        send(exchange, 200, answer);
    }

    private synchronized void users(HttpExchange exchange) throws IOException {
        if (!signedIn(exchange)) {
            return;
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.putArray("UsersInfo").addAll(users.values());
        send(exchange, 200, answer);
    }

    private static Long groupId(String text) {
        try {
            return Long.valueOf(text);
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    private boolean signedIn(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Bearer ") && tokens.contains(authorization.substring(7))) {
            return true;
        }
        send(exchange, 401, JSON.createObjectNode().put("message", "Not signed in"));
        return false;
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
