/*
 * Holds the criteria for searching AI configs: a name, a quick filter, an object type name, an
 * input field name and a ready-only flag, on top of the inherited find options. Each value is kept
 * exactly as set, and the class does no checking of its own.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

import com.ibm.openpages.api.service.local.rule.BaseFindOptionsImpl;

import java.io.Serializable;

/**
 * Implementation of IAIConfigFindOptions
 */
public class AIAppConfigFindOptionsImpl extends BaseFindOptionsImpl implements IAIConfigFindOptions, Cloneable, Serializable {
   private String name;
   private String quickFilter;
   private String objectTypeName;
   private String inputFieldName;
   /**
    * Stays false until set, so a new options object leaves the ready flag as an open criterion.
    */
   private boolean readyOnly = false;
   @Override
   public String getName() {
      return name;
   }

   @Override
   public void setName(String name) {
      this.name = name;
   }

   @Override
   public String getQuickFilter() {
      return quickFilter;
   }

   @Override
   public void setQuickFilter(String quickFilter) {
      this.quickFilter = quickFilter;
   }

   @Override
   public String getObjectTypeName() { return objectTypeName; }

   @Override
   public void setObjectTypeName(final String objectType) {
      this.objectTypeName = objectType;
   }

   @Override
   public String getInputFieldName() {
      return inputFieldName;
   }

   @Override
   public void setInputFieldName(String inputFieldName) {
      this.inputFieldName = inputFieldName;
   }

   @Override
   public boolean getReadyOnly() {
      return readyOnly;
   }

   @Override
   public void setReadyOnly(boolean readyOnly) {
      this.readyOnly = readyOnly;
   }

   /**
    * Does nothing, so any attribute name passes this hook whatever the skip flag says.
    */
   @Override
   protected void validateAttribute(Object attributeName, boolean skipValidationForIdAttribute) {
   }

   @Override
   public Object clone() {
      // Builds a new object of the runtime class through its no-argument constructor, then lets
      // the inherited copyTo fill it. Any failure, such as a subclass with no public no-argument
      // constructor, is rethrown unchecked.
      AIAppConfigFindOptionsImpl aiOptions = null;
      try {
         aiOptions = (AIAppConfigFindOptionsImpl) this.getClass().newInstance();
         aiOptions = (AIAppConfigFindOptionsImpl) copyTo(aiOptions);
         return aiOptions;
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }
}
