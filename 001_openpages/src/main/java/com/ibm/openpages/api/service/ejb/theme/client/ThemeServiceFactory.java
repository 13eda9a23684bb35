/*
 * Supplies IThemeServiceDelegate instances in two ways: a static lookup for callers that hold a
 * token and lookup settings, and an instance tied to a session that connects when constructed and
 * keeps its delegate. Both paths wrap any lookup failure in OpenpagesServiceException.
 */
package com.ibm.openpages.api.service.ejb.theme.client;

import com.ibm.openpages.api.service.ejb.theme.IThemeServiceDelegate;
import com.openpages.aurora.service.framework.ServiceDelegateFactory;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.AbstractOpenpagesService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessageId;

import java.util.Properties;

public class ThemeServiceFactory extends AbstractOpenpagesService {

	/**
	 * Set by connect and reused afterwards; it stays null until a lookup succeeds.
	 */
	private IThemeServiceDelegate themeService;

	public ThemeServiceFactory (OpenpagesSession session, boolean useLocalService)
	throws OpenpagesSessionException,
	OpenpagesServiceException {
		super(session, useLocalService);
		// Runs after the base constructor has taken the session, because connect reads the
		// session's token and lookup settings.
		connect();	
	}

   /**
    * Looks up a new delegate on every call instead of keeping one, and passes lookupType to
    * ServiceDelegateFactory unchanged.
    */
   public static IThemeServiceDelegate getThemeService(AuroraAccessToken token, Properties env, int lookupType) throws OpenpagesServiceException {
    try {
    	return (IThemeServiceDelegate) ServiceDelegateFactory.getDelegate(token, IThemeServiceDelegate.class, lookupType, env);
    } 
    catch (Exception e) {
       throw new OpenpagesServiceException(
             token,
             ErrorMessageCache.getMessage(new ErrorMessageId(-4L)),
             null,
             e);
    }
 }
  
	@Override
	protected void connect() throws OpenpagesSessionException,
			OpenpagesServiceException {
		super.connect();
        try 
        {
           // Skips the lookup when a delegate is already held, so calling connect again reuses it.
           if (themeService == null) {
           	this.themeService = (IThemeServiceDelegate) ServiceDelegateFactory.getDelegate( getAuroraSession().getAccessToken(), IThemeServiceDelegate.class, isUseLocalService(), getLookupEnv());                                        
           }
        } 
        catch (Exception e) {
           throw new OpenpagesServiceException(
                 getAuroraSession().getAccessToken(),
                 getErrorMessage(-4),
                 null,
                 e);
        }				
	}
	
	public String getName() {
		return "ThemeServiceFactory";
	}

	public String getDescription() {
		return "Service that supports the management of theme-related functionality.";
	}

	public IThemeServiceDelegate getThemeService() {
		return themeService;
	}

	
}
