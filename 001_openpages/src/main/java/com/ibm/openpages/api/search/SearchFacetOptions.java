package com.ibm.openpages.api.search;

import com.ibm.openpages.api.metadata.Id;

import java.util.List;

/**
 * 
 * Encapsulates SearchFacetOptions
 */
public class SearchFacetOptions {
    /**
     * No field has a default. Every getter returns null, not an empty list, until its setter is
     * called.
     */
    private List<Id> objectTypeIDs;
    private List<UserFacetParam> users;
    /**
     * Entries are kept as given. Nothing here checks isValid on the date or user parameters.
     */
    private List<DateFacetParam> dates;
    private String folderPath;
    private List<Id> mimeTypeIDs;

    /**
     * Gets the object type ids
     * 
     * @return the objectTypeIds
     */
    public List<Id> getObjectTypeIDs() {
        return objectTypeIDs;
    }

    /**
     * Sets the object type ids
     * 
     * @param objectTypeIDs
     *            the objectTypeIds to set
     */
    public void setObjectTypes(List<Id> objectTypeIDs) {
        // As in the other setters, the caller's list reference is stored, not copied. Later
        // changes to that list show through the getter.
        this.objectTypeIDs = objectTypeIDs;
    }

    /**
     * Gets the users to consider in this search result.
     * 
     * @return the users
     */
    public List<UserFacetParam> getUsers() {
        return users;
    }

    /**
     * Sets the users used to filter the object result by user attribution.
     * 
     * @param users
     *            the users to use to filter result
     */
    public void setUsers(List<UserFacetParam> users) {
        this.users = users;
    }

    /**
     * Gets a list of date range to consider in this search result.
     * 
     * @return a list of date range
     */
    public List<DateFacetParam> getDates() {
        return dates;
    }

    /**
     * Filter the object result by dates.
     * 
     * @param dates
     *            the list of date range to filter the result.
     */
    public void setDates(List<DateFacetParam> dates) {
        this.dates = dates;
    }

    /**
     * Gets the folder path which the objects result should be restricted to.
     * 
     * @return the folderPath
     */
    public String getFolderPath() {
        return folderPath;
    }

    /**
     * Restricts the object result to objects in the given folder path.
     * @param folderPath
     *            the folderPath to filter result
     */
    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    /**
     * Gets the mime types this search result should be restrict to.
     * 
     * @return the mimeTypeIDs
     */
    public List<Id> getMimeTypeIDs() {
        return mimeTypeIDs;
    }

    /**
     * Sets the mime types this search result should be restricted to.
     * 
     * @param mimeTypeIDs
     *            the mimeTypeIDs to set
     */
    public void setMimeTypeIDs(List<Id> mimeTypeIDs) {
        this.mimeTypeIDs = mimeTypeIDs;
    }

    @Override
    public String toString() {
        return "SearchFacetOptions [objectTypeIDs=" + objectTypeIDs + ", users="
                + users + ", dates=" + dates + ", folderPath=" + folderPath
                + ", mimeTypeIDs=" + mimeTypeIDs + "]";
    }
}
