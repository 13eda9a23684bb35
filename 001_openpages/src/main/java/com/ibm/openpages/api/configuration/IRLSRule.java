/*
 * Declares the contract for a row level security rule: its name, description, conditions string,
 * enabled flag and logical operator, plus the access entries it grants, which can be read whole or
 * looked up by an int level.
 */
package com.ibm.openpages.api.configuration;

import com.ibm.openpages.api.metadata.LogicalOperatorType;

import java.util.List;

/**
 * <p>
 * Provides access rules based on object field properties for users.
 * </p>
 *
 */

public interface IRLSRule{

  public LogicalOperatorType getLogicalOperatorType();
  public void setLogicalOperatorType(LogicalOperatorType logicalOperatorType);

  public String getName();
  public void setName(String name);

  public String getDescription();
  public void setDescription(String description);

  public String getConditions();
  public void setConditions(String conditions);

  public Boolean isEnabled();
  public void setEnabled(Boolean enabled);

  /**
   * Each IRLSAccess entry pairs a Permissions value with an enabled flag and may hold nested
   * entries.
   */
  public List<IRLSAccess> getAccess();
  public boolean isAccessOn(int level);
  public IRLSAccess getAccessFor(int level);
  public void setAccess(List<IRLSAccess> access);
}
