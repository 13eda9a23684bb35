package com.ibm.openpages.components.common.bean;

import com.openpages.sdk.metadata.ContentTypeId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Transfer object for passing View Meta data to AJAX UI
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ViewBean {

    /**
     * Id of this view
     */
    private String id;
    /**
     * Key inside ViewMetaData
     */
    private String key;
    /**
     * Name of View
     */
    private String name;
    /**
     * Label of View
     */
    private String label;
    /**
     * Description of View
     */
    private String description;
    /**
     * Guidance of View
     */
    private String guidance;
    /**
     * List of Sections that makes up this View. This list is in the exact order that the sections are to be rendered.
     */
    private List<SectionBean> sections;
    /**
     * List of various contentTypes that is capable of being created from this View.
     */
    private List<ContentTypeBean> contentTypes;
    /**
     * List of a collection of fields that are to be rendered in FLV mode. This list is not necessarily in the same order as the required fields as it comes directly from the dbprofile
     */
    private List<FieldBean> fields;
    /**
     * List of ViewBeans that can act as Child Views.
     */
    private List<ViewBean> childViews;
    /**
     * List of ViewBeans that can act as Parent Views.
     */
    private List<ViewBean> parentViews;
    /**
     * The profile object id connection to the view
     */
    private String profileObjectId;
    /**
     * boolean to denote if this View supports multi-object create
     */
    private boolean multiObject;
    /**
     * boolean indicating if the DB profile indicates if this is a read-only. This will ignore editability of fields at the View Level. However editability is determined at the Field Level.
     */
    private boolean readOnly;
    /**
     * if this view is a Fields Layered View (which basically means that it is Light Weight View) or else it is a HeavyViewBaseControl
     */
    private boolean flv;
    /**
     * flag indicating whether the lock should be displayed
     */
    private boolean displayLock;
    /**
     * flag indicating whether the unlock should be displayed
     */
    private boolean displayUnlock;
    /**
     * is this View a candidate for standalone creation?
     */
    private boolean canBeStandalone;
    /**
     * should this view show empty sections?
     */
    private boolean showEmptySections;
    /**
     * like above but boolean indicating if Views exists prevents the creation of this ViewBean from an Existing View.
     */
    private boolean cannotCreateFromExisting;
    /**
     * opposite of cannotCreateFromExisting. If true, then this action can only be launched from the existing object and never in standalone.
     */
    private boolean mustCreateFromExisting;
    /**
     * defines whether this View should only allow creation of Objects with a single parent.
     */
    private boolean singleParentOnly;
    /**
     * If there are parents of a specific type, create READ-ONLY. Key is the parent object type id, Value is the number of parents.
     */
    private Map<ContentTypeId, Integer> directChildRelation = new HashMap<ContentTypeId, Integer>();
    /**
     * The object type id of this view's profile object. This parameter is only needed for multi-object-create views
     * since the ViewMetaData does not reliably store this information.
     */
    private String defaultParentObjectTypeId = null;
    /**
     * show the "save as draft" button on create / edit page
     */
    private boolean enableSaveAsDraft;
    /**
     * max number of associations that can be done in Real time
     */
    private int maxRealTimeAssociations;
    /**
     * Map of AssociationAttributeBeans that reflect the maxParent and label
     * attributes of the parent relationship properties. This is the meta data
     * for the Resource Links List.
     */
    private Map<String, AssociationAttributeBean> parentAttributeMap = new HashMap<String, AssociationAttributeBean>();
    /**
     * Map of AssociationAttributeBeans that reflect associations that do not perform the association
     */
    private Map<String, AssociationAttributeBean> parentWithNoAssociateAttributeMap = new HashMap<String, AssociationAttributeBean>();
    /**
     * List of AssociationAttributeBeans that reflect the maxParent and label
     * attributes of each of the child association properties.
     */
    private List<Map<String, AssociationAttributeBean>> childAttributeMaps = new ArrayList<Map<String, AssociationAttributeBean>>();
    /**
     * Indicates any errors with the display of this View, such as if the View
     * accessed is not valid for that platform.
     */
    private Object error;

    /**
     * View type name. We will use this to determine which object is being
     * save to. This is only for the "save as" function.
     */
    private String viewTypeName;

    public String getProfileObjectId() {
        return profileObjectId;
    }

    public void setProfileObjectId(String profileObjectId) {
        this.profileObjectId = profileObjectId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGuidance() {
        return guidance;
    }

    public void setGuidance(String guidance) {
        this.guidance = guidance;
    }

    public List<ContentTypeBean> getContentTypes() {
        return contentTypes;
    }

    public void setContentTypes(List<ContentTypeBean> contentTypes) {
        this.contentTypes = contentTypes;
    }

    public List<SectionBean> getSections() {
        return sections;
    }

    /**
     * Stored by reference, so later changes the caller makes to the list show up here and in the
     * rendered order.
     */
    public void setSections(List<SectionBean> sections) {
        this.sections = sections;
    }

    public List<FieldBean> getFields() {
        return fields;
    }

    public void setFields(List<FieldBean> fields) {
        this.fields = fields;
    }

    public List<ViewBean> getChildViews() {
        return childViews;
    }

    /**
     * Child and parent views are written recursively, so neither list may lead back to this view
     * or to a view that contains it.
     */
    public void setChildViews(List<ViewBean> childViews) {
        this.childViews = childViews;
    }

    public List<ViewBean> getParentViews() {
        return parentViews;
    }

    public void setParentViews(List<ViewBean> parentViews) {
        this.parentViews = parentViews;
    }

    /**
     * Named with get rather than is, yet Jackson still maps it to the multiObject property.
     */
    public boolean getMultiObject() {
        return multiObject;
    }

    public void setMultiObject(boolean multiObject) {
        this.multiObject = multiObject;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isFlv() {
        return flv;
    }

    public void setFlv(boolean flv) {
        this.flv = flv;
    }

    /**
     * Like the other boolean flags, a primitive that defaults to false and is always written to
     * JSON.
     */
    public boolean isDisplayLock() {
        return displayLock;
    }

    public void setDisplayLock(boolean displayLock) {
        this.displayLock = displayLock;
    }

    public boolean isDisplayUnlock() {
        return displayUnlock;
    }

    public void setDisplayUnlock(boolean displayUnlock) {
        this.displayUnlock = displayUnlock;
    }

    public boolean isCanBeStandalone() {
        return canBeStandalone;
    }

    public void setCanBeStandalone(boolean canBeStandalone) {
        this.canBeStandalone = canBeStandalone;
    }

    /**
     * There is no setter, so callers add to this live list. It starts empty and is never null.
     */
    public List<Map<String, AssociationAttributeBean>> getChildAttributeMaps() {
        return childAttributeMaps;
    }

    /**
     * There is no setter, so callers fill the returned live map. It starts empty and is never
     * null.
     */
    public Map<String, AssociationAttributeBean> getParentAttributeMap() {
        return parentAttributeMap;
    }

    /**
     * Same as the parent map: there is no setter, it is never null and it is filled in place.
     */
    public Map<String, AssociationAttributeBean> getParentWithNoAssociateAttributeMap() {
        return parentWithNoAssociateAttributeMap;
    }

    public boolean isShowEmptySections() {
        return showEmptySections;
    }

    public void setShowEmptySections(boolean showEmptySections) {
        this.showEmptySections = showEmptySections;
    }

    /**
     * Independent of mustCreateFromExisting. Nothing in this bean prevents both from being true.
     */
    public boolean isCannotCreateFromExisting() {
        return cannotCreateFromExisting;
    }

    public void setCannotCreateFromExisting(boolean cannotCreateFromExisting) {
        this.cannotCreateFromExisting = cannotCreateFromExisting;
    }

    public boolean isMustCreateFromExisting() {
        return mustCreateFromExisting;
    }

    public void setMustCreateFromExisting(boolean mustCreateFromExisting) {
        this.mustCreateFromExisting = mustCreateFromExisting;
    }


    public boolean isEnableSaveAsDraft() {
        return enableSaveAsDraft;
    }

    public void setEnableSaveAsDraft(boolean enableSaveAsDraft) {
        this.enableSaveAsDraft = enableSaveAsDraft;
    }

    /**
     * @return the defaultParentObjectTypeId
     */
    public String getDefaultParentObjectTypeId() {
        // Null until set, so the property is left out of the JSON for views that do not set it.
        return defaultParentObjectTypeId;
    }

    /**
     * @param defaultParentObjectTypeId
     *            the defaultParentObjectTypeId to set
     */
    public void setDefaultParentObjectTypeId(String defaultParentObjectTypeId) {
        this.defaultParentObjectTypeId = defaultParentObjectTypeId;
    }

    public boolean isSingleParentOnly() {
        return singleParentOnly;
    }

    public void setSingleParentOnly(boolean singleParentOnly) {
        this.singleParentOnly = singleParentOnly;
    }

    /**
     * Written using the runtime type of whatever object is stored. Null leaves the property out,
     * so the UI sees it only when an error was set.
     */
    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

    public int getMaxRealTimeAssociations() {
        return maxRealTimeAssociations;
    }

    /**
     * A primitive, so it defaults to 0 and is always in the JSON.
     */
    public void setMaxRealTimeAssociations(int maxRealTimeAssociations) {
        this.maxRealTimeAssociations = maxRealTimeAssociations;
    }

    public String getViewTypeName() {
        return viewTypeName;
    }

    public void setViewTypeName(String viewTypeName) {
        this.viewTypeName = viewTypeName;
    }

	/**
	 * Returns the live map, which starts empty. The setter can replace it, including with null.
	 */
	public Map<ContentTypeId, Integer> getDirectChildRelation() {
		return directChildRelation;
	}

	public void setDirectChildRelation(Map<ContentTypeId, Integer> directChildRelation) {
		this.directChildRelation = directChildRelation;
	}

	/**
	 * Declared after the methods but still initialized with the other fields on construction. Each
	 * view gets its own settings bean, so it is always present in the JSON unless replaced with
	 * null.
	 */
	private RegistrySettingBean registrySettingBean = new RegistrySettingBean();

	public RegistrySettingBean getRegistrySettingBean() {
		return registrySettingBean;
	}

	/**
	 * Keeps the given reference, so views that share one settings bean see each other's changes.
	 */
	public void setRegistrySettingBean(RegistrySettingBean registrySettingBean) {
		this.registrySettingBean = registrySettingBean;
	}
}
