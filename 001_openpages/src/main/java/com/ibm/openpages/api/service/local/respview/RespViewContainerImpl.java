package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IRespViewContainer;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.RespViewVersionId;
import com.openpages.aurora.service.persistence.store.RespView_;
import com.openpages.aurora.util.MiscUtil;
import com.openpages.sdk.OpenpagesSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <code>RespViewContainerImpl</code> is the base class for all types of response
 * views. It holds the set of properties shared by all of them.
 * 
 * 
 * @ibm-api
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class RespViewContainerImpl extends RespViewBaseImpl
		implements IRespViewContainer {

	private static final long serialVersionUID = -553688304072552230L;

	/** External viewable properties */
	public static final String PROP_DEFAULT = "isDefault";
	public static final String PROP_DESCRIPTION = "description";
	public static final String PROP_ENABLED = "isEnabled";
	public static final String PROP_SUPPLIEDBYVENDOR = "suppliedByVendor";

	/** Property groups */
	public static final String PROP_GRP_VIEW_CONTENT = "viewContent";
	public static final String PROP_GRP_VIEW_ATTRS = "viewAttributes";
	public static final String PROP_GRP_SYS_VIEW_ATTRS = "sysViewAttributes";

	/**
	 * Jackson reads and writes these fields directly, since getters and setters are not detected.
	 * Null fields are left out of the JSON, so the boxed Booleans stay null when absent and the
	 * accessors below supply the defaults.
	 */
	String id;
	String name;
	String description;
	String viewType;
	Boolean isDefault;
	Boolean isDraft;
	Boolean hasPublishedVersion;
	Boolean isEnabled;
	Boolean isSuppliedByVendor;
	Date modifiedDate;
	String modifiedBy;

	String versionId;

	List<AlertImpl> alerts;

	/**
	 * Left out of JSON but copied by the copy constructor; initialize(RespViewContainerImpl) does
	 * not copy it.
	 */
	@JsonIgnore
	boolean publishedMetaData = false;

	RespViewContainerImpl() {
	}

	/**
	 * Copy constructor. The alert list is copied; the alerts themselves are shared.
	 * 
	 * @param source
	 *            source object
	 */
	RespViewContainerImpl(RespViewContainerImpl source) {
		super(source);
		id = source.id;
		name = source.name;
		description = source.description;
		viewType = source.viewType;
		isDefault = source.isDefault;
		isDraft = source.isDraft;
		hasPublishedVersion = source.hasPublishedVersion;
		isEnabled = source.isEnabled;
		isSuppliedByVendor = source.isSuppliedByVendor;
		modifiedDate = source.modifiedDate;
		modifiedBy = source.modifiedBy;
		versionId = source.versionId;
		publishedMetaData = source.publishedMetaData;
		if (source.alerts != null) {
			// A new list, so adding to or removing from either container's alerts does not affect
			// the other.
			this.alerts = new ArrayList<AlertImpl>(source.alerts);
		}

	}

	@Override
	public Id getId() {
		return id != null ? new Id(id) : null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public RespViewType getRespViewType() {
		// A missing type means Task; a non-null value must match a RespViewType constant name or
		// valueOf throws IllegalArgumentException.
		return viewType != null ? RespViewType.valueOf(viewType)
				: RespViewType.Task;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		propertyChanged(PROP_DESCRIPTION);
		this.description = description;
	}

	@Override
	public boolean isDefault() {
		// A missing value counts as not default, while a missing isEnabled below counts as
		// enabled.
		return (isDefault != null && isDefault);
	}

	@Override
	public void setDefault(boolean isDefault) {
		propertyChanged(PROP_DEFAULT);
		this.isDefault = isDefault;
	}

	@Override
	public boolean isEnabled() {
		return (isEnabled == null || isEnabled);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		propertyChanged(PROP_ENABLED);
		this.isEnabled = isEnabled;
	}

	@Override
	public boolean isSuppliedByVendor() {
		return isSuppliedByVendor != null && isSuppliedByVendor;
	}

	@Override
	public void setSuppliedByVendor(boolean isSuppliedByVendor) {
		propertyChanged(PROP_SUPPLIEDBYVENDOR);
		this.isSuppliedByVendor = isSuppliedByVendor;
	}

	@Override
	public Date getModifiedDate() {
		return modifiedDate;
	}

	@Override
	public IUser getLastModifiedBy() {
		return ss.getUser(modifiedBy);
	}

	@Override
	public boolean hasDraft() {
		// Unboxes isDraft, so it must already be set, by initialize(RespView_, RespViewState) or
		// the copy constructor; otherwise this throws NullPointerException.
		return isDraft;
	}

	@Override
	public boolean hasPublishedVersion() {
		// Same unboxing rule as hasDraft: null throws NullPointerException.
		return hasPublishedVersion;
	}

	public abstract void accept(AbstractRespViewNodeVisitor visitor);

	/**
	 * A property also counts as changed when the property group it belongs to
	 * has changed.
	 * 
	 * @return whether the property has changed
	 */

	@Override
	public boolean isChanged(String propertyName) {

		boolean changed = false;
		// A change recorded against a whole property group also marks its members. Default and
		// enabled belong to both groups, description only to view attributes; other properties
		// depend on the superclass alone.
		boolean attrChanged = getChangedProperties().contains(PROP_GRP_VIEW_ATTRS);
		boolean sysAttrChanged = getChangedProperties().contains(PROP_GRP_SYS_VIEW_ATTRS);
		switch (propertyName) {
		case PROP_DEFAULT:
		case PROP_ENABLED:
			changed = attrChanged
					|| sysAttrChanged;
			break;
		case PROP_DESCRIPTION:
			changed = attrChanged;
				break;

		default:
			break;
		}
		return changed  || super.isChanged(propertyName);
	}

	public Id getVersionId() {
		return versionId != null ? new Id(versionId) : null;

	}

	/**
	 * Lets callers record a group name such as PROP_GRP_VIEW_ATTRS, which isChanged then reports
	 * for every member property.
	 */
	public void forcePropertyChange(String propertyName) {
		propertyChanged(propertyName);
	}

	/**
	 * Copies the view properties from another container.
	 * 
	 * @param source
	 */
	public void initialize(RespViewContainerImpl source) {
		// id, name, viewType and versionId are assigned without change tracking. Description goes
		// through its setter every time, even when null, so it is always marked changed. Null
		// Booleans in the source leave this instance's values and change state untouched.
		id = source.id;
		name = source.name;
		setDescription(source.description);
		viewType = source.viewType;
		if (source.isDefault != null)
			setDefault(source.isDefault());
		if (source.isEnabled != null)
			setEnabled(source.isEnabled);
		if (source.isSuppliedByVendor != null)
			setSuppliedByVendor(source.isSuppliedByVendor);
		versionId = source.versionId;
	}

	void initialize(RespView_ viewPO, RespViewState viewState) throws JsonParseException, JsonMappingException, IOException {
		RespViewVersionId verId = null;
		// A state other than Draft or Published leaves versionId null.
		if (RespViewState.Draft.equals(viewState)) {
			verId = viewPO.getDraftVersionId();
		} else {
			if (RespViewState.Published.equals(viewState)) {
				verId = viewPO.getPublishedVersionId();
			}
		}
		id = viewPO.getRespViewId().toString();
		name = viewPO.getName();
		description = viewPO.getDescription();
		viewType = RespViewUtil.po2Api(viewPO.getRespViewTypeId()).toString();
		isDefault = !viewPO.isNotDefault();
		// True whenever the draft and published version ids differ.
		isDraft = !MiscUtil.safeEquals(viewPO.getPublishedVersionId(),
				viewPO.getDraftVersionId());
		hasPublishedVersion = viewPO.getPublishedVersionId() != null;
		isEnabled = !viewPO.isDisabled();
		isSuppliedByVendor = viewPO.isSuppliedByVendor();
		versionId = verId != null ? verId.toString() : null;
		// Stores the user's name; getLastModifiedBy looks the user up again by that name.
		modifiedBy =  UserGroupCache.getUser(new ActorId(viewPO.getModifiedBy().getId())).getName();
		modifiedDate=viewPO.getModifiedDate();

		// Don't want property changes until load is complete
		clearPropertyChanges();
	}

	public void initialize(IServiceFactory svcFactory,
			OpenpagesSession session) {
		accept(new InitializeVisitor(svcFactory, session));
	}

	public void initialize(Context context) {
		accept(new InitializeVisitor(context));
	}

	/**
	 * Clears all change information to start tracking changes from zero.
	 */
	public void clearPropertyChanges() {
		// Dispatched through accept so the whole view tree is reset, not just this container.
		accept(new PropertyChangeVisitor(PropertyChangeVisitor.VisitorType.CLEAR));
	}

	/**
	 * Find out if changed since last clear
	 * 
	 * @return Changed since last clear
	 */
	public boolean hasChangedProperties() {
		PropertyChangeVisitor visitor = new PropertyChangeVisitor(
				PropertyChangeVisitor.VisitorType.HAS_CHANGES);
		accept(visitor);
		return visitor.hasChanges();
	}

	/**
	 * This method is used to clear the desired response view fields based on the passed options.
	 * <p>
	 * If the metadata has been published, labels and field display attributes are always cleared
	 * and the passed options are updated accordingly.
	 * <p>
	 *
	 * @see RespViewClearFieldsOptions
	 *
	 * @param options
	 */
	public void clearNonPersistentFields(RespViewClearFieldsOptions options) {
		// Writes into the caller's options object before visiting, so the forced values are
		// visible to the caller afterwards.
		if (publishedMetaData) {
			options.setClearLabels(true);
			options.setClearFieldDisplayAttributes(true);
		}
		ClearNonPersistentFieldsVisitor visitor = new ClearNonPersistentFieldsVisitor(options);
		accept(visitor);
	}

	public boolean publishMetadata() {
		PublishMetadataVisitor visitor = new PublishMetadataVisitor();
		accept(visitor);
		return visitor.isChanged();
	}

	public List<String> getLocalizedApplicationStringKeys() {
		CollectApplicationStringKeysVisitor visitor = new CollectApplicationStringKeysVisitor();
		accept(visitor);
		return visitor.getApplicationStringKeys();
	}

	/**
	 * This method returns a map of the translatable application string keys
	 * collected from this response view.
	 *
	 * @return map of application string keys
	 */
	public Map<String, String> getTranslatableApplicationStrings() {
		CollectGVTApplicationStringKeysVisitor visitor = new CollectGVTApplicationStringKeysVisitor();
		accept(visitor);
		return visitor.getApplicationStringKeys();
	}

	public void validate() {
		ValidationVisitor visitor = new ValidationVisitor();
		accept(visitor);
		// Appends to any existing alerts, so calling validate twice keeps the first run's alerts
		// as well.
		addAlerts(visitor.getAlerts());
	}

	/**
	 * Returns whether or not this response view has any alerts
	 * 
	 * @return true if there are alerts
	 */
	public boolean hasAlerts() {
		// Null and empty both mean no alerts.
		return alerts != null && alerts.size() > 0;
	}

	/**
	 * Replaces the alerts associated with this response view
	 * 
	 * @param alerts list of alerts, may be null
	 */
	public void setAlerts(List<AlertImpl> alerts) {
		// Copies the list but shares the AlertImpl objects; null clears all alerts.
		this.alerts = (alerts != null) ? new ArrayList<AlertImpl>(alerts)
				: null;
	}

	/**
	 * Adds an alert to this response view
	 * 
	 * @param alert alert to add
	 */
	public void addAlert(AlertImpl alert) {
		if (this.alerts == null) {
			this.alerts = new ArrayList<AlertImpl>();
		}
		this.alerts.add(alert);
	}

	/**
	 * Adds alerts to this response view
	 * 
	 * @param alerts alerts to add
	 */
	public void addAlerts(List<AlertImpl> alerts) {
		if (this.alerts == null) {
			this.alerts = new ArrayList<AlertImpl>();
		}
		// A null list throws NullPointerException from addAll.
		this.alerts.addAll(alerts);
	}

	/**
	 * Returns all the alerts associated with this response view
	 * 
	 * @return List of Alerts
	 */
	public List<AlertImpl> getAlerts() {
		// Null, not an empty list, when no alerts were ever set; the read-only view shows alerts
		// added later.
		return (alerts != null) ? Collections.unmodifiableList(alerts) : null;
	}

}
