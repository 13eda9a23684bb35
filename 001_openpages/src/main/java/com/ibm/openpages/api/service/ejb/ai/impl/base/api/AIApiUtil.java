/*
 * Abstract base for AI API helpers. Each time one is constructed, it puts an APIUTIL entry into
 * the Log4j context of the current thread.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import org.apache.logging.log4j.ThreadContext;

public abstract class AIApiUtil implements IAIApiUtil {

	protected AIApiUtil() {
		ThreadContext.put("APIUTIL", "ML");	
	}
}
