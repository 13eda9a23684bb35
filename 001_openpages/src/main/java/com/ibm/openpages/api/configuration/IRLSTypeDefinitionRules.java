package com.ibm.openpages.api.configuration;

import com.ibm.openpages.api.metadata.ITypeDefinition;

import java.util.List;

/**
 * <p>
 * Provides row level security access rules for users:
 * TypeDefinition, Rules, FLS Rules, Enabled
 * </p>
 *
 */

public interface IRLSTypeDefinitionRules {
  public ITypeDefinition getTypeDefinition();
  /**
   * Takes the full ITypeDefinition that getTypeDefinition returns, not an Id, whatever the
   * parameter name says.
   */
  public void setTypeDefinitionId(ITypeDefinition typeDefinitionId);

  public List<IRLSRule> getRules();
  public void setRules(List<IRLSRule> rules);
  public void addRule(IRLSRule rule);

  public List<IFLSRule> getFlsRules();
  public void setFLsRules(List<IFLSRule> rules);
  public void addFlsRule(IFLSRule rule);

  /**
   * Boxed and may be null.
   */
  public Boolean isEnabled();
  public void setEnabled(Boolean enabed);
}
