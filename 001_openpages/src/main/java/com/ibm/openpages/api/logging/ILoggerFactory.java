package com.ibm.openpages.api.logging;

import org.apache.commons.logging.Log;
import org.slf4j.Logger;

/**
 * Two families of loggers are offered. getLogger returns an Apache Commons Logging Log, and
 * getSimpleLogger returns an SLF4J Logger. Only the getSimpleLogger variants document null as a
 * possible result, so callers of those must check before logging. Instances are normally obtained
 * from LoggerFactory.getLoggerFactory, which builds the implementation by reflection. Any
 * implementation therefore needs a public no-argument constructor. The class, name and no-argument
 * overloads differ only in how the logger is selected.
 */
public interface ILoggerFactory {


     /**
      * Retrieve a Log instance from the Log package for use in local API calls running within a Command context
      * For example, the API might want to retrieve a Log instance of a webservice API System logger, so that
      * the Webservice API call could be logged via the web console.log. Webservice System logs contain
      * severitys (Info, Error, etc) but not Levels (Debug, Trace) - the debug logging is for the application
      * components
      * @param clazz
      * @return
      */
     public Log getLogger(Class<?> clazz);

     /**
      * Retrieve a Log instance from the Log package for use in local API calls running within a Command context
      * For example, the API might want to retrieve a Log instance of a webservice API System logger, so that
      * the Webservice API call could be logged via the web console.log. Webservice System logs contain
      * severitys (Info, Error, etc) but not Levels (Debug, Trace) - the debug logging is for the application
      * components
      * @param name of the logger
      * @return
      */
     public Log getLogger(String name);
     
     /**
      * Retrieve a Log instance from the Log package for use in local API calls running within a Command context
      * For example, the API might want to retrieve a Log instance of a webservice API System logger, so that
      * the Webservice API call could be logged via the web console.log. Webservice System logs contain
      * severitys (Info, Error, etc) but not Levels (Debug, Trace) - the debug logging is for the application
      * components
      * @return
      */
     public Log getLogger();

     
     /**
      * Retrieve a Logger instance from the Log package for use in local API calls running within a Command context
      * For example, the API might want to retrieve a Log instance of a webservice API System logger, so that
      * the Webservice API call could be logged via the web console.log. Webservice System logs contain
      * severitys (Info, Error, etc) but not Levels (Debug, Trace) - the debug logging is for the application
      * components
      * @param clazz
      * @return org.slf4j.Logger or null
      */
     public Logger getSimpleLogger(Class<?> clazz);
     
     /**
      * Retrieve a Logger instance from the Log package for use in local API calls running within a Command context
      * For example, the API might want to retrieve a Log instance of a webservice API System logger, so that
      * the Webservice API call could be logged via the web console.log. Webservice System logs contain
      * severitys (Info, Error, etc) but not Levels (Debug, Trace) - the debug logging is for the application
      * components
      * @param name of the logger
      * @return org.slf4j.Logger or null
      */
     public Logger getSimpleLogger(String name);
     
     /**
      * Retrieve a Logger instance from the Log package for use in local API calls running within a Command context
      * For example, the API might want to retrieve a Log instance of a webservice API System logger, so that
      * the Webservice API call could be logged via the web console.log. Webservice System logs contain
      * severitys (Info, Error, etc) but not Levels (Debug, Trace) - the debug logging is for the application
      * components
      * @return org.slf4j.Logger or null
      */
     public Logger getSimpleLogger();

     
}
