/*
 * Turns the repository audit trail of one object into a list of IAuditLog entries covering
 * association changes, Name, Description and Title changes, and other property changes. Each
 * public getter sets the two instance flags and delegates to the private getAuditLog. That method
 * fetches a ResourceLog once, narrowed by dates or reporting period when the filter asks, then
 * hands it to getAssociationAuditLogs, getFieldAuditLogs or both. Those builders append to one
 * shared list, resolving each modifier through the security service and each type or property
 * through metadata services, and formatting property values before wrapping them in FieldAuditLog.
 */
package com.ibm.openpages.api.service.local.audit;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.InvalidArgumentException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.audit.AuditLogFilter;
import com.ibm.openpages.api.audit.IAuditLog;
import com.ibm.openpages.api.audit.IFieldAuditLog;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.AssociationFilter;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IAuditService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.openpages.aurora.common.objectid.ResourceId;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.BundleTypeNotFoundException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.metadata.PropertyTypeNotFoundException;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.AssociationLog;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.LogOptions;
import com.openpages.sdk.repository.PropertyLog;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceDescriptionLog;
import com.openpages.sdk.repository.ResourceLog;
import com.openpages.sdk.repository.ResourceNameLog;
import com.openpages.sdk.repository.ResourceTitleLog;
import com.openpages.sdk.repository.VersionLog;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class uses the OpenPages SDK to build field and association audit logs
 * from the audit trail returned by {@link RepositoryService#getAuditTrail(ResourceId, LogOptions)}.
 *
 */
public class AuditServiceImpl extends BaseService implements IAuditService {

	/**
	 * Resolves the content type of each association log entry to an ITypeDefinition, and supplies
	 * the Name, Description and Title field definitions.
	 */
	private final IMetaDataService metaDataService;
	/**
	 * Turns the modifier recorded on each log entry into an IUser.
	 */
	private final ISecurityService securityService;
	/**
	 * Set by each public getter just before it passes the value on; the private getAuditLog reads
	 * its parameters, not these fields.
	 */
	private boolean fieldAuditLogs;
	private boolean associationAuditLogs;
	
	/**
	 * Both flags start true, matching the behaviour of the unfiltered getAuditLog.
	 */
	public AuditServiceImpl(OpenpagesSession session, IServiceFactory serviceFactory) {
		super(session);
		this.metaDataService = serviceFactory.createMetaDataService();
		this.securityService = serviceFactory.createSecurityService();
		this.associationAuditLogs = true;
		this.fieldAuditLogs = true;
	}
	
	/**
	 * Returns association entries followed by field entries, with no filter applied.
	 */
	@Override
	public List<IAuditLog> getAuditLog(Id id){
		this.associationAuditLogs = true;
		this.fieldAuditLogs = true;
		return getAuditLog(id, null, fieldAuditLogs, associationAuditLogs);
	}
		
	/**
	 * Like the one-argument form, but narrowed by the filter's field set, association type set and
	 * date or reporting-period settings.
	 */
	@Override
	public List<IAuditLog> getAuditLog(Id id, AuditLogFilter filter){
		this.associationAuditLogs = true;
		this.fieldAuditLogs = true;
		return getAuditLog(id, filter, fieldAuditLogs, associationAuditLogs);
	}
	
	/**
	 * Returns field entries only; the association builder is not called.
	 */
	@Override
	public List<IAuditLog> getFieldAuditLog(Id id){
		this.associationAuditLogs = false;
		this.fieldAuditLogs = true;
		return getAuditLog(id, null, fieldAuditLogs, associationAuditLogs);
	}
	
	/**
	 * Returns association entries only, so no field definitions or property types are loaded.
	 */
	@Override
	public List<IAuditLog> getAssociationAuditLog(Id id){
		this.fieldAuditLogs = false;
		this.associationAuditLogs = true;
		return getAuditLog(id, null, fieldAuditLogs, associationAuditLogs);
	}
	
	@Override
	public List<IAuditLog> getFieldAuditLog(Id id, AuditLogFilter filter){
		this.associationAuditLogs = false;
		this.fieldAuditLogs = true;
		return getAuditLog(id, filter, fieldAuditLogs, associationAuditLogs);
	}
	
	@Override
	public List<IAuditLog> getAssociationAuditLog(Id id, AuditLogFilter filter){
		this.fieldAuditLogs = false;
		this.associationAuditLogs = true;
		return getAuditLog(id, filter, fieldAuditLogs, associationAuditLogs);
	}
	

	/**
	 * Shared body of every public getter. An empty field set or association type set in the filter
	 * is treated as no filter, so the builders receive null and keep every entry. When both the
	 * date flag and the reporting-period flag are set, the date range wins.
	 */
	private List<IAuditLog> getAuditLog( Id grcObject, AuditLogFilter filter,
			boolean fieldLogs, boolean associationLogs ) {
		
		// Sits outside the try block, so a null id fails with Check's own exception rather than
		// being wrapped in OpenPagesException.
		Check.checkNotNull(grcObject, "grcObject cannot be null.");
		
		List<IAuditLog> auditLogs = new ArrayList<IAuditLog>();
		
		ResourceId grcObjectId = Helper.convert(ResourceId.class,  grcObject );
		
		// Default options are passed unchanged to every getAuditTrail overload below.
		LogOptions logOptions = new LogOptions();
		
		ResourceLog resourceLogs = null;
		
		Set<IFieldDefinition> fieldFilters = null;
		AssociationFilter associationFilter = null;
		
		try {
			RepositoryService repositoryService = session.getRepositoryService();
			
			if(filter != null){				
				
				if(!filter.getFieldFilters().isEmpty()){
					fieldFilters = filter.getFieldFilters();
				}
				
				if(!filter.getAssociationFilter().getTypeFilters().isEmpty()){
					associationFilter = filter.getAssociationFilter();
				}
				if( filter.isFilterByDates() ){
					Check.checkNotNull(filter.getStartDate(), "StartDate cannot be null.");
					Check.checkNotNull(filter.getEndDate(), "EndDate cannot be null.");
					resourceLogs = repositoryService.getAuditTrail( grcObjectId, filter.getStartDate(), filter.getEndDate(), logOptions );
				} else if( filter.isFilterByReportingPeriod() ){
					Check.checkNotNull(filter.getReportingPeriod(), "ReportingPeriodId cannot be null.");
					LabelId reportingPeriodId = Helper.convert(LabelId.class, filter.getReportingPeriod().getId());
					// A reporting period id of -1 is passed to the repository as a null label
					// instead of as a real label id.
					if( reportingPeriodId.getId() == -1){
						resourceLogs = repositoryService.getAuditTrail( grcObjectId, logOptions, null );
					}else{
						resourceLogs = repositoryService.getAuditTrail( grcObjectId, logOptions, reportingPeriodId );
					}
				}else {
					resourceLogs = repositoryService.getAuditTrail( grcObjectId, logOptions );
				}				
			}else{
				resourceLogs = repositoryService.getAuditTrail( grcObjectId, logOptions );
			}			
			
			// When both kinds are requested the association entries are appended first, so they
			// come before the field entries in the result.
			if( fieldLogs && associationLogs ){				
				getAssociationAuditLogs(auditLogs, resourceLogs, associationFilter);				
				getFieldAuditLogs(auditLogs, resourceLogs, fieldFilters);				
			}else if( fieldLogs ){				
				getFieldAuditLogs(auditLogs, resourceLogs, fieldFilters);
			}else{				
				getAssociationAuditLogs(auditLogs, resourceLogs, associationFilter);
			}			
			return auditLogs;
		} catch (AccessDeniedException e) {
			throw new com.ibm.openpages.api.AccessDeniedException(Messages
					.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{grcObject}), e);
		} catch (Exception e) {
			throw new OpenPagesException(Messages
					.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getAuditLog"}), e);
		}
	}

	/**
	 * Appends one AssociationAuditLog per association log of every version, in version order, to
	 * auditLogs and returns that same list. With a filter, an entry is kept only if the name of
	 * its content type equals the name of one of the filter's type definitions, so matching is by
	 * name, not by id.
	 */
	public List<IAuditLog> getAssociationAuditLogs(List<IAuditLog> auditLogs, ResourceLog resourceLogs, AssociationFilter associationFilter) {
		
		// Only version logs are read here; the separate name, description and title logs are
		// handled by the field builders.
		List<VersionLog> versionLogs = resourceLogs.getVersionLog();	
		
		Set<String> contentTypeFilter = null;
		if(associationFilter != null){
			Set<ITypeDefinition> typeDefinitionFilters = associationFilter.getTypeFilters();
			// Collects the filter's type names once so each entry is tested with a set lookup.
			contentTypeFilter = new HashSet<String>();
			for (ITypeDefinition typeDefinitionFilter : typeDefinitionFilters) {
				contentTypeFilter.add(typeDefinitionFilter.getName());
			}
		}		
		
		for(VersionLog versionLog : versionLogs){
			List<AssociationLog> associationLogs = versionLog.getAssociationLog();
			for(AssociationLog associationLog : associationLogs){
		
				ContentTypeId contentTypeId = associationLog.getContentTypeId();
				Id typeDefinitionId = Helper.convert(contentTypeId);
				// The type is looked up for every entry, filtered or not, because each log stores
				// it as its type definition.
				ITypeDefinition typeDefinition = metaDataService.getType(typeDefinitionId);
				if(associationFilter != null){
					if(contentTypeFilter.contains(typeDefinition.getName())){
						IUser user = securityService.getUser(Helper.convert(associationLog.getModifiedBy()));
						Date modifiedDate = associationLog.getModifiedDate();
						String propertyName = associationLog.getName();
						
						// A missing association name stops the whole build with Check's exception
						// rather than skipping the entry.
						Check.checkNotNull(propertyName, "ContentType of the Resource is null");
						
						AssociationAuditLog.Operation operation = null;
						final int op = associationLog.getOperation();
						// Codes 1, -1, 3 and -3 map to ADDED, DELETED, ADDED_PRIMARY and
						// REMOVED_PRIMARY; any other code leaves operation null and the entry is
						// still added.
						switch (op) {
						  case 1:
							  operation = AssociationAuditLog.Operation.ADDED;
						      break;
					
						  case -1:
							  operation = AssociationAuditLog.Operation.DELETED;
						      break;
					
						  case 3:
							  operation = AssociationAuditLog.Operation.ADDED_PRIMARY;
						      break;
					
						  case -3:
							  operation = AssociationAuditLog.Operation.REMOVED_PRIMARY;
						      break;

						  default:
							  break;
						}
						
						com.openpages.sdk.repository.ResourceId resourceId = associationLog.getResourceId();
						Id grcObject = Helper.convert(resourceId);
						
						AssociationAuditLog associAuditLog = new AssociationAuditLog(grcObject, propertyName, user, modifiedDate, operation, typeDefinition);				
						auditLogs.add(associAuditLog);						
					}
				}else{
					// Same construction as the filtered branch, applied to every entry.
					IUser user = securityService.getUser(Helper.convert(associationLog.getModifiedBy()));
					Date modifiedDate = associationLog.getModifiedDate();
					String propertyName = associationLog.getName();
					
					Check.checkNotNull(propertyName, "ContentType of the Resource is null");
					
					AssociationAuditLog.Operation operation = null;
					final int op = associationLog.getOperation();
					switch (op) {
					  case 1:
						  operation = AssociationAuditLog.Operation.ADDED;
					      break;
				
					  case -1:
						  operation = AssociationAuditLog.Operation.DELETED;
					      break;
				
					  case 3:
						  operation = AssociationAuditLog.Operation.ADDED_PRIMARY;
					      break;
				
					  case -3:
						  operation = AssociationAuditLog.Operation.REMOVED_PRIMARY;
					      break;

					  default:
						  break;
					}
					
					com.openpages.sdk.repository.ResourceId resourceId = associationLog.getResourceId();
					Id grcObject = Helper.convert(resourceId);
					
					AssociationAuditLog associAuditLog = new AssociationAuditLog(grcObject, propertyName, user, modifiedDate, operation, typeDefinition);				
					auditLogs.add(associAuditLog);
				}				
			}
		}
		return auditLogs;
	}
	

	/**
	 * Converts a multi-valued enumeration value, a list of integer value ids, to the names of the
	 * matching enum values in the ids' order. Ids with no match are dropped, and a null value
	 * gives an empty list. For example ids [2, 5] against enum values 2 "Low" and 5 "High" give
	 * ["Low", "High"].
	 */
	private List<String> formatMultiEnumValues(PropertyType propertyType, Object value){
		Check.checkNotNull(propertyType, "propertyType cannot be null");
		
		List<String> returnValueList = new ArrayList<String>();
		
		if( value == null ){
				return returnValueList;
		}
		List<Integer> enumValueIdList = (ArrayList<Integer>)value;
		ArrayList<EnumVal> enumVals = propertyType.getEnumType().getValues();
		
		// Each id is compared with every enum value, so the cost grows with the number of ids
		// times the number of enum values.
		for(Integer enumValueId : enumValueIdList){
			for( EnumVal enumVal : enumVals ) {
				if(enumValueId.equals(enumVal.getValue())){
					returnValueList.add(enumVal.getName());
				}
			}
		}
		return returnValueList;		
	}
		
	/**
	 * Turns one stored property value into the form kept in a FieldAuditLog, choosing the branch
	 * by the property's data type. Null, or a value whose toString is empty, returns "", so old
	 * and new values of unset fields read as empty strings.
	 */
	public Object formatFieldValue(PropertyType propertyType, Object value) {
		Check.checkNotNull(propertyType, "propertyType cannot be null");
				
				if( value == null || value.toString().equals("") ){
					return "";
				} else {
					
					Object sval = null;
					
					//Map the enumeration values
					if( propertyType.getDataType() == 7) {
						
						ArrayList enumVals = propertyType.getEnumType().getValues();

						// A value whose text is not an integer throws NumberFormatException here.
						int enumValId = Integer.parseInt(value.toString());
						
						int numEnumVals = enumVals.size();
						
						// The loop does not stop at the first match, so with duplicate ids the
						// last name wins; if nothing matches, sval stays null and null is
						// returned.
						for( int e = 0; e < numEnumVals; e++ ) {
							
							EnumVal enumVal = (EnumVal) enumVals.get(e);
							int valId = enumVal.getValue();
							
							if( enumValId == valId ){
								sval = enumVal.getName();
							}
						}
					} 
					//Map the ID values
					else if( propertyType.getDataType() == 8 ){
						final ResourceId resourceId;
						if (value instanceof com.openpages.sdk.repository.ResourceId) {
							resourceId = (ResourceId) value;
						}
						else {
							if (value instanceof ResourceId) {
								resourceId = new ResourceId(((ResourceId) value).getId());
							}
							else {
								throw new IllegalArgumentException("Invalid value: " + value.getClass().getName());
							}
						}
						Id id = Helper.convert(resourceId);
						sval = id;
					}
					//Convert numeric values to double
					else if( propertyType.getDataType() == 2 ||
							 propertyType.getDataType() == 1 ) {
							// For example an Integer 42 becomes the Double 42.0; any value that is
							// not a Number throws InvalidArgumentException.
							if( value instanceof Number ) {
								Number nValue = (Number)value;
								sval = (nValue).doubleValue();
							} else {
								List<String> args = new ArrayList<String>();
								args.add("value"); //$NON-NLS-1$
								throw new InvalidArgumentException();
							}
					} 
					//Keep values of data type 6 as is
					else if( propertyType.getDataType() == 6 ) {
						sval = value;
					}
					//Convert timestamps to dates
					else if( value instanceof Timestamp ){
						// This test runs only after all data-type branches fail, so a Timestamp of
						// one of those types is handled there instead. The Date keeps the
						// timestamp's milliseconds and drops any finer nanosecond part.
						Timestamp ts = (Timestamp)value;
						Date date = new Date(ts.getTime());
						sval = date;
					}
					//In all other cases, just keep the toString()
					else{
						sval = value.toString();
					}
					
					return sval;
				}
			}

	/**
	 * Name changes come from their own log list rather than from version property logs; each
	 * becomes a FieldAuditLog labelled "Name" with the Name field's id and plain string old and
	 * new values.
	 */
	private List<IAuditLog> getNameAuditLogs(List<IAuditLog> auditLogs, ResourceLog resourceLogs, IFieldDefinition nameDefinition){
		
		List<ResourceNameLog> nameLogs = resourceLogs.getNameLog();
		
		for(ResourceNameLog nameLog : nameLogs){
			String oldValue = nameLog.getOldName();
			String newValue = nameLog.getName();
			IUser user = securityService.getUser(Helper.convert(nameLog.getModifiedBy()));
			Date modifiedDate = nameLog.getModifiedDate();
			
			IFieldAuditLog fieldAuditLog = new FieldAuditLog("Name", nameDefinition.getId(), oldValue, newValue, user, modifiedDate);
			auditLogs.add(fieldAuditLog);
		}
		return auditLogs;
	}
	
	/**
	 * Same pattern as getNameAuditLogs, applied to the description log and labelled "Description".
	 */
	private List<IAuditLog> getDescriptionAuditLogs(List<IAuditLog> auditLogs, ResourceLog resourceLogs, IFieldDefinition desciptionDefinition){
		
		List<ResourceDescriptionLog> desciptionLogs = resourceLogs.getDescriptionLog();
		
		for(ResourceDescriptionLog desciptionLog : desciptionLogs){
			String oldValue = desciptionLog.getOldDescription();
			String newValue = desciptionLog.getDescription();
			IUser user = securityService.getUser(Helper.convert(desciptionLog.getModifiedBy()));
			Date modifiedDate = desciptionLog.getModifiedDate();
			
			IFieldAuditLog fieldAuditLog = new FieldAuditLog("Description", desciptionDefinition.getId(), oldValue, newValue, user, modifiedDate);
			auditLogs.add(fieldAuditLog);
		}
		return auditLogs;
	}
	
	/**
	 * Same pattern as getNameAuditLogs, applied to the title log and labelled "Title".
	 */
	private List<IAuditLog> getTitleAuditLogs(List<IAuditLog> auditLogs, ResourceLog resourceLogs, IFieldDefinition titleDefinition){
	
		List<ResourceTitleLog> titleLogs = resourceLogs.getTitleLog();
		
		for(ResourceTitleLog titleLog : titleLogs){
			String oldValue = titleLog.getOldTitle();
			String newValue = titleLog.getTitle();
			IUser user = securityService.getUser(Helper.convert(titleLog.getModifiedBy()));
			Date modifiedDate = titleLog.getModifiedDate();
			
			IFieldAuditLog fieldAuditLog = new FieldAuditLog("Title", titleDefinition.getId(), oldValue, newValue, user, modifiedDate);
			auditLogs.add(fieldAuditLog);
		}
		return auditLogs;
	}
	
	/**
	 * Appends field entries in a fixed order: Name, Description, Title, then each version's
	 * property logs. With a null filter every entry is kept; otherwise an entry is kept only if
	 * its field or property id is in the filter set built below.
	 */
	private List<IAuditLog> getFieldAuditLogs(List<IAuditLog> auditLogs, ResourceLog resourceLogs, Set<IFieldDefinition> fieldFilters) 
			throws CacheException, OpenpagesSessionException, OpenpagesServiceException, BundleTypeNotFoundException, PropertyTypeNotFoundException  {
		
		// These three lookups run on every call, even when the filter later excludes all three
		// fields.
		IFieldDefinition nameDefinition = metaDataService.getField("Name");
		IFieldDefinition desciptionDefinition = metaDataService.getField("Description");
		IFieldDefinition titleDefinition = metaDataService.getField("Title");
		
		Set<Id> fieldFilterIDs = null;
		
		if(fieldFilters != null){			
			
			fieldFilterIDs = new HashSet<Id>();
			
			for (IFieldDefinition fieldFilter : fieldFilters) {
				fieldFilterIDs.add(fieldFilter.getId());
				// For a currency field the ids of its nested bundle's property types are added
				// too, so changes logged against those nested properties pass the filter when only
				// the currency field was chosen.
				if(fieldFilter.getDataType().equals(DataType.CURRENCY_TYPE)){
					PropertyTypeId propTypeId = Helper.convert(PropertyTypeId.class, fieldFilter.getId());
					PropertyType propertyType = session.getMetaDataService().getPropertyType(propTypeId);
					
					BundleType nestedBundleType = propertyType.getNestedBundleType();
					ArrayList nestedPropertryTypes = nestedBundleType.getPropertyTypes();
					
					for (int i = 0; i < nestedPropertryTypes.size(); i++) {
						PropertyType pType = (PropertyType)nestedPropertryTypes.get(i);
						Id pTypeId = Helper.convert(pType.getPropertyTypeId());
						fieldFilterIDs.add(pTypeId);
					}					
				}
			}
		}		
				
		if(fieldFilterIDs == null || fieldFilterIDs.contains(nameDefinition.getId())){
			getNameAuditLogs(auditLogs, resourceLogs, nameDefinition);
		}
		
		if(fieldFilterIDs == null || fieldFilterIDs.contains(desciptionDefinition.getId())){
			getDescriptionAuditLogs(auditLogs, resourceLogs, desciptionDefinition);
		}
		
		if(fieldFilterIDs == null || fieldFilterIDs.contains(titleDefinition.getId())){
			getTitleAuditLogs(auditLogs, resourceLogs, titleDefinition);
		}
		
		List<VersionLog> versionLogs = resourceLogs.getVersionLog();
			
		for(VersionLog versionLog : versionLogs){			
			List<PropertyLog> propertyLogs = versionLog.getPropertyLog();			
			for(PropertyLog propertyLog : propertyLogs){
				Id id = Helper.convert(propertyLog.getPropertyTypeId());
				// The property type is loaded for every log, including ones the filter then drops.
				PropertyType propertyType = session.getMetaDataService().getPropertyType(propertyLog.getPropertyTypeId());
				if(fieldFilterIDs != null){
					if(fieldFilterIDs.contains(id)){
						Id propertyId = Helper.convert(propertyLog.getPropertyTypeId());
						IUser user = securityService.getUser(Helper.convert(propertyLog.getModifiedBy()));
						Date modifiedDate = propertyLog.getModifiedDate();
						
						List<String> oldValues = null;
						List<String> newValues = null;
						Object oldValue = null;
						Object newValue = null;
						FieldAuditLog fieldAuditLog = null;
						
						// Multi-valued enumerations get lists of names; everything else goes
						// through formatFieldValue, so old and new values are either both
						// List<String> or both single objects.
						if(propertyType.getDataType() == 7 && propertyType.getIsMultiValued()) {
							oldValues = formatMultiEnumValues(propertyType, propertyLog.getOldValue());
							newValues = formatMultiEnumValues(propertyType, propertyLog.getValue());
							fieldAuditLog = new FieldAuditLog(propertyLog.getName(), propertyId, oldValues, newValues, user, modifiedDate);
						}else{
							oldValue = formatFieldValue(propertyType, propertyLog.getOldValue());
							newValue = formatFieldValue(propertyType, propertyLog.getValue());
							fieldAuditLog = new FieldAuditLog(propertyLog.getName(), propertyId, oldValue, newValue, user, modifiedDate);
						}						
						auditLogs.add(fieldAuditLog);
					}
				}else{
					// Same construction as the filtered branch, without the id test.
					Id propertyId = Helper.convert(propertyLog.getPropertyTypeId());
					IUser user = securityService.getUser(Helper.convert(propertyLog.getModifiedBy()));
					Date modifiedDate = propertyLog.getModifiedDate();
					
					List<String> oldValues = null;
					List<String> newValues = null;
					Object oldValue = null;
					Object newValue = null;
					FieldAuditLog fieldAuditLog = null;
					
					if(propertyType.getDataType() == 7 && propertyType.getIsMultiValued()) {
						oldValues = formatMultiEnumValues(propertyType, propertyLog.getOldValue());
						newValues = formatMultiEnumValues(propertyType, propertyLog.getValue());
						fieldAuditLog = new FieldAuditLog(propertyLog.getName(), propertyId, oldValues, newValues, user, modifiedDate);
					}else{
						oldValue = formatFieldValue(propertyType, propertyLog.getOldValue());
						newValue = formatFieldValue(propertyType, propertyLog.getValue());
						fieldAuditLog = new FieldAuditLog(propertyLog.getName(), propertyId, oldValue, newValue, user, modifiedDate);
					}					
					auditLogs.add(fieldAuditLog);
				}
			}
		}		
		return auditLogs;
	}		
}
