package com.ibm.openpages.env.comparison;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.env.comparison.engine.ComparisonEngine;
import com.ibm.openpages.env.comparison.engine.Level;
import com.ibm.openpages.env.comparison.engine.RuleResult;
import com.ibm.openpages.env.comparison.engine.Type;
import com.ibm.openpages.env.comparison.excel.ExcelExporter;
import com.ibm.openpages.env.comparison.logging.LogUtils;
import com.ibm.openpages.env.comparison.logging.SimpleLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.xml.sax.SAXParseException;

/**
 * This class is the main entry point for a command line runner. This command line
 * runner is executed via the java command line and requires a minimum of 3 arguments.
 * 
 * This utility accepts 6 arguments of which 3 are not required.
 * The usage is as follows
 * java -Dlog4j.configuration=file:specified-logging-properties-file.properties -Dopenpages.instance=\"<<OPEN_PAGES_INSTALLATION_LOCATION>>\" com.ibm.openpages.env.comparison.CompareEnvironmentsTool \
-- "help" <<message returned>>
|| "compare" <<name of source data file>> <<name of target data file>> | 
 * <<name of output summary results file>> <<name of output detailed results file>>
 * <<name of JSON format qualifying parameters file>
 * 
 * 
 * 
 * In this mode, the first two parameters are the source and target comparison files. These are required and specified by arguments 2 and 3.
 * The 4th and 5th parameters are optional output files. These are the summary of the comparison and the detailed comparison results respectively.
 * Argument 6 is a path to a parameter JSON file. This file is used to create a filter on the results.
 * <PRE>
 * A sample parameter JSON Results filter file looks like this:
 * {
 *
 * 	"attribute"			: "Hidden",
 * 	"baseline"			: null,
 *
 * 	"changeTypes"		: ["Add","Update","NotPresent","Remove"],
 * 	"severities"		: ["Error", "Warning"],
 * 	"typeNames"			: ["GRC|Sample Element Type 01"],
 * 	"values"			: ["1"]
 * 
 * }
</PRE> 
 * 
 *
 */
public class CompareEnvironmentsTool {

	/** SLF4J / Log4j - Logger for the class */
	private static Logger slf4jLogger = SimpleLoggerFactory.getSimpleLogger(CompareEnvironmentsTool.class);

	public static final int StateValue_NoPID = -1;
	/**
	 * Exit codes follow the sysexits.h numbering.
	 */
	public static final int EX_OK = 0;
	/** Base value of the exit codes */
	public static final int EX__BASE=64;

	public static final int EX_USAGE=EX__BASE;  /* command line usage error */
	public static final int EX_NOINPUT	=66      /* Exit code is used when user provides an invalid input */;
	public static final int EX_CANTCREAT	=73   /* Exit code if cannot create output file */;
	public static final int EX_IOERR=74						/* input/output error */
	/** Exit code if the CompareXML tool fails, XML was not correctly formatted */;
	/**
	 * main exits with this code when the XML parse throws a SAXParseException.
	 */
	public static final int INVALID_XML_STATUS_CODE = 100;

	/**
	 * Main entry method
	 * @param args
	 * @throws Throwable
	 */
	public static void main(String[] args) throws Throwable {

	    System.out.println("Compare Environments Tool");
	    System.out.println(CompareEnvironmentsTool.getVersion());

		slf4jLogger.info("Starting Compare Environments Tool {}, PID={}",getVersion(),getCurrentProcessPid());

		// Log the arguments passed in
		int argIndex = 0;
		for(String arg : args){
			System.out.println(String.format("Arg %d %s", argIndex++, arg));
		}
		System.out.println("");
		try {
			// "help" is matched ignoring case and wins even with fewer than three arguments.
			// "compare" below is matched case-sensitively.
			if(args.length > 0 && "help".equalsIgnoreCase(args[0])) {
				System.out.println("Usage:");
				System.out.println("    java -cp com.ibm.openpages.env.comparison.jar:log4j-1.2.17.jar:slf4j-api-1.6.1.jar:json4j.jar:poi-3.15.jar: -Dopenpages.instance=<op_server_instance> -Xmx4096m com.ibm.openpages.env.comparison.CompareEnvironmentsTool <command: compare|help> <src xml file> <target xml file> [<results summary output file>] [<results details output file>] [<json parameter file>]");
			}  else if (args.length<3){
			    // Leads to exit code 64. With three or more arguments and a first argument other
			    // than help or compare, nothing runs and the tool exits normally.
			    throw new IllegalUsageException("Incorrect number of arguments. Expect minimum three arguments for source and target files");			    
			}
			else if ("compare".equals(args[0])){
				runCompare(args);
			}
			System.out.println("");
		}
		catch (SAXParseException spe) {
			// Only these four exceptions are mapped to exit codes; any other throwable propagates
			// out of main.
			System.exit(INVALID_XML_STATUS_CODE);
		} catch (IllegalUsageException iue) {
			System.exit(EX_USAGE);
	    } catch (InputFileNotFound infnf) {
	        System.exit(EX_NOINPUT);
	    } catch (CantCreateOutputException ccoe) {
	        System.exit(EX_CANTCREAT);
	    }

	}

	/**
	 * Processes the compare command line arguments and executes the compare
	 * @param args
	 * @throws Throwable
	 */
	private static void runCompare(String[] args) throws Throwable {

		slf4jLogger.debug(CompareEnvironmentsTool.class.getName() + "\t" + "runCompare" + "\t" + "runCompare (enter)" + "\t" + "\t" + "{args=" + Arrays.toString(args) + "} ");
		Long startTime = System.nanoTime();

        // Checked before the try below, so a missing input is not logged there as a failure, but
        // it still ends in exit code 66.
        File source = new File(args[1]);
        if (!source.exists()){
			throw new InputFileNotFound("Source file not found at " + source.getAbsolutePath());
		}

        File target = new File(args[2]);
        if (!target.exists()){
            throw new InputFileNotFound("Target file not found at " + target.getAbsolutePath());
        }

		try {

		    // default params   
		    File paramFile = null;
			File outputFileSummary=null;
			File outputFileDetail=null;
			
			// If an output file is specified, it must be writable
			if(args.length > 3) {
			    // Output files are created up front so canWrite has a file to test. Without a
			    // fifth argument the detail goes to the working directory, as below.
			    outputFileSummary= new File(args[3]);
	            if (!outputFileSummary.exists()){
	                outputFileSummary.createNewFile();
	            }

	            if (!outputFileSummary.canWrite()){
	                throw new CantCreateOutputException("Output file specified but could not write to " + outputFileSummary.getAbsolutePath());
	            }

	            if(args.length > 4) {
	                outputFileDetail= new File(args[4]);
	            } else {
	                outputFileDetail=new File("comparison-detail-result-"+System.currentTimeMillis()+".json");
	            }
	            if (!outputFileDetail.exists()){
	                outputFileDetail.createNewFile();
	            }

	            if (!outputFileDetail.canWrite()){
	                throw new CantCreateOutputException("Output file specified but could not write to " + outputFileDetail.getAbsolutePath());
	            }
	            if(args.length > 5) {
			        // The parameter file is only read when both output files are also given.
			        paramFile = new File(args[5]);
	                if (!paramFile.exists()){
	                    throw new InputFileNotFound("Parameter file specified but not found at " + paramFile.getAbsolutePath());
	                }
			    }
			}else {
                // Without output arguments, both files go to the working directory and share one
                // millisecond timestamp, so the pair can be matched.
                long timestamp = System.currentTimeMillis();
                outputFileSummary=new File("comparison-summary-result-"+timestamp+".json");
                outputFileDetail=new File("comparison-detail-result-"+timestamp+".json");
            }

			slf4jLogger.trace("Loading source {}", source.getName());
			slf4jLogger.trace("Loading target {}", target.getName());
			
			// A null file yields empty parameters, which turns filtering off below.
			JSONObject parameters = readParameterFile(paramFile);
			final ComparisonEngine engine = new ComparisonEngine(parameters);

			slf4jLogger.trace("Running comparison {}", target.getName());
			List<RuleResult> results = null;
			// Filtering happens during flattening, so the summary counts only results that pass
			// the filter.
			results = flattenResults(engine.compareFiles(source, target), parameters);
			
			processResults(outputFileSummary, outputFileDetail, results, parameters);

			slf4jLogger.debug(CompareEnvironmentsTool.class.getName() + "\t" + "runCompare" + "\t" + "runCompare (exit)" + "\t" + (System.nanoTime() - startTime) + "\t");
        } catch (Throwable t) {
			slf4jLogger.error(CompareEnvironmentsTool.class.getName() + "\t" + "runCompare" + "\t" +
					"Exception caused failure of CompareEnvironmentsTool" + "\t" + (System.nanoTime() - startTime) + "\t" +
					"{error=" + t.getClass() + ": " + t.getMessage() + "}", t);
			// Rethrown so main can map the exception type to an exit code.
			throw t;
		}

		return;
	}

	/**
	 * Read a JSON parameter file if it exists and returns the json as a JSONObject. If it does 
	 * not exist an empty JSONObject is returned but the method does not fail. The reason for
	 * this is that if the file is not present the tool still runs and a compare is still
	 * produced, just without the user defined parameters. 
	 * 
	 * @param paramFile The json parameters file to read
	 * @return a JSONObject that represents the parse of the json parameter file
	 */
	private static JSONObject readParameterFile(File paramFile){
		LogUtils.formalizeDebug(slf4jLogger, CompareEnvironmentsTool.class.getName(),
				"readParameterFile", "readParameterFile (enter)", null, "");
		Long startTime = System.nanoTime();
		JSONObject parameters = null;
		FileInputStream fis = null;

		try {
			if(paramFile != null) {
				LogUtils.formalizeTrace(slf4jLogger, CompareEnvironmentsTool.class.getName(),
						"readParameterFile", "parameter file specified and will be parsed", null, "{file=" + paramFile.getName() + "}");
				
				// Load the JSON object from the parameter file
				fis = new FileInputStream(paramFile);
				// Any failure here, including a top-level JSON value that is not an object, falls
				// back to empty parameters and so to no filtering.
				parameters = (JSONObject)JSON.parse(fis);
			}else {
				parameters = new JSONObject();
			}
		}catch(Exception e) {
			slf4jLogger.error("Error reading JSON parameter file", e);
			parameters = new JSONObject();
		}finally {
			if(fis!=null) {
				try {
					fis.close();
				} catch (IOException e) {
					slf4jLogger.error("Error closing JSON parameter file", e);
				}
			}
		}
		
		LogUtils.formalizeDebug(slf4jLogger, CompareEnvironmentsTool.class.getName(),
				"readParameterFile", "readParameterFile (exit)", (System.nanoTime() - startTime), "");
		return parameters;
	}
	

	/**
	 * Process and persist the results of the compare. This method defines the result output
	 * file and determines the appropriate agent to persist the results. 
	 * @param results - A list of RuleResult -- the processed rule results
	 */
	private static void processResults(File outputFileSummary, File outputFileDetail, List<RuleResult> results, JSONObject parameters ) throws IOException{

		int info = 0;
		int warn = 0;
		int error = 0;

		LogUtils.formalizeDebug(slf4jLogger, CompareEnvironmentsTool.class.getName(), 
				"processResults", "processResults (enter)", null, "");
		Long startTime = System.nanoTime();

		slf4jLogger.debug("Process Results; Number of results to process is: " + results.size());
		for(RuleResult ruleResult :  results) {
			// Results with any other level are counted in none of the three totals.
			if (Level.INFO.equals(ruleResult.getLevel())) {
				info++;
			} else if (Level.WARN.equals(ruleResult.getLevel())) {
				warn++;
			} else if (Level.ERROR.equals(ruleResult.getLevel())) {
				error++;
			}

		}
		slf4jLogger.debug("Preparing output");
		// Detail must be written first because the summary reports whether it was truncated.
		boolean isDetailTruncated = writeDetailOutput(outputFileDetail, results, parameters);
		writeSummaryOutput(outputFileSummary, info, warn, error, isDetailTruncated);

		LogUtils.formalizeDebug(slf4jLogger, CompareEnvironmentsTool.class.getName(), 
				"processResults", "processResults (exit)",(System.nanoTime() - startTime), "");
	}
	/**
	* Writes the JSON document containing the summary output
	* @param outputFileSummary
	* @param info
	* @param warn
	* @param error
	* @throws IOException
	*/
	private static void writeSummaryOutput(File outputFileSummary, int info, int warn, int error, boolean isDetailTruncated)
			throws IOException {
		JSONObject summary = new JSONObject();
		summary.put("version", getVersion());
		summary.put("info", info);
		summary.put("warn", warn);
		summary.put("error", error);
		// Stored as the string "true" or "false", not as a JSON boolean.
		summary.put("truncated", String.valueOf(isDetailTruncated));

		FileOutputStream fos = new FileOutputStream(outputFileSummary);
		summary.serialize(fos);
		fos.close();
	}

	/**
	 * Writes the detail output to an excel spreadsheet File.
	 * @param outputFileDetail
	 * @param results
	 * @param parameters
	 * @throws IOException
	 */
	private static boolean writeDetailOutput(File outputFileDetail, List<RuleResult> results, JSONObject parameters) throws IOException {
		// The default is 1,048,575, one less than the 1,048,576 rows an xlsx sheet holds.
		int maxRows = ExcelExporter.XLSX_MAX_ROWS;
		// get max limits		
		if(parameters.containsKey("maxRows")) {
			try {
				// Expects a JSON whole number, which is read as a Long. intValue keeps only the
				// low 32 bits of values beyond the int range.
				maxRows = ((Long) parameters.get("maxRows")).intValue();
			}catch(NumberFormatException e) {
				slf4jLogger.error("Invalid number for parameter maxRows. Using default.", e);
			}catch(ClassCastException e) {
				slf4jLogger.error("Invalid number for parameter maxRows. Using default.", e);
			}
		}
		ExcelExporter exporter = new ExcelExporter(outputFileDetail, maxRows);		
		return exporter.export(results, parameters);
	}
		
	/**
	 * This method recursively navigates through all RuleResults and flattens the results into one set of single level
	 * RuleResults. This simplifies the exportation for the comparison results. 
	 * @param results
	 * @return
	 */
	public static List<RuleResult> flattenResults(List<RuleResult> results, JSONObject parameters) {
		List<RuleResult> flatResults = new ArrayList<RuleResult>();
		for(RuleResult ruleResult : results) {
		    // First validate against filter 
		    if(!filterRuleResult(ruleResult, parameters)) {
		        // A result that fails the filter is dropped, but its nested results are still
		        // checked one by one.
		        LogUtils.formalizeDebug(slf4jLogger, CompareEnvironmentsTool.class.getName(), 
	                    "flattenResults", "flattenResults (filter)", null, "RuleResult did not match filters; allow for nested check");
		    }else if(Type.ADD.equals(ruleResult.getType())) {
				flatResults.add(ruleResult);
			}else if(Type.REMOVE.equals(ruleResult.getType())) {
				flatResults.add(ruleResult);
			}else if(Type.NOTPRESENT.equals(ruleResult.getType())) {
				flatResults.add(ruleResult);
			} else if(Type.CONFLICT.equals(ruleResult.getType())) {
                flatResults.add(ruleResult);
            }else if(Type.UPDATE.equals(ruleResult.getType()) && ruleResult.getAttrResults() != null && !ruleResult.getAttrResults().isEmpty()) {
				// An update is kept only when it carries attribute results. Any other type is
				// dropped.
				flatResults.add(ruleResult);
			}
			

			// Check for nested results
			if(ruleResult.getNestedResults() != null && !ruleResult.getNestedResults().isEmpty()) {
				// Children are appended after their parent and then re-sorted, so nesting is not
				// kept. Each recursion level sorts its own list once more.
				flatResults.addAll(flattenResults(ruleResult.getNestedResults(), parameters));
			}
		}
		
		// The order comes from RuleResult's natural ordering.
		Collections.sort(flatResults);
		return flatResults;
	}
	
    
    public static String getVersion(){
        // The version comes from the jar manifest. When run outside a packaged jar it is null and
        // prints as "OpenPages Vnull".
        String OPVersion = Package.getPackage("com.ibm.openpages.env.comparison").getImplementationVersion();
        return String.format("OpenPages V%s" , OPVersion);
    }
    
	

	
	private static boolean filterRuleResult(RuleResult ruleResult, JSONObject parameters) {
	    boolean addRule = false;

	    slf4jLogger.trace("Start Rule filtering for rule: {}", ruleResult);
	    // Any non-empty parameter object turns filtering on, even one holding only maxRows; an
	    // absent severities or changeTypes list does not restrict the results.
	    if(parameters != null && !parameters.isEmpty()) {
	        
	        JSONArray levels = (JSONArray)parameters.get("severities");
	        slf4jLogger.trace("Filtering Rule;  Levels/Severities selected are: {}", levels);
	        
	        String severity = "";
	        // Labels must match the severities values exactly, including case. An unmapped level
	        // gives "", which never matches.
	        switch (ruleResult.getLevel()) {
            case ERROR:
                severity = "Error";
                break;
            case WARN:
                severity = "Warning";
                break;
            case INFO:
                severity = "Info";
                break;
            default:
                break;
            }
	        if (levels == null || levels.contains(severity)) {
                slf4jLogger.trace("Filtering Rule;  Level/Severity matched:  {}.", severity);
                JSONArray jsonTypes = (JSONArray)parameters.get("changeTypes");
                slf4jLogger.trace("Filtering Rule;  Types/changeTypes selected are: {}", jsonTypes);
                
                String type = "";
                switch (ruleResult.getType()) {
                case ADD:
                    type = "Add";
                    break;
                case UPDATE:
                    type = "Update";
                    break;
                case NOTPRESENT:
                    type = "NotPresent";
                    break;
                case REMOVE:
                    type = "Remove";
                    break;
                case CONFLICT:
                    // Conflicts are selected with "ValidationIssue", not "Conflict".
                    type = "ValidationIssue";
                    break;
                }
                slf4jLogger.trace("Filtering Rule;  Type to check is: {}", type);
                // Only severity and change type are checked here; attribute, baseline, typeNames
                // and values are not consulted by this filter.
                if (jsonTypes == null || jsonTypes.contains(type)) {
                    addRule = true;
                }
            }
	        
	    } else {
	        addRule = true;
	        slf4jLogger.trace("No filter options specified.");
	    }
	    if(!addRule) {
	        slf4jLogger.trace("Rule does not match filter criteria");
	    }
        slf4jLogger.trace("End Rule filtering");
        return addRule;
    }
	
    /**
     * Returns the PID of the current process, or -1 if it cannot be determined.
     * @return the current process id
     * @throws Exception 
     */
    public static int getCurrentProcessPid() throws Exception { 
        int pidValue = StateValue_NoPID;
        try {
            // The runtime name is commonly "pid@host". Any other form fails to parse and yields
            // -1, the same value as StateValue_NoPID.
            String processName = ManagementFactory.getRuntimeMXBean().getName();
            pidValue=Integer.parseInt(processName.split("@")[0]);
        }catch(Throwable t) {
            slf4jLogger.error("Unable to retrieve PID.", t);
        } 
        return pidValue;
    } 
}
