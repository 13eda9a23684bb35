package grc.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Two exports compared on the comparison page, as a browser uploads them. */
class EnvCompareWorkbookTest {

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

    @Test
    void theWorkbookNamesTheTwoUploadedFiles() throws Exception {
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        browser.send(HttpRequest.newBuilder(URI.create(base + "/log.on.do")).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=OpenPagesAdministrator&j_password=OpenPages.Admin1")).build(),
                HttpResponse.BodyHandlers.ofString());
        String page = browser.send(HttpRequest.newBuilder(URI.create(base + "/app/jspview/envCompare")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        Matcher token = Pattern.compile("name=\"org.apache.struts.taglib.html.TOKEN\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(token.find(), page);

        String boundary = "grc-boundary";
        StringBuilder form = new StringBuilder();
        String[][] parts = {{"filterData", null, "{}"},
            {"uploadedfile", "production.xml", "<configuration><objectTypes/></configuration>"},
            {"uploadedfile1", "staging.xml", "<configuration><objectTypes/></configuration>"}};
        for (String[] part : parts) {
            form.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(part[0]).append('"');
            if (part[1] != null) {
                form.append("; filename=\"").append(part[1]).append("\"\r\nContent-Type: text/xml");
            }
            form.append("\r\n\r\n").append(part[2]).append("\r\n");
        }
        form.append("--").append(boundary).append("--\r\n");
        String summary = browser.send(HttpRequest.newBuilder(URI.create(base + "/app/envCompare/compare?org.apache.struts.taglib.html.TOKEN="
                + token.group(1))).header("X-Requested-With", "XMLHttpRequest").header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString()).body();
        Matcher compareId = Pattern.compile("\"compareId\":\"([^\"]+)\"").matcher(summary);
        assertTrue(compareId.find(), summary);

        byte[] details = browser.send(HttpRequest.newBuilder(URI.create(base + "/app/envCompare/export/" + compareId.group(1))).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
        Map<String, String> context = new HashMap<>();
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(details))) {
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                Sheet sheet = workbook.getSheetAt(i);
                for (Row row : sheet) {
                    if (row.getCell(0) != null && row.getCell(1) != null) {
                        context.put(row.getCell(0).toString(), row.getCell(1).toString());
                    }
                }
            }
        }
        assertEquals("production.xml", context.get("Source File"), context.toString());
        assertEquals("staging.xml", context.get("Target File"), context.toString());
    }
}
