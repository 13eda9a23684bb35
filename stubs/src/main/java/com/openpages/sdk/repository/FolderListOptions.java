// Stand-in for the platform's FolderListOptions: which entries a folder listing returns (folders, files, all; recursive, ...).
package com.openpages.sdk.repository;

import java.io.Serializable;

public class FolderListOptions implements Serializable {

    private boolean includeFolders = true;
    private boolean includeFiles = true;
    private boolean recursive;
    private boolean excludeEmptyFolders;
    private boolean useRLSCheck = true;
    private int checkAclFor;

    public void setIncludeAll() {
        includeFolders = true;
        includeFiles = true;
    }

    public void setIncludeFolders() {
        includeFolders = true;
        includeFiles = false;
    }

    public void setIncludeFiles() {
        includeFolders = false;
        includeFiles = true;
    }

    public boolean getIncludeFolders() {
        return includeFolders;
    }

    public boolean getIncludeFiles() {
        return includeFiles;
    }

    public boolean getIsRecursive() {
        return recursive;
    }

    public void setIsRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean getExcludeEmptyFolders() {
        return excludeEmptyFolders;
    }

    public void setExcludeEmptyFolders(boolean excludeEmptyFolders) {
        this.excludeEmptyFolders = excludeEmptyFolders;
    }

    public boolean getUseRLSCheck() {
        return useRLSCheck;
    }

    public void setUseRLSCheck(boolean useRLSCheck) {
        this.useRLSCheck = useRLSCheck;
    }

    public int getCheckAclFor() {
        return checkAclFor;
    }

    public void setCheckAclFor(int checkAclFor) {
        this.checkAclFor = checkAclFor;
    }
}
