// Stand-in for the regulatory-content service the import from it reads (documents, obligations, controls and what they refer to): serves them over HTTP on this machine from data the caller gives.
package rca.standin;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The service's GET calls, on a free port of the loopback interface ({@link #getAddress()}), each answering
 * {@code {"rcaPagedList": {"list": [{"<key>": item}, ...]}}} with all the items that pass the filter:
 * <ul>
 * <li>/api/documents (key document), /api/documents/{id}/sentences (sentence; the sentences whose documentId is the id;
 * an unknown document gives 404);</li>
 * <li>/api/obligations/search (obligation), /api/controls (control), /api/controlcomments (controlComment);</li>
 * <li>/api/regulators (regulator), /api/profiles (user), /api/hierarchies/types (hierarchyType),
 * /api/hierarchies/nodes and /api/hierarchies/hierarchy/documentTypes (hierarchyNode).</li>
 * </ul>
 * The query parameter filter is a JSON array of {property, operator, value}: the value is a comma-separated list,
 * the operator IN or none, and an item passes when its property is one of the list (every filter must hold).
 * A call needs the header "Authorization: Api &lt;key&gt;" with the configured key (else 401) and "X-Rca-Org" naming
 * the configured organization (else 403).
 * <p>
 * The data: a JSON object with apiKey, organization and the arrays documents, sentences, obligations, controls,
 * controlComments, regulators, profiles, hierarchyTypes, hierarchyNodes and documentTypes, whose items are answered
 * as they are.
 */
public class RcaServer implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final JsonNode data;
    private final HttpServer server;

    /** Starts the service on the data read from the stream (which stays open). */
    public RcaServer(InputStream data) throws IOException {
        this.data = JSON.readTree(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::answer);
        server.start();
    }

    /** The base address of the service, e.g. http://127.0.0.1:40123. */
    public String getAddress() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!("Api " + data.path("apiKey").asText()).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error("Not authorized"));
            return;
        }
        if (!data.path("organization").asText().equals(exchange.getRequestHeaders().getFirst("X-Rca-Org"))) {
            send(exchange, 403, error("Unknown organization"));
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, error("Method not allowed"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String collection;
        String key;
        String documentId = null;
        if (path.matches("/api/documents/[^/]+/sentences")) {
            documentId = path.split("/")[3];
            if (find(data.path("documents"), "id", documentId) == null) {
                send(exchange, 404, error("No document " + documentId));
                return;
            }
            collection = "sentences";
            key = "sentence";
        }
        else {
            switch (path) {
                case "/api/documents":
                    collection = "documents";
                    key = "document";
                    break;
                case "/api/obligations/search":
                    collection = "obligations";
                    key = "obligation";
                    break;
                case "/api/controls":
                    collection = "controls";
                    key = "control";
                    break;
                case "/api/controlcomments":
                    collection = "controlComments";
                    key = "controlComment";
                    break;
                case "/api/regulators":
                    collection = "regulators";
                    key = "regulator";
                    break;
                case "/api/profiles":
                    collection = "profiles";
                    key = "user";
                    break;
                case "/api/hierarchies/types":
                    collection = "hierarchyTypes";
                    key = "hierarchyType";
                    break;
                case "/api/hierarchies/nodes":
                    collection = "hierarchyNodes";
                    key = "hierarchyNode";
                    break;
                case "/api/hierarchies/hierarchy/documentTypes":
                    collection = "documentTypes";
                    key = "hierarchyNode";
                    break;
                default:
                    send(exchange, 404, error("No such resource: " + path));
                    return;
            }
        }
        ArrayNode filters = JSON.createArrayNode();
        if (documentId != null) {
            filters.addObject().put("property", "documentId").put("value", documentId);
        }
        try {
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : (query == null ? "" : query).split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue[0].equals("filter") && nameValue.length == 2) {
                    JsonNode filter = JSON.readTree(URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
                    if (!filter.isArray()) {
                        throw new IllegalArgumentException("The filter is no array: " + filter);
                    }
                    for (JsonNode condition : filter) {
                        String operator = condition.path("operator").asText("IN");
                        if (!operator.equals("IN") || !condition.path("property").isTextual()) {
                            throw new IllegalArgumentException("Unsupported filter: " + condition);
                        }
                        filters.add(condition);
                    }
                }
            }
        }
        catch (IllegalArgumentException | IOException e) {
            send(exchange, 400, error(e.getMessage()));
            return;
        }
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode list = answer.putObject("rcaPagedList").putArray("list");
        for (JsonNode item : data.path(collection)) {
            boolean passes = true;
            for (JsonNode filter : filters) {
                List<String> values = Arrays.asList(filter.path("value").asText().split(","));
                JsonNode value = item.get(filter.path("property").asText());
                passes &= value != null && value.isValueNode() && values.contains(value.asText());
            }
            if (passes) {
                list.addObject().set(key, item);
            }
        }
        send(exchange, 200, answer);
    }

    /** The item whose property has the value (as text); null when none has. */
    private static JsonNode find(JsonNode items, String property, String value) {
        for (JsonNode item : items) {
            if (item.path(property).isValueNode() && item.path(property).asText().equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static JsonNode error(String message) {
        return JSON.createObjectNode().put("message", message);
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
