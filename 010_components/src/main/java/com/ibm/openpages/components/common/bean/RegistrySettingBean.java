/*
 * Carries application registry settings to the UI while the settings cache itself stays on the
 * server. It holds per-content-type association-while-locked flags, display switches for name
 * resolutions and copy options, a cached default resolution string, and export settings. Every
 * member is a plain accessor, so any defaulting or parsing happens in the code that fills or reads
 * the bean.
 */
package com.ibm.openpages.components.common.bean;

import com.openpages.sdk.metadata.ContentTypeId;

import java.util.HashMap;
import java.util.Map;

/**
 * Transfer object for passing application registry settings to UI so cache is
 * still kept on server
 * 
 */
public class RegistrySettingBean {

    /**
     * Whether each content type can be associated while locked
     */
    private Map<ContentTypeId, Boolean> canAssociateWithLocks = new HashMap<ContentTypeId, Boolean>();
    /**
     * Primitive flags, false until their setters are called.
     */
    private boolean showNameResolutions;
    private boolean showObjectCopyOptions;
    // cached default resolution str
    private String defaultResolutionStr;

    private boolean enableExportEnhancement;
    /**
     * Kept as a raw string; any splitting into separate types is left to the reader.
     */
    private String excludedExportObjectTypes;
    /**
     * Stored as a String rather than a number, so the consumer must parse it.
     */
    private String numLevelsExport;
    /**
     * Returns the live map, so callers that change it change this bean's state. It starts empty
     * rather than null.
     */
    public Map<ContentTypeId,Boolean> getCanAssociateWithLocks() {
		return canAssociateWithLocks;
	}

	/**
	 * Replaces the whole map reference instead of merging, so a null argument makes the getter
	 * return null.
	 */
	public void setCanAssociateWithLocks(Map<ContentTypeId,Boolean> canAssociateWithLocks) {
		this.canAssociateWithLocks = canAssociateWithLocks;
	}

    public boolean isShowNameResolutions() {
        return showNameResolutions;
    }

    public void setShowNameResolutions(boolean showNameResolutions) {
        this.showNameResolutions = showNameResolutions;
    }

    public boolean isShowObjectCopyOptions() {
        return showObjectCopyOptions;
    }

    public void setShowObjectCopyOptions(boolean showObjectCopyOptions) {
        this.showObjectCopyOptions = showObjectCopyOptions;
    }

    public String getDefaultResolutionStr() {
        return defaultResolutionStr;
    }

    public void setDefaultResolutionStr(String defaultResolutionStr) {
        this.defaultResolutionStr = defaultResolutionStr;
    }


	public boolean isEnableExportEnhancement() {
		return enableExportEnhancement;
	}

	public void setEnableExportEnhancement(boolean enableExportEnhancement) {
		this.enableExportEnhancement = enableExportEnhancement;
	}

	public String getExcludedExportObjectTypes() {
		return excludedExportObjectTypes;
	}

	public void setExcludedExportObjectTypes(String excludedExportObjectTypes) {
		this.excludedExportObjectTypes = excludedExportObjectTypes;
	}

	public String getNumLevelsExport() {
		return numLevelsExport;
	}

	public void setNumLevelsExport(String numLevelsExport) {
		this.numLevelsExport = numLevelsExport;
	}
}
