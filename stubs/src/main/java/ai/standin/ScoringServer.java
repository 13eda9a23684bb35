// Stand-in for the cloud AI services the AI plugins call (token service, machine-learning deployments and scoring, natural-language classification): answers over HTTP on this machine, scoring from the words of the input, with no model behind it.
package ai.standin;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The services' calls, on a free port of the loopback interface ({@link #getAddress()}); a path may carry a prefix
 * before the parts named here:
 * <ul>
 * <li>POST .../identity/token, form {grant_type, apikey}: {access_token, token_type, expires_in, expiration}; a wrong
 * key gives 400 {errorCode, errorMessage, context};</li>
 * <li>POST .../icp4d-api/v1/authorize {username, password | api_key}: {token}, a JSON web token whose payload holds
 * exp; wrong credentials give 401;</li>
 * <li>GET .../ml/v4/deployments/{id}?version&amp;space_id: {entity: {name, asset: {id}, deployed_asset_type, space_id,
 * status}}; an unknown deployment (or one of another space) gives 404;</li>
 * <li>POST .../ml/v4/deployments/{id}/predictions?version {input_data: [{fields, values}]}: {predictions: [{fields:
 * [prediction, probability], values: [[label, [p, ...]], ...]}]}, one row per input row (flat values are one row),
 * the probabilities in the order of the deployment's labels;</li>
 * <li>POST .../v1/analyze?version {text, features: {classifications: {model}}}: {usage, classifications: [{class_name,
 * confidence}]}, best first; an unknown model gives 404 {error, code}, an empty text 400.</li>
 * </ul>
 * A label's (or class's) score is one more than the count of its words in the input's text (any case); a probability
 * is the label's share of the sum. Every call but the two sign-ins needs "Authorization: Bearer" with a token they
 * gave, or "ZenApiKey" with base64 of "user:apikey", else 401 (errors in the form of each service).
 */
public class ScoringServer implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();

    private static final long LIFETIME = 3600;

    private final String userName;
    private final String password;
    private final String apiKey;
    private final Set<String> tokens = new HashSet<String>();
    private final Map<String, ObjectNode> deployments = new HashMap<String, ObjectNode>();
    private final Map<String, List<String>> labels = new HashMap<String, List<String>>();
    private final Map<String, List<String>> classifiers = new HashMap<String, List<String>>();
    private final HttpServer server;

    /** Starts the services; they sign in the API key, or the given user with the password or the API key. */
    public ScoringServer(String userName, String password, String apiKey) throws IOException {
        this.userName = userName;
        this.password = password;
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::route);
        server.start();
    }

    /** The base address of the services, e.g. http://127.0.0.1:40123. */
    public String getAddress() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** A deployment in a space; its asset type is "model" or "function"; its predictions choose among the labels. */
    public synchronized void addDeployment(String deploymentId, String spaceId, String assetType, String... labelNames) {
        ObjectNode entity = JSON.createObjectNode();
        entity.put("name", deploymentId);
        entity.putObject("asset").put("id", UUID.randomUUID().toString());
        entity.put("deployed_asset_type", assetType);
        entity.put("space_id", spaceId);
        ObjectNode status = entity.putObject("status");
        status.put("state", "ready");
        status.putArray("serving_urls").add(getAddress() + "/ml/v4/deployments/" + deploymentId + "/predictions");
        deployments.put(deploymentId, entity);
        labels.put(deploymentId, List.of(labelNames));
    }

    /** A classification model of the language service, choosing among the class names. */
    public synchronized void addClassifier(String modelId, String... classNames) {
        classifiers.put(modelId, List.of(classNames));
    }

    public void close() {
        server.stop(0);
    }

    private synchronized void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int deployment = path.indexOf("/ml/v4/deployments/");
        if (path.endsWith("/identity/token") && method.equals("POST")) {
            iamToken(exchange);
        }
        else if (path.endsWith("/icp4d-api/v1/authorize") && method.equals("POST")) {
            authorize(exchange);
        }
        else if (deployment >= 0) {
            String[] rest = path.substring(deployment + "/ml/v4/deployments/".length()).split("/");
            if (!signedIn(exchange)) {
                send(exchange, 401, mlError("authorization_rejected", "The request has no valid token."));
            }
            else if (rest.length == 1 && method.equals("GET")) {
                deployment(exchange, rest[0]);
            }
            else if (rest.length == 2 && rest[1].equals("predictions") && method.equals("POST")) {
                predictions(exchange, rest[0]);
            }
            else {
                send(exchange, 404, mlError("not_found", "No such resource: " + path));
            }
        }
        else if (path.endsWith("/v1/analyze") && method.equals("POST")) {
            if (signedIn(exchange)) {
                analyze(exchange);
            }
            else {
                send(exchange, 401, nluError(401, "Unauthorized"));
            }
        }
        else {
            send(exchange, 404, mlError("not_found", "No such resource: " + path));
        }
    }

    private void iamToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(read(exchange), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        if (!"urn:ibm:params:oauth:grant-type:apikey".equals(form.get("grant_type")) || apiKey == null
            || !apiKey.equals(form.get("apikey"))) {
            ObjectNode error = JSON.createObjectNode();
            error.put("errorCode", "invalid_apikey");
            error.put("errorMessage", "Provided API key could not be found.");
            error.putObject("context").put("requestId", UUID.randomUUID().toString());
            send(exchange, 400, error);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        ObjectNode answer = JSON.createObjectNode();
        answer.put("access_token", token);
        answer.put("token_type", "Bearer");
        answer.put("expires_in", LIFETIME);
        answer.put("expiration", System.currentTimeMillis() / 1000 + LIFETIME);
        send(exchange, 200, answer);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        JsonNode body = JSON.readTree(read(exchange));
        boolean known = body != null && userName != null && userName.equals(body.path("username").asText(null))
            && ((password != null && password.equals(body.path("password").asText(null)))
                || (apiKey != null && apiKey.equals(body.path("api_key").asText(null))));
        if (!known) {
            send(exchange, 401, mlError("invalid_credentials", "The user name, password or API key is not valid."));
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        ObjectNode payload = JSON.createObjectNode().put("sub", userName).put("iat", now).put("exp", now + LIFETIME);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String token = base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
            + base64.encodeToString(JSON.writeValueAsBytes(payload)) + "."
            + base64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        tokens.add(token);
        send(exchange, 200, JSON.createObjectNode().put("token", token));
    }

    private void deployment(HttpExchange exchange, String deploymentId) throws IOException {
        ObjectNode entity = deployments.get(deploymentId);
        String spaceId = query(exchange).get("space_id");
        if (entity == null || (spaceId != null && !spaceId.equals(entity.get("space_id").asText()))) {
            send(exchange, 404, mlError("deployment_not_found", "Deployment with id '" + deploymentId + "' does not exist."));
            return;
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.set("entity", entity);
        send(exchange, 200, answer);
    }

    private void predictions(HttpExchange exchange, String deploymentId) throws IOException {
        List<String> names = labels.get(deploymentId);
        if (names == null) {
            send(exchange, 404, mlError("deployment_not_found", "Deployment with id '" + deploymentId + "' does not exist."));
            return;
        }
        JsonNode inputData = JSON.readTree(read(exchange)).path("input_data");
        if (!inputData.isArray() || inputData.isEmpty()) {
            send(exchange, 400, mlError("invalid_input_data", "The request has no input_data."));
            return;
        }
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode predictions = answer.putArray("predictions");
        for (JsonNode input : inputData) {
            ObjectNode prediction = predictions.addObject();
            prediction.putArray("fields").add("prediction").add("probability");
            ArrayNode rows = prediction.putArray("values");
            JsonNode values = input.path("values");
            List<JsonNode> inputRows = new ArrayList<JsonNode>();
            if (values.size() > 0 && values.get(0).isArray()) {
                values.forEach(inputRows::add);
            }
            else {
                inputRows.add(values);
            }
            for (JsonNode row : inputRows) {
                StringBuilder text = new StringBuilder();
                row.forEach(value -> text.append(value.asText()).append(' '));
                double[] shares = shares(names, text.toString());
                ArrayNode result = rows.addArray();
                int best = 0;
                ArrayNode probabilities = JSON.createArrayNode();
                for (int i = 0; i < shares.length; i++) {
                    probabilities.add(shares[i]);
                    best = shares[i] > shares[best] ? i : best;
                }
                result.add(names.get(best)).add(probabilities);
            }
        }
        send(exchange, 200, answer);
    }

    private void analyze(HttpExchange exchange) throws IOException {
        JsonNode body = JSON.readTree(read(exchange));
        String text = body.path("text").asText("");
        String modelId = body.path("features").path("classifications").path("model").asText(null);
        List<String> classes = classifiers.get(modelId);
        if (text.isBlank()) {
            send(exchange, 400, nluError(400, "The text to analyze is empty."));
            return;
        }
        if (classes == null) {
            send(exchange, 404, nluError(404, "Model '" + modelId + "' was not found."));
            return;
        }
        double[] shares = shares(classes, text);
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < shares.length; i++) {
            order.add(Integer.valueOf(i));
        }
        order.sort((a, b) -> Double.compare(shares[b.intValue()], shares[a.intValue()]));
        ObjectNode answer = JSON.createObjectNode();
        answer.putObject("usage").put("text_characters", text.length()).put("features", 1);
        ArrayNode classifications = answer.putArray("classifications");
        for (Integer i : order) {
            classifications.addObject().put("class_name", classes.get(i.intValue())).put("confidence", shares[i.intValue()]);
        }
        send(exchange, 200, answer);
    }

    /** Each name's share: one more than the count of its words in the text, over the sum of those counts. */
    private static double[] shares(List<String> names, String text) {
        List<String> words = List.of(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"));
        double[] scores = new double[names.size()];
        double sum = 0;
        for (int i = 0; i < scores.length; i++) {
            scores[i] = 1;
            for (String word : names.get(i).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                for (String inText : words) {
                    scores[i] += !word.isEmpty() && word.equals(inText) ? 1 : 0;
                }
            }
            sum += scores[i];
        }
        for (int i = 0; i < scores.length; i++) {
            scores[i] = Math.round(scores[i] / sum * 10000) / 10000.0;
        }
        return scores;
    }

    private boolean signedIn(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null) {
            return false;
        }
        if (authorization.startsWith("Bearer ")) {
            return tokens.contains(authorization.substring(7));
        }
        return authorization.startsWith("ZenApiKey ") && userName != null && apiKey != null
            && authorization.substring(10).equals(
                Base64.getEncoder().encodeToString((userName + ":" + apiKey).getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                parameters.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    private static ObjectNode mlError(String code, String message) {
        ObjectNode error = JSON.createObjectNode();
        error.put("trace", UUID.randomUUID().toString());
        error.putArray("errors").addObject().put("code", code).put("message", message);
        return error;
    }

    private static ObjectNode nluError(int code, String message) {
        return JSON.createObjectNode().put("error", message).put("code", code);
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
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
