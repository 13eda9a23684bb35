package grc.webapp;

import com.openpages.aurora.service.common.OpenpagesStartup;

import rca.standin.RcaServer;
import search.standin.SearchServer;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;

import java.io.InputStream;

/**
 * Starts the web program on an embedded server: the web application of {@code WEB-INF/web.xml} (the REST API
 * under /grc/api, the UI components under /app, the sign-in page /log.on.do) at the root of http://localhost:PORT,
 * after the platform's start.
 */
public final class WebServer {

    private WebServer() {
    }

    /**
     * Starts the server on the given host and port (0: a free port).
     *
     * @return the started server
     */
    public static Server start(String host, int port) throws Exception {
        // the platform's start: the scheduler the scheduled jobs run on, the calculation queue's workers
        OpenpagesStartup.startScheduler();
        // the full-text search server's stand-in, where the search settings point
        System.setProperty("/OpenPages/Platform/Search/Request/Search Server URL", new SearchServer().getAddress());
        // the regulatory-content service's stand-in with its sample data, the URL for the import's configuration
        try (InputStream data = RcaServer.class.getResourceAsStream("rca-data.json")) {
            System.out.println("Regulatory-content service (stand-in): " + new RcaServer(data).getAddress());
        }

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(host);
        connector.setPort(port);
        server.addConnector(connector);

        WebAppContext context = new WebAppContext();
        context.setContextPath("/");
        context.setBaseResource(Resource.newClassPathResource("/webapp"));
        context.setThrowUnavailableOnStartupException(true);
        // no folder listings; the page templates only as parts of the UI's views
        context.setInitParameter("org.eclipse.jetty.servlet.Default.dirAllowed", "false");
        context.setProtectedTargets(new String[] { "/web-inf", "/meta-inf", "/mvc_templates" });
        // the JSPs' tag libraries come from these jars of the class path
        context.setAttribute(WebInfConfiguration.CONTAINER_JAR_PATTERN,
                ".*/taglibs-standard-impl-[^/]*\\.jar$|.*/tiles-jsp-[^/]*\\.jar$");
        // finds the JSP engine's initializer
        Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
                AnnotationConfiguration.class.getName());
        server.setHandler(context);
        server.start();
        return server;
    }

    /** Runs the server on localhost, on port 8080 or the port given as the first argument, until it is stopped. */
    public static void main(String[] args) throws Exception {
        Server server = start("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.join();
    }
}
