/*
 * Holds one layout of a solution version as a mutable bean: its id, the ids of the version and
 * solution it belongs to, a name, an integer type code, default and enabled flags, untyped content
 * and a modified date. The three Id fields are read and written by Jackson through IdSerializer
 * and IdDeSerializer. Setters store each value with no checks, so nothing here relates solutionId
 * to solutionVersionId.
 */
package com.ibm.openpages.api.service.local.solution;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.solution.ISolutionLayout;
import com.ibm.openpages.api.solution.SolutionLayoutType;

import java.util.Date;

/**
 * Implementation of {@link ISolutionLayout}. The layout content is the parsed JSON tree (maps,
 * lists and values) that the solution service stores as text. A new layout is a standard,
 * enabled layout.
 */
public class SolutionLayoutImpl extends SolutionViewBaseImpl implements ISolutionLayout {

	@JsonIgnore
	private static final long serialVersionUID = 6207437829139946913L;

	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id id;

	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id solutionVersionId;

	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id solutionId;

	private String name;

	/**
	 * Stores the int id of the enum constant, not the constant; setType takes any int, with
	 * nothing here checking that it matches a SolutionLayoutType.
	 */
	private int type = SolutionLayoutType.standard.getId();

	private boolean isDefault;

	/**
	 * Typed Object so it can hold any shape of parsed JSON; a caller must test the runtime type,
	 * such as a map or a list, before casting.
	 */
	private Object layoutContent;

	private Date modifiedDate;

	/**
	 * Starts true, so a layout that is deserialized without an enabled value stays enabled.
	 */
	private boolean enabled = true;

	/**
	 * Starts false, so a layout is not vendor supplied until set.
	 */
	private boolean suppliedByVendor;

	public SolutionLayoutImpl() {
	}

	@Override
	public Id getId() {
		return id;
	}

	public void setId(Id id) {
		this.id = id;
	}

	@Override
	public Id getSolutionVersionId() {
		return solutionVersionId;
	}

	public void setSolutionVersionId(Id solutionVersionId) {
		this.solutionVersionId = solutionVersionId;
	}

	@Override
	public Id getSolutionId() {
		return solutionId;
	}

	public void setSolutionId(Id solutionId) {
		this.solutionId = solutionId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean isDefault() {
		return isDefault;
	}

	@Override
	public void setDefault(boolean flag) {
		this.isDefault = flag;
	}

	public Object getLayoutContent() {
		return layoutContent;
	}

	public void setLayoutContent(Object layoutContent) {
		this.layoutContent = layoutContent;
	}

	@Override
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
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

}
