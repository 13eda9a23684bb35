package com.ibm.openpages.api;

import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.common.OpenpagesExceptionInfo;

import java.util.Date;
import java.util.List;

/**
 * OpenPages SDK Server Exception
 */
public class OpenPagesException extends RuntimeException {

    private static final long serialVersionUID = -7835637267371991313L;
    /**
     * This stays null unless set by an ErrorCode constructor or by an IOpenpagesException cause.
     * getCode substitutes -2 when it is null.
     */
    private ErrorCode code = null;
    private List<Object> parameters = null;
    /**
     * This supplies the localized message, the timestamp and the fallback parameters. It stays
     * null when the exception is built from a plain message or from a cause that is not an
     * IOpenpagesException.
     */
    private OpenpagesExceptionInfo opExceptionInfo;
	
    /**
     * Constructs a new runtime exception with {@code null} as its
     * detail message.  The cause is not initialized, and may subsequently be
     * initialized by a call to {@link #initCause}.
     */
    public OpenPagesException() {
        super();
        opExceptionInfo = null;
    }
    
    /**
     * Constructs a new runtime exception with the specified detail message.
     * The cause is not initialized, and may subsequently be initialized
     * by a call to {@link #initCause}.
     *
     * @param   message   the detail message. The detail message is saved for
     *          later retrieval by the {@link #getMessage()} method.
     */
    public OpenPagesException(String message) {
        super(message);
        opExceptionInfo = null;
    }
    
    /**
     * Constructs a new runtime exception with the specified detail
     * message and cause.  <p>Note that the detail message associated
     * with {@code cause} is <i>not</i> automatically incorporated in
     * this runtime exception's detail message.
     *
     * @param  message the detail message (which is saved for later retrieval
     *         by the {@link #getMessage()} method).
     * @param  cause the cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A <tt>null</tt> value is
     *         permitted, and indicates that the cause is nonexistent or
     *         unknown.)
     */
    public OpenPagesException(String message, Throwable cause)
    {
        super(message, cause);
        // Runs after super, so a code carried by the cause replaces the null default.
        setExceptionInfo(cause);
    }
    
    /**
     * Constructs a new runtime exception with the specified cause and a
     * detail message of <tt>(cause==null ? null : cause.toString())</tt>
     * (which typically contains the class and detail message of <tt>cause</tt>).
     * This constructor is useful for runtime exceptions
     * that are little more than wrappers for other throwables.
     *
     * @param  cause the cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A <tt>null</tt> value is
     *         permitted, and indicates that the cause is nonexistent or
     *         unknown.)
     */
    public OpenPagesException(Throwable cause) {
        super(cause);
        setExceptionInfo(cause);
    }
    
    /**
     * Constructs an exception from an error code and its parameters.
     * @param code
     * @param parameters
     */
    public OpenPagesException(ErrorCode code, List<Object> parameters) {
        // No message reaches the superclass, so getMessage returns null. Text is only available
        // through getLocalizedMessage and getAdditionalMessage. code must not be null, because
        // code.getCode() is dereferenced.
        this.code = code;
        this.parameters = parameters;
        ErrorMessageId emId = new ErrorMessageId(code.getCode());
        ErrorMessage errorMessage = ErrorMessageCache.getMessage(emId);
        opExceptionInfo = new OpenpagesExceptionInfo(this.getClass().getName(), null, errorMessage, null, parameters, null, null);
    }

    /**
     * Constructs an exception from an error code, its parameters and a cause.
     *
     * @param code
     * @param parameters
     * @param cause
     */
    public OpenPagesException(ErrorCode code, List<Object> parameters, Throwable cause) {
        // super(cause) sets the detail message to cause.toString(), unlike the constructor without
        // a cause.
        super(cause);
        this.code = code;
        this.parameters = parameters;
        ErrorMessageId emId = new ErrorMessageId(code.getCode());
        ErrorMessage errorMessage = ErrorMessageCache.getMessage(emId);
        opExceptionInfo = new OpenpagesExceptionInfo(this.getClass().getName(), null, errorMessage, null, parameters, null, cause);
    }

    /**
     * Return additional message with the exception.
     */
    @Override
    public String getMessage() {
        String msg = null;
        // Unlike getLocalizedMessage, this never consults opExceptionInfo.
        msg = super.getMessage();
        return msg;
    }
    
    /**
     * Return the localized message with the exception.
     */
    @Override
    public String getLocalizedMessage() {
        // Prefers the message built from the error message cache and falls back to the plain
        // detail message.
        if (opExceptionInfo != null) {
            return opExceptionInfo.getLocalizedMessage();
        }
        return super.getLocalizedMessage();
    }

    /**
     * Return exception code.
     */
    public ErrorCode getCode() {
        // Never returns null. When no code is set, a new ErrorCode(-2) is created on every call.
        if (code != null) {
            return code;
        }
        return new ErrorCode(-2L);
    }

    /**
     * Return List of parameters
     * @return
     */
    public List<Object> getParameters() {
        // Constructor parameters take precedence, then those carried by an IOpenpagesException
        // cause. Otherwise this returns null.
        List<Object> ret = parameters;
        if (ret == null && opExceptionInfo != null) {
            ret = opExceptionInfo.getParameters();
        }
        return ret;
    }

    /**
     * Set exception info (message, parts, timestamp) from nested exception
     * @param cause
     */
    protected void setExceptionInfo(Throwable cause) {
        // Reset first, so a cause that is not an IOpenpagesException leaves no info and the
        // getters fall back to the superclass.
        opExceptionInfo = null;
        if (cause instanceof IOpenpagesException) {
            IOpenpagesException e = (IOpenpagesException)cause;
            // The cause's code replaces any code already held.
            code = new ErrorCode(e.getCode());        
            ErrorMessageId emId = new ErrorMessageId(code.getCode());
            ErrorMessage errorMessage = ErrorMessageCache.getMessage(emId);
            opExceptionInfo = new OpenpagesExceptionInfo(this.getClass().getName(), null, errorMessage, null, e.getParameters(), null, cause);
        }
    }

    /**
     * Return additional message with the exception.
     */
    public String getAdditionalMessage() {
        if (opExceptionInfo != null) {
            return opExceptionInfo.getMessage();
        }
        // Without exception info, this returns the plain detail message, which may be null.
        return super.getMessage();
    }

    /**
     * Return timestamp when exception was generated.
     */
    public Date getTimestamp() {
        // Null whenever no exception info was built.
        if (opExceptionInfo != null) {
            return opExceptionInfo.getTimestamp();
        }
        return null;
    }
}
