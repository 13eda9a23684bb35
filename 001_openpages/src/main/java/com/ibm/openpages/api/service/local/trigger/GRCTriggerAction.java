package com.ibm.openpages.api.service.local.trigger;

import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.trigger.AbstractTriggerAction;

import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Deprecated class. Keeping in case it is used, should not execute because it logs an error.
 *
 */
public class GRCTriggerAction extends AbstractTriggerAction{
	

	final public static int TRIGGER_ERROR_CODE = -72;
	
	
	/**
	 * @param session - OpenPages session
	 * @param actionAttributes - Attributes for this action
	 */
	public GRCTriggerAction(OpenpagesSession session, Map<String,Object> actionAttributes) {
		super(session, actionAttributes);
	}
	
	
	/**
	 * Does no work: logs an error asking for removal from the trigger config and always returns
	 * null.
	 */
	protected Object process(Object[] args) {
		Log logger = LoggerFactory.getLogger(getClass().getName());
		logger.error("This class is deprecated. GRC Triggers are now invoked directly. Please remove this from your _trigger_config_.xml file.");
		return null;
	}
	
	
}
