package com.ibm.openpages.api.service.ejb.workflow.client;

import com.ibm.openpages.api.service.ejb.workflow.IWFServiceDelegate;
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
 * Service Factory implementation for the WFService
 */
public class WFServiceFactory extends AbstractOpenpagesService {

	private static final long serialVersionUID = -1049617815519775079L;
	private IWFServiceDelegate WFService;

	
	public WFServiceFactory(OpenpagesSession session, boolean connectToService)
		throws OpenpagesSessionException, OpenpagesServiceException
	{
		super(session, connectToService);
		// connect() runs whatever connectToService is, so a built factory has already looked up
		// its delegate or thrown.
		connect();
	}

	/**
	 * Looks up a delegate without a session, using the caller's token and lookup environment. Any
	 * lookup failure becomes an OpenpagesServiceException with error id -4 and the original as
	 * cause, the same id connect() uses.
	 */
	public static IWFServiceDelegate getWorkflowService(AuroraAccessToken accessToken, 
			Properties lookupEnv, int useLocal) throws OpenpagesServiceException
	{
		IWFServiceDelegate service = null;
		try
		{
			service = (IWFServiceDelegate)ServiceDelegateFactory.getDelegate(accessToken, 
					IWFServiceDelegate.class,
					useLocal,
					lookupEnv);
		}
		catch (Exception e)
		{
			throw new OpenpagesServiceException(accessToken, 
					ErrorMessageCache.getMessage(new ErrorMessageId(-4L)), 
					null,
					e);
		}
		return service;
	}
	   
	/**
	 * This method is used to connect to the ejb service delegate and
	 * get a reference object of it.
	 */
	protected void connect() throws OpenpagesSessionException, OpenpagesServiceException {
		// The base connect runs before the lookup. The delegate is fetched only once, so repeated
		// connect() calls keep the existing reference.
		super.connect();
		try {
 			if (WFService == null)
 			{	
				WFService = (IWFServiceDelegate)ServiceDelegateFactory.getDelegate(getAuroraSession().getAccessToken(),
																					IWFServiceDelegate.class,
																					isUseLocalService(),
																					getLookupEnv());
			}
		} catch(Exception e) {
			throw new OpenpagesServiceException(getAuroraSession().getAccessToken(), getErrorMessage(-4), null, e);
		}
	}
	
	
	
	
	
	
	/** 
	 * This method returns the service name.
	 * @see com.openpages.sdk.AbstractOpenpagesService#getName()
	 */
	public String getName() {
		return "WFServiceFactory";
	}

	/** 
	 * This method returns the service Description.
	 * @see com.openpages.sdk.AbstractOpenpagesService#getDescription()
	 */
	public String getDescription() {
		return "Service that supports the management of admin related functionality.";
	}

	
	/**
	 * This method returns the reference to WFService EJB delegate object.
	 * @return an instance of IWFServiceDelegate
	 */
	public IWFServiceDelegate getWFService() {
		return WFService;
	}

}
