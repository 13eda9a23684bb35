/*
 * Converts one repository column of a query row into a field on an IUpdatable target. The
 * definition is found through the target by the column's name. The value is taken either as the
 * whole property or as its raw value, depending on the data type. The inherited three-argument
 * update then does the setting.
 */
package com.ibm.openpages.api.service.local.query;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.service.local.resource.fieldhandler.BaseFieldHandler;
import com.ibm.openpages.api.service.local.resource.fieldhandler.IUpdatable;
import com.ibm.openpages.service.query.IRepositoryColumn;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.Property;

import java.util.HashSet;

public class ResultSetFieldHandler extends BaseFieldHandler {
  private final IRepositoryColumn repositoryColumn;

  public ResultSetFieldHandler(OpenpagesSession session, IRepositoryColumn repoCol) {
    // No definitions are given to the base handler, because they come from the target object at
    // update time.
    super(session, new HashSet<IFieldDefinition>());
    this.repositoryColumn = repoCol;
  }

  @Override
  public IUpdatable update(IUpdatable object) throws Exception {
    Property property = this.repositoryColumn.getProperty();
    String systemName = this.repositoryColumn.getName();
    IFieldDefinition fd = object.getFieldDefinition(systemName);

    // A column name that neither the definition map nor the metadata service knows stops the
    // update here.
    Check.checkNotNull(fd, "invalid field name: " + systemName);
    Object valueToSet = null;
    DataType dt = fd.getDataType();

    // These types are handled from the whole property rather than its raw value
    switch(dt){
      case CURRENCY_TYPE:
      case ENUM_TYPE:
      case MULTI_VALUE_ENUM:
      case MEDIUM_STRING_TYPE:
      case LARGE_STRING_TYPE:
      case UNLIMITED_STRING_TYPE:
      case ENUM_ANSWERS_TYPE:
        valueToSet = property;
        break;
      default:
        valueToSet = property.getValue();
    }
    object = update(object, fd, valueToSet);
    return object;
  }
}
