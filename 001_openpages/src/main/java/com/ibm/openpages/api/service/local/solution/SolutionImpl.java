/*
 * Holds one solution's record as a mutable bean: ids, name and description, a type, a four-part
 * version, build info, three dates and two flags. Jackson handles the fields, and the two Id
 * fields go through IdSerializer and IdDeSerializer. Setters store each value as given, with no
 * checks. getVersion is the only derived value; it joins the four version ints each time it is
 * called.
 */
package com.ibm.openpages.api.service.local.solution;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.solution.SolutionType;

import java.util.Date;
import java.util.UUID;

/**
 * Implementation of {@link ISolution}. A new instance is enabled and has no id, type, dates or
 * build info; its four version parts are 0 until set.
 */
public class SolutionImpl extends SolutionViewBaseImpl implements ISolution {

	/**
	 * Fixes the Java serialization identity of the class, so changing it makes previously
	 * serialized instances unreadable.
	 */
	@JsonIgnore
	private static final long serialVersionUID = -2035794130687712245L;

	/**
	 * The JSON form of this id is whatever IdSerializer writes, not Jackson's default bean form of
	 * Id.
	 */
	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id id;

	/**
	 * Set on its own; nothing here keeps it in step with id.
	 */
	private UUID uuid;

	private String name;

	private String description;

	/**
	 * Uses the same Id serializer pair as id, so both ids have the same JSON shape.
	 */
	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id latestVersionId;

	private SolutionType type;

	private int majorVersion;

	private int minorVersion;

	private int modVersion;

	private int fixPackVersion;

	private String buildInfo;

	private Date registeredDate;

	private Date modifiedDate;

	private Date latestVersionInstalledDate;

	/**
	 * Starts true, so an instance built by the no-arg constructor, as Jackson does, stays enabled
	 * when the input has no enabled value.
	 */
	private boolean enabled = true;

	/**
	 * Starts false, unlike enabled.
	 */
	private boolean suppliedByVendor;

	public SolutionImpl() {
	}

	@Override
	public Id getId() {
		return id;
	}

	public void setId(Id id) {
		this.id = id;
	}

	@Override
	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public Id getLatestVersionId() {
		return latestVersionId;
	}

	public void setLatestVersionId(Id latestVersionId) {
		this.latestVersionId = latestVersionId;
	}

	@Override
	public SolutionType getType() {
		return type;
	}

	public void setType(SolutionType type) {
		this.type = type;
	}

	@Override
	public int getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	@Override
	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	@Override
	public int getModVersion() {
		return modVersion;
	}

	public void setModVersion(int modVersion) {
		this.modVersion = modVersion;
	}

	@Override
	public int getFixPackVersion() {
		return fixPackVersion;
	}

	public void setFixPackVersion(int fixPackVersion) {
		this.fixPackVersion = fixPackVersion;
	}

	/**
	 * The four parts joined with dots, for example "1.2.0.3"; null for a negative major part.
	 */
	@Override
	public String getVersion() {
		// Only the major part is tested: negative minor, mod or fix-pack parts still print, so 1,
		// -1, 0, 0 gives "1.-1.0.0".
		if (majorVersion < 0) {
			return null;
		}
		return majorVersion + "." + minorVersion + "." + modVersion + "." + fixPackVersion;
	}

	@Override
	public String getBuildInfo() {
		return buildInfo;
	}

	public void setBuildInfo(String buildInfo) {
		this.buildInfo = buildInfo;
	}

	@Override
	public Date getRegisteredDate() {
		return registeredDate;
	}

	public void setRegisteredDate(Date registeredDate) {
		this.registeredDate = registeredDate;
	}

	@Override
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	@Override
	public Date getLatestVersionInstalledDate() {
		return latestVersionInstalledDate;
	}

	public void setLatestVersionInstalledDate(Date latestVersionInstalledDate) {
		this.latestVersionInstalledDate = latestVersionInstalledDate;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isSuppliedByVendor() {
		return suppliedByVendor;
	}

	public void setSuppliedByVendor(boolean suppliedByVendor) {
		this.suppliedByVendor = suppliedByVendor;
	}

}
