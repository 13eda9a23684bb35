package com.ibm.openpages.api.logging;

import com.ibm.openpages.api.OpenPagesException;

/**
 * A factory allowing well-established Java logging frameworks to be used within an API call.
 */
public class LoggerFactory {

  /** the factory implementation class for local API running within the server */
  private static final String localImplementation = "com.ibm.openpages.api.service.local.logging.LoggerFactoryImpl";
  
  public static ILoggerFactory getLoggerFactory() {
     ILoggerFactory factory = null;
 
     try {
          // A fresh factory is built on every call. A missing class, an access error or a
          // constructor failure all surface as OpenPagesException with the cause kept.
          Class<ILoggerFactory> factoryClass = (Class<ILoggerFactory>)Class.forName(localImplementation);
          factory = factoryClass.newInstance();
          return factory;
     } catch (Exception e) {
          throw new OpenPagesException("failed to getLoggerFactory", e);
     }
  }
}
