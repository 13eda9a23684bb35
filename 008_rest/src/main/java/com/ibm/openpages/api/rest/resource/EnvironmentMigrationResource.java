/*
 * Serves HTTP endpoints that move configuration between environments as jar packages. A GET reads
 * a stored jar's bytes from the repository. A POST to export takes a zip of filter and property
 * files and starts an export process, and a POST to import saves an uploaded jar locally and
 * starts an import process. Two further GETs report process state. Each handler opens a session
 * through setupSession and later closes it with HttpContext.invalidateSession in a finally block,
 * so a session lives for one request only. The two process-starting endpoints return an id that
 * the process endpoints can poll.
 */
package com.ibm.openpages.api.rest.resource;

import com.ibm.openpages.api.logging.LoggerFactory;
import com.openpages.apps.common.migration.MigrationConstants;
import com.openpages.apps.common.migration.process.ConfiguratorMigrationProcess;
import com.openpages.apps.common.migration.process.MigrationProcess;
import com.openpages.apps.common.reportingschema.util.ReportingUtil;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.SessionUtil;
import com.openpages.apps.session.OPAppSession;
import com.openpages.aurora.service.framework.process.ProcessUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessOptions;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.LocationNotFoundException;
import com.openpages.sdk.repository.ResourceLockedException;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.ResourceVersionNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.wink.common.annotations.Workspace;

/**
 * A REST resource for providing access to Configurator migration jars
 * stored in the repository.  This resource can be used to initiate 
 * generating a jar and to download an existing jar.
 * 
 * <p>The path of this resource is /environmentmigration
 * 
 */
@Workspace(workspaceTitle = "OpenPages", collectionTitle = "environmentmigration")
@Path("/environmentmigration")
public class EnvironmentMigrationResource extends BaseResource {
	
	/**
	 * Shared by every handler and by the static zip reader.
	 */
	private static final Log logger = LoggerFactory.getLoggerFactory().getLogger();
	
	/**
	 * Only ERROR_INVALID_UPLOAD is sent as is; the other three messages get the requested
	 * migration name appended to form the response body.
	 */
	private static final String ERROR_INVALID_UPLOAD	= "Unable to process the uploaded file content";
	private static final String ERROR_NOTFOUND 			= "The following resource was not found: ";
	private static final String ERROR_LOCKED 			= "The following resource is currently locked: ";
	private static final String ERROR_GENERIC 			= "Unable to access the following resource: ";
	
	public EnvironmentMigrationResource() {
	}
	
	/**
	 * Fetches an existing environment migration jar.
	 *  
	 * @param req {@link HttpServletRequest}
	 * @param resp {@link HttpServletResponse}
	 * @param name the name of the migration to fetch.  This should be the name of the
	 * migration jar without the .jar extension.
	 * @return an array of bytes containing the jar file.
	 * 
	 * @throws OpenpagesSessionException on a session error.
	 * @throws OpenpagesServiceException on a service error.
	 * @throws AccessDeniedException if the current user does not have right to read the requested migration.
	 * 
	 */
	@GET
	@Produces({MediaType.APPLICATION_OCTET_STREAM})
    @Path("export/{name}")
	public byte[] migrationExport(@Context HttpServletRequest req,
								  @Context HttpServletResponse resp,
								  @PathParam("name") String name) throws OpenpagesException {
		logger.info("fetching env. migration export jar for resource: " + name); 
		
		OPAppSession opSession = setupSession(req, resp);

		try {
			// The name becomes a repository path, so a request for "prod" reads "/Migration
			// Documents/prod.jar".
			ResourceSummary summary = ResourceClient.getSummary("/Migration Documents/" + name + ".jar", req);
			logger.debug("reading resource: " + summary.getFullPath());
			
			// The buffer starts at the recorded content length, so the read normally fills it
			// without regrowth.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(summary.getContentLength().intValue());
			// Reads the exact version named in the summary.
			opSession.getRepositoryService().getFileLocation(summary.getResourceId(), summary.getVersionId()).read(bos);
			
			return bos.toByteArray();
		} catch (ResourceNotFoundException | LocationNotFoundException | ResourceVersionNotFoundException ex) {
			// A missing resource, location or version all map to 404 with the requested name.
			logger.error(ex.getLocalizedMessage());
			throw new WebApplicationException(createResponse(Response.Status.NOT_FOUND, ERROR_NOTFOUND + name));
		}
		catch (ResourceLockedException ex) {
			// A lock maps to 503, telling the client the jar exists but is temporarily
			// unavailable.
			logger.error(ex.getLocalizedMessage());
			throw new WebApplicationException(createResponse(Response.Status.SERVICE_UNAVAILABLE, ERROR_LOCKED + name));
		}
		catch(AccessDeniedException | OpenpagesServiceException | OpenpagesSessionException ex) {
			// Permission, service and session errors are rethrown unchanged rather than wrapped in
			// a response.
			logger.error(ex.getLocalizedMessage());
			throw ex;
		}
		catch(IOException ex) {
			// A failure while streaming the content becomes a 500.
			logger.error(ex.getLocalizedMessage());
			throw new WebApplicationException(createResponse(Response.Status.INTERNAL_SERVER_ERROR, ERROR_GENERIC + name));
		}
		finally {
			// Runs on success and on every failure path, closing the session opened above.
			HttpContext.invalidateSession(req);
		}
	}

   /**
    * Starts an export from a zip body. The zip must contain entries for both the filter and the
    * property file. The filter text is written to disk and the properties are parsed in memory.
    * Both are then handed to a new ConfiguratorMigrationProcess. The returned map reports the
    * status read right after the start call.
    */
   @POST
   @Produces({MediaType.APPLICATION_JSON})
   @Consumes({MediaType.APPLICATION_OCTET_STREAM})
   @Path("export/{name}")
   public Map<String,Object> migrationExport(@Context HttpServletRequest req,
                                             @Context HttpServletResponse resp,
                                             InputStream zipContent,
                                             @PathParam("name") String name) {
      logger.info("processing request for migration export..."); 
      // A missing body is rejected before any session is opened.
      if (zipContent == null) {
         logger.warn("no valid zip content was included in the body"); 
         throw new IllegalArgumentException(EnvironmentMigrationResource.ERROR_INVALID_UPLOAD);
      }
      else {
         Map<String,String> entries = null;
         try {
            // A body that is not a readable zip surfaces as IOException and gets the same error as
            // a missing body.
            entries = readZipEntries(zipContent);
         }
         catch(IOException ex) {
            logger.warn("no valid zip content was included in the body"); 
            throw new IllegalArgumentException(EnvironmentMigrationResource.ERROR_INVALID_UPLOAD);
         }
         String jarName = name + ".jar";
         File exportDir = new File("environment-migration/export");
         // Creates the directory and any parents if absent; an existing directory is left as is.
         exportDir.mkdirs();
   
         Properties props = null;
         try {
            // Entries are looked up by the base name of each constant path, so a file stored under
            // a folder inside the zip has a longer entry name and does not match.
            File file = new File(MigrationConstants.OM_FILTER_FILE);
            // Both files are required; missing either gives 400 before anything is written.
            if (entries.get(file.getName()) == null || entries.get(new File(MigrationConstants.OM_PROPERTY_FILE).getName()) == null) {
               throw new WebApplicationException(createResponse(Response.Status.BAD_REQUEST, ERROR_INVALID_UPLOAD));
            }
            // Writes to the full OM_FILTER_FILE path, replacing any existing content, and encodes
            // the text as UTF-8, the same charset readZipEntries decoded it with.
            Files.write(file.toPath(), entries.get(file.getName()).getBytes(StandardCharsets.UTF_8));
    
            props = new Properties();
            // The property text is already a String, so Properties.load reads it from a reader
            // with no further charset step.
            props.load(new StringReader(entries.get(new File(MigrationConstants.OM_PROPERTY_FILE).getName())));
         }
         catch(IOException ex) {
            // A failed write or parse becomes a 400 carrying the exception message.
            logger.error(ex.getLocalizedMessage());
            throw new WebApplicationException(createResponse(Response.Status.BAD_REQUEST, ex.getLocalizedMessage()));
         }
   
         // The session is opened only after the upload has been validated, so a bad upload never
         // creates one.
         OPAppSession opSession = setupSession(req, resp);
   
         logger.debug("starting migration export process...");
         ConfiguratorMigrationProcess process = null;
         try {
            process = new ConfiguratorMigrationProcess(
               opSession.getAuroraSession().getAccessToken(), 
               100,
               name,
               jarName,
               req,
               props
            );
            ProcessUtil.startManagedProcess(process);
         }
         catch (Exception ex) {
            logger.error(ex.getLocalizedMessage());
            throw new WebApplicationException(
               createResponse(Response.Status.INTERNAL_SERVER_ERROR, ex.getLocalizedMessage())
            );
         }
         finally {
            // The session is closed right after the start attempt, before the response map is
            // built.
            HttpContext.invalidateSession(req);
         }
   
         // process is non-null here because any exception above was rethrown.
         Map<String,Object> result = new HashMap<String,Object>();
         result.put("processId", process.getProcessId().getId());
         result.put("processName", name);
         result.put("status", process.getStatus());
         result.put("statusName", ReportingUtil.getStatusName(process.getStatus(),req));
         return result;
      }
   }
   
   /**
    * Reads each entry of a zip stream into a map from entry name to content decoded as UTF-8. A
    * later entry with the same name replaces an earlier one, and a directory entry yields an empty
    * string. Closing the ZipInputStream also closes the stream passed in.
    */
   protected static Map<String,String> readZipEntries(InputStream inputStream)
   throws IOException {
      Map<String,String> entries = new HashMap<String,String>();
      try (ZipInputStream zis = new ZipInputStream(inputStream)) {
         ZipEntry zipEntry;
         while((zipEntry = zis.getNextEntry()) != null) {
            ByteArrayOutputStream zipEntryBytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            // read returns -1 at the end of the current entry, so this loop stops per entry and
            // getNextEntry then moves to the next one.
            while ((len = zis.read(buf, 0, 1024)) >= 0) {
               zipEntryBytes.write(buf, 0, len);
            }
            entries.put(zipEntry.getName(), new String(zipEntryBytes.toByteArray(), StandardCharsets.UTF_8));
         }
      }
      // Logs the entry names, which helps when an upload is rejected for lacking a required file.
      logger.info("unzipped " + entries.size() + " entries: " + entries.keySet());
      return entries;
   }

	/**
	 * Saves the uploaded jar as name.jar under environment-migration/import and starts a
	 * MigrationProcess for it. The response has the same shape as the export start response.
	 */
	@POST
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes({MediaType.APPLICATION_OCTET_STREAM})
    @Path("import/{name}")
	public Map<String,Object> migrationImport(
			@Context HttpServletRequest req,
			@Context HttpServletResponse resp,
			@PathParam("name") String name,
			InputStream jar) {
		logger.info("processing request for migration import..."); 
		// A missing body is rejected before anything touches the disk or opens a session.
		if (jar == null) 
			throw new IllegalArgumentException(EnvironmentMigrationResource.ERROR_INVALID_UPLOAD);
		
		String jarName = name + ".jar";
		File importDir = new File("environment-migration/import");
		importDir.mkdirs();
		
		// After normalization the jar must lie strictly inside the import directory. For example,
		// name "../x" resolves to "import/../x.jar", which normalizes to
		// "environment-migration/x.jar" and is rejected with 400. The equality test also rejects a
		// result that collapses to the directory itself.
		java.nio.file.Path importPath = importDir.toPath().toAbsolutePath().normalize();
		java.nio.file.Path jarPath = importPath.resolve(jarName).normalize();
		if (!jarPath.startsWith(importPath) || jarPath.equals(importPath)) {
			logger.warn("rejected migration import name: " + name);
			throw new WebApplicationException(createResponse(Response.Status.BAD_REQUEST, ERROR_INVALID_UPLOAD));
		}
		
		try {
			// Files.copy without options throws FileAlreadyExistsException if the target exists,
			// so importing the same name twice gives a 500 while the earlier jar is still present.
			Files.copy(jar, jarPath);
		} catch (IOException ex) {
			logger.error(ex.getLocalizedMessage());
			throw new WebApplicationException(createResponse(Response.Status.INTERNAL_SERVER_ERROR, ex.getLocalizedMessage()));
		}
		
		// The session is opened only once the jar is stored.
		OPAppSession opSession = setupSession(req, resp);

		logger.debug("starting migration import process...");
		MigrationProcess process = null;
		try {
			process = new MigrationProcess(
							opSession.getAuroraSession().getAccessToken(), 
							120,
							name,
							jarName,
							req);
			ProcessUtil.startManagedProcess(process);
		} catch (Exception ex) {
			// The copied jar stays on disk when the process fails to start.
			Response r = createResponse(Response.Status.INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			throw new WebApplicationException(r);
		} finally {
			HttpContext.invalidateSession(req);
		}
		
		// Same fields as the export response, so clients can handle both alike.
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("processId", process.getProcessId().getId());
		result.put("processName", name);
		result.put("status", process.getStatus());
		result.put("statusName", ReportingUtil.getStatusName(process.getStatus(),req));
		return result;
	}
	
	/**
	 * Logs in with the username and password held in the request's context under the service keys.
	 * It binds the resulting session to the request through HttpContext and returns it. A login
	 * failure becomes a 500 response with the exception message. Every caller closes the session
	 * later with HttpContext.invalidateSession.
	 */
	private OPAppSession setupSession(HttpServletRequest req, HttpServletResponse resp) {
		com.ibm.openpages.api.Context ctx = getContext(req, resp);
		OPAppSession opSession;
		try {
			opSession = SessionUtil.createSession(
					(String)ctx.get("com.ibm.openpages.sdk.service.username"),
					(String)ctx.get("com.ibm.openpages.sdk.service.password"),
					"op",
					false,
					false,
					req);
		} catch (OpenpagesException ex) {
			logger.error(ex.getLocalizedMessage());
			throw new WebApplicationException(createResponse(Response.Status.INTERNAL_SERVER_ERROR, ex.getLocalizedMessage()));
		}
		// Binding the session to the request lets the helpers that receive req, such as
		// ResourceClient and ReportingUtil, work against the same session.
		HttpContext.setOpenpagesSession(req, opSession);
		
		return opSession;
	}

	/**
	 * Lists processes whose status matches any of the repeated status query values. Each process
	 * becomes one map with id, name, status and its label, type id, creation and modification
	 * times, finished flag and percent complete.
	 */
	@GET
	@Produces({MediaType.APPLICATION_JSON})
    @Path("process")
	public List<Map<String,Object>> processes(
			@Context HttpServletRequest req,
			@Context HttpServletResponse resp,
			@QueryParam("status") Integer[] status) throws Exception {
		logger.debug("retrieving processes with statuses: " + status);
		OPAppSession opSession = setupSession(req, resp);

		ProcessOptions options = new ProcessOptions();
		// Each supplied value is added as a separate status filter.
		for (Integer stat : status) options.addStatus(stat);
		
		try {
			List<com.openpages.sdk.admin.process.Process> processes = opSession.getAdminService().getProcessList(options);
			List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
			for (com.openpages.sdk.admin.process.Process p : processes) {
				Map<String,Object> pdata = new HashMap<String,Object>();
				pdata.put("processId"		,p.getObjectId().getId());
				pdata.put("name"			,p.getName());
				pdata.put("status"			,p.getStatus());
				pdata.put("statusName"		,ReportingUtil.getStatusName(p.getStatus(),req));
				pdata.put("processTypeId"	,p.getProcessTypeId().getId());
				pdata.put("createdOn"		,p.getCreatedOn().getTime());
				pdata.put("lastModifiedDate",p.getModifyDate().getTime());
				pdata.put("isFinished"		,p.getIsFinished());
				pdata.put("percentComplete"	,p.getPercentComplete());
				
				result.add(pdata);
			}
			return result;
		} catch (Exception ex) {
			logger.error(ex);
			throw ex;
		} finally {
			HttpContext.invalidateSession(req);
		}
	}
	
	/**
	 * Looks up one process by id and returns the same fields as processes for it. An unknown id
	 * gives IllegalArgumentException.
	 */
	@GET
	@Produces({MediaType.APPLICATION_JSON})
    @Path("process/{processId}")
	public Map<String,Object> processStatus(
			@Context HttpServletRequest req,
			@Context HttpServletResponse resp,
			@PathParam("processId") Long processId) throws Exception {
		logger.debug("retrieving updated process info for: " + processId);
		// A missing id is rejected before a session is opened.
		if (processId == null) {
			throw new IllegalArgumentException("Please provide a valid Process Id");
		}
		
		OPAppSession opSession = setupSession(req, resp);

		try {
			ProcessOptions options = new ProcessOptions();
			options.setProcessId(new ProcessId(processId));
			// The depth option is set to the largest int value.
			options.setDepth(Integer.MAX_VALUE);
			@SuppressWarnings("unchecked")
			List<com.openpages.sdk.admin.process.Process> processes = opSession.getAdminService().getProcessList(options);
			com.openpages.sdk.admin.process.Process p = null;
			// Only the first entry is used if the lookup returns several.
			if (!processes.isEmpty()) {
				p = processes.get(0);
			}
			if (p == null) {
				// Thrown inside the try, so it is logged and the session is still closed before it
				// propagates.
				throw new IllegalArgumentException("Please provide a valid Process Id");
			}
			
			Map<String,Object> result = new HashMap<String,Object>();
			result.put("processId"		,p.getObjectId().getId());
			result.put("name"			,p.getName());
			result.put("status"			,p.getStatus());
			result.put("statusName"		,ReportingUtil.getStatusName(p.getStatus(),req));
			result.put("processTypeId"	,p.getProcessTypeId().getId());
			result.put("createdOn"		,p.getCreatedOn().getTime());
			result.put("lastModifiedDate",p.getModifyDate().getTime());
			result.put("isFinished"		,p.getIsFinished());
			result.put("percentComplete",p.getPercentComplete());
			return result;
		} catch (Exception ex) {
			logger.error(ex);
			throw ex;
		} finally {
			HttpContext.invalidateSession(req);
		}
	}
}
