package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.IBooleanField;
import com.openpages.sdk.repository.Property;

/**
 * BooleanField is used to retrieve and set the value of a boolean binding
 * definition.
 */
public class BooleanFieldImpl extends FieldImpl implements IBooleanField {
  /**
   * The field's value.
   */
  private Boolean value;

  /**
   * To construct a field.
   * 
   * @param fieldBinding the IFieldDefinition.
   * @param value the field value
   */
  public BooleanFieldImpl(final IFieldDefinition fieldBinding,
      final Boolean value) {
    super(fieldBinding);

    // The field definition must be of boolean type; a definition of any other type is rejected. A
    // null value is accepted and makes isNull return true.
    Check.checkArgument(getDataType() == DataType.BOOLEAN_TYPE,
        "invalid datatype."); //$NON-NLS-1$

    this.value = value;
  }

  public BooleanFieldImpl(final IFieldDefinition fieldBinding,
      final Boolean value, final Property property) {
    super(fieldBinding, property);

    Check.checkArgument(getDataType() == DataType.BOOLEAN_TYPE,
        "invalid datatype."); //$NON-NLS-1$

    this.value = value;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isNull() {
    return this.value == null;
  }

  /** {@inheritDoc} */
  @Override
  public Boolean getValue() {
    return this.value;
  }

  /** {@inheritDoc} */
  @Override
  public void setValue(final Boolean value) {
    // The read-only check comes before the assignment, so a rejected call leaves the value
    // unchanged and does not mark the field as changed.
    Check.checkArgument(!isReadOnly(),
        "Cannot modify field.  IField is readOnly."); //$NON-NLS-1$

    this.value = value;
    // A change is flagged even when the new value equals the old one.
    setChanged();
  }
}
