/*
 * Adapts an SDK row-level-security access entry (RLSAccess) to IRLSAccess. Permissions are
 * translated between the enum and the SDK's integer type codes by two matching switch tables, so a
 * value written with setPermission reads back as the same enum. The enabled flag maps onto the
 * entry's selected flag, and getSet wraps SDK entries in new instances that share this metadata
 * service.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IRLSAccess;
import com.ibm.openpages.api.configuration.Permissions;
import com.ibm.openpages.api.service.IMetaDataService;
import com.openpages.sdk.admin.rls.RLSAccess;

import java.util.ArrayList;
import java.util.List;

public class RLSAccessImpl implements IRLSAccess{

    private final IMetaDataService metadata;
	
    protected final RLSAccess rlsAccess;

    RLSAccessImpl(RLSAccess rlsAccess ,  IMetaDataService metadata)
    {
		Check.checkNotNull(rlsAccess, "rlsAccess cannot be null.");
		this.rlsAccess = rlsAccess;
		this.metadata=metadata;

	}

    public Permissions getPermission() {
    	int type = rlsAccess.getType();
    	Permissions access = getPermissionType(type); 
		return access;
	}

	public void setPermission(Permissions type) {
		Integer access = setPermissionType(type);
		rlsAccess.setType(access);
	}
	

	public Boolean isEnabled() {
		return rlsAccess.getSelected();
	}

	public void setEnabled(Boolean enabled) {
		rlsAccess.setSelected(enabled);
		
	}

	/**
	 * Wraps each entry of the list returned by RLSAccess.getSet() in a new RLSAccessImpl with the
	 * same metadata service; the returned list is new on each call.
	 */
	public List<IRLSAccess> getSet() {
		List<IRLSAccess> irlsaccesses = new ArrayList();
		List<RLSAccess> rlsaccesses = new ArrayList<RLSAccess>();
		RLSAccess rlsAccess = this.rlsAccess;
		rlsaccesses = RLSAccess.getSet();
		for (RLSAccess rl : rlsaccesses)
		{
			RLSAccessImpl newRLSAccessImpl = new RLSAccessImpl(rl,metadata);
			irlsaccesses.add(newRLSAccessImpl);
		}
		return irlsaccesses;
	}

	/**
	 * Unlisted codes throw OpenPagesException instead of returning null; for example, type 2 gives
	 * WRITE and type 6 throws.
	 */
	private Permissions getPermissionType(int type) {
		
		Permissions access = null;
		switch(type)
		{
			case 99999: access=Permissions.FOLDERBASEDSECURITY;
			break;
			case 1: access=Permissions.READ;
			break;
			case 2: access=Permissions.WRITE;
			break;
			case 3: access=Permissions.MANAGE;
			break;
			case 4: access=Permissions.DELETE;
			break;
			case 5: access=Permissions.ASSOCIATE;
			break;
			case 7: access=Permissions.CREATE;
			break;
			default: throw new OpenPagesException("Invalid RLS Access " + type);
		}
		return access;
	}
	
	/**
	 * Inverse of getPermissionType; for example, CREATE gives 7, and a null argument fails at the
	 * switch with NullPointerException.
	 */
	private Integer setPermissionType(Permissions type) {
		
		Integer i = null;
		switch(type)
		{
			case FOLDERBASEDSECURITY: i=99999;
			break;
			case READ: i=1;
			break;
			case WRITE: i=2;
			break;
			case MANAGE: i=3;
			break;
			case DELETE: i=4;
			break;
			case ASSOCIATE: i=5;
			break;
			case CREATE: i=7;
			break;
			default: throw new OpenPagesException("Invalid logical operator " + type);
		}
		return i;
		
	}

}
