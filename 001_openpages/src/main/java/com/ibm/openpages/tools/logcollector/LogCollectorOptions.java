package com.ibm.openpages.tools.logcollector;

/**
 * What the log collector collects and where it writes the package. By default it collects both
 * the log files and the database data.
 */
public class LogCollectorOptions
{
	private boolean collectLogFiles = true;
	private boolean collectDatabaseData = true;
	private String targetPackageName;

	public boolean isCollectLogFiles()
	{
		return collectLogFiles;
	}

	public void setCollectLogFiles(boolean collectLogFiles)
	{
		this.collectLogFiles = collectLogFiles;
	}

	public boolean isCollectDatabaseData()
	{
		return collectDatabaseData;
	}

	public void setCollectDatabaseData(boolean collectDatabaseData)
	{
		this.collectDatabaseData = collectDatabaseData;
	}

	/**
	 * The path of the zip file to write, relative to the working directory unless absolute.
	 */
	public String getTargetPackageName()
	{
		return targetPackageName;
	}

	public void setTargetPackageName(String targetPackageName)
	{
		this.targetPackageName = targetPackageName;
	}
}
