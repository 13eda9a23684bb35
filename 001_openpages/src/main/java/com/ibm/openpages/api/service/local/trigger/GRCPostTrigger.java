package com.ibm.openpages.api.service.local.trigger;

import com.ibm.openpages.api.trigger.TriggerPositionType;
import com.openpages.sdk.trigger.TriggerException;

import java.util.Map;

/**
 * Base postTrigger class. this is the object alluded to in the trigger config file.
 * 
 */
public class GRCPostTrigger extends GRCAbstractTrigger {
	
	public GRCPostTrigger(Map<String,Object> triggerAttributes) throws TriggerException{
		super(triggerAttributes);
	}
	
	/**
	 * Fixed to POST; otherwise identical to GRCPreTrigger, and like it never applies because
	 * isApplicable returns false.
	 */
	public TriggerPositionType getPosition(){
		return TriggerPositionType.POST;
	}
	
	
	
}
