package com.ibm.openpages.components.common.bean;

import com.openpages.apps.common.ui.IPopupLinkAttributes;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Convenience bean for sending popup link parameters between the server and
 * the UI.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PopupLinkAttributesBean implements IPopupLinkAttributes {
	/**
	 * Flag indicating whether link is enabled.
	 */
	private boolean _isEnabled = true;
	/**
	 * Destination URL
	 */
	private String _forwardUrl = "";
	/**
	 * Optional parameters usually delimited by semi-colons
	 */
	private String _popupAttributes = null;
	/**
	 * Whatever message you want to hover over the link 
	 */
	private String _titleText = "";

	/**
	 * Get whether link is enabled; true if not set otherwise.
	 */
	public boolean isEnabled() {
		return _isEnabled;
	}
	/**
	 * Set whether link is enabled.
	 */
	public void setEnabled(boolean enabled){
		this._isEnabled = enabled;
	}
	/**
	 * Get the forward URL; empty if not set otherwise.
	 */
	public String getForwardUrl() {
		return _forwardUrl;
	}
	/**
	 * Set the forward URL
	 */
	public void setForwardUrl(String forwardUrl){
		// Accepts null, which replaces the empty default. The getter then returns null and
		// NON_NULL drops the property from the JSON.
		this._forwardUrl = forwardUrl;
	}
	/**
	 * Get the popup attributes; null if not set otherwise.
	 */
	public String getPopupAttributes() {
		// The only property that starts null, so it is absent from the JSON until set, unlike the
		// empty-string defaults.
		return _popupAttributes;
	}
	/**
	 * Set the popup attributes
	 */
	public void setPopupAttributes(String popupAttributes){
		this._popupAttributes = popupAttributes;
	}
	/**
	 * Get the title text; empty if not set otherwise.
	 */
	public String getTitleText() {
		return _titleText;
	}
	/**
	 * Set the title text (hover text)
	 */
	public void setTitleText(String titleText){
		// Null is accepted here too, with the same effect on the getter and the JSON as for the
		// forward URL.
		this._titleText = titleText;
	}

}
