/*
 * Defines the checked exception that ThemeManager throws for theme failures. It looks up its
 * message in ErrorMessageCache by numeric id and passes that message, any parameters and the cause
 * to OpenpagesServiceException with a null token.
 */
package com.ibm.openpages.api.service.ejb.theme.impl;

import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.admin.ErrorMessageCache;

import java.util.List;

/**
 * Exception that is raised when anything theme-related goes wrong.
 */
public class ThemeServiceException extends OpenpagesServiceException {

    private static final long serialVersionUID = 2233102074267077913L;

   /**
    * ThemeManager uses this constructor for exceptions it cannot map to an error code.
    */
   public ThemeServiceException(Throwable originalCause) {
      super(null, ErrorMessageCache.getMessage(-24), null, originalCause);
   }
   
   public ThemeServiceException(int errorMessageId, Throwable originalCause) {
      super(null, ErrorMessageCache.getMessage(errorMessageId), null, originalCause);
   }
   
   public ThemeServiceException(int errorMessageId, List<Object> parameters, Throwable originalCause) {
      super(null, ErrorMessageCache.getMessage(errorMessageId), null, parameters, originalCause);
   }

}
