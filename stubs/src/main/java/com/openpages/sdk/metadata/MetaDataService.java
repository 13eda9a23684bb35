// Stand-in for the platform's metadata service: object types, field groups, fields, file types and type associations.
package com.openpages.sdk.metadata;

import com.openpages.aurora.service.security.helper.SecurityHelper;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.metadata.dependency.Dependency;
import com.openpages.sdk.metadata.dependency.DependencyCache;
import com.openpages.sdk.security.SecurityStore;

import java.util.ArrayList;
import java.util.List;

public class MetaDataService {

    private final OpenpagesSession session;

    public MetaDataService(OpenpagesSession session) {
        this.session = session;
    }

    public List<ContentTypeSummary> getContentTypeList() {
        return MetadataCache.getContentTypes();
    }

    public ContentType getContentType(ContentTypeId contentTypeId) {
        ContentType type = MetadataCache.getContentType(contentTypeId);
        if (type == null) {
            throw new ContentTypeNotFoundException(contentTypeId);
        }
        return type;
    }

    public ContentType getContentType(String name) {
        ContentType type = MetadataCache.getContentType(name);
        if (type == null) {
            throw new ContentTypeNotFoundException(name);
        }
        return type;
    }

    public ContentTypeSummary getContentTypeSummary(ContentTypeId contentTypeId) {
        return getContentType(contentTypeId);
    }

    public ContentTypeSummary getContentTypeSummary(String name) {
        return getContentType(name);
    }

    public ContentTypeId getContentTypeId(String name) {
        return getContentType(name).getContentTypeId();
    }

    public String getContentTypeNameForId(ContentTypeId contentTypeId) {
        return getContentType(contentTypeId).getName();
    }

    /** Whether the signed-in user may read objects of the type: by a permission on every object or by a role (his or a group's) naming the type. */
    public boolean hasAccessToContentType(ContentTypeId contentTypeId) {
        getContentType(contentTypeId);
        return SecurityHelper.hasPermission(session.getUserName(), "READ")
            || SecurityStore.roleReads(session.getUserName(), contentTypeId);
    }

    /** The field groups an object of the type holds: the system groups, then the type's own. */
    public List<BundleType> getAssociatedBundleTypeList(ContentTypeId contentTypeId) {
        ContentType type = getContentType(contentTypeId);
        List<BundleType> groups = new ArrayList<BundleType>();
        for (String system : new String[] { "System Fields", "Core Attributes" }) {
            BundleType group = MetadataCache.getBundleType(system);
            if (group != null) {
                groups.add(group);
            }
        }
        groups.addAll(type.getBundleTypes());
        return groups;
    }

    public BundleType getBundleType(String name) {
        BundleType group = MetadataCache.getBundleType(name);
        if (group == null) {
            throw new BundleTypeNotFoundException(name);
        }
        return group;
    }

    public BundleType getBundleType(BundleTypeId bundleTypeId) {
        BundleType group = MetadataCache.store().getBundle(bundleTypeId);
        if (group == null) {
            throw new BundleTypeNotFoundException(bundleTypeId);
        }
        return group;
    }

    public BundleTypeId getBundleTypeId(String name) {
        return getBundleType(name).getBundleTypeId();
    }

    public PropertyType getPropertyType(PropertyTypeId propertyTypeId) {
        PropertyType field = MetadataCache.getPropertyType(propertyTypeId);
        if (field == null) {
            throw new PropertyTypeNotFoundException(propertyTypeId);
        }
        return field;
    }

    public PropertyType getPropertyType(BundleTypeId bundleTypeId, String name) {
        PropertyType field = getBundleType(bundleTypeId).getPropertyType(name);
        if (field == null) {
            throw new PropertyTypeNotFoundException(name);
        }
        return field;
    }

    public PropertyTypeId getPropertyTypeId(BundleTypeId bundleTypeId, String name) {
        return getPropertyType(bundleTypeId, name).getPropertyTypeId();
    }

    /** Stores changed copies of field definitions (same ids); changing metadata takes the ADMIN permission. */
    public void updatePropertyTypes(PropertyType[] propertyTypes) {
        if (!SecurityHelper.hasPermission(session.getUserName(), "ADMIN")) {
            throw new com.openpages.sdk.common.IllegalOperationException(-8L);
        }
        for (PropertyType field : propertyTypes) {
            getPropertyType(field.getPropertyTypeId());
        }
        MetadataCache.store().replacePropertyTypes(propertyTypes);
    }

    public FileType getFileType(FileTypeId fileTypeId) {
        for (FileType fileType : MetadataCache.store().getFileTypes()) {
            if (fileType.getFileTypeId().equals(fileTypeId)) {
                return fileType;
            }
        }
        throw new FileTypeNotFoundException(fileTypeId);
    }

    /** The file type of a MIME type and extension (the extension without case), or null. */
    public FileTypeSummary getFileTypeSummary(String mimeType, String extension) {
        for (FileType fileType : MetadataCache.store().getFileTypes()) {
            if (fileType.getMimeType().equals(mimeType) && fileType.getFileExtension().equalsIgnoreCase(extension)) {
                return fileType;
            }
        }
        return null;
    }

    /** The file types of an extension (".zip", or "zip"; without case), one per MIME type. */
    public ArrayList<FileTypeSummary> getFileTypesByFileExtension(String extension) {
        ArrayList<FileTypeSummary> found = new ArrayList<FileTypeSummary>();
        String name = extension != null && extension.startsWith(".") ? extension.substring(1) : extension;
        for (FileType fileType : MetadataCache.store().getFileTypes()) {
            if (fileType.getFileExtension().equalsIgnoreCase(name)) {
                found.add(fileType);
            }
        }
        return found;
    }

    public ContentTypeAssociationMap getContentTypeAssociations() {
        return ContentTypeAssociationCache.getAllRelations();
    }

    public List<Dependency> getDependencies(ContentTypeId contentTypeId, PropertyTypeId propertyTypeId) {
        return DependencyCache.getCache().getDependencies(contentTypeId, propertyTypeId);
    }

    public List<Dependency> getDependenciesByController(ContentTypeId contentTypeId, PropertyTypeId propertyTypeId) {
        return DependencyCache.getCache().getDependenciesByController(contentTypeId, propertyTypeId);
    }
}
