package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.IDateField;
import com.openpages.sdk.repository.Property;

import java.util.Date;

/**
 * DateField is used to retrieve and set the value of a date binding definition.
 */
public class DateFieldImpl extends FieldImpl implements IDateField {
  /**
   * The backing date value.
   */
  private Date value;

  /**
   * Constructs a DateField.
   * 
   * @param fieldBinding the field binding used to construct DateField
   * @param date the initial date value.
   */
  public DateFieldImpl(IFieldDefinition fieldBinding, Date date) {
    // The field definition must be of date type. The constructor taking a Property also passes
    // that backing property to the superclass.
    super(fieldBinding);

    Check.checkArgument(getDataType() == DataType.DATE_TYPE,
        "invalid datatype."); //$NON-NLS-1$
    this.value = date;
  }

  /**
   * Constructs a DateField.
   * 
   * @param fieldBinding the field binding used to construct DateField
   * @param date the initial date value.
   * @param property property
   */
  public DateFieldImpl(IFieldDefinition fieldBinding, Date date,
      Property property) {
    super(fieldBinding, property);

    Check.checkArgument(getDataType() == DataType.DATE_TYPE,
        "invalid datatype."); //$NON-NLS-1$
    // The Date is kept by reference, with no copy made.
    this.value = date;
  }

  /**
   * Returns whether the backing date value is null.
   * 
   * @return true if the field has no value.
   */
  @Override
  public boolean isNull() {
    return this.value == null;
  }

  /**
   * Returns the backing date value.
   * 
   * @return the value of the field.
   */
  @Override
  public Date getValue() {
    // This returns the same Date object the field holds. Changing it in place alters the field
    // without calling setChanged.
    return this.value;
  }

  /**
   * Expects a java.util.Date instance.
   * 
   * @param value The backing date value to set.
   */
  @Override
  public void setValue(final Date value) {
    // A read-only field rejects the call before anything changes, so the value and the changed
    // flag both stay as they were.
    Check.checkArgument(!isReadOnly(),
        "Cannot modify field.  IField is readOnly."); //$NON-NLS-1$

    this.value = value;
    setChanged();
  }
}
