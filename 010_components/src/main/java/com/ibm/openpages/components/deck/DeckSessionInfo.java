package com.ibm.openpages.components.deck;

import java.util.Map;

/**
 * Defines the fields specified by session info map.
 *
 */
public interface DeckSessionInfo {

  /**
   * User name.
   */
  public static final String USER_NAME = "userName";
  
  /**
   * User first name.
   */
  public static final String USER_FIRST_NAME = "firstName";
  
  /**
   * User last name.
   */
  public static final String USER_LAST_NAME = "lastName";
  
  /**
   * Year pattern.
   */
  public static final String YEAR_PATTERN = "yearPattern";
  
  /**
   * Month / Day pattern.
   */
  public static final String MONTH_DAY_PATTERN = "monthDayPattern";
  
  /**
   * Date pattern.
   */
  public static final String DATE_PATTERN = "datePattern";
  
  /**
   * Date/Time pattern.
   */
  public static final String DATE_TIME_PATTERN  = "dateTimePattern";
  
  /**
   * Gets the current session info.
   * 
   * @return Map
   */
  Map<String, Object> getSessionInfo();
  
  /**
   * Sets the session info.
   * 
   * @param sessionInfo The session info
   */
  void setSessionInfo(Map <String, Object> sessionInfo);
  
}
