package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.workflow.IWFProcessDefinitionFindOptions;
import com.ibm.openpages.api.workflow.WFConditionAttribute;
import com.ibm.openpages.api.workflow.WFProcessDefinitionState;
import com.openpages.aurora.util.ArgumentList;
import com.openpages.sdk.common.InvalidArgumentException;

/**
 * By default no versions are retrieved and only published definitions are matched.
 */
public class WFProcessDefinitionFindOptionsImpl 
	extends WFBaseFindOptionsImpl 
	implements IWFProcessDefinitionFindOptions
{
	private static final long serialVersionUID = -962262063500853497L;
	protected boolean retrieveVersions = false;
	protected WFProcessDefinitionState processDefinitionState = WFProcessDefinitionState.published;


	/**
	 * Indicates whether to retrieve versions of the process definition.
	 * @return <code>true</code> to retrieve versions; <code>false</code> to not retrieve versions.
	 */
	@Override
	public boolean isRetrieveVersions()
	{
		return retrieveVersions;
	}


	/**
	 * Sets whether to retrieve versions of the process definition.
	 * @param retrieveVersions <code>true</code> to retrieve versions; <code>false</code> to not retrieve versions.
	 */
	@Override
	public void setRetrieveVersions(boolean retrieveVersions)
	{
		this.retrieveVersions = retrieveVersions;
	}
	
    /**
     * Gets the state of the process definition to retrieve. 
     * @return {@link WFProcessDefinitionState} The state of the process definition(s) to retrieve.
     */
	@Override
	public WFProcessDefinitionState getProcessDefinitionState()
	{
		return processDefinitionState;
	}


	/**
	 * Sets the state of the process definition to retrieve. 
	 * @param processDefinitionState The state of the process definition(s) to retrieve.
	 */
	@Override
	public void setProcessDefinitionState(WFProcessDefinitionState processDefinitionState)
	{
		this.processDefinitionState = processDefinitionState;
	}


    /**
     * Used to validate the attribute.
     */
	@Override
    protected void validateAttribute(Object attribute, boolean isSortAttribute)
	{
        // A null attribute, or one that valueOf maps to null, fails with -126. Any other attribute
        // must be a process definition attribute, or it fails with -127.
        if (attribute == null || WFConditionAttribute.valueOf(attribute.toString()) == null)
        {
            throw new InvalidArgumentException(-126); 
        }
        
        if (!WFConditionAttribute.valueOf(attribute.toString()).isWFProcessDefinitionAttribute())
        {
            throw new InvalidArgumentException(-127, new ArgumentList(attribute));
        } 
        
        // A sort attribute must also be sortable; if not, it fails with the same -127 code as a
        // wrong attribute kind.
        if (isSortAttribute)
        {
            if (!WFConditionAttribute.valueOf(attribute.toString()).isSortableAttribute())
            {
                throw new InvalidArgumentException(-127, new ArgumentList(attribute));      
            }
        }
	}


}
