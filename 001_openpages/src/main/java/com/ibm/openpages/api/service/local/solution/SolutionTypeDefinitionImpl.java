/*
 * Records one object type, by name, that a solution version uses, as a mutable bean: its id, the
 * owning solution and version ids, the type name, whether the type exists, enabled and vendor
 * flags, and who changed it and when. The three Id fields pass through IdSerializer and
 * IdDeSerializer for JSON. Every field has its own unchecked setter. Unlike the solution and
 * layout beans, all flags here start false.
 */
package com.ibm.openpages.api.service.local.solution;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.solution.ISolutionTypeDefinition;

import java.util.Date;

/**
 * Implementation of {@link ISolutionTypeDefinition}: an object type, by name, that a solution
 * version uses. Whether the type exists is worked out when the row is read.
 */
public class SolutionTypeDefinitionImpl extends SolutionViewBaseImpl implements ISolutionTypeDefinition {

	@JsonIgnore
	private static final long serialVersionUID = -4390210532840517790L;

	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id id;

	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id solutionId;

	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id solutionVersionId;

	/**
	 * The type is held by name only; typeDefinitionExists is stored separately and is not
	 * recomputed when this name changes.
	 */
	private String typeDefinitionName;

	private boolean typeDefinitionExists;

	/**
	 * Starts false, unlike SolutionImpl and SolutionLayoutImpl, so an instance built without
	 * setEnabled(true) reads as disabled.
	 */
	private boolean enabled;

	private boolean suppliedByVendor;

	private Date modifiedDate;

	/**
	 * Plain user text rather than an Id, stored as given.
	 */
	private String modifiedBy;

	public SolutionTypeDefinitionImpl() {
	}

	@Override
	public Id getId() {
		return id;
	}

	public void setId(Id id) {
		this.id = id;
	}

	@Override
	public Id getSolutionId() {
		return solutionId;
	}

	public void setSolutionId(Id solutionId) {
		this.solutionId = solutionId;
	}

	@Override
	public Id getSolutionVersionId() {
		return solutionVersionId;
	}

	public void setSolutionVersionId(Id solutionVersionId) {
		this.solutionVersionId = solutionVersionId;
	}

	@Override
	public String getTypeDefinitionName() {
		return typeDefinitionName;
	}

	public void setTypeDefinitionName(String typeDefinitionName) {
		this.typeDefinitionName = typeDefinitionName;
	}

	@Override
	public boolean isTypeDefinitionExists() {
		return typeDefinitionExists;
	}

	public void setTypeDefinitionExists(boolean typeDefinitionExists) {
		this.typeDefinitionExists = typeDefinitionExists;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isSuppliedByVendor() {
		return suppliedByVendor;
	}

	public void setSuppliedByVendor(boolean suppliedByVendor) {
		this.suppliedByVendor = suppliedByVendor;
	}

	@Override
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	@Override
	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

}
