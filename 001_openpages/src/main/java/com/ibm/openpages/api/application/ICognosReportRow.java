package com.ibm.openpages.api.application;

/**
 * Cells can be reached by name, by zero-based index, or by iteration. An unknown name gives null,
 * while a bad index throws.
 */
public interface ICognosReportRow extends Iterable<ICognosReportColumnValue> {

   /**
    * Returns the value of a column for the specified column name
    * 
    * @param columnName
    *           a name of a column of the row
    * @return the column value for this column,  null if the column was not found
    */
   ICognosReportColumnValue getColumnValueByName(String columnName);

   /**
    * Returns the value of a column for the specified column index
    * 
    * @param columnIndex
    *           the index of the column of the row
    * @return the column for this cell. The index is zero based.
    * @throws java.lang.IndexOutOfBoundsException  if the index for the column does not exists
    */
   ICognosReportColumnValue getColumnValue(int columnIndex);
   
}
