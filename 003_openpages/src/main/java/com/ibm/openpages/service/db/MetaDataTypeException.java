/*
 * Reports failed metadata lookups; each constructor only forwards to RepositoryServiceException.
 * TypeManager uses the error-code-with-parameters form, passing a one-element list that holds the
 * unknown bundle, field, type name or property id.
 */
package com.ibm.openpages.service.db;

import com.openpages.aurora.service.repository.RepositoryServiceException;

import java.util.List;

public class MetaDataTypeException extends RepositoryServiceException {

   private static final long serialVersionUID = 2280092147103585196L;
   
   public MetaDataTypeException(Exception e) {
      super(e);
   }
   
   public MetaDataTypeException(String msg, Exception e) {
      super(msg, e);
   }

   public MetaDataTypeException(int errorCode, String localMsg, Throwable originalCause) {
      super(errorCode, localMsg, originalCause);
   }

   public MetaDataTypeException(int errorCode, List<Object> parameters) {
      super(errorCode, parameters);
   }
}
