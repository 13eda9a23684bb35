/*
 * Base for local services: holds the OpenPages session, rejected at construction when null, for
 * subclasses to use.
 */
package com.ibm.openpages.api.service.local;

import com.ibm.openpages.api.Check;
import com.openpages.sdk.OpenpagesSession;

public abstract class BaseService {

	protected final OpenpagesSession session;

	protected BaseService(OpenpagesSession session) {
		Check.checkNotNull(session, "session cannot be null.");

		this.session = session;
	}
}
