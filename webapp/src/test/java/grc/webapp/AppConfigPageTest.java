package grc.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The configuration page of the regulatory-content import, used as a browser does. */
class AppConfigPageTest {

    private static Server server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        server = WebServer.start("localhost", 0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static HttpResponse<String> get(HttpClient client, String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).header("Accept", "application/json").GET().build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void theLinksOfTheImportsConfigurationPageGiveItsConfigurationAndItsFields() throws Exception {
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        browser.send(HttpRequest.newBuilder(URI.create(base + "/log.on.do")).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=OpenPagesAdministrator&j_password=OpenPages.Admin1")).build(),
                HttpResponse.BodyHandlers.ofString());

        HttpResponse<String> page = get(browser, "/app/jspview/rca/showConfig");
        assertEquals(200, page.statusCode(), page.body());
        List<String> links = new ArrayList<>();
        Matcher href = Pattern.compile("href=\"(/app/rca/[^\"]+)\"").matcher(page.body());
        while (href.find()) {
            links.add(href.group(1));
        }
        assertEquals(2, links.size(), page.body());

        HttpResponse<String> config = get(browser, links.get(0));
        assertEquals(200, config.statusCode(), config.body());
        assertTrue(config.body().contains("\"rcaUrl\":"), config.body());
        HttpResponse<String> metadata = get(browser, links.get(1));
        assertEquals(200, metadata.statusCode(), metadata.body());
        assertTrue(metadata.body().contains("\"name\":\"rcaUrl\""), metadata.body());
    }
}
