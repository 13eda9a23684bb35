/*
 * Answers questions about object types by reading their summaries from the session's metadata
 * service. isBusinessEntity and isProjectMilestone fetch the summary on every call and compare its
 * name with a constant from ObjectTypeConstants, so the result depends on the stored type name,
 * not on the id.
 */
package com.ibm.openpages.api.service.local.resource.actions;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;

public class ObjectTypeUtil extends com.openpages.sdk.application.util.ObjectTypeUtil {
	
	/**
	 * Negative ids give null; 0 and above are wrapped as they are.
	 */
	public static ContentTypeId getContentTypeId(long contentTypeId) {
		if (contentTypeId < 0) {
			return null;
		}
		return new ContentTypeId(contentTypeId);
	}

	public static boolean isBusinessEntity(ContentTypeId objectTypeId, OpenpagesSession session) throws OpenpagesException {
		MetaDataService metaService = session.getMetaDataService();
		ContentTypeSummary objectType = metaService.getContentTypeSummary(objectTypeId);
		
		// Calling equals on the constant makes a null type name give false.
		if(ObjectTypeConstants.BUSINESS_ENTITY.equals(objectType.getName())) {
			return true;
		}
		return false;
	}
	
	public static boolean isProjectMilestone(ContentTypeId objectTypeId, OpenpagesSession session) throws OpenpagesException {
		MetaDataService metaService = session.getMetaDataService();
		ContentTypeSummary objectType = metaService.getContentTypeSummary(objectTypeId);
		
		if(ObjectTypeConstants.PROJECT_MILESTONE.equals(objectType.getName())) {
			return true;
		}
		return false;
	}
	
	public static ContentTypeSummary getObjectTypeSummary(ContentTypeId objectTypeId, OpenpagesSession session) throws OpenpagesException {
		// Only this method rejects a null id; the other checks pass it straight to the metadata
		// service.
		if (objectTypeId == null) {
			throw new IllegalArgumentException("objectTypeId is null");
		}
		MetaDataService metaService = session.getMetaDataService();
		ContentTypeSummary objectType = metaService.getContentTypeSummary(objectTypeId);
		
		return objectType;
	}

}
