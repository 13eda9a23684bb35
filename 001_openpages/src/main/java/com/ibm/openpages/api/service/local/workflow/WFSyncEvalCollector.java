/*
 * Walks a workflow evaluation tree and gathers the metadata ids of the object fields it
 * references. For each objectField node accepted by matchRefType, a field name containing a colon
 * is resolved through the metadata service and its id is added to typedFields; a currency field
 * also adds the ids of its nested property types. Callers read the result through getTypedFields
 * after the visit.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.rule.TBCalcUtil;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WFSyncEvalCollector extends AbstractWFEvalVisitor {
  
  IServiceFactory sFac;
  WFObjectReferenceType refType;
  Set<Id> objectTypeIdsFilter;
  Set<Id> objectFieldIdsFilter;
  /**
   * Filled by visit; a HashSet, so a field seen in several nodes is recorded once.
   */
  Set<Id> typedFields = new HashSet<Id>();

  public WFSyncEvalCollector(IServiceFactory sFac,  WFObjectReferenceType refType, Set<Id> objectTypeIdsFilter, Set<Id> objectFieldIdsFilter) {
    this.sFac = sFac;
    this.refType = refType;
    this.objectTypeIdsFilter = objectTypeIdsFilter;
    this.objectFieldIdsFilter = objectFieldIdsFilter;
  }
  
  /**
   * Read-only view of the live set, so it also shows ids added by later visits.
   */
  public Set<Id> getTypedFields() {
    return Collections.unmodifiableSet(typedFields);
  }
  
  @Override
  public void visit(IWFObjectsEval node) {
    if (WFEvalType.objectField.equals(node.getEvalType())) {
      IWFObjectFieldEval fieldEval = (IWFObjectFieldEval) node;
      if (matchRefType(fieldEval)) {
        // Only names with a colon are resolved; lookup errors here are not caught, unlike in
        // matchRefType.
        if (fieldEval.getField().contains(":")) {
          IFieldDefinition fieldDef = sFac.createMetaDataService().getField(TBCalcUtil.normalizeFieldName(
              fieldEval.getField()));
          typedFields.add(fieldDef.getId());
          if (DataType.CURRENCY_TYPE.equals(fieldDef.getDataType())) {
            BundleType currType = MetadataCache.getPropertyType(
                Helper.convert(PropertyTypeId.class, fieldDef.getId())).getNestedBundleType();
            currType.getPropertyTypes().stream().forEach(propType -> {
              typedFields.add(Helper.convert(propType.getPropertyTypeId()));
            });
          }
        }
      }
    }
  }
  
  private boolean matchRefType(IWFObjectFieldEval node) {
    // For self, the node's reference type may also be null. The field passes when there is no
    // field filter, when one of its currency sub-properties is in the filter, or when its own id
    // is; a failed lookup or a null filter inside the try just leaves filterContainsField false.
    if (WFObjectReferenceType.self.equals(refType)) {
      boolean filterContainsField = false;
      try {
        filterContainsField = objectFieldIdsFilter.contains(sFac.createMetaDataService().getField(
            TBCalcUtil.normalizeFieldName(node.getField())).getId());
      }
      catch (Exception e) {}
      return (refType.equals(node.getReferenceType())|| node.getReferenceType() == null)
          && (objectFieldIdsFilter == null || isCurrencyField(node) || filterContainsField);
    } else {
      boolean filterContainsType = false;
      try {
        // A null type filter or a failed type lookup throws inside the try and leaves the node
        // rejected.
        filterContainsType = objectTypeIdsFilter.contains(sFac.createMetaDataService().getType(node.getObjectType()).getId());
      }
      catch (Exception e) {}
      return refType.equals(node.getReferenceType()) && filterContainsType;
    }
  }
  
  private boolean isCurrencyField(IWFObjectFieldEval node){
    try {
      boolean currencyField = false;
      IFieldDefinition fieldDef = sFac.createMetaDataService().getField(TBCalcUtil.normalizeFieldName(
          node.getField()));
      if (DataType.CURRENCY_TYPE.equals(fieldDef.getDataType())){

        BundleType currType = MetadataCache.getPropertyType(
            Helper.convert(PropertyTypeId.class, fieldDef.getId())).getNestedBundleType();
        if (objectFieldIdsFilter != null) {
          // The nested property ids are rebuilt as new Id objects from their string form before
          // the filter lookup.
          currencyField = currType.getPropertyTypes().stream().anyMatch(propType -> objectFieldIdsFilter.contains(
              new Id(propType.getPropertyTypeId().toString())));
        }
      }
      return currencyField;
    } catch (Exception e) {
      return false;
    }
  }
}
