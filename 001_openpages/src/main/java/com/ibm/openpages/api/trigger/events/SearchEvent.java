/*
 * Carries the raw argument array of a search.objects call without inspecting it. The constructor
 * stores it through the package-private setter, and getSdkArgs returns that same array reference.
 */
package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.trigger.TriggerPositionType;

public class SearchEvent extends AbstractEvent {

	private Object[] sdkArgs;

	public SearchEvent(TriggerPositionType position, Context context, Object[] sdkArgs) {
		super(TriggerEventType.SEARCH_OBJECTS, position, context);
		setSdkArgs(sdkArgs);
	}

	/**
	 * @return the sdkArgs
	 */
	public Object[] getSdkArgs() {
		return sdkArgs;
	}

	/**
	 * @param args
	 *            the sdkArgs to set
	 */
	void setSdkArgs(final Object[] args) {
		sdkArgs = args;
	}

}
