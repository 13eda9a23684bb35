package com.ibm.openpages.api.service.ejb.configuration.impl;

import com.openpages.aurora.service.framework.ServiceException;

/**
 * Top-level service exception for the <code>ConfigurationSvc</code>.
 *
 */
public class ConfigurationSvcException extends ServiceException
{

  /**
   * The class serialization version unique id.
   */
  private static final long serialVersionUID = 5240991451038165807L;

  /**
   * {@inheritDoc}
   */
  public ConfigurationSvcException(String msg, Exception e)
  {
    super(msg, e);
  }

  /**
   * {@inheritDoc}
   */
  public ConfigurationSvcException(Exception e)
  {
    // AbstractRespViewContainerManager wraps every unexpected failure through this constructor
    // after marking the transaction rollback-only.
    super(e);
  }
}
