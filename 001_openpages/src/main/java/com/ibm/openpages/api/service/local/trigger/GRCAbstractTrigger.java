/*
 * Base for the pre and post trigger classes named in a trigger config file. Subclasses state their
 * position through getPosition, while isApplicable logs an error and answers false.
 */
package com.ibm.openpages.api.service.local.trigger;

import com.ibm.openpages.api.trigger.TriggerPositionType;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.trigger.AbstractTrigger;
import com.openpages.sdk.trigger.TriggerException;

import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * This acts like the AbstractTrigger but implemented for the GRC API.  
 */
abstract class GRCAbstractTrigger extends AbstractTrigger {
	
	public GRCAbstractTrigger(Map<String,Object> triggerAttributes) throws TriggerException{
		super(triggerAttributes);
	}
	
	/**
	 * Each shown subclass returns a fixed value: PRE or POST.
	 */
	public abstract TriggerPositionType getPosition();

	@Override
	public boolean isApplicable(OpenpagesSession session, Object[] args) {
		Log logger = LoggerFactory.getLogger(getClass().getName());
		logger.error("This class is deprecated. GRC Triggers are now invoked directly. Please remove this from your _trigger_config_.xml file.");
		// Returns false for any session and arguments, so this trigger never reports itself as
		// applicable.
		return false;
	}
	

}
