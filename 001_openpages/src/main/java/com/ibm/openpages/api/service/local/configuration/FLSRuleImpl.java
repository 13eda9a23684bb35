/*
 * Adapts an SDK field-level-security rule (FLSRule) to the IFLSRule API, passing name,
 * description, conditions and the enabled flag straight through to the wrapped rule. Property
 * access entries are translated in both directions: getAccess wraps each SDK entry in an
 * FLSPropertyAccessImpl that shares this object's metadata service, and setAccess builds fresh SDK
 * entries from API ones. The constructor rejects a null rule but accepts a null metadata service.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IFLSPropertyAccess;
import com.ibm.openpages.api.configuration.IFLSRule;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.admin.rls.FLSPropertyAccess;
import com.openpages.sdk.admin.rls.FLSRule;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.util.ArrayList;
import java.util.List;

public class FLSRuleImpl implements IFLSRule{

	/**
	 * Metadata service handed on to every FLSPropertyAccessImpl that getAccess creates; it is not
	 * null-checked.
	 */
	private final IMetaDataService metadata;
	
    protected final FLSRule flsRule;

	FLSRuleImpl(FLSRule flsRule,IMetaDataService metadata)
	{
		
		Check.checkNotNull(flsRule, "flseRule cannot be null.");
		this.flsRule = flsRule;
		this.metadata=metadata;
	}	

	public String getName() {
		
		return flsRule.getName();
	}

	public void setName(String name) {
		
		flsRule.setName(name);
		
	}

	public String getDescription() {
		
		return flsRule.getDescription();
	}

	public void setDescription(String description) {
		
		flsRule.setDescription(description);
		
	}

	public String getConditions() {
		
		return flsRule.getConditions();
	}

	public void setConditions(String conditions) {
		
		flsRule.setConditions(conditions);
		
	}

	public Boolean isEnabled() {
		
		return flsRule.getEnabled();
	}

	public void setEnabled(Boolean enabled) {
		
		flsRule.setEnabled(enabled);
		
	}

	/**
	 * Builds a new list on each call, so adding or removing items in it does not change the rule;
	 * use setAccess to replace entries.
	 */
	public List<IFLSPropertyAccess> getAccess() {
		
		List<IFLSPropertyAccess> iflsaccesses = new ArrayList();
		List<FLSPropertyAccess> flsaccesses = new ArrayList<FLSPropertyAccess>();
		flsaccesses = flsRule.getAccess();
		for (FLSPropertyAccess fl : flsaccesses)
		{
			FLSPropertyAccessImpl newFLSAccessImpl = new FLSPropertyAccessImpl(fl,metadata);
			iflsaccesses.add(newFLSAccessImpl);
		}
		return iflsaccesses;
	}

	public void setAccess(List<IFLSPropertyAccess> access) 
	{
		List<FLSPropertyAccess> flsaccesses = getFLSAccess(access);
		// An empty list clears the rule's current access.
		if(flsaccesses != null)
		{
			flsRule.setAccess(flsaccesses);
		}
	}

	/**
	 * Copies only the field id and the read and update flags, converting the field definition Id
	 * to an SDK PropertyTypeId with Helper.convert, so each entry's getFieldDefinition() must be
	 * non-null. Returns an empty list for empty input.
	 */
	private List<FLSPropertyAccess> getFLSAccess(List<IFLSPropertyAccess> access) {
		List<FLSPropertyAccess> set = new ArrayList<FLSPropertyAccess>();
		for ( IFLSPropertyAccess iflsaccess : access)
		{
			FLSPropertyAccess fa = new FLSPropertyAccess();
			PropertyTypeId propertyTypeId = Helper.convert(PropertyTypeId.class, iflsaccess.getFieldDefinition().getId());
			fa.setProperty(propertyTypeId);
			fa.setReadSelected(iflsaccess.getReadSelected());
			fa.setUpdateSelected(iflsaccess.getUpdateSelected());
			set.add(fa);
		}
		return set;
	}

}
