/*
 * Jackson bean for a deployment's status: a state string, an online URL object from online_url and
 * a list from serving_urls.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Status {

	@JsonProperty("online_url")
	private OnlineUrl onlineUrl;
	@JsonProperty("serving_urls")
	private List<String> servingUrls = new ArrayList<String>();
	/**
	 * The raw state string, with no enum or check applied.
	 */
	private String state;

	public OnlineUrl getOnlineUrl() {
		return onlineUrl;
	}

	public void setOnlineUrl(OnlineUrl onlineUrl) {
		this.onlineUrl = onlineUrl;
	}

	public List<String> getServingUrls() {
		return servingUrls;
	}

	public void setServingUrls(List<String> servingUrls) {
		this.servingUrls = servingUrls;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
