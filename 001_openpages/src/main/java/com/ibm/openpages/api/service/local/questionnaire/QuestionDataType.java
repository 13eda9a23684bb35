/*
 * Lists the two data types a question's answer is stored as, each with a numeric id and a display
 * name. Two static lookup tables map a numeric id or an answer type back to a constant.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.AnswerType;

import java.util.HashMap;
import java.util.Map;

public enum QuestionDataType 
{	
	STRING_TYPE		(3,	"String"), 
	ENUM_TYPE		(7, "Enumerated");
	
	
	static Map<Integer, QuestionDataType> VALUE_TO_DATA = new HashMap<>();
	static Map<AnswerType, QuestionDataType> ANSWER_TO_DATA = new HashMap<>();
	
	/**
	 * Runs after all constants exist, so values() is complete here. Text, text-area and table
	 * answers map to the string type; radio and multi-check answers map to the enumerated type.
	 */
	static // Static init
	{
		for(QuestionDataType dType : QuestionDataType.values())
		{
			QuestionDataType.VALUE_TO_DATA.put(dType.id, dType);
		}
		
		QuestionDataType.ANSWER_TO_DATA.put(AnswerType.TEXT, QuestionDataType.STRING_TYPE);
		QuestionDataType.ANSWER_TO_DATA.put(AnswerType.MULTI_CHECK, QuestionDataType.ENUM_TYPE);
		QuestionDataType.ANSWER_TO_DATA.put(AnswerType.RADIO, QuestionDataType.ENUM_TYPE);
		QuestionDataType.ANSWER_TO_DATA.put(AnswerType.TEXT_AREA, QuestionDataType.STRING_TYPE);
		QuestionDataType.ANSWER_TO_DATA.put(AnswerType.TABLE_ANSWER, QuestionDataType.STRING_TYPE);
	}
	
	private final int id;
	private final String name;
	
	QuestionDataType(int id, String name)
	{
		this.id = id;
		this.name = name; 
	}
	
	public Id getId() 
	{
		return new Id(String.valueOf(this.id));
	}

	public String getName() 
	{
		return this.name;
	}
	
	
	/**
	 * Both lookups return null for an unknown number or for an answer type not placed in the
	 * table.
	 */
	public static QuestionDataType getDataTypeByValue(int value)
	{
		return QuestionDataType.VALUE_TO_DATA.get(value);
	}
	
	public static QuestionDataType getDataTypeByAnswerType(AnswerType aType)
	{
		return QuestionDataType.ANSWER_TO_DATA.get(aType);
	}
}
