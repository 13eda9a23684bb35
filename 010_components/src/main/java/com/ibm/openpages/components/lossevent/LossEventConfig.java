package com.ibm.openpages.components.lossevent;

import com.ibm.openpages.components.addNewApp.AddNewAppConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * LossEventConfig.
 *
 */
public class LossEventConfig extends AddNewAppConfig implements Serializable {

  private static final long serialVersionUID = 3978071593530210722L;

  String defaultLocale;
  String submitterEmailFieldName;
  String submitterEmailSubjectParameters;
  String submitterEmailBodyParameters;
    
  private Map<String, LossEventLocaleConfig>  locales = new HashMap<String, LossEventLocaleConfig>();

  /**
   * @return the locales
   */
  public Map<String, LossEventLocaleConfig> getLocales() {
    return locales;
  }

  /**
   * @param locales the locales to set
   */
  public void setLocales(Map<String, LossEventLocaleConfig> locales) {
    this.locales = locales;
  }

  /**
   * @return the defaultLocale
   */
  public String getDefaultLocale() {
    return defaultLocale;
  }

  /**
   * @param defaultLocale the defaultLocale to set
   */
  public void setDefaultLocale(String defaultLocale) {
    this.defaultLocale = defaultLocale;
  }

  /**
   * @return the submitterEmailSubjectParameters
   */
  public String getSubmitterEmailSubjectParameters() {
    return submitterEmailSubjectParameters;
  }

  /**
   * @param submitterEmailSubjectParameters the submitterEmailSubjectParameters to set
   */
  public void setSubmitterEmailSubjectParameters(String submitterEmailSubjectParameters) {
    this.submitterEmailSubjectParameters = submitterEmailSubjectParameters;
  }

  /**
   * @return the submitterEmailBodyParameters
   */
  public String getSubmitterEmailBodyParameters() {
    return submitterEmailBodyParameters;
  }

  /**
   * @param submitterEmailBodyParameters the submitterEmailBodyParameters to set
   */
  public void setSubmitterEmailBodyParameters(String submitterEmailBodyParameters) {
    this.submitterEmailBodyParameters = submitterEmailBodyParameters;
  }

}
