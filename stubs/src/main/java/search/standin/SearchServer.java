// Stand-in for the full-text search server the search service asks: finds the repository's objects whose name, description or text fields hold the query's terms, and answers over HTTP on this machine.
package search.standin;

import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.FindListOptions;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.RepositoryStore;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.Version;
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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The search server's select request, at any path on a free port of the loopback interface ({@link #getAddress()}).
 * Its form parameters (POST body or query string):
 * <ul>
 * <li>q: the terms, split at spaces; a term matches where the object's text holds it (any case, '*' left out);</li>
 * <li>q.op: AND (every term must match) or OR (any);</li>
 * <li>start, rows: the page of hits to answer;</li>
 * <li>fq "{!terms f=OP_OBJECT_TYPE}id,id": only objects of those object types; other filters are not applied.</li>
 * </ul>
 * The answer: {@code <response><result numFound="n" start="s"><doc><str name="OP_UNIQUE_FIELD">resource type.object
 * type.resource id</str><float name="score">x</float></doc>...</result></response>}, best score first, the score being
 * how often the terms occur.
 */
public class SearchServer implements AutoCloseable {

    private static final String TYPE_FILTER = "{!terms f=OP_OBJECT_TYPE}";

    private final HttpServer server;

    /** Starts the server on a free loopback port. */
    public SearchServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::select);
        server.start();
    }

    /** The base address of the server, e.g. http://127.0.0.1:40123. */
    public String getAddress() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private static final class Hit {
        final Resource resource;
        final int score;

        Hit(Resource resource, int score) {
            this.resource = resource;
            this.score = score;
        }
    }

    private void select(HttpExchange exchange) throws IOException {
        String form;
        try (InputStream in = exchange.getRequestBody()) {
            form = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String terms = "";
        boolean all = true;
        int start = 0;
        int rows = 10;
        List<Set<Long>> typeFilters = new ArrayList<Set<Long>>();
        try {
            for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
                String[] nameValue = pair.split("=", 2);
                String value = nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
                switch (nameValue[0]) {
                    case "q":
                        terms = value;
                        break;
                    case "q.op":
                        all = !value.equalsIgnoreCase("OR");
                        break;
                    case "start":
                        start = Integer.parseInt(value);
                        break;
                    case "rows":
                        rows = Integer.parseInt(value);
                        break;
                    case "fq":
                        if (value.startsWith(TYPE_FILTER)) {
                            Set<Long> types = new HashSet<Long>();
                            for (String id : value.substring(TYPE_FILTER.length()).split(",")) {
                                if (!id.trim().isEmpty()) {
                                    types.add(Long.valueOf(id.trim()));
                                }
                            }
                            typeFilters.add(types);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        catch (IllegalArgumentException e) {
            send(exchange, 400, "<response><lst name=\"error\"><str name=\"msg\">" + escape(e.toString())
                    + "</str></lst></response>");
            return;
        }
        List<Hit> hits = find(terms.toLowerCase(Locale.ROOT).replace("*", "").trim().split("\\s+"), all, typeFilters);
        StringBuilder answer = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n<result name=\"response\" numFound=\"")
                .append(hits.size()).append("\" start=\"").append(start).append("\">\n");
        for (int i = Math.max(start, 0); i < hits.size() && i < (long) start + rows; i++) {
            Resource resource = hits.get(i).resource;
            answer.append("<doc><str name=\"OP_UNIQUE_FIELD\">").append(resource.getResourceTypeId().getId()).append('.')
                    .append(resource.getContentTypeId().getId()).append('.').append(resource.getResourceId().getId())
                    .append("</str><float name=\"score\">").append((float) hits.get(i).score).append("</float></doc>\n");
        }
        send(exchange, 200, answer.append("</result>\n</response>\n").toString());
    }

    /** The objects (not folders) of the filtered types whose text holds the terms, best score first. */
    private static List<Hit> find(String[] terms, boolean all, List<Set<Long>> typeFilters) {
        List<Hit> hits = new ArrayList<Hit>();
        for (Object found : RepositoryStore.getInstance().find(new FindListOptions(), null)) {
            Resource resource = (Resource) found;
            if (resource.getIsFolder() || resource.getContentTypeId() == null) {
                continue;
            }
            boolean ofType = true;
            for (Set<Long> types : typeFilters) {
                ofType &= types.contains(Long.valueOf(resource.getContentTypeId().getId()));
            }
            if (!ofType) {
                continue;
            }
            String text = text(resource);
            int score = 0;
            int matched = 0;
            for (String term : terms) {
                int count = occurrences(text, term);
                score += count;
                matched += count > 0 ? 1 : 0;
            }
            if (all ? matched == terms.length : matched > 0) {
                hits.add(new Hit(resource, score));
            }
        }
        hits.sort((a, b) -> a.score != b.score ? Integer.compare(b.score, a.score)
                : Long.compare(a.resource.getResourceId().getId(), b.resource.getResourceId().getId()));
        return hits;
    }

    /** The object's name, title, description and text field values, in lower case, one per line. */
    private static String text(Resource resource) {
        List<Object> values = new ArrayList<Object>();
        values.add(resource.getName());
        values.add(resource.getTitle());
        values.add(resource.getDescription());
        Version latest = resource.getLatestVersion();
        if (latest != null) {
            for (Bundle bundle : latest.getBundles()) {
                for (Property property : bundle.getProperties()) {
                    values.add(property.getValue());
                }
            }
        }
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            if (value instanceof String) {
                text.append(value).append('\n');
            }
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static int occurrences(String text, String term) {
        if (term.isEmpty()) {
            return 1;
        }
        int count = 0;
        for (int at = text.indexOf(term); at >= 0; at = text.indexOf(term, at + term.length())) {
            count++;
        }
        return count;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
