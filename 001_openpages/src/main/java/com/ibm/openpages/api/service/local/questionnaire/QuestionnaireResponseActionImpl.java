/*
 * Holds one questionnaire response action: an id, a name, a description, optional trigger
 * conditions, a list of field setters, and optional object-creation details. Jackson reads and
 * writes the fields directly, using the concrete classes named on conditions and setters. The copy
 * constructor deep-copies conditions and each setter, so edits to the copy do not reach the
 * source.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.questionnaire.IQuestionDependency;
import com.ibm.openpages.api.questionnaire.IQuestionnaireFieldSetter;
import com.ibm.openpages.api.questionnaire.IQuestionnaireResponseAction;

import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, getterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)
public class QuestionnaireResponseActionImpl implements IQuestionnaireResponseAction
{
   /**
    * Id and name are left out of JSON output when null.
    */
   @JsonInclude(JsonInclude.Include.NON_NULL)
   private String   id;
   @JsonInclude(JsonInclude.Include.NON_NULL)
   private String   name;
   private String   description;
   @JsonDeserialize(as= QuestionDependencyImpl.class)
   private IQuestionDependency  conditions;
   
   /**
    * Each setter is read from JSON as QuestionnaireFieldSetterImpl, which is the type the copy
    * constructor's cast expects.
    */
   @JsonDeserialize(contentAs = QuestionnaireFieldSetterImpl.class)
   private List<IQuestionnaireFieldSetter>  setters;
   private Boolean isCreateObject;
   private String objectType;
   private String objectName;
   
   public QuestionnaireResponseActionImpl() {
   }
   
   /**
    * Copies the strings and the Boolean flag as references. Conditions and setters are rebuilt so
    * that they are not shared with the source. A null list stays null instead of becoming empty.
    */
   public QuestionnaireResponseActionImpl(QuestionnaireResponseActionImpl src) {
      id = src.id;
      name = src.name;
      description = src.description;
      if (src.conditions != null) {
         // The cast requires conditions to be a QuestionDependencyImpl. Any other
         // IQuestionDependency throws ClassCastException here.
         conditions = new QuestionDependencyImpl((QuestionDependencyImpl)src.conditions);
      }
      if (src.setters != null) {
         setters = new ArrayList<IQuestionnaireFieldSetter>(src.setters.size());
         for (IQuestionnaireFieldSetter setter : src.setters) {
            // Each setter is cloned through the QuestionnaireFieldSetterImpl copy constructor, and
            // the list keeps the source's order.
            setters.add(((QuestionnaireFieldSetterImpl)setter).clone());
         }
      }
      isCreateObject = src.isCreateObject;
      objectType = src.objectType;
      objectName = src.objectName;
   }

   @Override
   public String getId()
   {
      return id;
   }

   @Override
   public void setId(String id)
   {
      this.id = id;
   }

   @Override
   public String getName()
   {
      return name;
   }

   @Override
   public void setName(String name)
   {
      this.name = name;
   }

   @Override
   public String getDescription()
   {
      return description;
   }

   @Override
   public void setDescription(String description)
   {
      this.description = description;
   }

   @Override
   public IQuestionDependency getConditions()
   {
      return conditions;
   }

   @Override
   public void setConditions(IQuestionDependency conditions)
   {
      this.conditions = conditions;
   }

   @Override
   public List<IQuestionnaireFieldSetter> getFieldSetters()
   {
      return setters;
   }

   @Override
   public void setFieldSetters(List<IQuestionnaireFieldSetter> setters)
   {
      this.setters = setters;
   }
   
   @Override
   public Boolean getIsCreateObject()
   {
      // An unset flag reads as false, so callers never get null. The field itself keeps null until
      // it is set.
      return isCreateObject != null ? isCreateObject : false;
   }

   @Override
   public void setIsCreateObject(Boolean isCreateObject)
   {
      this.isCreateObject = isCreateObject;
   }

   @Override
   public String getObjectType()
   {
      return objectType;
   }

   @Override
   public void setObjectType(String objectType)
   {
      this.objectType = objectType;
   }

   @Override
   public String getObjectName()
   {
      return objectName;
   }

   @Override
   public void setObjectName(String objectName)
   {
      this.objectName = objectName;
   }
}
