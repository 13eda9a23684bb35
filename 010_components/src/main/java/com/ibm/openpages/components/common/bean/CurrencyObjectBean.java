package com.ibm.openpages.components.common.bean;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Convenience bean used to pass currency state between the jsp UI and the
 * backend server.
 * 
 * lc - locale
 * la - last action
 * er - exchange rate
 * ls - last saved status
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CurrencyObjectBean {

	private String lc;
	private String la;
	private String er;
	private String ls;

	/**
	 * Argument order is locale, last action, exchange rate, last saved status. All four are
	 * strings, so a swap still compiles.
	 */
	public CurrencyObjectBean(String locale, String lastAction, String exchangeRate, String lastSavedStatus) {
		lc = locale;
		la = lastAction;
		er = exchangeRate;
		ls = lastSavedStatus;
	}
	
	/**
	 * Jackson needs this no-argument constructor when reading JSON. Fields start null and NON_NULL
	 * omits them.
	 */
	public CurrencyObjectBean() {
	}
	

	public String getLc() {
		return lc;
	}

	public void setLc(String lc) {
		this.lc = lc;
	}

	public String getLa() {
		return la;
	}

	public void setLa(String la) {
		this.la = la;
	}

	public String getEr() {
		return er;
	}

	public void setEr(String er) {
		this.er = er;
	}

	public String getLs() {
		return ls;
	}

	public void setLs(String ls) {
		this.ls = ls;
	}

}
