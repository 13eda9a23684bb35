/*
 * Find options for activity-notification queries that add a for-today flag and a due date to the
 * base options. clone builds a new instance by reflection, lets copyTo fill in the base fields,
 * and then copies these two fields.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.service.local.rule.BaseFindOptionsImpl;
import com.ibm.openpages.api.workflow.IWFActivityNotificationFindOptions;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WFActivityNotificationFindOptionsImpl extends BaseFindOptionsImpl
		implements IWFActivityNotificationFindOptions {
	private static final long serialVersionUID = 1543923734416618311L;
	private static Logger logger = LoggerFactory.getLogger(WFActivityNotificationFindOptionsImpl.class.getName());

	private boolean isForToday;
	private Date dueDate;

	@Override
	public void setForToday(boolean forToday) {
		this.isForToday = forToday;
	}

	@Override
	public boolean isForToday() {
		return isForToday;
	}

	@Override
	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	@Override
	public Date getDueDate() {
		return dueDate;
	}

	/**
	 * The body is empty, so no attribute is rejected here.
	 */
	@Override
	protected void validateAttribute(Object attribute, boolean isSortAttribute) {
	}

	@Override
	public Object clone() {
		WFActivityNotificationFindOptionsImpl options = null;
		try {
			// getClass().newInstance keeps the runtime subclass type, and it needs an accessible
			// no-arg constructor.
			options = (WFActivityNotificationFindOptionsImpl) this.getClass().newInstance();
			options = (WFActivityNotificationFindOptionsImpl) copyTo(options);
			// The Date reference is shared, not copied.
			options.dueDate = dueDate;
			options.isForToday = isForToday;
		} catch (Exception e) {
			// Any exception is logged, and clone then returns null or a partly filled copy.
			logger.error(e.getMessage(), e);
		}

		return options;
	}

}
