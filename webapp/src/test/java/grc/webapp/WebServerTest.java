/*
 * Starts the web program once for all tests, on a free port, and drives it over HTTP the way real
 * clients do. API calls send Basic credentials with every request. Browser flows use a client that
 * keeps its cookies: it signs in by posting the form to /log.on.do, then reads the session's
 * request token from a page so that its writes are accepted. Remote queries go through the
 * platform's service factory, configured to call this server. All tests share the one server and
 * its data, so each test keeps to its own names and descriptions.
 */
package grc.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.query.IQuery;
import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.ServiceFactory;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the web program on a free port and uses it as a browser and an API client do.
 */
class WebServerTest {

    private static final String ADMIN = "OpenPagesAdministrator";
    private static final String ADMIN_PASSWORD = "OpenPages.Admin1";

    private static Server server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        server = WebServer.start("localhost", 0);
        // Asking for port 0 lets the connector bind any free port. The port actually bound is read
        // back here, and every helper builds its URLs from base.
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /** A browser: keeps its cookies, follows no redirects. */
    private static HttpClient browser() {
        // The cookie manager keeps the session cookie that sign-in sets, so later requests count
        // as signed in. The client's default policy follows no redirects, which lets the tests see
        // each 302 and its Location.
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    private static HttpResponse<String> get(HttpClient client, String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).GET();
        // Headers come as name, value pairs. The builder's headers method refuses an empty array,
        // so it is called only when pairs were given.
        if (headers.length > 0) {
            request.headers(headers);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String basic(String user, String password) {
        // The Basic scheme sends "user:password", Base64-encoded, on every request.
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    private static HttpResponse<String> signIn(HttpClient client, String user, String password) throws Exception {
        // The sign-in form posts the fields j_username and j_password, URL-encoded like a
        // browser's form.
        String form = "j_username=" + URLEncoder.encode(user, "UTF-8") + "&j_password=" + URLEncoder.encode(password, "UTF-8");
        return client.send(HttpRequest.newBuilder(URI.create(base + "/log.on.do"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void signedInUsersGetTheTypesFromTheApiAndTheComponents() throws Exception {
        // The API needs no session: Basic credentials alone let it answer with the type list.
        HttpResponse<String> api = get(HttpClient.newHttpClient(), "/grc/api/types",
                "Authorization", basic(ADMIN, ADMIN_PASSWORD), "Accept", "application/json");
        assertEquals(200, api.statusCode(), api.body());
        assertTrue(api.body().contains("\"SOXIssue\""), api.body());

        HttpClient browser = browser();
        assertEquals(200, signIn(browser, ADMIN, ADMIN_PASSWORD).statusCode());
        // The UI path under /app answers only because the browser carries the session cookie from
        // the sign-in just before.
        HttpResponse<String> ui = get(browser, "/app/types/all", "Accept", "application/json");
        assertEquals(200, ui.statusCode(), ui.body());
        assertTrue(ui.body().contains("\"SOXIssue\""), ui.body());
    }

    @Test
    void withoutCredentialsTheApiAnswers401AndTheUiSendsToTheSignInPageAndBack() throws Exception {
        HttpResponse<String> none = get(HttpClient.newHttpClient(), "/grc/api/types");
        assertEquals(401, none.statusCode());
        // The 401 must carry a Basic challenge. A wrong password must give 401 too, not a page.
        assertTrue(none.headers().firstValue("WWW-Authenticate").orElse("").startsWith("Basic"));
        assertEquals(401, get(HttpClient.newHttpClient(), "/grc/api/types",
                "Authorization", basic(ADMIN, "OpenPages.Wrong1")).statusCode());

        HttpClient browser = browser();
        HttpResponse<String> page = get(browser, "/app/jspview/envCompare");
        // A signed-out request for a UI page is redirected to the sign-in page, and that page
        // itself is reachable without a session.
        assertEquals(302, page.statusCode());
        assertEquals(base + "/log.on.do", page.headers().firstValue("Location").orElse(null));
        assertEquals(200, get(browser, "/log.on.do").statusCode());

        HttpResponse<String> wrong = signIn(browser, ADMIN, "OpenPages.Wrong1");
        assertEquals(401, wrong.statusCode());
        // A failed sign-in answers 401 with the form again, which still holds the password field.
        assertTrue(wrong.body().contains("j_password"), wrong.body());

        HttpResponse<String> back = signIn(browser, ADMIN, ADMIN_PASSWORD);
        assertEquals(302, back.statusCode());
        // A successful sign-in redirects back to the page first asked for, which the session
        // remembered from the earlier 302.
        assertEquals(base + "/app/jspview/envCompare", back.headers().firstValue("Location").orElse(null));
    }

    /** The session's request token, read from a page. */
    private static String token(HttpClient browser) throws Exception {
        HttpResponse<String> page = get(browser, "/app/jspview/envCompare");
        // The request token is the value of the hidden form field the pages carry. It belongs to
        // the session, so each call signs nothing new but only reads the page again.
        Matcher token = Pattern.compile("name=\"org.apache.struts.taglib.html.TOKEN\" value=\"([^\"]+)\"").matcher(page.body());
        assertTrue(token.find(), page.body());
        return token.group(1);
    }

    @Test
    void aConfigurationCheckSentByPutShowsItsResultsPage() throws Exception {
        HttpClient browser = browser();
        signIn(browser, ADMIN, ADMIN_PASSWORD);

        // The check is sent as a PUT. TilesView renders views for a PUT as for a GET, so a results
        // page comes back with 200. For the URL given, that page must report a Fatal result.
        HttpResponse<String> results = browser.send(HttpRequest.newBuilder(
                URI.create(base + "/app/rca/validateConfig?org.apache.struts.taglib.html.TOKEN=" + token(browser)))
                .header("X-Requested-With", "XMLHttpRequest").header("Content-Type", "application/json")
                .header("Accept", "application/json").PUT(HttpRequest.BodyPublishers.ofString("{\"rcaUrl\":\"http://localhost:9\"}"))
                .build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, results.statusCode(), results.body());
        assertTrue(results.body().contains("Fatal"), results.body());
    }

    @Test
    void twoConfigurationExportsAreComparedAndTheDetailsDownloaded() throws Exception {
        HttpClient browser = browser();
        signIn(browser, ADMIN, ADMIN_PASSWORD);
        String boundary = "grc-boundary";
        StringBuilder form = new StringBuilder();
        // Each row is a part: field name, file name (null for a plain field), and content. Both
        // uploads are minimal configuration exports.
        String[][] parts = {{"filterData", null, "{}"},
            {"uploadedfile", "source.xml", "<configuration><objectTypes/></configuration>"},
            {"uploadedfile1", "target.xml", "<configuration><objectTypes/></configuration>"}};
        for (String[] part : parts) {
            // Every part opens with the boundary line and its Content-Disposition. File parts add
            // a filename and Content-Type, then a blank line separates the headers from the
            // content.
            form.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(part[0]).append('"');
            if (part[1] != null) {
                form.append("; filename=\"").append(part[1]).append("\"\r\nContent-Type: text/xml");
            }
            form.append("\r\n\r\n").append(part[2]).append("\r\n");
        }
        // The body ends with the boundary followed by "--".
        form.append("--").append(boundary).append("--\r\n");

        HttpResponse<String> summary = browser.send(HttpRequest.newBuilder(
                URI.create(base + "/app/envCompare/compare?org.apache.struts.taglib.html.TOKEN=" + token(browser)))
                .header("X-Requested-With", "XMLHttpRequest").header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, summary.statusCode(), summary.body());
        // The summary's compareId names the comparison, and the export request below asks for its
        // details by that id.
        Matcher compareId = Pattern.compile("\"compareId\":\"([^\"]+)\"").matcher(summary.body());
        assertTrue(compareId.find(), summary.body());

        HttpResponse<byte[]> details = browser.send(HttpRequest.newBuilder(URI.create(base + "/app/envCompare/export/"
                + compareId.group(1))).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, details.statusCode());
        // A workbook in the xlsx format is a zip archive, and such archives begin with the bytes
        // "PK".
        assertEquals("PK", new String(details.body(), 0, 2, StandardCharsets.ISO_8859_1));
        // Gathers the first two cells of every row on every sheet as label and value. Rows missing
        // either cell are skipped, and a later label overwrites an earlier one.
        Map<String, String> context = new HashMap<>();
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(details.body()))) {
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                for (Row row : workbook.getSheetAt(i)) {
                    if (row.getCell(0) != null && row.getCell(1) != null) {
                        context.put(row.getCell(0).toString(), row.getCell(1).toString());
                    }
                }
            }
        }
        assertEquals("source.xml", context.get("Source File"), context.toString());
        assertEquals("target.xml", context.get("Target File"), context.toString());
    }

    @Test
    void theLinksOfTheImportsConfigurationPageGiveItsConfigurationAndItsFields() throws Exception {
        HttpClient browser = browser();
        signIn(browser, ADMIN, ADMIN_PASSWORD);

        HttpResponse<String> page = get(browser, "/app/jspview/rca/showConfig");
        assertEquals(200, page.statusCode(), page.body());
        List<String> links = new ArrayList<>();
        // Collects the page's links under /app/rca/ in the order they appear. Exactly two are
        // expected: the first gives the configuration, the second its field definitions.
        Matcher href = Pattern.compile("href=\"(/app/rca/[^\"]+)\"").matcher(page.body());
        while (href.find()) {
            links.add(href.group(1));
        }
        assertEquals(2, links.size(), page.body());

        HttpResponse<String> config = get(browser, links.get(0), "Accept", "application/json");
        assertEquals(200, config.statusCode(), config.body());
        assertTrue(config.body().contains("\"rcaUrl\":"), config.body());
        HttpResponse<String> metadata = get(browser, links.get(1), "Accept", "application/json");
        assertEquals(200, metadata.statusCode(), metadata.body());
        assertTrue(metadata.body().contains("\"name\":\"rcaUrl\""), metadata.body());
    }

    @Test
    void pagesShowTheirModelAndWritesNeedTheSessionsToken() throws Exception {
        HttpClient browser = browser();
        signIn(browser, ADMIN, ADMIN_PASSWORD);

        HttpResponse<String> page = get(browser, "/app/jspview/envCompare");
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("<header>"), page.body());
        assertTrue(page.body().contains("uploadedfile1"), page.body());
        HttpResponse<String> content = get(browser, "/app/jspview/envCompare?mainContentOnly=true");
        assertEquals(200, content.statusCode(), content.body());
        // With mainContentOnly the same page comes without its header but still holds the upload
        // form.
        assertFalse(content.body().contains("<header>"), content.body());
        assertTrue(content.body().contains("uploadedfile1"), content.body());

        Matcher token = Pattern.compile("name=\"org.apache.struts.taglib.html.TOKEN\" value=\"([^\"]+)\"").matcher(page.body());
        assertTrue(token.find(), page.body());
        String keys = "{\"keys\":[\"com.button.ok\"],\"localeCode\":\"en_US\"}";
        // A write carrying the session's token in its query is accepted and answers the asked key.
        HttpResponse<String> withToken = browser.send(HttpRequest.newBuilder(
                URI.create(base + "/app/i18n/keys?org.apache.struts.taglib.html.TOKEN=" + token.group(1)))
                .header("X-Requested-With", "XMLHttpRequest").header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(keys)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, withToken.statusCode(), withToken.body());
        assertTrue(withToken.body().contains("\"com.button.ok\""), withToken.body());

        HttpResponse<String> withoutToken = browser.send(HttpRequest.newBuilder(URI.create(base + "/app/i18n/keys"))
                .header("X-Requested-With", "XMLHttpRequest").header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(keys)).build(), HttpResponse.BodyHandlers.ofString());
        // The same write without the token must not succeed.
        assertFalse(withoutToken.statusCode() == 200, withoutToken.body());
        // After that refused write the session no longer counts as signed in, so the page
        // redirects again.
        assertEquals(302, get(browser, "/app/jspview/envCompare").statusCode());
    }

    @Test
    void theWebRootListsNoFoldersAndServesNoPageTemplateOnItsOwn() throws Exception {
        HttpResponse<String> root = get(HttpClient.newHttpClient(), "/");
        // Folder listings are turned off at the root, so it answers 403, and the body must not
        // name the templates folder.
        assertEquals(403, root.statusCode());
        assertFalse(root.body().contains("mvc_templates"), root.body());
        HttpResponse<String> template = get(HttpClient.newHttpClient(), "/mvc_templates/template.jsp");
        // The templates folder is a protected target, so a template is not found, and its source
        // (the Tiles tags) must not leak into the body.
        assertEquals(404, template.statusCode());
        assertFalse(template.body().contains("tiles:insertAttribute"), template.body());
    }

    /** The names a query over the business entities of this description gives through the remote service factory. */
    private static List<String> remoteEntityNames(String description, Integer pageSize) {
        Context context = new Context();
        // Turning the local services off makes the factory call the server over HTTP, at localhost
        // and the port taken from base after its last colon, signed in as the administrator.
        context.put("com.ibm.openpages.api.service.local", Boolean.FALSE);
        context.put("com.ibm.openpages.sdk.service.hostname", "localhost");
        context.put("com.ibm.openpages.api.service.protocol", "http");
        context.put("com.ibm.openpages.sdk.service.port", base.substring(base.lastIndexOf(':') + 1));
        context.put("com.ibm.openpages.sdk.service.username", ADMIN);
        context.put("com.ibm.openpages.sdk.service.password", ADMIN_PASSWORD);
        IQuery query = ServiceFactory.getServiceFactory(context).createQueryService().buildQuery("SELECT [SOXBusEntity].[Name]"
                + " FROM [SOXBusEntity] WHERE [SOXBusEntity].[Description] = '" + description + "' ORDER BY [SOXBusEntity].[Name]");
        // With a null page size the query keeps its default.
        if (pageSize != null) {
            query.setPageSize(pageSize);
        }
        List<String> names = new ArrayList<>();
        for (IResultSetRow row : query.fetchRows(0)) {
            names.add(((IStringField) row.getField(0)).getValue());
            // This stops the test if the rows keep coming, e.g. when a page is fetched over and
            // over.
            assertTrue(names.size() < 100, "the query does not end: " + names);
        }
        return names;
    }

    @Test
    void aRemoteQueryGivesEachOfMorePagesOfRowsOnce() throws Exception {
        List<String> made = new ArrayList<>();
        // Creates 55 entities, "Unit 10" to "Unit 64". All numbers have two digits, so ordering by
        // name gives creation order; "Unit 9" would sort after "Unit 10". With 20 rows a page the
        // query needs pages of 20, 20 and 15, and every row must come exactly once.
        for (int i = 10; i < 65; i++) {
            HttpResponse<String> created = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/grc/api/contents"))
                    .header("Authorization", basic(ADMIN, ADMIN_PASSWORD)).header("Accept", "application/json")
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"Unit " + i
                    + "\",\"typeDefinitionId\":\"SOXBusEntity\",\"description\":\"remote paging\"}")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, created.statusCode(), created.body());
            made.add("Unit " + i);
        }

        assertEquals(made, remoteEntityNames("remote paging", 20));
        assertEquals(made, remoteEntityNames("remote paging", null));
        // A description no entity has must give no rows, not an error or an endless query.
        assertEquals(List.of(), remoteEntityNames("no such entity", 20));
    }

    /** The id the first "id" of the JSON gives. */
    private static String id(String json) {
        // Only digit ids match, so the first such "id" in the answer is taken.
        Matcher id = Pattern.compile("\"id\":\"([0-9]+)\"").matcher(json);
        assertTrue(id.find(), json);
        return id.group(1);
    }

    /** Uploads a file "x.txt" below the parent as the UI does; gives the name the file was stored as. */
    private static String upload(HttpClient browser, String token, String type, String parent) throws Exception {
        // The multipart body uses boundary "b". Its createData field names the type and the
        // parent, and its file part is "x.txt" holding "x".
        String form = "--b\r\nContent-Disposition: form-data; name=\"createData\"\r\n\r\n{\"contentTypeId\":\"" + type
                + "\",\"parent\":\"" + parent + "\"}\r\n--b\r\nContent-Disposition: form-data; name=\"uploadedfile\"; "
                + "filename=\"x.txt\"\r\nContent-Type: text/plain\r\n\r\nx\r\n--b--\r\n";
        HttpResponse<String> created = browser.send(HttpRequest.newBuilder(
                URI.create(base + "/app/object/id?org.apache.struts.taglib.html.TOKEN=" + token))
                .header("X-Requested-With", "XMLHttpRequest").header("Content-Type", "multipart/form-data; boundary=b")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(201, created.statusCode(), created.body());
        Matcher name = Pattern.compile("\"updatedName\":\"([^\"]+)\"").matcher(created.body());
        // An answer without updatedName means the file kept its own name.
        return name.find() ? name.group(1) : "x.txt";
    }

    @Test
    void uploadsOfOneNameInTheSameSecondAreNumberedInTurn() throws Exception {
        String parent = id(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/grc/api/contents"))
                .header("Authorization", basic(ADMIN, ADMIN_PASSWORD)).header("Accept", "application/json")
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(
                "{\"name\":\"Uploads\",\"typeDefinitionId\":\"SOXBusEntity\"}")).build(), HttpResponse.BodyHandlers.ofString()).body());
        // The upload needs the numeric id of the document type, which the types API gives.
        String type = id(get(HttpClient.newHttpClient(), "/grc/api/types/SOXDocument",
                "Authorization", basic(ADMIN, ADMIN_PASSWORD), "Accept", "application/json").body());
        HttpClient browser = browser();
        signIn(browser, ADMIN, ADMIN_PASSWORD);
        String token = token(browser);

        // Waits until the next whole second begins, e.g. at 12.300 s it sleeps 700 ms. The four
        // uploads then most likely fall within one second.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(upload(browser, token, type, parent));
        }
        // The first upload keeps its name, and each later one of the same name gets the next
        // number in brackets.
        assertEquals(List.of("x.txt", "x [1].txt", "x [2].txt", "x [3].txt"), names);
        Thread.sleep(1000);
        // An upload in a later second still gets the next number, [4], after the earlier files.
        assertEquals("x [4].txt", upload(browser, token, type, parent));
    }

    @Test
    void theServiceDocumentComesAsWadl() throws Exception {
        HttpResponse<String> wadl = get(HttpClient.newHttpClient(), "/grc/api/",
                "Authorization", basic(ADMIN, ADMIN_PASSWORD), "Accept", "application/vnd.sun.wadl+xml");
        assertEquals(200, wadl.statusCode(), wadl.body());
        // With the WADL media type the API root answers its service description, which lists the
        // query resource.
        assertTrue(wadl.body().contains("<resource path=\"query\">"), wadl.body());
    }

    /** Sends the bytes to an environment migration request ("export/NAME", "import/NAME") as the API's client does. */
    private static String migrate(String path, byte[] bytes) throws Exception {
        // Posts the bytes as an octet stream with Basic credentials and returns the answer's body
        // as text.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/grc/api/environmentmigration/" + path))
                .header("Authorization", basic(ADMIN, ADMIN_PASSWORD)).header("Accept", "application/json")
                .header("Content-Type", "application/octet-stream").POST(HttpRequest.BodyPublishers.ofByteArray(bytes)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void aMigrationImportOfAPackageFinishesAndOfAFileThatIsNoPackageEndsInErrorSayingWhy() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The package holds om-filter.xml with an empty filter, plus an empty
        // ObjectManager.properties entry.
        try (ZipOutputStream entries = new ZipOutputStream(zip)) {
            entries.putNextEntry(new ZipEntry("om-filter.xml"));
            entries.write("<filter/>".getBytes(StandardCharsets.UTF_8));
            entries.putNextEntry(new ZipEntry("ObjectManager.properties"));
        }
        try {
            assertTrue(migrate("export/moved", zip.toByteArray()).contains("\"statusName\":\"Finished\""));
            // Downloads the jar the export made, so it can be imported back below.
            byte[] jar = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/grc/api/environmentmigration/export/moved"))
                    .header("Authorization", basic(ADMIN, ADMIN_PASSWORD)).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
            String imported = migrate("import/moved", jar);
            assertTrue(imported.contains("\"statusName\":\"Finished\""), imported);

            String refused = migrate("import/notajar", "not a jar".getBytes(StandardCharsets.UTF_8));
            // A file that is no jar still finishes, but with errors. Its processId then leads to
            // the process log, which must give the reason.
            assertTrue(refused.contains("\"statusName\":\"Finished with errors\""), refused);
            Matcher id = Pattern.compile("\"processId\":([0-9]+)").matcher(refused);
            assertTrue(id.find(), refused);
            String log = get(HttpClient.newHttpClient(), "/grc/api/processes/" + id.group(1) + "/logs",
                    "Authorization", basic(ADMIN, ADMIN_PASSWORD), "Accept", "application/json").body();
            assertTrue(log.contains("notajar.jar is not a package (a jar file)"), log);
        } finally {
            // Removes the folder the migrations wrote, even when an assertion fails. Reverse order
            // deletes the deepest paths first, so every folder is already empty when its turn
            // comes.
            Files.walk(Path.of("environment-migration")).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
