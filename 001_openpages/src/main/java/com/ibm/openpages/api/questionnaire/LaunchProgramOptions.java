package com.ibm.openpages.api.questionnaire;

import java.io.Serializable;

/**
 * Input options for the Launch Program API
 * 
 * @see ProgramValidationResult
 */
public class LaunchProgramOptions extends CopyAssessmentOptions implements Serializable
{
	/**
	 * Keep this fixed so serialized options still deserialize.
	 */
	private static final long serialVersionUID = -824621281683311624L;

    /**
     * Defaults to none, so no email is sent unless set.
     */
    public static enum EmailOption {none, newAssessments, all };
    
    // Email options about this program
    private EmailOption emailOption = EmailOption.none;
    
    // The programId of the program to copy from or null if none
	private String copyFromProgramId = null;
	
	// The name of the program
	private String programName = "";
	
	public EmailOption getEmailOption() { return emailOption; }
	public void setEmailOption( EmailOption option ) { this.emailOption = option; }
	
	public String getCopyFromProgramId() { return copyFromProgramId; }
	/**
	 * null means no program to copy from.
	 */
	public void setCopyFromProgramId( String programId ) { this.copyFromProgramId = programId; }
	
	public String getProgramName() { return programName; }
	/**
	 * Defaults to an empty string, not null.
	 */
	public void setProgramName( String name ) { this.programName = name; }	

}
