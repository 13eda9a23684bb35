// Stand-in for the platform's object type: its field groups, file types and display settings.
package com.openpages.sdk.metadata;

import java.util.ArrayList;

public class ContentType extends ContentTypeSummary {

    private String label;
    private String pluralLabel;
    private String jspPath;
    private boolean ftsActive;
    private boolean taggingEnabled;
    private boolean titleEnabled;
    private boolean titleRequired;
    private NameDisplay nameDisplay = NameDisplay.NAME;
    private final ArrayList<BundleType> bundleTypes = new ArrayList<BundleType>();
    private final ArrayList<FileTypeSummary> fileTypes = new ArrayList<FileTypeSummary>();

    /** The field groups of the type's own fields (the system field groups are shared by all types). */
    public ArrayList<BundleType> getBundleTypes() {
        return bundleTypes;
    }

    public ArrayList<FileTypeSummary> getFileTypes() {
        return fileTypes;
    }

    /** The label of the type; its name where the seed gives none. */
    public String getLabel() {
        return label != null ? label : getName();
    }

    public String getPluralLabel() {
        return pluralLabel != null ? pluralLabel : getLabel();
    }

    void setLabels(String label, String pluralLabel) {
        this.label = label;
        this.pluralLabel = pluralLabel;
    }

    public String getJspPath() {
        return jspPath;
    }

    void setJspPath(String jspPath) {
        this.jspPath = jspPath;
    }

    public boolean getIsFtsActive() {
        return ftsActive;
    }

    void setIsFtsActive(boolean ftsActive) {
        this.ftsActive = ftsActive;
    }

    public boolean getIsTaggingEnabled() {
        return taggingEnabled;
    }

    void setIsTaggingEnabled(boolean taggingEnabled) {
        this.taggingEnabled = taggingEnabled;
    }

    public boolean getIsTitleEnabled() {
        return titleEnabled;
    }

    void setIsTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    public boolean getIsTitleRequired() {
        return titleRequired;
    }

    void setIsTitleRequired(boolean titleRequired) {
        this.titleRequired = titleRequired;
    }

    public NameDisplay getNameDisplay() {
        return nameDisplay;
    }

    void setNameDisplay(NameDisplay nameDisplay) {
        this.nameDisplay = nameDisplay;
    }
}
