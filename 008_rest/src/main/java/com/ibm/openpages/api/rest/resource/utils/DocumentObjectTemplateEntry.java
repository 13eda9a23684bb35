/*
 * Produces a template document entry. It is built with no link builders, so it carries no links
 * and no content src, only the content type and the extension. Its document type lists only
 * editable fields, plus the type definition id and file type, instead of the full set of object
 * attributes.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.DocumentType;
import com.ibm.openpages.api.marshalling.FieldType;
import com.ibm.openpages.api.marshalling.FieldsType;
import com.ibm.openpages.api.marshalling.FileTypeDefinitionType;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.resource.IField;

public class DocumentObjectTemplateEntry extends DocumentObjectEntry {

    public DocumentObjectTemplateEntry(IDocument document) {

        super(document, null);
    }

    @Override
    protected void setDocumentType(DocumentType documentType) throws Exception {

        FieldHelper fieldHelper = new FieldHelper();
        FieldsType fieldsType = objectFactory.createFieldsType();
        IDocument document = (IDocument) grcObject;

        for (IField field : document.getFields()) {
            // Read-only fields and system fields are skipped, so only the remaining fields appear
            // in the template.
            if (!field.getFieldDefinition().isReadOnly() && !isSystemField(field)) {
                FieldType fieldType = fieldHelper.getFieldType(field);
                // Clearing both values means the template carries neither the change flag nor the
                // field name.
                fieldType.setHasChanged(null);
                fieldType.setName(null);
                fieldsType.getField().add(fieldType);
            }
        }

        // setGrcObjectType is not called, so id, name, dates and the other common attributes stay
        // unset.
        documentType.setTypeDefinitionId(grcObject.getType().getId().toString());
        documentType.setFields(fieldsType);

        IFileTypeDefinition fileTypeDefinition = document.getFileTypeDefinition();

        FileTypeDefinitionType fileTypeDefinitionType = objectFactory.createFileTypeDefinitionType();
        fileTypeDefinitionType.setFileExtension(fileTypeDefinition.getFileExtension());
        fileTypeDefinitionType.setId(fileTypeDefinition.getId().toString());
        fileTypeDefinitionType.setMimeType(fileTypeDefinition.getMimeType());

        documentType.setFileTypeDefinition(fileTypeDefinitionType);
    }
}
