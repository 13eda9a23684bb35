package com.ibm.openpages.api.custom.util;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.openpages.ext.solutions.common.LoggerUtilExtended;
import com.openpages.sdk.admin.registry.Registry;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Helper for reading solution settings from the registry and configuration
 * documents or script files.
 * </p>
 */
public class ResourceUtil {
        /**
         * Log attribute
         */
        private static Logger logger = null;

        /**
         * Current instance of the resource
         */
        private static ResourceUtil resourceUtil = null;

        /**
         * setting path inside Admin Resources to find the equivalent in file .
         */
        private static final String FILE_SCRIPTING_REGISTRY_ENTRY = "/OpenPages/Applications/GRCM/Custom Deliverables/Scripting/inFile";

        /**
         * Registry root for the solution settings
         */
        private static final String MAIN_APP_PATH = "/OpenPages/Solutions/";

        /**
         * Path pre-defined to scripting methods in the filesystem
         */
        public static final String SCRIPT_PATH = "/scripting/";

        /**
         * End User Config and scripting folder to look up for
         */
        public static final String SCRIPT_PATH_OPX = "/End User Applications Config/scripting/";

        /**
         * Computed once when the class loads, so every script lookup resolves against the folder
         * the library was deployed to, not the working directory.
         */
        private static String scriptPath = "";

        static {
            // Example: a jar at "/opt/app/lib/custom.jar" gives "/opt/app/lib/scripting/".
            scriptPath = getLibraryPath()+ "/scripting/";
        };

        /**
         * Initializes the logger on first use
         */
        private static void initLogger()
        {
                // Every method that logs calls this first, so the logger is fetched only on first
                // use.
                if (logger == null)
                {
                        logger = LoggerUtilExtended.getLogger();
                }
        }

        /**
         * This method returns a singleton instance of this bean
         *
         * @return ResourceUtil
         */
        public static ResourceUtil get()
        {
                // Create an Instance of the Bean
                if (resourceUtil == null)
                {
                        // The instance holds no state; every method is static, so this only hands
                        // out one shared object.
                        resourceUtil = new ResourceUtil();
                }

                // Return an instance of the class
                return resourceUtil;
        }

        /**
         * Method that returns a json array constant
         *
         * @param applicationType
         * @param applicationName
         * @param valueName
         * @return
         */
        public static JSONArray getJsonConstantArray(String applicationType, String applicationName, String valueName)
        {
                // An unset entry comes back as the fallback "false", which parses to a Boolean; that
                // case returns null.
                String buffer = getValueData(applicationType, applicationName, valueName);

                JSONObject result = getJsonObject(buffer);

                if (result.get("data") instanceof Boolean)
                {
                        return null;
                }

                // The stored text must be a JSON array; an object here also ends in
                // ClassCastException.
                return (JSONArray) result.get("data");
        }

        /**
         * Method that returns a json constant
         *
         * @param applicationType
         *            - Type of application
         * @param applicationName
         *            - Name of application
         * @param valueName
         *            - Constant name to retrieve
         * @return JSON
         */
        public static JSONObject getJsonConstant(String applicationType, String applicationName, String valueName)
        {
                String buffer = getValueData(applicationType, applicationName, valueName);

                JSONObject result = getJsonObject(buffer);

                if (result.get("data") instanceof Boolean)
                {
                        return null;
                }

                return (JSONObject) result.get("data");
        }

        /**
         * Method that return an object type of JSON
         *
         * @param jsonString
         *            - JSON text to wrap under the "data" key
         * @return JSON Object
         */
        public static JSONObject getJsonObject(String jsonString)
        {
                StringBuffer jsonFinal = new StringBuffer();
                // Wrapping lets scalars, arrays and objects all parse as the value of one key,
                // e.g. "[1,2]" becomes { "data" :[1,2]}.
                jsonFinal.append("{ \"data\" :");
                jsonFinal.append(jsonString);
                jsonFinal.append("}");

                try
                {
                        return (JSONObject) JSON.parse(jsonFinal.toString());
                }
                catch (Exception e)
                {
                        // Any parse failure is rethrown with the original exception as the cause.
                        throw new OpenPagesException("Json no encontrado", e);
                }
        }

        /**
         * Method that returns the path where the extension has been deployed
         *
         * @return
         */
        public static String getLibraryPath()
        {
                String absolutePath = ResourceUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath();

                // Drops the last segment (the jar or class folder name), e.g.
                // "/opt/my%20app/lib/custom.jar" becomes "/opt/my app/lib".
                absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf("/"));
                // Only "%20" is decoded; other URL escapes stay in the path.
                absolutePath = absolutePath.replaceAll("%20", " ");

                return absolutePath;

        }

        /**
         * Method that determines if the application must be enable depending on
         * the Resource Manager value Enable
         *
         * @param applicationType
         *            - Type of the Application
         * @param applicationName
         *            - Name of the Application
         * @return TRUE if configuration is enabled, FALSE if not
         */
        public static boolean isEnable(String applicationType, String applicationName)
        {
                // If is null, Something went wrong
                if (applicationName == null)
                {
                        // A null name returns false without touching the registry.
                        return false;
                }

                String enableString = getValueData(applicationType, applicationName, "Enabled");

                initLogger();

                if (logger.isDebugEnabled())
                {
                        logger.debug("isEnable --> applicationType: " + applicationType + " applicationName: " + applicationName + " enableString:"
                                + enableString);
                }

                // Case-insensitive, so "TRUE" also enables; an unset entry falls back to "false"
                // and disables.
                if (enableString.equalsIgnoreCase("true"))
                {
                        return true;
                }

                return false;
        }

        /**
         * Method that search for a constant in the resource manager
         *
         * @param applicationType
         *            - Type of application
         * @param applicationName
         *            - Name of application
         * @param valueName
         *            - Constant name to retrieve
         * @return String
         */
        public static String getValueData(String applicationType, String applicationName, String valueName)
        {
                String buffer = getConcatValue(applicationType, applicationName, valueName);

                return getResourceValue(buffer);
        }

        /**
         * Method that concat values for search for a constant resource
         *
         * @param applicationType
         *            - Type of application
         * @param applicationName
         *            - Name of application
         * @param valueName
         *            - Constant name to retrieve
         * @return String
         */
        private static String getConcatValue(String applicationType, String applicationName, String valueName)
        {
                StringBuffer buffer = new StringBuffer();
                // Example: ("Risk", "App1", "Enabled") gives
                // "/OpenPages/Solutions/Risk/App1/Enabled"; a null part is appended as the text
                // "null".
                buffer.append(MAIN_APP_PATH);
                buffer.append(applicationType);
                buffer.append("/");
                buffer.append(applicationName);
                buffer.append("/");
                buffer.append(valueName);

                return buffer.toString();
        }

        /**
         * Method that search for a constant in the resource manager
         *
         * @param valueName
         *            - Constant name to retrieve
         * @return String
         */
        public static String getResourceValue(String valueName)
        {
                // "false" is passed as the fallback, so callers receive that text rather than a
                // blank when the entry is unset.
                return Registry.getStringValue(valueName, "false");
        }

        /**
         * Method that reads a configuration document into a string
         * @param propertyName
         * @param serviceFactory
         * @return
         * @throws Exception
         */
        public static String getConfigString(String propertyName, IServiceFactory serviceFactory) throws Exception {
            // forScripting is false, so propertyName is used as the repository path without the
            // scripting prefix.
            Reader reader = getConfigReader(propertyName, serviceFactory, false);
            if (reader == null)
                throw new Exception("Configuration document not readable: " + propertyName);
            StringBuilder builder = new StringBuilder();

            int charsRead = -1;
            char[] chars = new char[1000];

            try {
            do {
                // The loop ends on -1 at end of stream; all chunks of up to 1000 characters are
                // appended in order.
                charsRead = reader.read(chars,0,chars.length);

                //if we have valid chars, append them to end of string.
                if(charsRead > 0)
                    builder.append(chars,0,charsRead);
            } while(charsRead > 0);
            } finally {
                reader.close();
            }

            return builder.toString();
        }


        /**
         * Returns a reader
         * @param propertyName
         * @param serviceFactory
         * @param forScripting
         * @return
         * @throws Exception
         */
        public static Reader getConfigReader(String propertyName, IServiceFactory serviceFactory, boolean forScripting) throws Exception {

            initLogger();


            // *********************** INITIALIZE THE SCRIPT FOR SCRIPTING ENGINE ********************************
            if(forScripting){

                // This flag decides the source: "true" reads scripts from disk, anything else from
                // the repository folder.
                String inFile = Registry.getStringValue(FILE_SCRIPTING_REGISTRY_ENTRY, "false");

                //if the reg admin property is set, will try to check if the script is in file
                if(inFile != null && inFile.equalsIgnoreCase("true")){

                    String scriptName = "";

                    try{

                        //TAKE THE SCRIPTS FROM FILE
                        scriptName = scriptPath + propertyName;

                        // The name is appended as given, so it may carry subfolders below the
                        // scripting folder.
                        Reader methodReader = new FileReader(scriptName);

                        return methodReader;

                    }catch (FileNotFoundException e) {

                        if(logger.isDebugEnabled())
                        logger.debug("file : " + scriptName + " not found");

                        e.printStackTrace();

                        // Rethrown so a missing file is reported; there is no fallback to the
                        // repository copy.
                        throw e;

                    }
                }else{

                    //If the default is not in file, continue from inside the end user config & script
                    propertyName = SCRIPT_PATH_OPX + propertyName;

                }
            }
            // *********************** INITIALIZE THE SCRIPT FOR SCRIPTING ENGINE ********************************

            InputStreamReader documentReader = null;

            try{

                // Every failure in this block is logged and swallowed, so the caller receives null
                // instead of an exception.
                IResourceService rs = serviceFactory.createResourceService();

                //Try to retrieve by file name or absolute path
                IGRCObject obj = rs.getGRCObject(propertyName);

                String objectName = obj.getType().getName();

                if(logger.isDebugEnabled()){

                    logger.debug("getOPXString Object Type: "+objectName);
                    logger.debug("isCheckedOut: "+obj.isCheckedOut());

                }

                //If the file type is a xml and is not checked out
                if(obj!=null && objectName.equalsIgnoreCase("SysXMLDocument") && !obj.isCheckedOut()){

                    IDocument doc = (IDocument)obj;

                    if(logger.isDebugEnabled())
                    logger.debug("getContentLength: "+doc.getContentLength());

                    // Decoded with the platform default charset.
                    documentReader = new InputStreamReader(doc.getContent());
                }

            }catch (Exception e) {

                if(logger.isDebugEnabled())
                logger.debug("exception: "+ e);

                e.printStackTrace();
            }

            // Null when the object is not a SysXMLDocument, is checked out, or could not be
            // loaded.
            return documentReader;
        }

         /**
          * Returns a reader
          * @param propertyName
          * @param ctx
          * @param forScripting
          * @return
          * @throws Exception
          */
         public static Reader getConfigReader(String propertyName, Context ctx, boolean forScripting) throws Exception {

             // Adapts a Context to the service-factory overload; behaviour is otherwise identical.
             IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(ctx);

             return getConfigReader(propertyName, serviceFactory, forScripting);
         }

         /**
          *
          * @param propertyName
          * @param ctx
          * @return parameter value as string
          * @throws Exception
          */
         private static String getConfigString(String propertyName, Context ctx) throws Exception{
             // Reads the whole document into memory in one call.
             String output = IOUtils.toString(getConfigReader(propertyName, ctx, false));

             return output;
         }
}
