/*
 * Wraps a Cognos BaseParameter as an IParameter. Name, type and values are read from the wrapped
 * object on each call and are never cached. setValue writes new value items back into that same
 * object, so any other holder of it sees the change.
 */
package com.ibm.openpages.api.service.local.application.cognos;

import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.cognos.developer.schemas.bibus._3.ParameterDataTypeEnum;
import com.cognos.developer.schemas.bibus._3.ParmValueItem;
import com.cognos.developer.schemas.bibus._3.SimpleParmValueItem;
import com.ibm.openpages.api.application.IParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ParameterImpl.
 */
public class ParameterImpl implements IParameter
{

	private BaseParameter baseParameter;

	public ParameterImpl(BaseParameter baseParameter)
	{
		this.baseParameter =  baseParameter;
	}

	@Override
	public String getName() {
		return baseParameter.getName();
	}

	@Override
	public String getDataType() {
		ParameterDataTypeEnum dataType = baseParameter.getType();
		return dataType.toString();
	}

	@Override
	public String[] getDefaultValue() {
		ParmValueItem[] paramValueItems = baseParameter.getDefaultValue();
		String[] defaultValue = getParamValue(paramValueItems);
		return defaultValue;
	}

	@Override
	public String[] getValue() {
		ParmValueItem[] paramValueItems = baseParameter.getValues();
		String[] value = getParamValue(paramValueItems);
		return value;
	}

	/**
	 * A null array yields an empty array. Only SimpleParmValueItem entries add their "use" text,
	 * so other item kinds are skipped and the result can be shorter than the input. For example,
	 * [simple "A", another kind, simple "B"] gives ["A", "B"].
	 */
	private String[] getParamValue(ParmValueItem[] paramValueItems) {
		//FIXME: currently only SimpleParamValueItems are supported.
		if (paramValueItems == null) {
			return new String[0];
		}
		List<String> defaultValue = new ArrayList<String>();
		for(ParmValueItem paramValueItem:paramValueItems){
			if (paramValueItem instanceof SimpleParmValueItem){
				SimpleParmValueItem simpleParamValueItem = (SimpleParmValueItem)paramValueItem;
				String value = simpleParamValueItem.getUse();
				defaultValue.add(value);
			}
		}
		return defaultValue.toArray(new String[defaultValue.size()]);
	}

	/**
	 * Replaces all current values: each string becomes one SimpleParmValueItem in the same order,
	 * and an empty array clears the values. paramValues must not be null.
	 */
	public void setValue(String[] paramValues) {
		ParmValueItem[] valueItems = new ParmValueItem[paramValues.length];
		for (int i = 0; i < paramValues.length; i++)
		{
			SimpleParmValueItem valueItem = new SimpleParmValueItem();
			valueItem.setUse(paramValues[i]);
			valueItems[i] = valueItem;
		}
		baseParameter.setValues(valueItems);
	}

}
