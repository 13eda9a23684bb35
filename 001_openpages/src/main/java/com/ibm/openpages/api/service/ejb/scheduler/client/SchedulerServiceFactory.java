/*
 * Obtains and holds the scheduler service delegate for an OpenPages session. Construction runs the
 * base setup and then connect. connect first lets the base class connect, then asks
 * ServiceDelegateFactory for an ISchedulerServiceDelegate using the session's access token, the
 * local-service flag and the lookup environment. Callers then reach scheduler operations through
 * getSchedulerService.
 */
package com.ibm.openpages.api.service.ejb.scheduler.client;

import com.ibm.openpages.api.service.ejb.scheduler.ISchedulerServiceDelegate;
import com.openpages.aurora.service.framework.ServiceDelegateFactory;
import com.openpages.sdk.AbstractOpenpagesService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;

public class SchedulerServiceFactory extends AbstractOpenpagesService
{
    /**
     * Version UID field.
     */
    private static final long serialVersionUID = 9193380151156059205L;
     
    /**
     * SchedulerService Delegate
     */
    private ISchedulerServiceDelegate schedulerService;

    /**
     * Constructor
     * 
     * @param session OPENPAGES session
     * @param connect flag passed on to the base service
     */
    public SchedulerServiceFactory( OpenpagesSession session, boolean connect ) throws OpenpagesSessionException, OpenpagesServiceException
    {
        super( session, connect );

        // connect is called here explicitly, whatever value of the connect flag was handed to the
        // base constructor.
        connect();
    }

    /**
     * Connect to the underlying service, get the service delegate.
     */
    @Override
    protected void connect() throws OpenpagesSessionException, OpenpagesServiceException
    {
        super.connect();

        try
        {
            // The null check keeps the first delegate obtained, so a repeated connect only repeats
            // the base connect.
            if ( this.schedulerService == null )
            {
                this.schedulerService = ( ISchedulerServiceDelegate ) ServiceDelegateFactory.getDelegate(
                    this.getAuroraSession().getAccessToken(), ISchedulerServiceDelegate.class, isUseLocalService(), getLookupEnv() );
            }
        }
        catch ( Exception e )
        {
            // Any lookup failure, including a failed cast to ISchedulerServiceDelegate, is
            // rethrown as OpenpagesServiceException with the session token, the message for id -4
            // and the original cause.
            throw new OpenpagesServiceException( this.getAuroraSession().getAccessToken(), this.getErrorMessage( -4 ),
                null, e );
        }
    }

    public String getName()
    {
        return "SchedulerServiceFactory";
    }

    public String getDescription()
    {
        return "Service that supports the management of scheduled jobs.";
    }
    
    /**
     * @return the schedulerService
     */
    public ISchedulerServiceDelegate getSchedulerService()
    {
        // Set by connect during construction; if the lookup fails, the constructor throws instead
        // of returning a factory.
        return schedulerService;
    }
}
