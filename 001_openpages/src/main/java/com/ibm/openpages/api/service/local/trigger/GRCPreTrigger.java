package com.ibm.openpages.api.service.local.trigger;

import com.ibm.openpages.api.trigger.TriggerPositionType;
import com.openpages.sdk.trigger.TriggerException;

import java.util.Map;

/**
 * Base preTrigger class. this is the object alluded to in the trigger config file.
 * 
 */
public class GRCPreTrigger extends GRCAbstractTrigger {
	
	public GRCPreTrigger(Map<String,Object> triggerAttributes) throws TriggerException{
		super(triggerAttributes);
	}
	
	/**
	 * Fixed to PRE; otherwise identical to GRCPostTrigger, and like it never applies because
	 * isApplicable returns false.
	 */
	public TriggerPositionType getPosition(){
		return TriggerPositionType.PRE;
	}
	
}
