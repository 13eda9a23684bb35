// Stand-in for the platform's Version: one version of a resource, holding its field values (bundles), comment and content length.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.BundleTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Version implements Serializable {

    private VersionId versionId;
    private String comment;
    private long contentLength;
    private ArrayList<Bundle> bundles = new ArrayList<Bundle>();
    private Date creationDate;
    private String originalComment;
    private boolean commentChanged;

    public Version() {
    }

    @SuppressWarnings("unchecked")
    public Version(String comment, long contentLength, ArrayList bundles) {
        this.comment = comment;
        this.contentLength = contentLength;
        this.bundles = bundles == null ? new ArrayList<Bundle>() : (ArrayList<Bundle>) bundles;
    }

    public VersionId getVersionId() {
        return versionId;
    }

    void setVersionId(VersionId versionId) {
        this.versionId = versionId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        if (!commentChanged) {
            originalComment = this.comment;
        }
        this.comment = comment;
        commentChanged = !Property.same(comment, originalComment);
    }

    public Long getContentLength() {
        return Long.valueOf(contentLength);
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public ArrayList<Bundle> getBundles() {
        return bundles;
    }

    public void setBundles(ArrayList<Bundle> bundles) {
        this.bundles = bundles == null ? new ArrayList<Bundle>() : bundles;
    }

    public void addBundle(Bundle bundle) {
        bundles.add(bundle);
    }

    public Bundle getBundle(BundleTypeId bundleTypeId) {
        for (Bundle bundle : bundles) {
            if (bundleTypeId != null && bundleTypeId.equals(bundle.getBundleTypeId())) {
                return bundle;
            }
        }
        return null;
    }

    public Bundle getBundle(String bundleTypeName) {
        for (Bundle bundle : bundles) {
            if (bundle.getBundleType() != null && bundle.getBundleType().getName().equals(bundleTypeName)) {
                return bundle;
            }
        }
        return null;
    }

    public boolean isModified() {
        if (commentChanged) {
            return true;
        }
        for (Bundle bundle : bundles) {
            if (bundle.isModified()) {
                return true;
            }
        }
        return false;
    }

    public String[] getChangedPropertyNames() {
        return commentChanged ? new String[] {"comment"} : new String[0];
    }

    Version copy() {
        Version v = new Version();
        v.versionId = versionId;
        v.comment = comment;
        v.contentLength = contentLength;
        v.creationDate = creationDate;
        for (Bundle bundle : bundles) {
            v.bundles.add(bundle.copy());
        }
        return v;
    }
}
