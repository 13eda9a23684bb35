/*
 * Answers metadata queries for types, fields and file types by reading the session's SDK metadata
 * service and wrapping the results in this package's Impl classes. Lookups by Id or by system name
 * both go through createType. It builds a TypeDefinitionImpl with localization settings, the
 * "Resource ID" field from "Core Attributes", the filtered system fields, every field of the
 * type's own bundles, its file types and its parent and child associations. Searches by extension
 * or MIME type alone build every type this way, while the extension-plus-MIME lookup asks the SDK
 * directly. SDK not-found exceptions become ObjectNotFoundException and other failures become
 * OpenPagesException, except in the field and Id file-type lookups, which report every failure as
 * not found.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.BundleTypeId;
import com.openpages.sdk.metadata.BundleTypeNotFoundException;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeAssociation;
import com.openpages.sdk.metadata.ContentTypeAssociationMap;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.FileType;
import com.openpages.sdk.metadata.FileTypeId;
import com.openpages.sdk.metadata.FileTypeNotFoundException;
import com.openpages.sdk.metadata.FileTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the IMetaDataService interface.
 */
public class MetaDataServiceImpl extends BaseService implements IMetaDataService {


    /**
     * Constructor.
     * @param session
     */
    public MetaDataServiceImpl(OpenpagesSession session) {
        // BaseService keeps the session that every method here reads through.
        super(session);
    }


    /**
     * @see IMetaDataService#getTypes()
     */
    public List<ITypeDefinition> getTypes()  {

        // Each summary is looked up again by Id through getType, so every type is fully built, and
        // a failure on any one type aborts the whole list.
        List<ITypeDefinition> list = new ArrayList<ITypeDefinition>();

        try {
            // get list of 'ContentTypeSummary' from internal api.
            List<ContentTypeSummary> types = session.getMetaDataService().getContentTypeList(); 

            // extract 'id' out of 'ContentTypeSummary' and use it to get an actual object ('ContentType').
            for (ContentTypeSummary cts : types) {
                Id id = Helper.convert(cts.getContentTypeId()); 
                // getType returns null when the SDK returns no content type, and that null is
                // added to the list as it is.
                ITypeDefinition type = getType(id);
                list.add(type);
            }

            return list;
        }
        catch (Exception e) {
            // This catch takes every exception, so an ObjectNotFoundException raised by getType is
            // rewrapped here as a plain OpenPagesException.
            throw new OpenPagesException("failed to getTypes.", e); //$NON-NLS-1$
        }
    }

    /**
     * @see IMetaDataService#getType(com.ibm.openpages.api.metadata.Id)
     */
    public ITypeDefinition getType(Id id) {
        Check.checkNotNull(id, "id cannot be null."); //$NON-NLS-1$

        ITypeDefinition type = null;

        try {
            // A failure to convert the Id lands in the generic catch below, not the not-found one.
            ContentTypeId contentTypeId = Helper.convert(ContentTypeId.class, id);
            ContentType contentType = session.getMetaDataService().getContentType(contentTypeId);
            // A null content type gives a null result; only the SDK's ContentTypeNotFoundException
            // turns into ObjectNotFoundException.
            if (contentType != null) {
                type = createType(contentType);
            }

            return type;
        }
        catch (ContentTypeNotFoundException e) {
            String errMsg = Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[] { id }); 
            throw new ObjectNotFoundException(errMsg, e);
        }
        catch (Exception e) {
            throw new OpenPagesException("failed to getType id " + id, e); //$NON-NLS-1$
        }
    }

    @Override
    public IFieldDefinition getField(Id id) {
        Check.checkNotNull(id, "id cannot be null."); //$NON-NLS-1$
        IFieldDefinition fd = null;
        PropertyType propertytype = null;
        try {
            PropertyTypeId propertyTypeId = Helper.convert(PropertyTypeId.class, id);
            propertytype = session.getMetaDataService().getPropertyType(propertyTypeId);
            // The bundle is fetched only to give the field its bundle name. A null property type
            // fails here and is rethrown from the catch as an OpenPagesException.
            BundleType bType = session.getMetaDataService().getBundleType(propertytype.getBundleTypeId());
            // The parent type is null, so this field has no owning TypeDefinitionImpl, unlike the
            // fields that createType builds.
            FieldDefinitionImpl fieldDefinition = new FieldDefinitionImpl(bType.getName(), propertytype, null, this);
            fieldDefinition.setLocalizationService(session.getI18NService());
            // Falls back to the default locale when the session has none. Unlike createType, a
            // failure to find that default fails the whole call.
            fieldDefinition.setLocaleId(session.getLocaleId()!=null ? session.getLocaleId() : session.getI18NService().getDefaultLocale().getLocaleId());
            fieldDefinition.setMetaDataService(session.getMetaDataService());
            fd = fieldDefinition;
            return fd;
        }
        catch (Exception e) {
            throw new OpenPagesException("failed to getType id " + id, e); 
        }
    }


    /**
     * @see IMetaDataService#getType(java.lang.String)
     */
    public ITypeDefinition getType(String systemName) {
        Check.checkNotNull(systemName, "systemName cannot be null."); //$NON-NLS-1$

        ITypeDefinition type = null;

        try {
            ContentType contentType = session.getMetaDataService().getContentType(systemName);
            if (contentType != null) {
                // Same building path as the Id lookup, but the content type is found by system
                // name.
                type = createType(contentType);
            }

            return type;
        }
        catch (ContentTypeNotFoundException e) {
            String errMsg = Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[] { systemName }); 
            throw new ObjectNotFoundException(errMsg, e);
        }
        catch (Exception e) {
            throw new OpenPagesException("failed to get type: " + systemName, e); //$NON-NLS-1$
        }
    }

    @Override
    public IFieldDefinition getField(String systemName) {
        Check.checkNotNull(systemName, "systemName cannot be null."); //$NON-NLS-1$


        // Helper splits the system name into a bundle part and a property part; either may drive
        // the bundle choice below.
        String bundleName = Helper.getBundleName(systemName);
        String propertyName = Helper.getPropertyName(systemName);

        // "Resource ID" is always looked up in "Core Attributes", whatever bundle the name gives,
        // which matches where createType takes it from. A name with no bundle part is looked up in
        // "System Fields".
        if ("Resource ID".equals(propertyName)) { //$NON-NLS-1$
            bundleName = "Core Attributes"; //$NON-NLS-1$
        }
        else if (bundleName == null) {
            // Fields without a bundle name are system fields.
            bundleName = "System Fields"; //$NON-NLS-1$
        }

        IFieldDefinition field = null;
        try {
            BundleTypeId bundleTypeId = session.getMetaDataService().getBundleTypeId(bundleName);
            // The property is found by bundle id plus property name, so the same property name in
            // two bundles yields different fields.
            PropertyType propertytype = session.getMetaDataService().getPropertyType(bundleTypeId, propertyName);
            FieldDefinitionImpl fieldDefinition = new FieldDefinitionImpl(bundleName, propertytype, null, this);
            fieldDefinition.setLocalizationService(session.getI18NService());
            fieldDefinition.setLocaleId(session.getLocaleId()!=null ? session.getLocaleId() : session.getI18NService().getDefaultLocale().getLocaleId());
            fieldDefinition.setMetaDataService(session.getMetaDataService());
            field = fieldDefinition;
            return field;
        }
        catch (Exception e) {
            String errMsg = Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[] { systemName }); 
            // Every failure here, including locale or session errors, is reported as the system
            // name not being found.
            throw new ObjectNotFoundException(errMsg, e);
        }
    }

    /** 
     * @see IMetaDataService#getFileType(com.ibm.openpages.api.metadata.Id)
     */
    public IFileTypeDefinition getFileType(Id id) {
        // Check incoming args.
        Check.checkNotNull(id, "id cannot be null."); //$NON-NLS-1$

        IFileTypeDefinition result = null;

        try {
            FileTypeId fileTypeId = Helper.convert(FileTypeId.class, id);

            FileType fileType = session.getMetaDataService().getFileType(fileTypeId);
            // A null FileType gives a null result instead of an exception; FileType is accepted
            // where the constructor expects a FileTypeSummary.
            result = (fileType == null ? null : new FileTypeDefinitionImpl(fileType));

            return result;
        }
        catch (FileTypeNotFoundException e) {
            String errMsg = Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[] { id });                         
            throw new ObjectNotFoundException(errMsg, e);
        }
        catch (Exception e) {
            String errMsg = Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[] { id });            
            // This catch uses the same not-found message as the one above, so conversion or
            // service errors also read as the Id not being found.
            throw new ObjectNotFoundException(errMsg, e);
        }
    }

    /** 
     * @see IMetaDataService#getFileType(String)
     */
    public IFileTypeDefinition getFileType(final String extension) {
        // Check incoming args.
        Check.checkNotNull(extension, "extension cannot be null."); //$NON-NLS-1$


        // Scans every fully built type in the order getTypes returns and gives back the first
        // match; a file type listed under several types resolves to the first. With no match the
        // result is null.
        for (ITypeDefinition typeDefinition: getTypes()) {
            for (IFileTypeDefinition fileType: typeDefinition.getFileTypes()) {
                // String.equals is exact and case-sensitive, so "PDF" does not match "pdf".
                if (fileType.getFileExtension().equals(extension)) {
                    return fileType;
                }
            }
        }

        return null;
    }

    /** 
     * @see IMetaDataService#getFileTypeByMimeType(java.lang.String)
     */
    public IFileTypeDefinition getFileTypeByMimeType(java.lang.String mimeType) {
        // Check incoming args.
        Check.checkNotNull(mimeType, "mimeType cannot be null."); //$NON-NLS-1$


        // Same first-match scan as the extension lookup, comparing MIME types exactly; it returns
        // null when nothing matches.
        for (ITypeDefinition typeDefinition: getTypes()) {
            for (IFileTypeDefinition fileType: typeDefinition.getFileTypes()) {
                if (fileType.getMimeType().equals(mimeType)) {
                    return fileType;
                }
            }
        }

        return null;
    }

    @Override
    public IFileTypeDefinition getFileType(String extension, String mimeType) {
        Check.checkNotNull(extension, "extension cannot be null."); //$NON-NLS-1$
        Check.checkNotNull(mimeType, "mimeType cannot be null."); //$NON-NLS-1$
        IFileTypeDefinition def = null;
        try {
            // The SDK takes the MIME type first and the extension second, the reverse of this
            // method's parameter order.
            FileTypeSummary fileTypeSummary = session.getMetaDataService().getFileTypeSummary(mimeType, extension);
            if (fileTypeSummary == null) {
                throw new ObjectNotFoundException("FileTypeDefinition was not found."); //$NON-NLS-1$
            }

            // A summary whose extension is "Unknown" is treated as not found rather than returned.
            if ("Unknown".equals(fileTypeSummary.getFileExtension())) { //$NON-NLS-1$
                throw new ObjectNotFoundException("FileTypeDefinition was unknown."); //$NON-NLS-1$
            }
            def = new FileTypeDefinitionImpl(fileTypeSummary);
            return def;
        }
        catch (ObjectNotFoundException e) {
            // Rethrowing here keeps the ObjectNotFoundExceptions thrown above from reaching the
            // generic catch and being rewrapped as OpenPagesException; this catch must stay ahead
            // of that one.
            throw e;
        }
        catch (FileTypeNotFoundException e) {
            throw new ObjectNotFoundException("FileTypeDefinition was not found.", e); //$NON-NLS-1$
        } catch (Exception e) {
            throw new OpenPagesException("Failed to get file type.", e); //$NON-NLS-1$
        }
    }




    // ************************************************************************************************************
    //                                                                                                         **
    //  Support Implementation.                                                                                **
    //                                                                                                         **
    // ************************************************************************************************************

    // Construct a 'ITypeDefinition' using the supplied object.
    private ITypeDefinition createType(ContentType ct) throws OpenpagesSessionException, OpenpagesServiceException, CacheException, BundleTypeNotFoundException {

        // Init.
        I18NService i18NService = session.getI18NService();
        // If the session has no locale, the default is used. If even the default is missing,
        // localeId stays null and the type and all its fields get a null locale.
        LocaleId localeId = session.getLocaleId();
        try {
            if(localeId == null)
                localeId = i18NService.getDefaultLocale().getLocaleId();
        }
        catch(LocaleNotFoundException e) {
            // Ignore exception
        }

        MetaDataService metaDataService = session.getMetaDataService();
        TypeDefinitionImpl type = new TypeDefinitionImpl(ct);
        type.setLocalizationService(i18NService);
        type.setLocaleId(localeId);

        // Manually add 'RESOURCE ID' field to type.
        BundleType coreBundleType = getBundleType("Core Attributes"); //$NON-NLS-1$
        // Only the "Resource ID" property is taken from "Core Attributes", and the loop stops at
        // the first match. If no property has that name, the type simply lacks this field.
        String coreBundleTypeName = coreBundleType.getName();
        List<PropertyType> coreBundlePropertyTypes = coreBundleType.getPropertyTypes();
        if (coreBundlePropertyTypes != null) {
            for (PropertyType propertyType : coreBundlePropertyTypes) {
                if (!propertyType.getName().equals("Resource ID")) //$NON-NLS-1$
                    continue;

                FieldDefinitionImpl fieldDefinition = new FieldDefinitionImpl(coreBundleTypeName, propertyType, type, this);
                fieldDefinition.setLocalizationService(i18NService);
                fieldDefinition.setLocaleId(localeId);
                fieldDefinition.setMetaDataService(metaDataService);
                type.addField(fieldDefinition);
                break;
            }
        }

        List<com.openpages.sdk.metadata.BundleType> bundleTypeList = new ArrayList<com.openpages.sdk.metadata.BundleType>();

        // The filtered system fields go in before the type's own bundles. Field order is therefore
        // "Resource ID", then system fields, then bundle fields in the order the content type
        // lists them.
        bundleTypeList.add((new SystemBundleType(this.session)).getBundleType());

        // Add the list of bundles of the type to the bundle type lists
        ArrayList<BundleType> bundleTypes = ct.getBundleTypes();
        if (bundleTypes != null) {
            bundleTypeList.addAll(bundleTypes);
        }   

        // Every property of each bundle becomes a field, and all of them share this type, the I18N
        // service, the locale and the metadata service.
        for (BundleType bundleType : bundleTypeList) {
            String bundleTypeName = bundleType.getName();
            List<PropertyType> propertyTypes = bundleType.getPropertyTypes();
            if (propertyTypes != null) {
                for (PropertyType propertyType : propertyTypes) {
                    FieldDefinitionImpl fieldDefinition = new FieldDefinitionImpl(bundleTypeName, propertyType, type, this);
                    fieldDefinition.setLocalizationService(i18NService);
                    fieldDefinition.setLocaleId(localeId);
                    fieldDefinition.setMetaDataService(metaDataService);
                    type.addField(fieldDefinition);
                }
            }
        }

        // Add file types.
        addFileTypes(type, ct);

        // Add parent and child associations
        addContentTypeIdAssociations(type, ct); 

        // Done.
        return type;
    }

    /**
     * File types are added only when the type itself reports that it has them; in that case the
     * content type's file-type list is iterated without a null check.
     */
    private void addFileTypes(TypeDefinitionImpl type, ContentType ct) throws CacheException, OpenpagesSessionException, OpenpagesServiceException {
        if (type.hasFileTypes()) {
            ArrayList<FileTypeSummary> list = ct.getFileTypes();
            for (FileTypeSummary summary : list) {
                IFileTypeDefinition fileType = new FileTypeDefinitionImpl(summary);
                type.addFileType(fileType);                 
            }
        }
    }

    private com.openpages.sdk.metadata.BundleType getBundleType(String bundleTypeName) throws CacheException, OpenpagesSessionException, OpenpagesServiceException, BundleTypeNotFoundException {
        com.openpages.sdk.metadata.BundleType bundleType =
                session.getMetaDataService().getBundleType(bundleTypeName);
        // Check.checkNotNull returns the bundle when present, so callers get a non-null bundle or
        // a failure naming the missing bundle type.
        return Check.checkNotNull(bundleType, "invalid bundle type name: " + bundleTypeName); //$NON-NLS-1$
    }

    /**
     * Set the parent and child content type associations
     *
     * @param type
     * @param contentType
     * @throws OpenpagesSessionException
     * @throws OpenpagesServiceException
     */
    private void addContentTypeIdAssociations(TypeDefinitionImpl type, ContentType contentType) throws OpenpagesSessionException, OpenpagesServiceException {

        // The association map is fetched once per type built, so getTypes fetches it once per
        // content type. A null map leaves the type with no associations.
        ContentTypeAssociationMap associations = session.getMetaDataService().getContentTypeAssociations();

        if(associations != null) {
            //Set Parent Associations            
            ContentTypeId contentTypeId = contentType.getContentTypeId();

            List<ContentTypeId> parents = associations.getParentContentTypes(contentTypeId);
            if(parents != null) {
                for (ContentTypeId parentContentTypeId : parents) {
                    // The lookup key is ordered parent first, then child, so here this type fills
                    // the child slot.
                    ContentTypeAssociation ctAssociation = associations.getContentTypeAssociation(parentContentTypeId, contentTypeId, 1);
                    // The parent association keeps this type as its child and resolves the parent
                    // later through this service's getType.
                    type.addParentsAssociation(new ParentAssociationDefinitionImpl(type, ctAssociation, this));
                }
            }

            //Set Child Associations

            List<ContentTypeId> children= associations.getChildContentTypes(contentTypeId);
            if(children != null) {
                for (ContentTypeId childContentTypeId : children) {
                    // For child associations, this type fills the parent slot of the key.
                    ContentTypeAssociation ctAssociation = associations.getContentTypeAssociation(contentTypeId, childContentTypeId, 1);
                    type.addChildrenAssociation(new ChildAssociationDefinitionImpl(type, ctAssociation, this));
                }
            }
        }
    }

}
