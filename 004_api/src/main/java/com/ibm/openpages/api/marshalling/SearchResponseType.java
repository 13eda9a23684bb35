package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains search results.
 * 
 * <p>Java class for SearchResponseType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SearchResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="searchId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="estimatedResults" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="resultList" type="{http://www.openpages.com/}SearchResultType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SearchResponseType", propOrder = { "searchId", "estimatedResults", "resultList" })
public class SearchResponseType {

	/** Identifier of the search **/
	@XmlElement(required = true)
	protected String searchId;

	/** Estimated number of hits **/
	protected int estimatedResults;

	/** List of search results **/
	protected List<SearchResultType> resultList;

	/**
	 * Gets the value of the searchId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSearchId() {
		return searchId;
	}

	/**
	 * Sets the value of the searchId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSearchId(String value) {
		this.searchId = value;
	}

	/**
	 * Gets the value of the estimatedResults property.
	 * 
	 */
	public int getEstimatedResults() {
		// A primitive int, so a missing estimatedResults element unmarshals as 0 and an unset
		// value marshals as 0. Zero cannot be told apart from absent, and as an estimate it need
		// not match resultList's size.
		return estimatedResults;
	}

	/**
	 * Sets the value of the estimatedResults property.
	 * 
	 */
	public void setEstimatedResults(int value) {
		// Negative values are not rejected here.
		this.estimatedResults = value;
	}

	/**
	 * Gets the value of the resultList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the resultList property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getResultList().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link SearchResultType }
	 * 
	 * 
	 */
	public List<SearchResultType> getResultList() {
		// Created on first call so callers never get null. With no results the list stays empty
		// and no resultList elements are written, which the schema allows.
		if (resultList == null) {
			resultList = new ArrayList<SearchResultType>();
		}
		return this.resultList;
	}

}
