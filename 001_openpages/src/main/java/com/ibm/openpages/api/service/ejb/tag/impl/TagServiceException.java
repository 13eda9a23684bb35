/*
 * Defines the checked exception for tag service failures. It looks up its message in
 * ErrorMessageCache by numeric id and passes that message, any parameters and the underlying cause
 * to OpenpagesServiceException, always with a null token.
 */
package com.ibm.openpages.api.service.ejb.tag.impl;

import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.admin.ErrorMessageCache;

import java.util.List;

/**
 * Exception that is raised when anything tag-related goes wrong.
 */
public class TagServiceException extends OpenpagesServiceException {

    private static final long serialVersionUID = 2233102074267077913L;

   /**
    * Uses a fixed fallback message id when no more specific error id is given.
    */
   public TagServiceException(Throwable originalCause) {
      super(null, ErrorMessageCache.getMessage(-24), null, originalCause);
   }
   
   public TagServiceException(int errorMessageId, Throwable originalCause) {
      super(null, ErrorMessageCache.getMessage(errorMessageId), null, originalCause);
   }
   
   public TagServiceException(int errorMessageId, List<Object> parameters, Throwable originalCause) {
      super(null, ErrorMessageCache.getMessage(errorMessageId), null, parameters, originalCause);
   }

}
