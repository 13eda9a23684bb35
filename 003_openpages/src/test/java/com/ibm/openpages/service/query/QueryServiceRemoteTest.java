/*
 * Runs the remote query service against a throwaway HTTP server on the loopback interface and
 * checks both ends of the exchange. The handler records the decoded query string and the
 * Authorization header, then answers with one row of JSON. The test then checks the columns parsed
 * from that JSON and the recorded request.
 */
package com.ibm.openpages.service.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.openpages.service.query.impl.DataAccessRemote;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The query service of a remote client: the query goes to the server's REST API and the rows
 * come back from its JSON.
 */
class QueryServiceRemoteTest {

  @Test
  void rowsComeFromTheRestApi() throws Exception {
    List<String> asked = new ArrayList<>();
    // Port 0 lets the operating system pick a free port, which is read back before the client is
    // built.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/grc/api/query", exchange -> {
      // Entries go in a fixed order, query text first and header second, and the final assertion
      // relies on that order and on a single request.
      asked.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
      asked.add(exchange.getRequestHeaders().getFirst("Authorization"));
      // The rating field comes back as an enum with index 3, not as text, so the service has to
      // turn the index into the column value.
      byte[] body = ("{\"rows\":[{\"fields\":{\"field\":[{\"name\":\"Name\",\"value\":\"R1\"},"
          + "{\"name\":\"OPSS-Risk:Residual Rating\",\"enumValue\":{\"index\":3}}]}}]}").getBytes(StandardCharsets.UTF_8);
      // The exact body length is sent so the client can read the response to its end.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      String port = String.valueOf(server.getAddress().getPort());
      QueryService queryService = new QueryService(ReportingFixture.signIn(), new QueryServiceHandlerRemote(
          ReportingFixture.signIn(), new DataAccessRemote("127.0.0.1", "http", port, "jsmith", "J.Smith.2024")));
      String query = "SELECT [Name] FROM [SOXRisk] WHERE [Name] = 'R1'";

      IRepositoryRowSet rows = queryService.query(query, 1, new QueryOptions());

      assertEquals(List.of("R1"), ReportingFixture.column(rows, "Name"));
      assertEquals(List.of("3"), ReportingFixture.column(rows, "OPSS-Risk:Residual Rating"));
      // Page 1 becomes skipCount=0, and default options send a page size of 50; the header is
      // Basic authentication of user and password joined by a colon.
      assertEquals(List.of("skipCount=0&pageSize=50&q=" + query, "Basic "
          + Base64.getEncoder().encodeToString("jsmith:J.Smith.2024".getBytes(StandardCharsets.UTF_8))), asked);
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      server.stop(0);
    }
  }
}
