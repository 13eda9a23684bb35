/*
 * Holds one field change: the field's name and id, its old and new values, and who made the change
 * and when. AuditServiceImpl builds these with values that may be strings, lists of enum names,
 * doubles, dates or ids, and the getters return them as stored.
 */
package com.ibm.openpages.api.service.local.audit;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.audit.IFieldAuditLog;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IUser;

import java.util.Date;

/**
 * Concrete implementation of the {@link IFieldAuditLog} interface.
 *
 */
public class FieldAuditLog implements IFieldAuditLog {
	private String name;
	
	private Id id;
	
	private IUser modifiedBy;
	
	private Object oldValue;
	
	private Object newValue;
	
	private Date modifiedDate;
	
	/**
	 * Only id must be non-null; name, values, user and date are stored as given, including null.
	 */
	protected FieldAuditLog(String name, Id id, Object oldValue, Object newValue, IUser user, Date modifiedDate) {
		
		Check.checkNotNull(id, "id cannot be null.");
		this.name = name;
		this.id = id;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.modifiedBy = user;
		this.modifiedDate = modifiedDate;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getOldValue() {
		return oldValue;
	}

	@Override
	public Object newValue() {
		return newValue;
	}

	@Override
	public IUser modifiedBy() {
		return modifiedBy;
	}

	@Override
	public Date modifiedDate() {
		return modifiedDate;
	}

	@Override
	public Id getId() {
		return id;
	}

}
