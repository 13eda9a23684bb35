/*
 * Holds one row of a grouped count: the count, the attribute and value that were grouped on, and
 * the year, month, week, day and date of the row's time bucket. Every field is set once in the
 * constructor, and the class has getters only, no setters. When Jackson writes the object, the
 * date is formatted by ISODateSerializer.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.service.local.metadata.ISODateSerializer;
import com.ibm.openpages.api.workflow.IWFResultDateCount;
import com.ibm.openpages.api.workflow.WFConditionAttribute;

import java.io.Serializable;
import java.util.Date;

/*
 * Class that holds a count result row grouped by a value and a date.
 */
public class WFResultDateCountImpl implements IWFResultDateCount, Serializable {
	
	private static final long serialVersionUID = -7294662897134123534L;
	
	/**
	 * A primitive int, so the count is never null and has no missing state.
	 */
	private int                     count;
	private String                  groupByValue;
	private WFConditionAttribute    groupByAttribute;
	/**
	 * The date parts are boxed Integers, so any part that is not grouped on can be null.
	 */
	private Integer                 year;    
	private Integer                 month;   
	private Integer                 week;    
	private Integer                 day; 
	/**
	 * Only serialization is customised here; no deserializer is given for the date.
	 */
	@JsonSerialize(using=ISODateSerializer.class)
	private Date                    date;
   
	/**
	 * @param count
	 * @param groupByAttribute
	 * @param groupByValue
	 * @param year
	 * @param month
	 * @param week
	 * @param day
	 * @param date
	 */
	public WFResultDateCountImpl(int count,WFConditionAttribute groupByAttribute,String groupByValue, 
			Integer year,Integer month,Integer week,Integer day,Date date) {
		this.count = count ;
		this.groupByValue = groupByValue;
		this.groupByAttribute = groupByAttribute;
		this.year = year;
		this.month = month;
		this.week = week;
		this.day = day;
		this.date = date;
	}

	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public String getGroupByValue() {
		return this.groupByValue;
	}

	@Override
	public WFConditionAttribute getGroupByAttribute() {
		return this.groupByAttribute;
	}

	@Override
	public Integer getYear() {
		return this.year;
	}

	@Override
	public Integer getMonth() {
		return this.month;
	}

	@Override
	public Integer getWeek() {
		return this.week;
	}

	@Override
	public Integer getDay() {
		return this.day;
	}

	@Override
	public Date getDate() {
		return this.date;
	}

}
