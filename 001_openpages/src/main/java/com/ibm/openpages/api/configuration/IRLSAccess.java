package com.ibm.openpages.api.configuration;

import java.util.List;

/**
 * <p>
 * This class is used to represent a row level security access entry.
 * </p>
 *
 */

public interface IRLSAccess{


  /**
   * @return the permission of this access entry
   */
  public Permissions getPermission();

  /**
   * @param mode the permission of this access entry
   */
  public void setPermission(Permissions mode);

  /**
   * @return whether this access entry is enabled
   */
  public Boolean isEnabled();

  /**
   * @param enabled Boolean represents if have access to an action
   */
  public void setEnabled(Boolean enabled);

  /**
   * @return the nested access entries
   */
  public List<IRLSAccess> getSet();
}
