package com.ibm.openpages.api.configuration;

import java.util.List;

/**
 * <p>
 * Provides field level security access rules based on object field properties for users.
 * </p>
 *
 */

public interface IFLSRule {

  public String getName();
  public void setName(String name);

  public String getDescription();
  public void setDescription(String description);

  public String getConditions();
  public void setConditions(String conditions);

  /**
   * Returns a boxed Boolean that may be null; unboxing a null value throws NullPointerException.
   */
  public Boolean isEnabled();
  public void setEnabled(Boolean enabled);

  public List<IFLSPropertyAccess> getAccess();
  public void setAccess(List<IFLSPropertyAccess> access);
}
