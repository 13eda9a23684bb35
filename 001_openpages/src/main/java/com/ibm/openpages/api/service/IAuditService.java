package com.ibm.openpages.api.service;

import com.ibm.openpages.api.audit.AuditLogFilter;
import com.ibm.openpages.api.audit.IAuditLog;
import com.ibm.openpages.api.metadata.Id;

import java.util.List;

/**
 * The {@code IAuditService} interface contains methods to query audit log data related to changes made to 
 * OpenPages objects.
 */
public interface IAuditService {

	/**
	 * Get all the audit logs for a given object
	 * 
	 * @param objectId Id of the object for which we need audit logs.
	 * @return list of audit logs
	 */
	public List<IAuditLog> getAuditLog(
			Id objectId);
	
	/**
	 * Get the audit logs for a given object depending upon the filter applied. 
	 * 
	 * @param objectId Id of the object for which we need audit logs
	 * @param filter filter expression responsible for querying specific audit logs
	 * @return list of audit logs
	 */
	public List<IAuditLog> getAuditLog(
			Id objectId,
			AuditLogFilter filter);
	
	/**
	 * Gets the field audit log for a given object.
	 * 
	 * @param objectId Id of object for which the field audit is to be fetched.
	 * @return list of field audit logs
	 */
	public List<IAuditLog> getFieldAuditLog(
			Id objectId);

	/**
	 * Gets the association audit log for a given object.
	 *  
	 * @param objectId Id of object for which audit is needed
	 * @return list of association audit logs
	 */
	public List<IAuditLog> getAssociationAuditLog(
			Id objectId);


	/**
	 * Gets the field audit log for a given object depending upon the filter applied.
	 * 
	 * @param objectId Id of object for which the field audit log is to be fetched.
	 * @param filter filter expression responsible for querying specific field audit logs
	 *             
	 * @return list of field audit logs
	 */
	public List<IAuditLog> getFieldAuditLog(
			Id objectId,
			AuditLogFilter filter);

	/**
	 * Gets the association audit log for a given object depending upon the filter applied.
	 * 
	 * @param objectId Id of object for which the association audit is to be fetched.
	 * @param filter filter expression responsible for querying specific  association log.
	 * @return list of association audit log
	 */
	public List<IAuditLog> getAssociationAuditLog(
			Id objectId,
			AuditLogFilter filter);
}
