package com.ibm.openpages.service.db;

/**
 * Static checks for query text that is to be run as a read-only select.
 */
public class DatabaseUtil {

   /**
    * Checks query parameter to ensure that it is not null and is a valid SELECT query.
    * 
    * @param query the query.
    * 
    * @return true if query is a valid SELECT query, false if not and is not null.
    * 
    * @throws IllegalArgumentException if query is null.
    */
   public static boolean isValidSelectQuery( String query)
         throws IllegalArgumentException {
      
      boolean result = false; 
      
      // check to ensure that query is not null.
      if ( query == null) {
         String msg = "query cannot be null.";
         throw new IllegalArgumentException( "query cannot be null.");
      }
      
      // Prefixes are matched case-sensitively after trimming, so "SELECT" and "select" pass but
      // "Select" does not. Only the start of the text is checked.
      if ( query.trim().startsWith( "SELECT") || 
            query.trim().startsWith("(SELECT") || 
            query.trim().startsWith("select")) {
         result = true;
      }
      else if (startsWithTempRelation(query)) {
    	  result = true;
      }
      
      return result;
   }

	/**
	 * query must not be null. The spacing must match exactly, so "WITH temprel(" with no space is
	 * rejected.
	 */
	public static boolean startsWithTempRelation(String query) {
		boolean result = false; 
		
		if  (query.trim().startsWith( "WITH temprel (") || query.trim().startsWith("with temprel (")) {
			 result = true;
		}
		
		return result;
	}


}
