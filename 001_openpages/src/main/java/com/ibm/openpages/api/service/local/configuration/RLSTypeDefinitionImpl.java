/*
 * Adapts an SDK RLSContentTypeRules, the RLS and FLS rules attached to one content type, to
 * IRLSTypeDefinitionRules. Reads wrap each SDK rule in RLSRuleImpl or FLSRuleImpl, sharing the
 * metadata service. Writes go the other way, copying each API rule field by field into a new SDK
 * RLSRule or FLSRule. Logical operators and permissions become integer codes, and field
 * definitions become PropertyTypeIds. Every change lands directly on the wrapped
 * RLSContentTypeRules object.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IFLSPropertyAccess;
import com.ibm.openpages.api.configuration.IFLSRule;
import com.ibm.openpages.api.configuration.IRLSAccess;
import com.ibm.openpages.api.configuration.IRLSRule;
import com.ibm.openpages.api.configuration.IRLSTypeDefinitionRules;
import com.ibm.openpages.api.configuration.Permissions;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.metadata.LogicalOperatorType;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.admin.rls.FLSPropertyAccess;
import com.openpages.sdk.admin.rls.FLSRule;
import com.openpages.sdk.admin.rls.RLSAccess;
import com.openpages.sdk.admin.rls.RLSContentTypeRules;
import com.openpages.sdk.admin.rls.RLSRule;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents RLS Rules on Type Definition
 *
 */
public class RLSTypeDefinitionImpl implements IRLSTypeDefinitionRules {

	/**
	 * Wrapped SDK object, checked non-null in the constructor; the metadata service is not checked
	 * and is used by getTypeDefinition and passed to every rule wrapper.
	 */
	protected final RLSContentTypeRules rlsContentTypeRules;
	protected IRLSRule rule;
	private final IMetaDataService metadata;
	
	/** Constructor */
	public RLSTypeDefinitionImpl(RLSContentTypeRules rlsContentTypeRules,IMetaDataService metadata) {
		Check.checkNotNull(rlsContentTypeRules, "rlsContentTypeRules cannot be null.");
		this.rlsContentTypeRules = rlsContentTypeRules;
		this.metadata = metadata;
	}
	
	@Override
	public ITypeDefinition getTypeDefinition() {
		// Converts the stored SDK ContentTypeId to an API Id and resolves the full type through
		// the metadata service.
		Id id = Helper.convert(rlsContentTypeRules.getContentTypeId());
		return metadata.getType(id);
	}
	@Override
	public void setTypeDefinitionId(ITypeDefinition itypedefinition) {
		// Only the id of the given type definition is kept, converted to the SDK ContentTypeId
		// form before storing.
		ContentTypeId contentTypeId = Helper.convert(ContentTypeId.class, itypedefinition.getId());
		rlsContentTypeRules.setContentTypeId(contentTypeId);
			
	}
	@Override
	public List<IRLSRule> getRules() {
		// A new list of new wrappers on each call; operator codes are decoded only when
		// getLogicalOperatorType is called on a wrapper, so an unmapped stored code does not fail
		// here.
		List<IRLSRule> irlsrules = new ArrayList<IRLSRule>();
		List<RLSRule> rlsrules = new ArrayList<RLSRule>();
		
		rlsrules = rlsContentTypeRules.getRules();
		for(RLSRule rl : rlsrules) {
			RLSRuleImpl newRLSRulempl = new RLSRuleImpl(rl, metadata);
			irlsrules.add(newRLSRulempl);
		}
		return irlsrules;
	}
	
	@Override
	public void setRules(List<IRLSRule> rules) {
		// All rules are converted before anything is stored, so an unmapped operator or permission
		// throws and leaves the old rules in place; an empty list also leaves them in place
		// because only a non-empty result replaces them.
		List<RLSRule> rlsrules = getRLSRules(rules);
		if (rlsrules.size() > 0) {
			rlsContentTypeRules.setRules(rlsrules);
		}
		
	}
	
	@Override
	public void addRule(IRLSRule rule) {
		// Copies the rule rather than storing it, so later changes through the passed IRLSRule do
		// not reach the stored rule; an OR rule with READ and CREATE access is stored with
		// operator 2 and access codes 1 and 7.
		RLSRule r = new RLSRule();
		r.setConditions(rule.getConditions());
		r.setDescription(rule.getDescription());
		r.setEnabled(rule.isEnabled());
		r.setName(rule.getName());
		r.setRbsLogicalOperator(setLogicalOperator(rule.getLogicalOperatorType()));
		List<RLSAccess> ac = new ArrayList<RLSAccess>();
		for(IRLSAccess iac : rule.getAccess()) {
			ac.add(new RLSAccess(setAccessType(iac.getPermission())));
		}
		r.setAccess(ac);
		rlsContentTypeRules.addRule(r);
		
	}

	@Override
	public Boolean isEnabled() {
		return rlsContentTypeRules.getEnabled();
	}

	@Override
	public void setEnabled(Boolean enabled) {
		rlsContentTypeRules.setEnabled(enabled);
	}
	
	@Override
	public List<IFLSRule> getFlsRules() {
		List<IFLSRule> iflsrules = new ArrayList<IFLSRule>();
		List<FLSRule> flsrules = new ArrayList<FLSRule>();
		
		flsrules = rlsContentTypeRules.getFlsRules();
		for(FLSRule fl : flsrules) {
			FLSRuleImpl newFLSRulempl = new FLSRuleImpl(fl, metadata);
			iflsrules.add(newFLSRulempl);
		}
		return iflsrules;
	}
	@Override
	public void setFLsRules(List<IFLSRule> rules) {
		// Same order as setRules: full conversion first, then replacement only when at least one
		// rule came out.
		List<FLSRule> flsrules = getFLSRules(rules);
		if (flsrules.size() > 0) {
			rlsContentTypeRules.setFlsRules(flsrules);
		}
		
	}
	@Override
	public void addFlsRule(IFLSRule rule) {
		// FLS rules carry no logical operator; each field access is rebuilt from the field
		// definition's id, converted to PropertyTypeId, plus its read and update flags.
		FLSRule f = new FLSRule();
		f.setConditions(rule.getConditions());
		f.setDescription(rule.getDescription());
		f.setEnabled(rule.isEnabled());
		f.setName(rule.getName());
		List<FLSPropertyAccess> propertyAccessList = new ArrayList<FLSPropertyAccess>();
		for(IFLSPropertyAccess ipropertyaccess : rule.getAccess()) {
			FLSPropertyAccess flspropertyacces = new FLSPropertyAccess();
			PropertyTypeId propertyTypeId = Helper.convert(PropertyTypeId.class, ipropertyaccess.getFieldDefinition().getId());
			flspropertyacces.setProperty(propertyTypeId);
			flspropertyacces.setReadSelected(ipropertyaccess.getReadSelected());
			flspropertyacces.setUpdateSelected(ipropertyaccess.getUpdateSelected());
			propertyAccessList.add(flspropertyacces);
			
		}
		f.setAccess(propertyAccessList);
		rlsContentTypeRules.addFLSRule(f);
		
	}
	/**
	 * Builds for each rule the same SDK rule that addRule builds for one, so the two copies must
	 * be changed together.
	 */
	private List<RLSRule> getRLSRules(List<IRLSRule> rule) {
		RLSRule r = null;
		List<RLSRule> set = new ArrayList<RLSRule>();
		
		for (IRLSRule irl : rule) {
			r = new RLSRule();
			r.setConditions(irl.getConditions());
			r.setDescription(irl.getDescription());
			r.setEnabled(irl.isEnabled());
			r.setName(irl.getName());
			r.setRbsLogicalOperator(setLogicalOperator(irl.getLogicalOperatorType()));
			List<RLSAccess> ac = new ArrayList<RLSAccess>();
			for(IRLSAccess iac : irl.getAccess()) {
				ac.add(new RLSAccess(setAccessType(iac.getPermission())));
			}
			r.setAccess(ac);
			set.add(r);
		}
		return set;
	}
	/**
	 * Mirrors the per-field copy in addFlsRule, which needs every access entry to have a field
	 * definition.
	 */
	private List<FLSRule> getFLSRules(List<IFLSRule> rule) {
		FLSRule f = null;
		List<FLSRule> set = new ArrayList<FLSRule>();
		
		for (IFLSRule ifl : rule) {
			f = new FLSRule();
			f.setName(ifl.getName());
			f.setDescription(ifl.getDescription());
			f.setConditions(ifl.getConditions());
			f.setEnabled(ifl.isEnabled());
			List<FLSPropertyAccess> propertyAccessList = new ArrayList<FLSPropertyAccess>();
			for(IFLSPropertyAccess ipropertyaccess : ifl.getAccess()) {
				FLSPropertyAccess flspropertyacces = new FLSPropertyAccess();
				PropertyTypeId propertyTypeId = Helper.convert(PropertyTypeId.class, ipropertyaccess.getFieldDefinition().getId());
				flspropertyacces.setProperty(propertyTypeId);
				flspropertyacces.setReadSelected(ipropertyaccess.getReadSelected());
				flspropertyacces.setUpdateSelected(ipropertyaccess.getUpdateSelected());
				propertyAccessList.add(flspropertyacces);
				
			}
			f.setAccess(propertyAccessList);
			set.add(f);
		}
		return set;
	}
	/**
	 * Same permission codes as RLSRuleImpl.setPermissionType: FOLDERBASEDSECURITY maps to 99999,
	 * and the rest map to the small integers listed.
	 */
	private Integer setAccessType(Permissions type) {
		Integer i = null;
		
		switch(type) {
		case FOLDERBASEDSECURITY:
			i = 99999;
			break;
		case READ:
			i = 1;
			break;
		case WRITE:
			i = 2;
			break;
		case MANAGE:
			i = 3;
			break;
		case DELETE:
			i = 4;
			break;
		case ASSOCIATE:
			i = 5;
			break;
		case CREATE:
			i = 7;
			break;
			default:
				throw new OpenPagesException("Invalid logical operator " + type);
		}
		 return i;
	 }
	 /**
	  * Must match RLSRuleImpl.getLogicalOperator, since rules stored here are read back through
	  * RLSRuleImpl: AND is 1 and OR is 2.
	  */
	 private Integer setLogicalOperator(LogicalOperatorType logicalOperator) {
			Integer i = null;
			switch (logicalOperator) {
			case AND:
				i = 1;
				break;
			case OR:
				i = 2;
				break;
			default:
				throw new OpenPagesException("Invalid logical operator " + logicalOperator);
			}
			return i;
		}

}
