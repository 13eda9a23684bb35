package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.AccessDeniedException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.ISecurityService;

public class ParameterUtils 
{
	private static final String SECURITY_ACCESS_CHECK_NOT_ALLOWED = 
					"User is not permitted to check permissions for other security principals";
	
	/**
	 * Static class. No public constructor.
	 */
	private ParameterUtils()
	{
	}

	/**
	 * Method that resolves a user given in either the username form or the id form
	 * if it is present, otherwise returns the current user.
	 * 
	 * @param userName the user name or id
	 * @param securityService the security service
	 * @return the IUser
	 * @throws AccessDeniedException if the user is not authorized to make the selected
	 * call.
	 */
	public static IUser processAdminUserParameter(
					final String userName, 
					final ISecurityService securityService)
		throws AccessDeniedException
	{
		IUser result = null; 

		// Blank or whitespace-only input means no user was given, and the call resolves to the
		// current user.
		if (userName != null && ! "".equals(userName.trim()))
		{
			final IUser currentUser = securityService.getCurrentUser();
			// Security administrators and super administrators may resolve any user. Everyone else
			// may resolve only themselves.
			boolean isSecurityAdmin = currentUser.isSecurityAdministrator() ||
									  securityService.isSuperAdministrator(currentUser);
			// Numeric input is always treated as an id, so a user whose name is all digits can be
			// reached only by id.
			if (IdentifierUtils.isOpenPagesId(userName))
			{
				// Determine if we need security administrator privileges.
				Id incomingUserId = new Id(userName);
				// Access is checked before the lookup, so a refused caller gets
				// AccessDeniedException whether or not the target exists.
				if (! currentUser.getId().equals(incomingUserId)
					&& ! isSecurityAdmin)
				{
					throw new AccessDeniedException(SECURITY_ACCESS_CHECK_NOT_ALLOWED);
				}
				result = securityService.getUser(new Id(userName));
			}
			else
			{
				
				// The name comparison is exact and case-sensitive.
				if (! currentUser.getName().equals(userName)
					&& ! isSecurityAdmin)
				{
					throw new AccessDeniedException(SECURITY_ACCESS_CHECK_NOT_ALLOWED);
				}
				result = securityService.getUser(userName);
			}
		}
		else
		{
			result = securityService.getCurrentUser();
		}
		
		return result;
	}
	
}
