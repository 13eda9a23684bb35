package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IUser;

import java.util.Iterator;
import java.util.List;

/**
 * This iterator iterates over the users of a list of user ids.
 */
public class UserIterator implements Iterator<IUser> {
	// the list of users to be iterated over
	private List<Id> users;

	// the security service. This is used to map the wrapper
	// into a user instance.
	SecurityServiceImpl securityService;

	// iterator over the user ids
	Iterator<Id> userIdIt;

	/**
	 * The given list is kept, not copied, so changing it while iterating affects this iterator.
	 */
	UserIterator(List<Id> users, SecurityServiceImpl securityService) {
		this.users = users;
		this.securityService = securityService;
		userIdIt = this.users.iterator();
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		return userIdIt.hasNext();
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#next()
	 */
	public IUser next() {
		Id userId = userIdIt.next();
		// Each user is looked up only when next() reaches its id, so a lookup failure surfaces
		// from next().
		IUser user = securityService.getUser(userId);
		return user;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#remove()
	 */
	public void remove() {
		// unimplemented
		throw new UnsupportedOperationException();
	}
}
