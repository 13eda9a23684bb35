/*
 * Extends the type entry with the full metadata of a type: its field definitions and the file
 * types it accepts. getTypeDefinitionType starts from the parent's result and attaches two wrapper
 * lists built by private helpers. Each field definition carries its enum values and its
 * dependencies. A dependency lists controller maps, each controller map lists its controller
 * values, and each controller value lists its dependent enum values. One enum conversion serves
 * both a field's own values and those dependent values, so both are written the same way.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.EnumValueType;
import com.ibm.openpages.api.marshalling.FieldDefinitionType;
import com.ibm.openpages.api.marshalling.FieldDependencyType;
import com.ibm.openpages.api.marshalling.FileTypeDefinitionType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.TypeDefinitionType;
import com.ibm.openpages.api.metadata.IControllerFieldMap;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFieldDependency;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;

import java.util.List;
import java.util.Set;

import org.apache.wink.server.utils.LinkBuilders;

public class DetailedTypeEntry extends TypeEntry {

    public DetailedTypeEntry(ITypeDefinition typeDefinition, LinkBuilders linkBuilders) {

        super(typeDefinition, linkBuilders);
    }

    @Override
    public TypeDefinitionType getTypeDefinitionType() {

        // The base fields come from TypeEntry first; the two lists attached below are what this
        // subclass adds.
        TypeDefinitionType typeDefinitionType = super.getTypeDefinitionType();
        TypeDefinitionType.FieldDefinitions fieldDefinitions = getFieldDefinitions(objectFactory, typeDefinition);
        typeDefinitionType.setFieldDefinitions(fieldDefinitions);

        TypeDefinitionType.FileTypes fileTypes = getFileTypes(typeDefinition);
        typeDefinitionType.setFileTypes(fileTypes);

        return typeDefinitionType;
    }

    /**
     * Builds one FileTypeDefinitionType per file type, with extension, id and MIME type; a type
     * with no file types yields an empty wrapper rather than none.
     */
    private TypeDefinitionType.FileTypes getFileTypes(ITypeDefinition typeDefinition) {

        TypeDefinitionType.FileTypes fileTypes = new TypeDefinitionType.FileTypes();

        for (IFileTypeDefinition fileTypeDefinition : typeDefinition.getFileTypes()) {
            FileTypeDefinitionType fileTypeDefinitionType = objectFactory.createFileTypeDefinitionType();
            fileTypeDefinitionType.setFileExtension(fileTypeDefinition.getFileExtension());
            fileTypeDefinitionType.setId(fileTypeDefinition.getId().toString());
            fileTypeDefinitionType.setMimeType(fileTypeDefinition.getMimeType());

            fileTypes.getFileType().add(fileTypeDefinitionType);
        }

        return fileTypes;
    }

    /**
     * The objectFactory parameter hides the inherited field of the same name; the caller passes
     * that field, so both refer to the same instance.
     */
    private TypeDefinitionType.FieldDefinitions getFieldDefinitions(ObjectFactory objectFactory, ITypeDefinition typeDefinition) {

        TypeDefinitionType.FieldDefinitions fieldDefinitions = new TypeDefinitionType.FieldDefinitions();

        for (IFieldDefinition fieldDefinition : typeDefinition.getFieldsDefinition()) {

            FieldDefinitionType fieldDefinitionType = objectFactory.createFieldDefinitionType();

            fieldDefinitionType.setComputed(fieldDefinition.isComputed());
            // The data type is written in its toString form.
            fieldDefinitionType.setDataType(fieldDefinition.getDataType().toString());
            fieldDefinitionType.setDescription(fieldDefinition.getDescription());
            fieldDefinitionType.setId(fieldDefinition.getId().toString());
            fieldDefinitionType.setLocalizedLabel(fieldDefinition.getLocalizedLabel());
            fieldDefinitionType.setName(fieldDefinition.getName());
            fieldDefinitionType.setReadOnly(fieldDefinition.isReadOnly());
            fieldDefinitionType.setRequired(fieldDefinition.isRequired());

            // Every field gets an EnumValues wrapper and a Dependencies wrapper, even when it has
            // no enum values or no dependencies; those wrappers are then empty.
            FieldDefinitionType.EnumValues enumValues = getEnumValues(fieldDefinition.getEnumValues());
            fieldDefinitionType.setEnumValues(enumValues);

            FieldDefinitionType.Dependencies dependencies = getDependencies(objectFactory, fieldDefinition);
            fieldDefinitionType.setDependencies(dependencies);

            fieldDefinitions.getFieldDefinition().add(fieldDefinitionType);
        }

        return fieldDefinitions;
    }

    /**
     * Keeps the order of the given list and converts each element with getEnumValueType.
     */
    private FieldDefinitionType.EnumValues getEnumValues(List<IEnumValue> values) {

        FieldDefinitionType.EnumValues enumValues = new FieldDefinitionType.EnumValues();

        for (IEnumValue value : values) {
            EnumValueType enumValueType = getEnumValueType(value);
            enumValues.getEnumValue().add(enumValueType);
        }

        return enumValues;
    }

    /**
     * Copies id, index, label, name and hidden flag; hidden values are kept and flagged, not
     * dropped.
     */
    private EnumValueType getEnumValueType(IEnumValue value) {

        EnumValueType enumValueType = new EnumValueType();
        enumValueType.setId(value.getId().toString());
        enumValueType.setIndex(value.getIndex());
        enumValueType.setLocalizedLabel(value.getLocalizedLabel());
        enumValueType.setName(value.getName());
        enumValueType.setHidden(value.isHidden());

        return enumValueType;
    }

    /**
     * Walks dependency, controller map, controller value and dependent value in four nested loops.
     * For example, a dependency with one controller map whose controller values are "High" and
     * "Low" produces one ControllerFieldMapType. That map holds two ControllerValueType entries,
     * each filled with the enum values getDependentValues returns for its name.
     */
    private FieldDefinitionType.Dependencies getDependencies(ObjectFactory objectFactory, IFieldDefinition fieldDefinition) {

        FieldDefinitionType.Dependencies dependencies = new FieldDefinitionType.Dependencies();

        for (IFieldDependency fieldDependency : fieldDefinition.getDependencies()) {
            FieldDependencyType fieldDependencyType = objectFactory.createFieldDependencyType();
            fieldDependencyType.setDependencyType(fieldDependency.getDependencyType().toString());
            // Dependency type and logical operator are written in their toString forms, so both
            // must be non-null.
            fieldDependencyType.setLogicalOperator(fieldDependency.getLogicalOperator().toString());

            List<IControllerFieldMap> controllerMaps = fieldDependency.getControllers();

            for (IControllerFieldMap iControllerFieldMap : controllerMaps) {

                FieldDependencyType.ControllerFieldMapType controllerMapType = objectFactory
                        .createFieldDependencyTypeControllerFieldMapType();

                // The controller type and controller field are recorded by id only; neither
                // definition is expanded here.
                Id controllerTypeId = iControllerFieldMap.getTypeDefinition().getId();
                Id controllerFieldDefId = iControllerFieldMap.getControllerField().getId();

                controllerMapType.setTypeDefinitionId(controllerTypeId.toString());
                controllerMapType.setControllerFieldDefinitionId(controllerFieldDefId.toString());

                // Controller values are written in the set's iteration order, which this code does
                // not fix.
                Set<String> controllerValues = iControllerFieldMap.getControllerValues();

                for (String controllerValue : controllerValues) {

                    FieldDependencyType.ControllerFieldMapType.ControllerValueType controllerValueType = objectFactory
                            .createFieldDependencyTypeControllerFieldMapTypeControllerValueType();

                    controllerValueType.setControllerValueName(controllerValue);

                    List<IEnumValue> dependentValues = iControllerFieldMap.getDependentValues(controllerValue);

                    for (IEnumValue iEnumValue : dependentValues) {
                        EnumValueType dependentValue = getEnumValueType(iEnumValue);
                        controllerValueType.getDependentValue().add(dependentValue);
                    }

                    controllerMapType.getControllerValueType().add(controllerValueType);
                }

                fieldDependencyType.getControllerFieldMapType().add(controllerMapType);
            }

            dependencies.getDependency().add(fieldDependencyType);
        }

        return dependencies;
    }
}
