package com.ibm.openpages.api.configuration;

import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;

/**
 * This class is used to represent a field definition as defined in an object profile
 *
 */
public interface IProfileFieldDefinition extends IFieldDefinition
{
    /**
     * @return whether the field is required based on the profile
     */
    @Override
    public boolean isRequired();

    /**
     * @return whether the field is read only based on the profile
     */
    @Override
    public boolean isReadOnly();

    /**
     * @return the field order based on the profile
     */
    public int getObjectOrder();

    /**
     * @return The field display type based on the profile
     */
    public IDisplayType getDisplayType();

    /**
     * @return  id of the field in the profile
     */
    public Id getProfileFieldId();


    /**
     * @return the profile type definition id that is referred to by the field
     */
    public Id getProfileTypeDefinitionId();

}
