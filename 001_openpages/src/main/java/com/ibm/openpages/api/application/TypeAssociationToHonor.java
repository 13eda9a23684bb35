/*
 * Holds a parent type Id and a child type Id as a mutable pair. The constructor rejects null for
 * either one through Check.checkNotNull.
 */
package com.ibm.openpages.api.application;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.Id;

public class TypeAssociationToHonor
{
   public TypeAssociationToHonor(Id parentTypeId, Id childTypeId)
   {
      Check.checkNotNull(parentTypeId);
      Check.checkNotNull(childTypeId);
      
      this.parentTypeId = parentTypeId;
      this.childTypeId = childTypeId;
   }
   
   public Id getParentTypeId()
   {
      return parentTypeId;
   }
   
   /**
    * The setters perform no null check, unlike the constructor, so a pair built with non-null Ids
    * can later hold null.
    */
   public void setParentTypeId(Id parentTypeId)
   {
      this.parentTypeId = parentTypeId;
   }
   
   public Id getChildTypeId()
   {
      return childTypeId;
   }
   
   public void setChildTypeId(Id childTypeId)
   {
      this.childTypeId = childTypeId;
   }
   
   private Id parentTypeId;
   private Id childTypeId;

}
