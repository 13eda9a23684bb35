package com.ibm.openpages.integration.rca.process;

/**
 * Literal property names of the RCA data. They are matched exactly, so keep spelling and case, and
 * never localize them. Singular and plural pairs such as citation/citations, control/controls and
 * obligation/obligations are distinct names and are not interchangeable.
 */
public interface RCAApiConstants {
	
	// RCA Properties
    // strings are not being localized
	
	public static final String RCA_APPROVALSTATE = "approvalState";        // non localized
	public static final String RCA_ASSIGNEES = "assignees";                // non localized
	public static final String RCA_CATEGORIES = "categories";              // non localized
	public static final String RCA_CITATION = "citation";				   // non localized
	public static final String RCA_CITATIONS = "citations";			       // non localized
	public static final String RCA_COMMENT = "comment";                    // non localized
	public static final String RCA_CONTACTS = "contacts";				   // non localized
	public static final String RCA_CONTROL = "control";					   // non localized
	public static final String RCA_CONTROLASSIGNEE = "controlAssignee";    // non localized
	public static final String RCA_CONTROLCOMMENT = "controlComment";      // non localized
	public static final String RCA_CONTROLID = "controlId";                // non localized
	public static final String RCA_CONTROLS = "controls";                  // non localized
	public static final String RCA_DESCRIPTION = "description";            // non localized
	public static final String RCA_DOCUMENT = "document";                  // non localized
	public static final String RCA_DOCUMENTASSIGNEE = "documentAssignee";  // non localized
	public static final String RCA_DOCUMENTCONTACT = "documentContact";    // non localized
	public static final String RCA_DOCUMENTHIERARCHYRELATIONSHIP = "documentHierarchyRelationship"; // non localized
	public static final String RCA_DOCUMENTID = "documentId";               // non localized
	public static final String RCA_DOCUMENTTYPEID = "documentTypeId";       // non localized
	public static final String RCA_DOCUMENTVERSIONGROUP = "documentVersionGroup"; // non localized
	public static final String RCA_EMAIL = "email";                        // non localized
	public static final String RCA_ENDDATE = "endDate";		               // non localized
	public static final String RCA_EXTERNALID = "externalId";              // non localized
	public static final String RCA_EXTERNALSYSTEMID = "externalSystemId";  // non localized
	public static final String RCA_GROUPID = "groupId";             	   // non localized
	public static final String RCA_HIERARCHYCONTROLRELATIONSHIP = "hierarchyControlRelationship"; // non localized
	 public static final String RCA_HIERARCHYID = "hierarchyId";           // non localized
	 public static final String RCA_HIERARCHYNODE = "hierarchyNode";       // non localized
    public static final String RCA_HIERARCHYOBLIGATIONRELATIONSHIP = "hierarchyObligationRelationship"; // non localized
    public static final String RCA_HIERARCHYTYPE = "hierarchyType";      // non localized
    public static final String RCA_HIERARCHYTYPEID = "hierarchyTypeId";  // non localized
    /**
     * "id" and "identifier" below are separate names; do not substitute one for the other.
     */
    public static final String RCA_ID = "id";    // non localized
	public static final String RCA_IDENTIFIER = "identifier";          // non localized
	/**
	 * Upper case "IN", unlike the camelCase names around it; keep it as written.
	 */
	public static final String RCA_IN = "IN";
    public static final String RCA_INFORCEPUBLICATIONDATE = "inforcePublicationDate"; // non localized
    public static final String RCA_INTERPRETATION = "interpretation";                // non-localized
    public static final String RCA_LASTREVIEWDATE = "lastReviewDate";                // non localized
    public static final String RCA_LASTUPDATEDDATE = "lastUpdatedDate";              // non localized
    public static final String RCA_LIST = "list";                                    // non localized
    /**
     * Capitalized "Materiality" differs from the camelCase convention; it must stay as written to
     * match.
     */
    public static final String RCA_MATERIALITY = "Materiality";                      // non localized
	public static final String RCA_NAME = "name";                                    // non localized
	public static final String RCA_NEXTREVIEWDATE = "nextReviewDate";                // non localized
	public static final String RCA_OWNER = "owner";                                  // non localized
	public static final String RCA_OWNERID = "ownerId";                              // non localized
	/**
	 * The value "rcaPagedList" does not follow the constant's name, so search by value when
	 * tracing it.
	 */
	public static final String RCA_PAGEDLIST = "rcaPagedList";                       // non localized
	public static final String RCA_PROPERTY = "property";                            // non localized
	public static final String RCA_PUBLICATIONDATE = "publicationDate";              // non localized
	public static final String RCA_OBLIGATION = "obligation";                        // non localized
	public static final String RCA_OBLIGATIONASSIGNEE = "obligationAssignee";        // non localized
	public static final String RCA_OBLIGATIONCONTACT = "obligationContact";          // non localized
	public static final String RCA_OBLIGATIONCONTROLRELATIONSHIP = "obligationControlRelationship"; // non localized
	public static final String RCA_OBLIGATIONID = "obligationId";                    // non localized
	public static final String RCA_OBLIGATIONS = "obligations";                      // non localized
	public static final String RCA_OPERATOR = "operator";                            // non localized
	public static final String RCA_POLICYID = "policyId";    		                 // non localized
	public static final String RCA_REGULATOR = "regulator";    		                 // non localized
	public static final String RCA_REGULATORID = "regulatorId";                      // non localized
	public static final String RCA_SENTENCE = "sentence";                            // non localized
	public static final String RCA_SENTENCEID = "sentenceId";                        // non localized
	public static final String RCA_SENTENCEINDEX = "sentenceIndex";                  // non localized
	public static final String RCA_SENTENCETYPE = "sentenceType";                    // non localized
	public static final String RCA_STARTDATE = "startDate";                          // non localized
	public static final String RCA_STATUS = "status";                                // non localized
	public static final String RCA_TITLE = "title";                                  // non localized
	public static final String RCA_UPDATED = "updated";                              // non localized
	public static final String RCA_USER = "user";                                    // non localized
	public static final String RCA_USERID = "userId";                                // non localized
	public static final String RCA_VALUE = "value";                                  // non localized
}
