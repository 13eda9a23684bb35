/*
 * Obtains configuration service delegates through ServiceDelegateFactory in two ways: a static
 * method looks one up for any access token and lookup environment, while an instance built from a
 * session connects during construction and caches its delegate for getConfigurationSvc(). Both
 * paths wrap any lookup failure in an OpenpagesServiceException carrying message id -4 and the
 * original exception as its cause.
 */
package com.ibm.openpages.api.service.ejb.configuration.client;

import com.ibm.openpages.api.service.ejb.configuration.IConfigurationSvcDelegate;
import com.openpages.aurora.service.framework.ServiceDelegateFactory;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.AbstractOpenpagesService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessageId;

import java.util.Properties;

/**
 * Factory that provides access to <code>ConfigurationSvcDelegate</code> components.
 *
 */
public class ConfigurationSvcFactory extends AbstractOpenpagesService
{

  /** The generated class serial version UID. */
  private static final long serialVersionUID = -1049617815519775079L;

  /**
   * Cached delegate, filled by connect() during construction and kept across later connect()
   * calls.
   */
  private IConfigurationSvcDelegate configSvc;

  /**
   * Constructor.
   * 
   * @param theSession <code>OpenpagesSession</code>
   * @throws OpenpagesSessionException
   * @throws OpenpagesServiceException
   */
  public ConfigurationSvcFactory(OpenpagesSession theSession)
    throws OpenpagesSessionException, OpenpagesServiceException
  {
    super(theSession, true);
    // Connecting here means a constructed factory already holds its delegate; if the lookup fails
    // the constructor throws and no factory is returned.
    connect();
  }

  /**
   * Factory method for creating <code>ConfigurationSvcDelegate</code> components.
   * 
   * @param token <code>AuroraAccessToken</code>
   * @param lookupEnv
   * @return <code>ConfigurationSvcDelegate</code>
   * @throws OpenpagesServiceException
   */
  public static IConfigurationSvcDelegate getConfigurationSvc(AuroraAccessToken token, Properties lookupEnv)
    throws OpenpagesServiceException
  {
    try
    {
      // Each call performs a fresh lookup; nothing is cached on this static path.
      return (IConfigurationSvcDelegate) ServiceDelegateFactory.getDelegate(token,
        com.ibm.openpages.api.service.ejb.configuration.IConfigurationSvcDelegate.class, lookupEnv);
    }
    catch (Exception e)
    {
      // Any exception, checked or runtime, is wrapped so callers only deal with
      // OpenpagesServiceException.
      throw new OpenpagesServiceException(token, ErrorMessageCache.getMessage(new ErrorMessageId(-4l)),
        null, e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void connect() throws OpenpagesSessionException, OpenpagesServiceException
  {
    // The base connect runs first because the lookup below reads the access token and lookup
    // environment from the session.
    super.connect();
    try
    {
      // Looks up only when nothing is cached, so repeated connect() calls keep the first delegate.
      if (configSvc == null)
      {
        configSvc = (IConfigurationSvcDelegate) ServiceDelegateFactory.getDelegate(getAuroraSession()
          .getAccessToken(), IConfigurationSvcDelegate.class, getLookupEnv());
      }
    }
    catch (Exception e)
    {
      throw new OpenpagesServiceException(getAuroraSession().getAccessToken(), getErrorMessage(-4), null, e);
    }
  }

  public String getName()
  {
    return "ConfigurationSvcFactory";
  }

  public String getDescription()
  {
    return "Service that supports the management of admin related functionality.";
  }

  /**
   * Returns the <code>ConfigurationSvc</code> reference.
   * 
   * @return <code>IConfigurationSvcDelegate</code>
   */
  public IConfigurationSvcDelegate getConfigurationSvc()
  {
    // Non-null whenever getDelegate returned a delegate, since the constructor only completes
    // after connect() succeeds.
    return configSvc;
  }
}
