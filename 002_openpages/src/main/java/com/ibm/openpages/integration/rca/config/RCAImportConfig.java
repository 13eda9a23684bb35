/*
 * Holds the settings for importing RCA content: connection values, a parent entity path, and for
 * each of three kinds (documents, obligations, controls) an object type name, a set of dotted
 * field names such as OPSS-RCA-Base.RCA Id, and lists of tag or citation entries. The no-argument
 * constructor fills in defaults for everything except the API key and organization id, so a fresh
 * instance already carries a full mapping that setters or a JSON load then override property by
 * property. Each list entry is a single-key map under "value" holding label=dotted-name text.
 * Accessors store and return references as given, with no copying or checks.
 */
package com.ibm.openpages.integration.rca.config;

import com.openpages.sdk.admin.configuration.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Defines the configuration settings for the RCA Integration app.
 * This object is serialized to JSON to persist the configuration.
 * When modifying this class add getter and setter methods for 
 * any new properties.
 */
public class RCAImportConfig extends Config implements Serializable {

    /**
     * Fixed so that Java serialization of a stored instance keeps matching this class; changing it
     * makes earlier serialized instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -839953960281264889L;

    /**
     * Field initializers run before this body, so the three tag lists and the citation list
     * already exist as empty ArrayLists when the adds below run, even though they are declared at
     * the bottom of the class.
     */
    public RCAImportConfig() {
        super();

        //Set default values for this config
        setRcaUrl("https://rca.ibmcloud.com");
        // Only the URL and this path get connection defaults; rcaApiKey and rcaOrganizationId stay
        // null until a setter or a loaded config supplies them, so code reading them must allow
        // for null.
        setParentBusinessEntityPath("/Library/RCA");

        // By default, everything is put in the "Mandate" type in OPSS.
        setDocumentObjectType("Mandate");
        // Each mapping is kept as one dotted string; nothing in this class splits it at the dot or
        // checks that the name exists, so a misspelt name is stored as given.
        setDocumentTitle("OPSS-RCA-Base.RCA Name");
        setDocumentDescription("System Fields.Description");
        // documentId, obligationId and controlId default to the same name, as do the three
        // description, owner and assignee properties; they are still separate fields, so changing
        // one leaves the others at their default.
        setDocumentId("OPSS-RCA-Base.RCA Id");
        // Distinct from documentId above: this property defaults to a different name,
        // RCM-Mand.Library Id, and the two are set independently.
        setDocumentIdentifier("RCM-Mand.Library Id");
        setDocumentContentSource("OPSS-Mand.Content Source");
        setDocumentOwner("OPSS-RCA-Base.RCA Owner");
        setDocumentAssignees("OPSS-RCA-Base.RCA Assignees");
        // The in-force and proposal dates map to two different names; both are plain strings here,
        // so no date parsing happens in this class.
        setDocumentInforcePublicationDate("RCM-Mand.Mandate In Force Date");
        setDocumentPublicationDate("RCM-Mand.Mandate Proposal Date");
        setDocumentRegulator("OPSS-Mand.Issuer");
        setDocumentType("OPSS-Mand.Type");

        // Document tags get three entries, each a single-key map whose "value" is label=dotted
        // name; for example "Product=OPSS-RCA-Base.Product" pairs the label Product with
        // OPSS-RCA-Base.Product. Collections.singletonMap is immutable, so an entry must be
        // replaced in the list, not edited.
        documentTags.add(Collections.singletonMap("value", "IT Process Model=OPSS-RCA-Base.IT Process Model"));
        documentTags.add(Collections.singletonMap("value", "Line of Business=OPSS-RCA-Base.Line of Business"));
        documentTags.add(Collections.singletonMap("value", "Product=OPSS-RCA-Base.Product"));

        // By default, everything is put in the "Requirement" type in OPSS.
        setObligationObjectType("Requirement");

        // Obligation mappings share the document defaults for description, id, owner and assignees
        // but use their own names for content source, external ids, approval state and
        // interpretation.
        setObligationDescription("System Fields.Description");
        setObligationId("OPSS-RCA-Base.RCA Id");
        setObligationContentSource("OPSS-Req.Content Source");
        setObligationExternalIds("RCM-Req.Library Id");
        setObligationOwner("OPSS-RCA-Base.RCA Owner");
        setObligationAssignees("OPSS-RCA-Base.RCA Assignees");
        setObligationApprovalState("OPSS-RCA-Req.Obligation Status");
        setObligationInterpretation("OPSS-RCA-Req.Interpretation");

        // Citations use the same single-key "value" shape as the tags: two default entries,
        // labelled Requirement and Guidance, each paired with a dotted name.
        obligationCitations.add(Collections.singletonMap("value", "Requirement=UCF-Req.Supporting Requirements"));
        obligationCitations.add(Collections.singletonMap("value", "Guidance=UCF-Req.Guidance"));

        // Ten obligation tags, added in alphabetical order of label; the ArrayList keeps that
        // order for anyone iterating it. The IT Process Model, Line of Business and Product
        // entries are identical to the document tags.
        obligationTags.add(Collections.singletonMap("value", "Compliance Activity=OPSS-RCA-Ext.Compliance Activity"));
        obligationTags.add(Collections.singletonMap("value", "Compliance Theme=OPSS-RCA-Ext.Compliance Theme"));
        obligationTags.add(Collections.singletonMap("value", "Geography=OPSS-RCA-Ext.Geography"));
        obligationTags.add(Collections.singletonMap("value", "IT Process Model=OPSS-RCA-Base.IT Process Model"));
        obligationTags.add(Collections.singletonMap("value", "Key Role=OPSS-RCA-Ext.Key Role"));
        obligationTags.add(Collections.singletonMap("value", "Line of Business=OPSS-RCA-Base.Line of Business"));
        obligationTags.add(Collections.singletonMap("value", "Materiality=OPSS-RCA-Req.Materiality"));
        obligationTags.add(Collections.singletonMap("value", "Process=OPSS-RCA-Req.Process"));
        obligationTags.add(Collections.singletonMap("value", "Product=OPSS-RCA-Base.Product"));
        obligationTags.add(Collections.singletonMap("value", "Risk Type=OPSS-RCA-Ext.Risk Type"));

        // Hard coded as SOXControl
        setControlObjectType("SOXControl");

        // controlName fills the role documentTitle has for documents and defaults to the same
        // name, OPSS-RCA-Base.RCA Name.
        setControlName("OPSS-RCA-Base.RCA Name");
        setControlDescription("System Fields.Description");
        setControlId("OPSS-RCA-Base.RCA Id");
        setControlExternalIds("OPSS-Shared-Lib.Library ID");
        setControlOwner("OPSS-RCA-Base.RCA Owner");
        setControlAssignees("OPSS-RCA-Base.RCA Assignees");
        setControlPolicyId("OPSS-RCA-Ctl.Policy ID");
        setControlNextReviewDate("OPSS-RCA-Ctl.Next Review Date");
        setControlLastReviewDate("OPSS-RCA-Ctl.Last Review Date");
        setControlLastUpdatedDate("OPSS-RCA-Ctl.Last Updated Date");
        setControlStatus("OPSS-RCA-Ctl.External Status");
        setControlComments("OPSS-Ctl.Additional Description");

        // Nine control tags: compared with the ten obligation tags, Materiality and Process are
        // absent and Control Type is added, mapped to OPSS-Control.Level 1 Category.
        controlTags.add(Collections.singletonMap("value", "Compliance Activity=OPSS-RCA-Ext.Compliance Activity"));
        controlTags.add(Collections.singletonMap("value", "Compliance Theme=OPSS-RCA-Ext.Compliance Theme"));
        controlTags.add(Collections.singletonMap("value", "Control Type=OPSS-Control.Level 1 Category"));
        controlTags.add(Collections.singletonMap("value", "Geography=OPSS-RCA-Ext.Geography"));
        controlTags.add(Collections.singletonMap("value", "IT Process Model=OPSS-RCA-Base.IT Process Model"));
        controlTags.add(Collections.singletonMap("value", "Key Role=OPSS-RCA-Ext.Key Role"));
        controlTags.add(Collections.singletonMap("value", "Line of Business=OPSS-RCA-Base.Line of Business"));
        controlTags.add(Collections.singletonMap("value", "Product=OPSS-RCA-Base.Product"));
        controlTags.add(Collections.singletonMap("value", "Risk Type=OPSS-RCA-Ext.Risk Type"));

    }

    /**
     * Plain accessors: getters return the stored reference and setters store the argument as
     * given, with no null or format checks. A bean mapper such as the Jackson ObjectMapper used by
     * the config service reads and writes these private fields through them, so renaming a getter
     * or setter renames the JSON property.
     */
    public String getRcaUrl() {
        return rcaUrl;
    }
    public void setRcaUrl(String rcaUrl) {
        this.rcaUrl = rcaUrl;
    }

    /**
     * Holds the key in whatever form it was last set: RCAImportConfigService puts ciphertext here
     * in the copy it writes and plaintext in the config it returns for reading.
     */
    public String getRcaApiKey() {
        return rcaApiKey;
    }
    public void setRcaApiKey(String rcaApiKey) {
        this.rcaApiKey = rcaApiKey;
    }

    public String getRcaOrganizationId() {
        return rcaOrganizationId;
    }
    public void setRcaOrganizationId(String rcaOrganizationId) {
        this.rcaOrganizationId = rcaOrganizationId;
    }

    /**
     * Defaults to the slash-separated path /Library/RCA; the setter accepts any string, including
     * null.
     */
    public String getParentBusinessEntityPath() {
        return parentBusinessEntityPath;
    }
    public void setParentBusinessEntityPath(String parentBusinessEntityPath) {
        this.parentBusinessEntityPath = parentBusinessEntityPath;
    }

    public String getDocumentObjectType() {
        return documentObjectType;
    }
    public void setDocumentObjectType(String documentObjectType) {
        this.documentObjectType = documentObjectType;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }
    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public String getDocumentDescription() {
        return documentDescription;
    }
    public void setDocumentDescription(String documentDescription) {
        this.documentDescription = documentDescription;
    }

    public String getDocumentId() {
        return documentId;
    }
    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentIdentifier() {
        return documentIdentifier;
    }
    public void setDocumentIdentifier(String documentIdentifier) {
        this.documentIdentifier = documentIdentifier;
    }

    public String getDocumentContentSource() {
        return documentContentSource;
    }
    public void setDocumentContentSource(String documentContentSource) {
        this.documentContentSource = documentContentSource;
    }

    public String getDocumentOwner() {
        return documentOwner;
    }
    public void setDocumentOwner(String documentOwner) {
        this.documentOwner = documentOwner;
    }

    public String getDocumentAssignees() {
        return documentAssignees;
    }
    public void setDocumentAssignees(String documentAssignees) {
        this.documentAssignees = documentAssignees;
    }

    public String getDocumentInforcePublicationDate() {
        return documentInforcePublicationDate;
    }
    public void setDocumentInforcePublicationDate(String documentInforcePublicationDate) {
        this.documentInforcePublicationDate = documentInforcePublicationDate;
    }

    public String getDocumentPublicationDate() {
        return documentPublicationDate;
    }
    public void setDocumentPublicationDate(String documentPublicationDate) {
        this.documentPublicationDate = documentPublicationDate;
    }

    public String getDocumentRegulator() {
        return documentRegulator;
    }
    public void setDocumentRegulator(String documentRegulator) {
        this.documentRegulator = documentRegulator;
    }

    public String getDocumentType() {
        return documentType;
    }
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    /**
     * Returns the live list, not a copy: adding to it changes this config, and its default entries
     * are the immutable singleton maps from the constructor.
     */
    public List<Map<String, String>> getDocumentTags() {
        return documentTags;
    }
    /**
     * Replaces the whole list reference, so the constructor's default tags are dropped rather than
     * merged; passing null leaves the field null for later getter callers.
     */
    public void setDocumentTags(List<Map<String, String>> documentTags) {
        this.documentTags = documentTags;
    }

    public String getObligationObjectType() {
        return obligationObjectType;
    }
    public void setObligationObjectType(String obligationObjectType) {
        this.obligationObjectType = obligationObjectType;
    }

    public String getObligationDescription() {
        return obligationDescription;
    }
    public void setObligationDescription(String obligationDescription) {
        this.obligationDescription = obligationDescription;
    }

    public String getObligationId() {
        return obligationId;
    }
    public void setObligationId(String obligationId) {
        this.obligationId = obligationId;
    }

    public String getObligationContentSource() {
        return obligationContentSource;
    }
    public void setObligationContentSource(String obligationContentSource) {
        this.obligationContentSource = obligationContentSource;
    }

    public String getObligationExternalIds() {
        return obligationExternalIds;
    }
    public void setObligationExternalIds(String obligationExternalIds) {
        this.obligationExternalIds = obligationExternalIds;
    }

    public String getObligationOwner() {
        return obligationOwner;
    }
    public void setObligationOwner(String obligationOwner) {
        this.obligationOwner = obligationOwner;
    }

    public String getObligationAssignees() {
        return obligationAssignees;
    }
    public void setObligationAssignees(String obligationAssignees) {
        this.obligationAssignees = obligationAssignees;
    }

    public String getObligationApprovalState() {
        return obligationApprovalState;
    }
    public void setObligationApprovalState(String obligationApprovalState) {
        this.obligationApprovalState = obligationApprovalState;
    }

    public String getObligationInterpretation() {
        return obligationInterpretation;
    }
    public void setObligationInterpretation(String obligationInterpretation) {
        this.obligationInterpretation = obligationInterpretation;
    }

    /**
     * Same live-list behaviour as the tag getters: changes to the returned list change this
     * config.
     */
    public List<Map<String, String>> getObligationCitations() {
        return obligationCitations;
    }
    /**
     * Swaps the list, so the two default citations survive only if the new list contains them.
     */
    public void setObligationCitations(List<Map<String, String>> obligationCitations) {
        this.obligationCitations = obligationCitations;
    }

    /**
     * Returns the list holding the ten default entries unless a setter has replaced it.
     */
    public List<Map<String, String>> getObligationTags() {
        return obligationTags;
    }
    public void setObligationTags(List<Map<String, String>> obligationTags) {
        this.obligationTags = obligationTags;
    }

    public String getControlObjectType() {
        return controlObjectType;
    }
    /**
     * Public like the other two type setters, so a loaded config can replace the SOXControl
     * default just as it replaces Mandate or Requirement.
     */
    public void setControlObjectType(String controlObjectType) {
        this.controlObjectType = controlObjectType;
    }

    public String getControlName() {
        return controlName;
    }
    public void setControlName(String controlName) {
        this.controlName = controlName;
    }

    public String getControlDescription() {
        return controlDescription;
    }
    public void setControlDescription(String controlDescription) {
        this.controlDescription = controlDescription;
    }

    public String getControlId() {
        return controlId;
    }
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public String getControlExternalIds() {
        return controlExternalIds;
    }
    public void setControlExternalIds(String controlExternalIds) {
        this.controlExternalIds = controlExternalIds;
    }

    public String getControlOwner() {
        return controlOwner;
    }
    public void setControlOwner(String controlOwner) {
        this.controlOwner = controlOwner;
    }

    public String getControlAssignees() {
        return controlAssignees;
    }
    public void setControlAssignees(String controlAssignees) {
        this.controlAssignees = controlAssignees;
    }

    public String getControlPolicyId() {
        return controlPolicyId;
    }
    public void setControlPolicyId(String controlPolicyId) {
        this.controlPolicyId = controlPolicyId;
    }

    public String getControlNextReviewDate() {
        return controlNextReviewDate;
    }
    public void setControlNextReviewDate(String controlNextReviewDate) {
        this.controlNextReviewDate = controlNextReviewDate;
    }

    public String getControlLastReviewDate() {
        return controlLastReviewDate;
    }
    public void setControlLastReviewDate(String controlLastReviewDate) {
        this.controlLastReviewDate = controlLastReviewDate;
    }

    public String getControlLastUpdatedDate() {
        return controlLastUpdatedDate;
    }
    public void setControlLastUpdatedDate(String controlLastUpdatedDate) {
        this.controlLastUpdatedDate = controlLastUpdatedDate;
    }

    public String getControlStatus() {
        return controlStatus;
    }
    public void setControlStatus(String controlStatus) {
        this.controlStatus = controlStatus;
    }

    public String getControlComments() {
        return controlComments;
    }
    public void setControlComments(String controlComments) {
        this.controlComments = controlComments;
    }

    /**
     * Live list again; callers that only read should not add to it.
     */
    public List<Map<String, String>> getControlTags() {
        return controlTags;
    }
    /**
     * Swaps the list, so a config given fewer entries than the nine defaults keeps only what it
     * was given.
     */
    public void setControlTags(List<Map<String, String>> controlTags) {
        this.controlTags = controlTags;
    }

    /**
     * Connection settings: only rcaUrl gets a default, and rcaApiKey is the one property that
     * RCAImportConfigService encrypts and decrypts.
     */
    private String rcaUrl;
    private String rcaApiKey;
    private String rcaOrganizationId;
    private String parentBusinessEntityPath;

    /**
     * Document block: the object type name plus twelve mapping strings, all set by the
     * constructor.
     */
    private String documentObjectType;
    private String documentTitle;
    private String documentDescription;
    private String documentId;
    private String documentIdentifier;
    private String documentContentSource;
    private String documentOwner;
    private String documentAssignees;
    private String documentInforcePublicationDate;
    private String documentPublicationDate;
    private String documentRegulator;
    private String documentType;
    /**
     * Each element is expected to be a map with a single "value" key, matching what the
     * constructor adds; the generic type itself allows any keys.
     */
    private List<Map<String, String>> documentTags = new ArrayList<>();

    /**
     * Obligation block: nine strings and two lists, the lists starting empty and filled by the
     * constructor.
     */
    private String obligationObjectType;
    private String obligationDescription;
    private String obligationId;
    private String obligationContentSource;
    private String obligationExternalIds;
    private String obligationOwner;
    private String obligationAssignees;
    private String obligationApprovalState;
    private String obligationInterpretation;
    private List<Map<String, String>> obligationCitations = new ArrayList<>();
    /**
     * Starts empty here and receives ten default entries in the constructor.
     */
    private List<Map<String, String>> obligationTags = new ArrayList<>();

    /**
     * Control block: thirteen strings, each given a default in the constructor.
     */
    private String controlObjectType;
    private String controlName;
    private String controlDescription;
    private String controlId;
    private String controlExternalIds;
    private String controlOwner;
    private String controlAssignees;
    private String controlPolicyId;
    private String controlNextReviewDate;
    private String controlLastReviewDate;
    private String controlLastUpdatedDate;
    private String controlStatus;
    private String controlComments;
    /**
     * Starts empty and receives nine default entries in the constructor.
     */
    private List<Map<String, String>> controlTags = new ArrayList<>();

}
