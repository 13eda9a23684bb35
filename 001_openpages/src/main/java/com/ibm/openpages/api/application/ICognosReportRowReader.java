package com.ibm.openpages.api.application;

import java.util.Map;

/**
 * Iterating the reader yields the rows. The report metadata comes back separately as string pairs.
 */
public interface ICognosReportRowReader extends Iterable<ICognosReportRow> {

   /**
    * Returns metadata about the Cognos Report
    * 
    * @return Metadata information as defined by the API
    */
   Map<String, String> getOutputMetaData();
   
}
