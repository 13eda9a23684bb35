/*
 * Holds one association audit entry: the object's id, name and type, who made the change, when,
 * and which of four operations took place. Values are set only through the protected constructor,
 * and each getter returns its field as stored.
 */
package com.ibm.openpages.api.service.local.audit;

import com.ibm.openpages.api.audit.IAssociationAuditLog;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IUser;

import java.util.Date;

public class AssociationAuditLog implements IAssociationAuditLog
{
	enum Operation
	{
		ADDED, 
		DELETED,
		ADDED_PRIMARY,
		REMOVED_PRIMARY
	}
	
	private Id grcObject;
	private Date modifiedDate;
	private IUser modifiedBy;
	private Operation op;
	private ITypeDefinition objectType;
	private String name;
	
	protected AssociationAuditLog(Id id, String name, IUser modifiedBy, Date date, Operation op, ITypeDefinition objectType)
	{
		this.grcObject = id;
		this.modifiedDate = date;
		this.modifiedBy = modifiedBy;
		this.name = name;
		this.objectType = objectType;
		this.op = op;
	}
	
	@Override
	public String getName() 
	{
		return name;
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
	public String getStatus() 
	{
		// The status is the enum constant's name, so ADDED_PRIMARY yields "ADDED_PRIMARY"; a null
		// operation throws NullPointerException here.
		return op.toString();
	}

	@Override
	public Id getId() 
	{
		return grcObject;
	}

	@Override
	public ITypeDefinition getObjectType() {
		return objectType;
	}
}
