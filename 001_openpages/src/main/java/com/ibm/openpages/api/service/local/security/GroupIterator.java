/*
 * Adapts a list of platform actors into an iterator of API security principals, loading each user
 * or group record from the platform security service only when next() reaches it. The constructor
 * takes the list's own iterator and the service facade, so the list must not be structurally
 * changed while iteration is under way. hasNext only delegates to that iterator, while each next()
 * costs one service lookup and wraps the record in UserImpl or GroupImpl, which share the same
 * facade. Removal is not supported.
 */
package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.ibm.openpages.api.service.local.Messages;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.Group;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.security.User;

import java.util.Iterator;
import java.util.List;

public class GroupIterator implements Iterator<ISecurityPrincipal>{
	
	/**
	 * Cursor over the caller's list; only next() advances it.
	 */
	private Iterator<Actor> actorIt = null;
	private SecurityService opSecurityService = null;
	private SecurityServiceImpl securityService = null;
	
	GroupIterator (List<Actor> actors, SecurityServiceImpl securityService){
		actorIt =  actors.iterator();
		this.securityService = securityService;
		this.opSecurityService = securityService.getOpSecurityService();
	}
	
	public boolean hasNext(){
		return actorIt.hasNext();
	}
	
	/**
	 * Session and service failures become OpenPagesException naming "next", and a missing actor
	 * becomes ObjectNotFoundException carrying its numeric id. An actor whose type is neither 1
	 * nor 2 yields null rather than an exception.
	 */
	public ISecurityPrincipal next(){
		ISecurityPrincipal securityPrincipal = null;
		// Once the list is exhausted, this throws NoSuchElementException before any lookup is
		// made.
		Actor opActor = actorIt.next();
		try{
			// actor type 1 is a user, 2 is a group
			if (opActor.getType().intValue()==1){
				User opUser = null;
				opUser = opSecurityService.getUser(opActor.getActorId());
				securityPrincipal = new com.ibm.openpages.api.service.local.security.UserImpl(opUser, this.securityService);
			}
			else if (opActor.getType().intValue()==2){
				Group opGroup = null;
				opGroup = opSecurityService.getGroup(opActor.getActorId());
				securityPrincipal = new com.ibm.openpages.api.service.local.security.GroupImpl(opGroup,this.securityService);	
			}
		}catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"next"}),e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"next"}),e);
		} catch (ActorNotFoundException e) {
			throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{Long.valueOf(opActor.getActorId().getId())}));
		}
		return securityPrincipal;
	}
	
	public void remove(){
		throw new UnsupportedOperationException();
	}

}
