/*
 * Checked exception raised when the source, target or parameter file is missing; main catches it
 * and exits with EX_NOINPUT (66).
 */
package com.ibm.openpages.env.comparison;

public class InputFileNotFound extends Exception {
    private static final long serialVersionUID = -8075000802889549618L;

    public InputFileNotFound(String message, Throwable cause) {
        super(message, cause);
    }

    public InputFileNotFound(String message) {
        super(message);
    }

    public InputFileNotFound(Throwable cause) {
        super(cause);
    }

    
}
