package com.ibm.openpages.api.service.local.respview;

import java.io.Serializable;

/**
 * <code>RespViewClearFieldsOptions</code> is a mutable object that can be used to
 * alter the behavior of {@link RespViewContainerImpl#clearNonPersistentFields(RespViewClearFieldsOptions)}.
 * <p>
 *
 * By default, all options are false. The applicable options, when enabled, can override this default.
 **/

public class RespViewClearFieldsOptions implements Serializable {
	private static final long serialVersionUID = 8781302261997676193L;

	/**
	 * Defaults are all false. clearNonPersistentFields on a container whose metadata is published
	 * sets clearLabels and clearFieldDisplayAttributes to true on the caller's instance, so a
	 * reused options object keeps those values in later calls.
	 */
	private boolean clearLabels = false;
	private boolean clearFilterIdInsteadOfFilterName = false;
	private boolean clearReportIdInsteadOfReportName = false;
	/**
	 * Unlike the other flags this one can be written directly as well as through its setter; both
	 * paths change the same value.
	 */
	public boolean clearFieldDisplayAttributes = false;

	/**
	 * @return Whether all {@link Label} fields will be cleared.
	 **/
	public boolean isClearLabels() {
		return clearLabels;
	}
	/**
	 * Sets whether all {@link Label} fields will be cleared.
	 *
	 * Default is <code>false</code>
	 *
	 * @param clearLabels
	 *        <code>true</code> to clear all label fields. <code>false</code> otherwise.
	 **/
	public void setClearLabels(boolean clearLabels) {
		this.clearLabels = clearLabels;
	}

	/**
	 * @return Whether all State {@link FilterImpl} fields will clear the {@link FilterImpl} name and replace it with the id.
	 **/
	public boolean isClearFilterIdInsteadOfFilterName() {
		return clearFilterIdInsteadOfFilterName;
	}
	/**
	 * Sets whether all State {@link FilterImpl} fields will clear the {@link FilterImpl} name and replace it with the id.
	 *
	 * Default is <code>false</code>
	 *
	 * @param clearFilterIdInsteadOfFilterName
	 *        <code>true</code> to clear all State {@link FilterImpl} fields will clear the {@link FilterImpl} name.
     *
	 *        <code>false</code> otherwise.
	 **/
	public void setClearFilterIdInsteadOfFilterName(boolean clearFilterIdInsteadOfFilterName) {
		this.clearFilterIdInsteadOfFilterName = clearFilterIdInsteadOfFilterName;
	}

	/**
	 * @return Whether all AdditionalLink {@link ReportImpl} fields will clear the {@link ReportImpl} name and replace it with the id.
	 **/
	public boolean isClearReportIdInsteadOfReportName() {
		return clearReportIdInsteadOfReportName;
	}
	/**
	 * Sets whether all AdditionalLink {@link ReportImpl} fields will clear the {@link ReportImpl} name and replace it with the id.
	 *
	 * Default is <code>false</code>
	 *
	 * @param clearReportIdInsteadOfReportName
	 *        <code>true</code> to clear all AdditionalLink {@link ReportImpl} fields will clear the {@link ReportImpl} name.
     *
	 *        <code>false</code> otherwise.
	 **/
	public void setClearReportIdInsteadOfReportName(boolean clearReportIdInsteadOfReportName) {
		this.clearReportIdInsteadOfReportName = clearReportIdInsteadOfReportName;
	}

	/**
	 * @return Whether field display attributes are removed.  Defaults to <code>false</code>
	 **/
	public boolean isClearFieldDisplayAttributes() {
		return clearFieldDisplayAttributes;
	}
	/**
	 * Sets whether field display attributes are removed.
	 *
	 * Default is <code>false</code>
	 *
	 * @param clearFieldDisplayAttributes
	 *        <code>true</code> to remove field display attributes.
     *
	 *        <code>false</code> otherwise.
	 **/
	public void setClearFieldDisplayAttributes(boolean clearFieldDisplayAttributes) {
		this.clearFieldDisplayAttributes = clearFieldDisplayAttributes;
	}

}
