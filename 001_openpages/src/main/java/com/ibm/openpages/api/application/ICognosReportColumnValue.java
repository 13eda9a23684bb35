package com.ibm.openpages.api.application;

/**
 * Callers cast getValue() according to getDataType(). The Java class of the value follows the
 * column's declared type listed below.
 */
public interface ICognosReportColumnValue {
   
   /**
    * Returns the name of the column.
    * @return a string containing the name of the column.
    */
   String getColumnName();

   /**
    * Returns the data type of the column.
    * <p>
    * <p>One of the following values is returned:
    * <ul>
    * <li>Date: java.util.Date</li>
    * <li>Integer: java.lang.Integer</li>
    * <li>Number: java.lang.Double</li>
    * <li>Short Text: java.lang.String</li>
    * <li>Boolean: Boolean Yes or No</li>
    * </ul>
    * 
    * @return a string containing the datatype of the column.
    */
   String getDataType();
   
   /**
    * Returns the value of the column. The data type is inferred from the column metadata.
    * 
    * @return the value of this column.
    */
   Object getValue();
}
