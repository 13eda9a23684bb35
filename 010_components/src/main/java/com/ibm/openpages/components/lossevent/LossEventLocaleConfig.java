package com.ibm.openpages.components.lossevent;

import java.io.Serializable;

/**
 * The user the loss event app signs in as for one locale. The password is stored encrypted.
 */
public class LossEventLocaleConfig implements Serializable {

  private static final long serialVersionUID = -2519694187433750841L;

  private String user;
  private String password;
  private boolean enabled;

  /**
   * @return the user
   */
  public String getUser() {
    return user;
  }

  /**
   * @param user the user to set
   */
  public void setUser(String user) {
    this.user = user;
  }

  /**
   * @return the password
   */
  public String getPassword() {
    return password;
  }

  /**
   * @param password the password to set
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * @return whether the locale is offered
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * @param enabled whether the locale is offered
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
