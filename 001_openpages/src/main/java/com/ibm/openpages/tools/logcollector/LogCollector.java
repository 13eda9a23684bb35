package com.ibm.openpages.tools.logcollector;

import com.ibm.openpages.tools.logcollector.process.LogCollectorProcessResult;
import com.ibm.openpages.tools.logcollector.process.StatusChangeListener;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.service.persistence.ConnectionManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects the server's log files and a description of its database into one zip package, for
 * sending to support. The log files are those under $OPENPAGES_HOME/aurora/logs, kept under
 * "logs/" with their paths below that folder; the database description (product, driver,
 * connection and the list of tables and views) goes to "database/database-info.txt".
 */
public class LogCollector
{
	private static final String LOG_FOLDER = "/aurora/logs";
	private static final String LOG_ENTRY_PREFIX = "logs/";
	private static final String DATABASE_ENTRY = "database/database-info.txt";
	// The connection pool of the platform's own services.
	private static final int DB_SERVICE_CODE = 1;

	private StatusChangeListener statusChangeListener;

	public void setStatusChangeListener(StatusChangeListener statusChangeListener)
	{
		this.statusChangeListener = statusChangeListener;
	}

	/**
	 * Writes the package named by the options and returns its path. Each part collected is
	 * reported to the listener. Any failure stops the run with an unchecked exception.
	 */
	public String triggerLogCollector(LogCollectorOptions options)
	{
		File target = new File(options.getTargetPackageName());
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}

		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(target.toPath()))) {
			if (options.isCollectLogFiles()) {
				Path logFolder = new File(AuroraEnv.getOpenpagesHomeDir() + LOG_FOLDER).toPath();
				int count = addLogFiles(zip, logFolder);
				report("com.logcollector.process.status.execute.logs", 30,
						Arrays.asList(logFolder.toString(), String.valueOf(count)));
			}
			if (options.isCollectDatabaseData()) {
				String product = addDatabaseInfo(zip);
				report("com.logcollector.process.status.execute.database", 30, Arrays.asList(product));
			}
		}
		catch (IOException | SQLException e) {
			throw new IllegalStateException("Could not write the log collector package " + target.getPath(), e);
		}

		report("com.logcollector.process.status.execute.package", 5, Arrays.asList(target.getPath()));
		return target.getPath();
	}

	/**
	 * Adds every regular file below the folder; a missing folder adds none. Returns the number of
	 * files added.
	 */
	private int addLogFiles(ZipOutputStream zip, Path logFolder) throws IOException
	{
		if (!Files.isDirectory(logFolder)) {
			return 0;
		}
		List<Path> files;
		try (Stream<Path> walk = Files.walk(logFolder)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		for (Path file : files) {
			String name = logFolder.relativize(file).toString().replace(File.separatorChar, '/');
			zip.putNextEntry(new ZipEntry(LOG_ENTRY_PREFIX + name));
			Files.copy(file, zip);
			zip.closeEntry();
		}
		return files.size();
	}

	/**
	 * Describes the reporting database from the driver's metadata. Returns the product name and
	 * version.
	 */
	private String addDatabaseInfo(ZipOutputStream zip) throws IOException, SQLException
	{
		Connection connection = ConnectionManager.getConnection(DB_SERVICE_CODE);
		try {
			DatabaseMetaData meta = connection.getMetaData();
			String product = meta.getDatabaseProductName() + " " + meta.getDatabaseProductVersion();

			StringBuilder info = new StringBuilder();
			info.append("Database: ").append(product).append('\n');
			info.append("Driver: ").append(meta.getDriverName()).append(' ').append(meta.getDriverVersion()).append('\n');
			info.append("URL: ").append(meta.getURL()).append('\n');
			info.append("User: ").append(meta.getUserName()).append('\n');
			info.append("Tables:").append('\n');
			try (ResultSet rs = meta.getTables(null, null, "%", new String[] { "TABLE", "VIEW" })) {
				while (rs.next()) {
					info.append(rs.getString("TABLE_SCHEM")).append('.').append(rs.getString("TABLE_NAME"))
							.append(" (").append(rs.getString("TABLE_TYPE")).append(')').append('\n');
				}
			}

			zip.putNextEntry(new ZipEntry(DATABASE_ENTRY));
			zip.write(info.toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			return product;
		}
		finally {
			ConnectionManager.releaseConnection(DB_SERVICE_CODE, connection);
		}
	}

	private void report(String messageKey, int percentageComplete, List<String> params)
	{
		if (statusChangeListener != null) {
			statusChangeListener.onStatusChanges(new LogCollectorProcessResult(
					LogCollectorProcessResult.Status.RUNNING, messageKey, percentageComplete, params));
		}
	}
}
