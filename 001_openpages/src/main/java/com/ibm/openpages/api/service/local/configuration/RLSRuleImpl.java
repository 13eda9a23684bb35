/*
 * Adapts an SDK RLSRule to the IRLSRule API, passing name, description, conditions, the enabled
 * flag and access checks straight to the wrapped rule. Two kinds of values are translated on the
 * way. The logical operator is held by the SDK as an integer code. Access entries are wrapped in
 * RLSAccessImpl when read and rebuilt from their Permissions as integer codes when written. The
 * metadata service is only handed on to those access wrappers.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IRLSAccess;
import com.ibm.openpages.api.configuration.IRLSRule;
import com.ibm.openpages.api.configuration.Permissions;
import com.ibm.openpages.api.metadata.LogicalOperatorType;
import com.ibm.openpages.api.service.IMetaDataService;
import com.openpages.sdk.admin.rls.RLSAccess;
import com.openpages.sdk.admin.rls.RLSRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an RLS Rule
 *
 */
public class RLSRuleImpl implements IRLSRule {
	
	/**
	 * The wrapped SDK rule; every setter writes into it directly, so changes show up wherever the
	 * same RLSRule object is held.
	 */
	protected final RLSRule rlsRule;
	
	private final IMetaDataService metadata;
	
	/** Constructor */
	RLSRuleImpl(RLSRule rlsRule, IMetaDataService metadata) {
		Check.checkNotNull(rlsRule, "rlseRule cannot be null.");
		this.rlsRule = rlsRule;
		this.metadata = metadata;
	}
	
	@Override
	public LogicalOperatorType getLogicalOperatorType() {
		// Decoding happens on each call, so a rule with an unmapped stored code can be wrapped and
		// read for its other fields but throws here.
		return getLogicalOperator(rlsRule.getRbsLogicalOperator());
	}

	@Override
	public void setLogicalOperatorType(LogicalOperatorType logicalOperatorType) {
		Integer logicaloperator = setLogicalOperator(logicalOperatorType);
		rlsRule.setRbsLogicalOperator(logicaloperator);
	}

	@Override
	public String getName() {
		return rlsRule.getName();
	}

	@Override
	public void setName(String name) {
		rlsRule.setName(name);
	}

	@Override
	public String getDescription() {
		return rlsRule.getDescription();
	}

	@Override
	public void setDescription(String description) {
		rlsRule.setDescription(description);
	}

	@Override
	public String getConditions() {
		return rlsRule.getConditions();
	}

	
	@Override
	public void setConditions(String conditions) {
		rlsRule.setConditions(conditions);
	}

	@Override
	public Boolean isEnabled() {
		return rlsRule.getEnabled();
	}

	
	@Override
	public void setEnabled(Boolean enabled) {
		rlsRule.setEnabled(enabled);
	}

	@Override
	public List<IRLSAccess> getAccess() {
		// Builds a new list of fresh wrappers on each call, so adding or removing entries in the
		// returned list does not change the rule; setAccess is the way to replace them.
		List<IRLSAccess> irlsaccesses = new ArrayList<IRLSAccess>();
		List<RLSAccess> rlsaccesses  = new ArrayList<RLSAccess>();
		
		rlsaccesses = rlsRule.getAccess();
		for(RLSAccess rl : rlsaccesses) {
			RLSAccessImpl newRLSAccessImpl = new RLSAccessImpl(rl,metadata);
			irlsaccesses.add(newRLSAccessImpl);
			
		}
		return irlsaccesses;
	}
	@Override
	public boolean isAccessOn(int access) {
		return rlsRule.isAccessOn(access);
	}

	@Override
	public IRLSAccess getAccessFor(int access) {
		RLSAccess rlsaccess = rlsRule.getAccessFor(access);
		RLSAccessImpl newRLSAccessImpl = new RLSAccessImpl(rlsaccess,metadata);
		return newRLSAccessImpl;
	}

	@Override
	public void setAccess(List<IRLSAccess> accesses) {
		// Only the permission of each entry is carried into the new RLSAccess objects. An empty
		// list clears the existing access.
		List<RLSAccess> rlsaccesses = getRLSAccess(accesses);
		if (rlsaccesses != null) {
			rlsRule.setAccess(rlsaccesses);
		}
	}

	/**
	 * Translates each entry's permission through setPermissionType, so [READ, CREATE] becomes
	 * RLSAccess(1) and RLSAccess(7); an unmapped or null permission throws before setAccess stores
	 * anything.
	 */
	private List<RLSAccess> getRLSAccess(List<IRLSAccess> access) {
		List<RLSAccess> set = new ArrayList<RLSAccess>();
		for(IRLSAccess irlsaccess : access) {
			set.add(new RLSAccess(setPermissionType(irlsaccess.getPermission())));
		}
		return set;
	}
	/**
	 * Reads the SDK operator code: 1 is AND, 2 is OR, and any other stored value, such as 0,
	 * throws OpenPagesException rather than returning null.
	 */
	private LogicalOperatorType getLogicalOperator(int logicalOperator) {
		LogicalOperatorType type = null;
		switch (logicalOperator) {
		case 1:
			type = LogicalOperatorType.AND;
			break;
		case 2:
			type = LogicalOperatorType.OR;
			break;
		default:
			throw new OpenPagesException("Invalid logical operator " + logicalOperator);
		}
		return type;
	}
	 /**
	  * Inverse of getLogicalOperator, so AND written here reads back as AND; a null argument
	  * throws NullPointerException from the switch before the default branch.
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
	 /**
	  * Permission codes passed to RLSAccess; the same table appears in
	  * RLSTypeDefinitionImpl.setAccessType, and both must agree for rules built on either path.
	  */
	 private Integer setPermissionType(Permissions type) {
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

	
}
