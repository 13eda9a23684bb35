/*
 * Models a switch-style workflow evaluation unit made of a selector expression, a list of
 * key/value cases and a default value, each itself an AbstractWFEvalUnit. The nested case class
 * and the outer class follow one pattern: copy constructors back clone, setObjectInstanceReadOnly
 * marks the instance and then passes the call to its children, and setters run checkReadOnlyMode
 * before assigning. Jackson reads and writes the fields directly, ignores getters and setters, and
 * leaves out null fields.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFSwitchesEval;
import com.ibm.openpages.api.workflow.WFEvalType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Switches evaluation unit.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFSwitchesEvalImpl extends AbstractWFEvalUnit implements IWFSwitchesEval {

	private static final long serialVersionUID = -2021363977053753648L;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
	public static class WFEvalUnitSwitchCase extends WFCacheableImpl implements IWFSwitchesEval.IWFSwitchCase, Serializable {

		private static final long serialVersionUID = 24909549930215595L;

		private AbstractWFEvalUnit key;

		private AbstractWFEvalUnit value;

		public WFEvalUnitSwitchCase() {
		}

		protected WFEvalUnitSwitchCase(WFEvalUnitSwitchCase from) {
			super();
			// Clones the key and value so the new case does not share units with the source.
			this.key = cloneWFObject(from.key);
			this.value = cloneWFObject(from.value);
		}

		@Override
		public WFEvalUnitSwitchCase clone() {
			return new WFEvalUnitSwitchCase(this);
		}
		
		@Override
		@JsonIgnore
		public void setObjectInstanceReadOnly() {
			super.setObjectInstanceReadOnly();
			// Marks the case first, then passes the same call to its key and value units.
			WFCacheableImpl.setObjectInstanceReadOnly(key);
			WFCacheableImpl.setObjectInstanceReadOnly(value);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			// Requires the exact same class, so a subclass instance is never equal to this one
			// even with the same key and value.
			if (obj == null || !obj.getClass().equals(this.getClass())) {
				return false;
			}

			WFEvalUnitSwitchCase o = (WFEvalUnitSwitchCase) obj;
			return Objects.equals(this.key, o.key) && Objects.equals(this.value, o.value);
		}

		@Override
		public int hashCode() {
			int result = 0;
			// Key and value hashes are weighted by 2 and 3, so swapping them usually changes the
			// result: key hash 10 and value hash 7 give 20 + 21 = 41, while the swap gives 14 + 30
			// = 44.
			result += key != null ? key.hashCode() * 2 : 0;
			result += value != null ? value.hashCode() * 3 : 0;
			return result;
		}

		@Override
		public IWFEvalUnit getKey() {
			return key;
		}

		@Override
		public void setKey(IWFEvalUnit key) {
			checkReadOnlyMode();
			// The cast requires an AbstractWFEvalUnit; any other IWFEvalUnit implementation throws
			// ClassCastException.
			this.key = (AbstractWFEvalUnit) key;
		}

		@Override
		public IWFEvalUnit getValue() {
			return value;
		}

		@Override
		public void setValue(IWFEvalUnit value) {
			checkReadOnlyMode();
			this.value = (AbstractWFEvalUnit) value;
		}
	}

	private AbstractWFEvalUnit expr;

	private List<WFEvalUnitSwitchCase> cases;

	private AbstractWFEvalUnit defaultValue;

	/**
	 * Constructor.
	 */
	public WFSwitchesEvalImpl() {
		super();
	}

	/**
	 * Copy-constructor. 
	 * Makes a deep copy of the specified instance.
	 * 
	 * @param from
	 *            the instance to copy
	 */
	protected WFSwitchesEvalImpl(WFSwitchesEvalImpl from) {
		super(from);
		this.cases = WFCacheableImpl.cloneList(from.cases);
		this.expr = WFCacheableImpl.cloneWFObject(from.expr);
		this.defaultValue = WFCacheableImpl.cloneWFObject(from.defaultValue);
	}

	@Override
	public WFSwitchesEvalImpl clone() {
		return new WFSwitchesEvalImpl(this);
	}
	
	@Override
	@JsonIgnore
	public void setObjectInstanceReadOnly() {
		super.setObjectInstanceReadOnly();
		WFCacheableImpl.setObjectInstanceReadOnly(cases);
		WFCacheableImpl.setObjectInstanceReadOnly(expr);
		WFCacheableImpl.setObjectInstanceReadOnly(defaultValue);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !obj.getClass().equals(this.getClass())) {
			return false;
		}

		WFSwitchesEvalImpl o = (WFSwitchesEvalImpl) obj;
		return Objects.equals(this.expr, o.expr) &&
				Objects.equals(this.cases, o.cases) &&
				Objects.equals(this.defaultValue, o.defaultValue);
	}

	@Override
	public int hashCode() {
		int result = 0;
		// Weights 2, 3 and 5 keep the three fields' contributions apart; a null field adds
		// nothing, matching Objects.equals in equals.
		result += this.expr != null ? this.expr.hashCode() * 2 : 0;
		result += this.cases != null ? this.cases.hashCode() * 3 : 0;
		result += this.defaultValue != null ? this.defaultValue.hashCode() * 5 : 0;
		return result;
	}
	
	@Override
	public void clearAppProperties(boolean clearLabels) {
		checkReadOnlyMode();
		super.clearAppProperties(clearLabels);
		if (expr != null) { expr.clearAppProperties(clearLabels); }
		if (cases != null) {
			// Case keys and values are not null-checked here, so a case with a null key or value
			// throws NullPointerException.
			cases.stream().forEach(e -> {
				e.key.clearAppProperties(clearLabels);
				e.value.clearAppProperties(clearLabels);
			});
		}
		if (defaultValue != null) { defaultValue.clearAppProperties(clearLabels); }
	}

	@Override
	public WFEvalType getEvalType() {
		return WFEvalType.switches;
	}

	@Override
	public IWFEvalUnit getExpr() {
		return expr;
	}

	@Override
	public void setExpr(IWFEvalUnit expr) {
		checkReadOnlyMode();
		this.expr = (AbstractWFEvalUnit) expr;
	}

	@Override
	public List<IWFSwitchesEval.IWFSwitchCase> getCases() {
		// Returns a read-only view of the current list; setCases replaces the list, so a view
		// taken earlier keeps showing the old cases.
		return cases != null ? Collections.unmodifiableList(cases) : null;
	}
	
	@Override
	public void setCases(List<IWFSwitchesEval.IWFSwitchCase> cases) {
		checkReadOnlyMode();
		// Copies into a new list so later changes to the caller's list don't affect this unit. The
		// raw cast skips element checks: each element should be a WFEvalUnitSwitchCase, such as
		// one from createSwitchesEvalCase, or code that reads its key or value throws
		// ClassCastException.
		this.cases = cases != null ? new ArrayList<WFEvalUnitSwitchCase>((List) cases) : null;
	}
	
	@Override
	public IWFSwitchCase createSwitchesEvalCase() {
		return new WFEvalUnitSwitchCase();
	}

	@Override
	public IWFEvalUnit getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setDefaultValue(IWFEvalUnit defaultValue) {
		checkReadOnlyMode();
		this.defaultValue = (AbstractWFEvalUnit) defaultValue;
	}

}
