package com.ibm.openpages.api.process;

import com.ibm.openpages.api.metadata.Id;
import com.openpages.sdk.admin.process.IProcessStatusLogger;

import java.io.Serializable;

/**
 *
 * Abstract class corresponding to an external process -- extend this class and implement the
 * execute() method to execute an external process.
 *
 */
public abstract class AbstractExternalProcess implements Serializable {

	private static final long serialVersionUID = -6924214397020616693L;

	/** the type of this process */
	private final int processType;
    /**
     * Every field except processType starts null and stays null until its setter runs.
     */
    private Id internalObjId;
	private String name;
	private String description;
	/**
	 * Set from outside through setLogger. While this is null, log and logQueueMessage do nothing.
	 */
	private IProcessStatusLogger logger;
    
    /** the id of the process globally corresponding to all executions of this process */
    private Id processId;

    public AbstractExternalProcess() {
        // Subclasses that need a different process type must call the int constructor instead.
        this(4);
    }
	
	/**
	 * processType is final, so a type chosen here cannot change for the life of the instance.
	 */
	public AbstractExternalProcess(int processType) {
		super();
		this.processType = processType;
	}
        
    public void setLogger(IProcessStatusLogger logger) {
        this.logger = logger;
    }
    
	public IProcessStatusLogger getLogger()
	{
		return logger;
	}

	public int getProcessType() {
		return this.processType;
}
        
    public Id getInternalObjId() {
        return this.internalObjId;
    }

    /**
     * Only subclasses can set the object id, name and description. processId and the logger are
     * set through public setters.
     */
    protected void setInternalObjId(Id internalObjId) {
        this.internalObjId = internalObjId;
    }
    
    protected void setName(String name){
        this.name = name;
    }
    
    public String getName(){
        return this.name;
    }
    
    protected void setDescription(String description){
        this.description = description;
    }
    
    public String getDescription(){
        return this.description;
    }

    /**
     * contract to execute an external job located in OpenPages.
     * Developers of external job classes need to execute the
     * whole process (or process step if called repeatedly) in this method.
     *
     * Any errors thrown will be caught by OpenPages and used as messages
     * written to the process log
     */    
    abstract public void execute() throws Exception;

    /**
     * if the process should perform an initialization before
     * being executed, implement the code in this method
     * implementers should not write commands against OpenPages from this method
     * but can write code to validate the state and output of OpenPages (e.g. perform queries against the
     * repository)
     */
    public void initialize() throws Exception {
        // nothing to do by default
    }

    /**
     * @param status the final status of the process after execution 
     */
    public void postProcessing(int status)  {
        // nothing to do by default
    }
    
    
    /**
     * Messages are silently dropped when no logger is set. This lets initialize() or execute() log
     * without a null check, but such output is lost.
     */
    public void log(int status, String message, int percentComplete) {
        if (logger != null) {
            logger.logMessage(status, message, percentComplete);
        }
    }
    
    public void logQueueMessage(int status, String message) {
        if (logger != null) {
            logger.logQueueMessage(status, message);
        }
    }

    /**
     * sets the id of this process
     * internally populated by openpages
     * @param processId
     */
    public void setProcessId(Id processId)
    {
        this.processId = processId;
    }
    
    public Id getProcessId()
    {
        return processId;
    }
}
