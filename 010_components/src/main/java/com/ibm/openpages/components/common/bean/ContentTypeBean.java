/*
 * Carries a content type's display and file-naming properties from the server to the UI; the class
 * annotation leaves null fields out when Jackson serializes it. Most members only hold values, but
 * the file-extension setter turns FileExtension objects into plain names. The two auto-name
 * getters compute their answers from name through ObjectNameUtil on each call, so name must be set
 * before they are read. Because Jackson also serializes public getters, these derived values
 * appear in the output next to the stored fields.
 */
package com.ibm.openpages.components.common.bean;

import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.metadata.FileExtension;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Transfer object for passing ContentType properties from server to UI
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ContentTypeBean {

    private String label;
    private String pluralLabel;
    private String id;
    private String profileObjectTypeId;
    private String iconPath, name, description, jspPath, folderPath;
    // List of extensions suitable for display on the UI
    private List<String> allowedFileExtensions = null;
    // String of illegal characters suitable for display on the UI
    private String illegalFileNameChars = null;
    /**
     * Primitive, so it defaults to 0 and is still serialized when never set, because the
     * null-exclusion rule does not apply to primitives.
     */
    private int fileNameMaxLength;
    // Indicates if the Rapid load should be used without leveraging the view
    // metadata
    private boolean isSelfContained;
    // Creation views required when creating this object
    private List<OptionBean> creationViews;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPluralLabel() {
        return pluralLabel;
    }

    public void setPluralLabel(String pluralLabel) {
        this.pluralLabel = pluralLabel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProfileObjectTypeId() {
        return profileObjectTypeId;
    }

    public void setProfileObjectTypeId(String profileObjectTypeId) {
        this.profileObjectTypeId = profileObjectTypeId;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the list itself rather than a copy. It stays null, and is left out of the serialized
     * output, until setAllowedFileExtensions has been called once.
     */
    public List<String> getAllowedFileExtensions() {
        return allowedFileExtensions;
    }

    public void setAllowedFileExtensions(List<FileExtension> allowedFileExtensions) {
        // The list is created only on the first call, so later calls add to the existing names
        // instead of replacing them. For example, a call with pdf and doc, then a call with txt,
        // leaves [pdf, doc, txt]. An empty argument still creates an empty list, which is then
        // serialized.
        if (this.allowedFileExtensions == null) {
            this.allowedFileExtensions = new ArrayList<String>();
        }

        // Copies only each extension's name. A null argument throws here, after the list has
        // already been created.
        for (int i = 0; i < allowedFileExtensions.size(); i++) {
            this.allowedFileExtensions.add(allowedFileExtensions.get(i).getName());
        }

    }

    public String getIllegalFileNameChars() {
        return illegalFileNameChars;
    }

    public void setIllegalFileNameChars(String illegalFileNameChars) {
        this.illegalFileNameChars = illegalFileNameChars;
    }

    public int getFileNameMaxLength() {
        return fileNameMaxLength;
    }

    public void setFileNameMaxLength(int fileNameMaxLength) {
        this.fileNameMaxLength = fileNameMaxLength;
    }

    public boolean isAutoNamedForCreate() {
        // 1 selects the create mode
        return ObjectNameUtil.isAutoNamed(this.name, 1);
    }

    /**
     * Computed from name on every call and never stored, so it follows later changes to name.
     */
    public String getAutoNameDefaultParent() {
        return ObjectNameUtil.getDefaultParentName(this.name);
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getJspPath() {
        return jspPath;
    }

    public void setJspPath(String jspPath) {
        this.jspPath = jspPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Named after the field's own is-prefix, so bean tooling sees the property as selfContained.
     */
    public boolean isSelfContained() {
        return isSelfContained;
    }

    public void setSelfContained(boolean isSelfContained) {
        this.isSelfContained = isSelfContained;
    }

    public List<OptionBean> getCreationViews() {
        return creationViews;
    }

    public void setCreationViews(List<OptionBean> creationViews) {
        this.creationViews = creationViews;
    }

}
