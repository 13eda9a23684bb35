/*
 * String field whose stored text is either the large text itself or, while not yet materialized, a
 * numeric id for it. getValue resolves such an id through the session's repository service on
 * every read. Once setValue has been called, the field is treated as materialized and the stored
 * text is returned as it is.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.LargeTextPropertyId;
import com.openpages.sdk.repository.Property;

public class LargeTextFieldImpl extends StringFieldImpl {
	private boolean isMaterialized;
	private final OpenpagesSession session;

	public LargeTextFieldImpl(OpenpagesSession session, IFieldDefinition fieldDefinition, String value,
			boolean isMaterialized) {
		super(fieldDefinition, value);
		Check.checkNotNull(session, "session cannot be null.");
		this.session = session;
		this.isMaterialized = isMaterialized;
	}

	public LargeTextFieldImpl(OpenpagesSession session, IFieldDefinition fieldDefinition, String value,
			boolean isMaterialized, Property property) {
		super(fieldDefinition, value, property);
		Check.checkNotNull(session, "session cannot be null.");
		this.session = session;
		this.isMaterialized = isMaterialized;
	}

	public boolean isNull() {
		if (isMaterialized) {
			return super.isNull();
		} else {
			// While the field is not materialized, a stored "0" counts as null, as does a missing
			// value.
			return (super.getValue() == null || super.getValue().equals("0"));
		}
	}

	public void setValue(String value) {
		super.setValue(value);
		// After an explicit set, the stored text is the real value, so later reads skip the
		// repository lookup.
		this.isMaterialized = true;
	}

	public String getValue() {
		String value = super.getValue();
		// The resolved text is not cached; each read of a field that is not materialized queries
		// the repository again.
		if (value != null && !isMaterialized) {
			// Get the large TextProperty ID
			try {
				// A stored "1234" is parsed as id 1234 and looked up; any repository failure is
				// rethrown as an OpenPagesException.
				LargeTextPropertyId largeTextPropertyId = new LargeTextPropertyId(Long.valueOf(value));
				try {
					value = session.getRepositoryService().getLargeTextValue(largeTextPropertyId);
				} catch (Exception e) {
					throw new OpenPagesException("Failed to get large text value.", e);
				}
			} catch (NumberFormatException nfe) {
				
				// Backwards compatibility, if value is not a long it is kept as the text itself
				value = String.valueOf(value);
			}

		}
		return value;
	}
}
