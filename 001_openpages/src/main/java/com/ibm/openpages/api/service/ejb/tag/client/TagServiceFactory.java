/*
 * Obtains the tag service delegate for an OpenPages session and caches it. The constructor runs
 * the base setup and then connect, which looks up the delegate through ServiceDelegateFactory
 * using the session's access token, local-service flag and lookup environment. getTagService then
 * returns that cached delegate. A static variant does the same lookup straight from an access
 * token. Any lookup failure is rethrown as OpenpagesServiceException carrying the original cause.
 */
package com.ibm.openpages.api.service.ejb.tag.client;

import com.ibm.openpages.api.service.ejb.tag.ITagServiceDelegate;
import com.openpages.aurora.service.framework.ServiceDelegateFactory;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.AbstractOpenpagesService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessageId;

import java.util.Properties;

public class TagServiceFactory extends AbstractOpenpagesService {
	private static final long serialVersionUID = -6887795081226285478L;
	private ITagServiceDelegate tagService;

	public TagServiceFactory(OpenpagesSession session, boolean useLocalService) throws OpenpagesSessionException,
			OpenpagesServiceException {
		super(session, useLocalService);
		// The lookup runs only after the base constructor, which sets up the session the access
		// token is read from.
		connect();
	}

	// looks up the tag service directly from an access token, without a session
	public static ITagServiceDelegate getTagService(AuroraAccessToken accessToken, Properties env, int useLocalService)
			throws OpenpagesServiceException {
		try {
			return (ITagServiceDelegate) ServiceDelegateFactory.getDelegate(accessToken, ITagServiceDelegate.class,
					useLocalService, env);
		} catch (Exception e) {
			throw new OpenpagesServiceException(accessToken,
					ErrorMessageCache.getMessage(new ErrorMessageId(-4L)),
					null, e);
		}
	}

	@Override
	protected void connect() throws OpenpagesSessionException, OpenpagesServiceException {
		super.connect();

		try {
			// The null check makes later connect calls reuse the first delegate instead of looking
			// it up again.
			if (tagService == null) {
				tagService = (ITagServiceDelegate) ServiceDelegateFactory.getDelegate(
						this.getAuroraSession().getAccessToken(),
						ITagServiceDelegate.class, isUseLocalService(), getLookupEnv());
			}
		} catch (Exception e) {
			throw new OpenpagesServiceException(this.getAuroraSession().getAccessToken(),
					getErrorMessage(-4),
					null, e);
		}
	}

	public String getName() {
		return "TagServiceFactory"; 
	}

	public String getDescription() {
		return "Service that supports the management of tag-related functionality.";
	}

	public ITagServiceDelegate getTagService() {
		return tagService;
	}
}
