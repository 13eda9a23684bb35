package com.ibm.openpages.api.service.local.trigger;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.configuration.CurrentReportingPeriodImpl;
import com.ibm.openpages.api.service.local.resource.ResourceImpl;
import com.ibm.openpages.api.service.local.resource.ResourceServiceImpl;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.ResourceId;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains static methods to convert between SDK Resources and GRC Objects
 * 
 */
public class GRCObjectConverter {

	/**
	 * Given the session and a resource, return the GRC object for it in the current reporting period
	 * @param session the OpenPages session
	 * @param obj the SDK resource, may be null
	 * @return the GRC object, or null if obj is null
	 * @throws Exception
	 */
	public static IGRCObject convertSDKToGRC(OpenpagesSession session, com.openpages.sdk.repository.Resource obj) throws Exception{
		if (obj == null) {
			return null;
		}
	  	Context context = new Context();
	    context.put(Context.SERVICE_SESSION, session); 
	  	IServiceFactory factory = ServiceFactory.getServiceFactory(context);
	  	// The cast assumes the factory returns ResourceServiceImpl; any other implementation
	  	// throws ClassCastException.
	  	ResourceServiceImpl grcService = (ResourceServiceImpl)(factory.createResourceService()); 
	  	// The result is looked up in the current reporting period only, not a historical one.
	  	IReportingPeriod rsFilter = new CurrentReportingPeriodImpl();
		GRCObjectFilter classFilter = new GRCObjectFilter(rsFilter);
		return grcService.convertGRCObjectForTrigger(obj, classFilter);
	}
	/**
	 * Given the session and a resource, return the folder for it in the current reporting period
	 * @param session the OpenPages session
	 * @param obj the SDK resource, may be null
	 * @return the folder, or null if obj is null
	 * @throws Exception
	 */
	public static IFolder convertSDKToFolder(OpenpagesSession session, com.openpages.sdk.repository.Resource obj) throws Exception{
		if (obj == null) {
			return null;
		}
	  	Context context = new Context();
	    context.put(Context.SERVICE_SESSION, session); 
	  	IServiceFactory factory = ServiceFactory.getServiceFactory(context);
	  	// Same cast assumption as in convertSDKToGRC; the folder is also resolved against the
	  	// current reporting period.
	  	ResourceServiceImpl grcService = (ResourceServiceImpl)(factory.createResourceService()); 
	  	IReportingPeriod rsFilter = new CurrentReportingPeriodImpl();
		return grcService.convertFolderForTrigger(obj, rsFilter);
	}
	
	
	/**
	 * Wrapper object owns the resource object so just return it. Ensure bundles have been properly populated
	 * @param obj the GRC resource, may be null
	 * @return the SDK resource, or null if obj is null
	 * @throws Exception
	 */
	public static com.openpages.sdk.repository.Resource convertGRCToSDK(IResource obj) throws Exception{
		if (obj ==null) {
			return null;
		}
		// Only ResourceImpl is accepted; any other IResource implementation throws
		// ClassCastException here.
		ResourceImpl resource = (ResourceImpl)obj;
		// copy the latest version's bundles into a new list and set them back on that version
		com.openpages.sdk.repository.Resource sdkResource = resource.getResource(); 
		// With no latest version, the SDK resource is returned without any bundle change.
		if (sdkResource.getLatestVersion() != null) {
			List<Bundle> bundles = sdkResource.getLatestVersion().getBundles();
			// The version gets a fresh ArrayList, but addAll copies only references, so the Bundle
			// objects themselves are still shared with the old list.
			ArrayList<Bundle> newBundles = new ArrayList<Bundle>();
			newBundles.addAll(bundles);
			com.openpages.sdk.repository.Version mainVersion = sdkResource.getLatestVersion();
			mainVersion.setBundles(newBundles);
		}
		return sdkResource;
	}
	
	/**
	 * Converts an SDK Resource ID to a GRC ID
	 * @param id the SDK resource id
	 * @return the GRC id
	 */
	public static com.ibm.openpages.api.metadata.Id convertSDKIDToGRCID(ResourceId id){
		return Helper.convert(id);
	}

	
}
