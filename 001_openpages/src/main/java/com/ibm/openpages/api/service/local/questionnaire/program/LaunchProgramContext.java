/*
 * Carries the shared, mutable state that each launch-program phase reads and fills in turn: the
 * program, its collected children, the chosen asset type, the maps linking assessments, assets,
 * assignees and names, and the emails waiting to be sent. The first constructor binds the context
 * to a running LaunchProgramProcess and takes the program id from that process. The second has no
 * parent and is used by LaunchProgramValidator to run checks only. The maps are returned live, so
 * phases add entries to them directly and later phases or the process see those entries.
 */
package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.LaunchProgramOptions;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.questionnaire.QuestionnaireAssessmentContext;
import com.openpages.sdk.OpenpagesSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchProgramContext extends QuestionnaireAssessmentContext
{
  /**
   * Running total of the phase weights completed so far, kept within 0 to 100 by
   * setLastCompletedPercent.
   */
  private int _lastCompletedPercent = 0;
  private final LaunchProgramProcess _parent;
  private final Id _programId;
  // parent asset type name => IAssociationNodes
  private Map<String, List<IAssociationNode>> children =
    new HashMap<String, List<IAssociationNode>>();
  /**
   * Set by a phase through setAssetContentTypeName; the validator uses its type name to look up
   * the asset nodes in children.
   */
  private Id assetContentTypeId;
  private int totalAsset;
  // assessment -> assignedTo
  private Map<Id, String> assessmentToAssignee = new HashMap<Id, String>();
  // assessment -> asset
  private Map<Id, Id> newAssessmentToAsset = new HashMap<Id, Id>();
  /**
   * Assessments that already existed for an asset; ValidateAssigneePhase adds these to the email
   * set only when the email option is all.
   */
  private Map<Id, Id> existingAssessmentToAsset = new HashMap<Id, Id>();
  // asset -> asset name
  private Map<Id, String> assetToName = new HashMap<Id, String>();
  private Id copyFromProgramId;
  // parent asset type name => child ids
  private Map<String, List<Id>> copyFromProgramChildren = new HashMap<String, List<Id>>();
  private List<EmailOptions> emailOptions = new ArrayList<EmailOptions>();
  private IGRCObject program;
  /**
   * 9 marks the email server as offline or in error; ValidateAssigneePhase then sends no email and
   * the validator returns a warning.
   */
  private int emailServerStatus; // 9 = email server offline or in error
  
  LaunchProgramContext(LaunchProgramProcess parent, LaunchProgramOptions options)
  {
    super(parent.getSession(), options);
    _parent = parent;
    _programId = Helper.convert(parent.getInternalObjId());
  }

  /**
   * Used for validation only, so getParentProcess returns null for this context.
   */
  LaunchProgramContext(Id programId, OpenpagesSession session, LaunchProgramOptions options)
  {
    super(session, options);
    _parent = null;
    _programId = programId;
  }

  public int getLastCompletedPercent()
  {
    return _lastCompletedPercent;
  }

  void setLastCompletedPercent(int lastCompletedPercent)
  {
    // Stored through normalizePercent, so a total that overshoots is held at 100.
    _lastCompletedPercent = normalizePercent(lastCompletedPercent);
  }

  public static int normalizePercent(int percent)
  {
    // Clamps to the range 0 to 100, for example 102 becomes 100, -5 becomes 0 and 40 stays 40.
    return percent > 100 ? 100 : (percent < 0 ? 0 : percent);
  }

  public LaunchProgramProcess getParentProcess()
  {
    return _parent;
  }

  public Id getProgramId()
  {
    return _programId;
  }

  @Override
  public LaunchProgramOptions getOptions()
  {
    return (LaunchProgramOptions) super.getOptions();
  }

  public Map<String, List<IAssociationNode>> getChildren()
  {
    return children;
  }

  public Id getCopyFromProgramId()
  {
    return copyFromProgramId;
  }

  public void setCopyFromProgramId(Id id)
  {
    copyFromProgramId = id;
  }

  public Map<String, List<Id>> getCopyFromProgramChildren()
  {
    return copyFromProgramChildren;
  }

  public Id getAssetContentTypeId()
  {
    return assetContentTypeId;
  }

  /**
   * Despite its name, this stores the asset content type id.
   */
  public void setAssetContentTypeName(Id id)
  {
    assetContentTypeId = id;
  }

  public void setEmailServerStatus(int emailServerStatus)
  {
    this.emailServerStatus = emailServerStatus;
    
  }

  public int getTotalAsset()
  {
    return totalAsset;
  }

  public void setTotalAsset(int totalAsset)
  {
    this.totalAsset = totalAsset;
  }

  public int getNewAssessmentCount()
  {
    // Counts only newly created assessments, not the existing ones.
    return newAssessmentToAsset.size();
  }

  public int getProcessedAsset()
  {
    // Counts the assets that have a recorded name, so it grows only as phases fill assetToName.
    return assetToName.size();
  }

  public IGRCObject getProgram()
  {
    return program;
  }

  public void setProgram(IGRCObject program)
  {
    this.program = program;
  }

  public Map<Id, String> getAssessmentToAssignee()
  {
    return assessmentToAssignee;
  }

  public Map<Id, Id> getNewAssessmentToAsset()
  {
    return newAssessmentToAsset;
  }

  public Map<Id, Id> getExistingAssessmentToAsset()
  {
    return existingAssessmentToAsset;
  }

  public List<EmailOptions> getEmailOptions()
  {
    return emailOptions;
  }

  public Map<Id, String> getAssetToName()
  {
    return assetToName;
  }

  public int getEmailServerStatus()
  {
    return emailServerStatus;
  }
}
