package com.ibm.openpages.api.application;

import java.io.Serializable;

/**
 * Specifies the settings for launching LogCollector.
 *
 */
public class LaunchLogCollectorOptions implements Serializable {
   /**
    * Creates a LaunchLogCollectorOptions instance with the defaults.
    *
    */
   public LaunchLogCollectorOptions() {
   }

   /**
    * Returns whether to launch LogCollector and include the log files.
    *
    * @return true if we are to launch LogCollector and include the log files, false otherwise.
    */
   public boolean isCollectLogFiles() {
      // Both flags default to false. A new instance asks for neither log files nor database data
      // until a setter turns one on.
      return isCollectLogFiles;
   }

   /**
    * Sets whether to launch LogCollector and collect the log files.
    *
    * @param collectLogFiles true to launch LogCollector and collect the log files, false otherwise.
    */
   public void setCollectLogFiles(final boolean collectLogFiles) {
      isCollectLogFiles = collectLogFiles;
   }

   /**
    * Returns whether to launch LogCollector and include database data.
    *
    * @return true if we are to launch LogCollector and include database data, false otherwise.
    */
   public boolean isCollectDatabaseData() {
      return isCollectDatabaseData;
   }

   /**
    * Sets whether to launch LogCollector and collect database data.
    *
    * @param collectDatabaseData true to launch LogCollector and collect database data, false otherwise.
    */
   public void setCollectDatabaseData(final boolean collectDatabaseData) {
      isCollectDatabaseData = collectDatabaseData;
   }
   
   private boolean isCollectLogFiles   = false;
   private boolean isCollectDatabaseData = false;
   /**
    * The fixed id keeps serialized instances readable across compatible changes. Change it only
    * when the serialized form stops being compatible.
    */
   private static final long serialVersionUID = 6773011133577708632L;
}
