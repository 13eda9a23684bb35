/*
 * Collects the field built for one result-set column and resolves definitions for it. The query's
 * own definition map is tried first, and the metadata service is used for names not found there.
 */
package com.ibm.openpages.api.service.local.query;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.resource.fieldhandler.IUpdatable;

import java.util.Map;

public class ResultSetFieldImpl implements IUpdatable {
  private final IMetaDataService metadata;
  private final Map<String, IFieldDefinition> fieldDefMap;
  private IField field;

  public ResultSetFieldImpl(IMetaDataService metadata, Map<String, IFieldDefinition> fieldDefMap) {
    Check.checkNotNull(metadata, "metadata service cannot be null.");
    this.metadata = metadata;
    this.fieldDefMap = fieldDefMap;
  }

  @Override
  public void addField(IField field) {
    // Each call replaces the previous field, so getField returns only the last one added.
    this.field = field;
  }

  public IField getField() {
    return this.field;
  }

  @Override
  public IFieldDefinition getFieldDefinition(String systemFieldName) {
    IFieldDefinition fd = this.fieldDefMap.get(systemFieldName);
    if(fd == null){
      fd = this.metadata.getField(systemFieldName);
    }
    return fd;
  }
}
