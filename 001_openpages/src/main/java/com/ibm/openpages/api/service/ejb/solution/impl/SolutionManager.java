/*
 * Implements solution administration on top of the persistence manager pm. It covers solutions
 * with their version records, type definitions attached to a solution, layouts, and a report of
 * asset types used by solutions that are not provisioned. Read methods wrap failures in
 * SolutionServiceException. Methods that write also mark the transaction rollback-only before
 * rethrowing. Updates and deletes of solutions and layouts first load the stored record and pass
 * its vendor flag to checkIsSuppliedByVendor, which refuses vendor-supplied records outside vendor
 * mode. buildSolution joins a Solution_ with its latest SolutionVer_ before mapping to the API
 * type.
 */
package com.ibm.openpages.api.service.ejb.solution.impl;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.common.AbstractAPIServiceManager;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.solution.SolutionLayoutImpl;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.solution.ISolutionAssetUsage;
import com.ibm.openpages.api.solution.ISolutionLayout;
import com.ibm.openpages.api.solution.ISolutionTypeDefinition;
import com.ibm.openpages.api.solution.ISolutionTypeDefinitionOptions;
import com.ibm.openpages.api.solution.SolutionAssetUsage;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.common.objectid.SolutionContentTypeId;
import com.openpages.aurora.common.objectid.SolutionId;
import com.openpages.aurora.common.objectid.SolutionLayoutId;
import com.openpages.aurora.common.objectid.SolutionVerId;
import com.openpages.aurora.service.common.IllegalOperationException;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistentObjectNotFoundException;
import com.openpages.aurora.service.persistence.filter.SolutionAssetTypeFilter;
import com.openpages.aurora.service.persistence.store.SolutionAssetType_;
import com.openpages.aurora.service.persistence.store.SolutionLayout_;
import com.openpages.aurora.service.persistence.store.SolutionVer_;
import com.openpages.aurora.service.persistence.store.Solution_;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.tool.encrypt.MountedProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class SolutionManager extends AbstractAPIServiceManager {

	
	public SolutionManager(ServiceContext ctx) {
		super(ctx);
	}


	public ISolution createSolution(ISolution solution) throws SolutionServiceException {
		try {
			HashMap<String,Object> hm = new HashMap<String,Object>();
			hm.put("solutionUUID", solution.getUUID().toString());
			hm.put("name", solution.getName());
			hm.put("description", solution.getDescription());
			hm.put("type", solution.getType().getId());
			hm.put("isEnabled", new Boolean(solution.isEnabled()));
			hm.put("isSuppliedByVendor", new Boolean(solution.isSuppliedByVendor()));
			
			// The Solution_ row is created first without a version, because the SolutionVer_ row
			// needs its id. The new version id is linked back to the solution afterwards.
			SolutionId solId = (SolutionId)pm.createAndGetObjectId("Solution_", hm);
			
			hm = new HashMap<String,Object>();
			hm.put("solutionId", solId);
			// A major version of 0 is stored as 1; for example, an input of 0.2.0 is saved as
			// 1.2.0. The other version parts are copied as given.
			hm.put("major", solution.getMajorVersion()==0 ? 1 : solution.getMajorVersion());
			hm.put("minor", solution.getMinorVersion());
			hm.put("mod", solution.getModVersion());
			hm.put("fp", solution.getFixPackVersion());
			hm.put("buildInfo", solution.getBuildInfo());
			
			SolutionVerId verId = (SolutionVerId)pm.createAndGetObjectId("SolutionVer_", hm);
			
			// filter solutionId match in Solution_
			Solution_ sol = (Solution_)pm.getObject("Solution_", solId);
			sol.setLatestVersionId(verId);
			// The object returned by updateObject is the one mapped, so the result carries the
			// saved latest version id.
			sol = (Solution_)pm.updateObject(sol);
			
			return buildSolution(sol);
			
		} catch (SolutionServiceException e) {
			setRollbackOnly();
			throw e;
		} catch (Exception e) {
			setRollbackOnly();
			throw new SolutionServiceException(e);
		}
	}


	public ISolution updateSolution(ISolution solution) throws SolutionServiceException {
		try {
			// The stored flag and the incoming flag are both checked. This means a record can
			// neither drop nor gain the vendor flag outside vendor mode; for example, stored false
			// with incoming true still runs the check.
			checkIsSuppliedByVendor(getSolution(solution.getId()).isSuppliedByVendor()
					|| solution.isSuppliedByVendor());

			Solution_ solutionPO = (Solution_)pm.getObject("Solution_", 
					Helper.convert(SolutionId.class, solution.getId())); 
			solutionPO.setName(solution.getName());
			solutionPO.setDescription(solution.getDescription());
			solutionPO.setEnabled(solution.isEnabled());
			solutionPO.setSuppliedByVendor(solution.isSuppliedByVendor());
			solutionPO.setSolutionUUID(solution.getUUID().toString());
			solutionPO.setType(solution.getType().getId());
			solutionPO = (Solution_)pm.updateObject(solutionPO);
			
			// The version row edited is the one named by the caller's latest version id, and no
			// new version is created. Unlike createSolution, a major version of 0 is stored as
			// given.
			SolutionVer_ solutionVersionPO = (SolutionVer_)pm.getObject("SolutionVer_", 
					Helper.convert(SolutionVerId.class, solution.getLatestVersionId()));
			solutionVersionPO.setBuildInfo(solution.getBuildInfo());
			solutionVersionPO.setMajor(solution.getMajorVersion());
			solutionVersionPO.setMinor(solution.getMinorVersion());
			solutionVersionPO.setMod(solution.getModVersion());
			solutionVersionPO.setFixPack(solution.getFixPackVersion());
			pm.updateObject(solutionVersionPO, false);
			
			return buildSolution(solutionPO);
			
		} catch (SolutionServiceException e) {
			setRollbackOnly();
			throw e;
		} catch (Exception e) {
			setRollbackOnly();
			throw new SolutionServiceException(e);
		}
	}


	public void deleteSolution(Id solutionId) throws SolutionServiceException {
		try {
			// getSolution also fails for an unknown id. Any failure, including the vendor refusal,
			// is wrapped and the transaction is marked rollback-only.
			checkIsSuppliedByVendor(getSolution(solutionId).isSuppliedByVendor());

			pm.deleteObject("Solution_", Helper.convert(SolutionId.class, solutionId));
		} catch (Exception ex) {
			setRollbackOnly();
			throw new SolutionServiceException(ex);
		}
	}


	public List<ISolution> getSolutions() throws SolutionServiceException {
		try {
			Criteria c = new Criteria();
			c.setOrderBy("name");
			
			// Returns every solution, ordered by name; an empty table gives an empty list.
			List<Solution_> solutionPOs = pm.query("Solution_", c);
			List<ISolution> solutions = new ArrayList<ISolution>();
			
			for (Solution_ solutionPO : solutionPOs) {
				solutions.add(buildSolution(solutionPO));
			}
			
			return solutions;
		} catch (SolutionServiceException e) {
			throw e;
		} catch (Exception ex) {
			throw new SolutionServiceException(ex);
		}
	}


	public ISolution getSolution(Id id) throws SolutionServiceException {
		try {
			Solution_ solutionPO = (Solution_)pm.getObject("Solution_", 
					Helper.convert(SolutionId.class, id));
			return buildSolution(solutionPO);
		} catch (SolutionServiceException e) {
			throw e;
		} catch (Exception ex) {
			throw new SolutionServiceException(ex);
		}
	}


	public ISolution getSolution(String name) throws SolutionServiceException {
		try {
			HashMap<String,Object> hm = new HashMap<String,Object>();
			hm.put("name", name);
			
			// Looks the row up by its name attribute rather than by id.
			Solution_ solutionPO = (Solution_)pm.getObject("Solution_", hm);
			return buildSolution(solutionPO);
		} catch (SolutionServiceException e) {
			throw e;
		} catch (Exception ex) {
			throw new SolutionServiceException(ex);
		}
	}
	

	public ISolution getSolution(UUID uuid) throws SolutionServiceException {
		try {
			Criteria c = new Criteria();
			// The UUID text is wrapped in single quotes by hand to form the condition value.
			c.addCondition("solutionUUID", "=", "'" + uuid.toString() + "'", true);
			
			List<Solution_> solutionPOs = pm.query("Solution_", c);
			
			// No match returns null. When several rows match, only the first is used.
			if (solutionPOs.size() <= 0) {
				return null;
			}
			
			return buildSolution(solutionPOs.get(0));
			
		} catch (SolutionServiceException e) {
			throw e;
		} catch (Exception ex) {
			throw new SolutionServiceException(ex);
		}
	}


	public List<ISolutionTypeDefinition> getSolutionTypeDefinitions(
			Id solutionId, ISolutionTypeDefinitionOptions options) throws SolutionServiceException {
		try {
			Criteria c = new Criteria();
			c.setOrderBy("assetTypeName", "asc");
			// The condition compares against the string form of the solution id.
			c.addCondition("solutionId", "=", solutionId.toString());
			
			if (!options.isIncludeDisabledTypeDefinitions()) {
				// Disabled rows are dropped in the query, while definitions whose type no longer
				// exists are dropped after mapping, depending on the two option flags.
				c.addCondition("isEnabled", "=", "'Y'");
			}
			
			List<SolutionAssetType_> satPOs = pm.query("SolutionAssetType_", c);
			List<ISolutionTypeDefinition> sTDs = new ArrayList<ISolutionTypeDefinition>();
			for (SolutionAssetType_ satPO : satPOs) {
				ISolutionTypeDefinition sTD = SolutionObjectMapper.convertToApi(satPO);
				if (options.isIncludeMissingTypeDefinitions() || sTD.isTypeDefinitionExists()) {
					sTDs.add(sTD);
				}
			}
			
			return sTDs;
			
		} catch (Exception ex) {
			throw new SolutionServiceException(ex);
		}
	}


	public ISolutionTypeDefinition addTypeDefinitionToSolution(
			String typeDefinitionName, Id solutionId)
			throws SolutionServiceException {
		// Type definitions added through this overload are never marked as vendor supplied.
		return addTypeDefinitionToSolution(typeDefinitionName, solutionId, false);
	}
	
	
	public List<ISolutionTypeDefinition> addTypeDefinitionsToSolution(List<String> typeDefinitionNames, Id solutionId) 
			throws SolutionServiceException {
		List<ISolutionTypeDefinition> sTDs = new ArrayList<ISolutionTypeDefinition>();
		// A null list gives an empty result. The first failing name stops the loop, and its
		// exception propagates to the caller.
		if (typeDefinitionNames != null) {
			for (String typeDefinitionName : typeDefinitionNames) {
				sTDs.add(addTypeDefinitionToSolution(typeDefinitionName, solutionId, false));
			}
		}
		return sTDs;
	}
	

	public ISolutionTypeDefinition addTypeDefinitionToSolution(
			String typeDefinitionName, Id solutionId, boolean isSuppliedByVendor) 
					throws SolutionServiceException {
		try {
			SolutionAssetType_ satPO = null;
			try {
				// Disabled rows are found here too, so an existing row is re-enabled instead of a
				// duplicate being created. An existing row keeps its own vendor flag, whatever the
				// argument says.
				satPO = getSolutionTypeDefinitionPO(typeDefinitionName, solutionId, false /*don't filter disabled*/);
				if (!satPO.isEnabled()) {
					satPO.setEnabled(true);
					satPO = (SolutionAssetType_)pm.updateObject(satPO, true);
				}
			} catch (PersistentObjectNotFoundException e) {
				// Get solution version ID
				Solution_ solutionPO = (Solution_)pm.getObject("Solution_", Helper.convert(SolutionId.class, solutionId));
				
				HashMap<String,Object> hm = new HashMap<String,Object>();
				// A new row is tied to the solution's latest version and stamped with the acting
				// user and the current time.
				hm.put("solutionId", solutionPO.getSolutionId());
				hm.put("assetTypeName", typeDefinitionName);
				hm.put("solutionVerId", solutionPO.getLatestVersionId());
				hm.put("isEnabled", true);
				hm.put("isSuppliedByVendor", isSuppliedByVendor);
				hm.put("modifiedBy", token.getActorId());
				hm.put("modifiedDate", new Date());
				
				SolutionContentTypeId sctId = (SolutionContentTypeId)pm.createAndGetObjectId("SolutionAssetType_", hm);
				// The row is read back by its new id so the mapper gets the full stored object.
				satPO = (SolutionAssetType_)pm.getObject("SolutionAssetType_", sctId);
			}
			
			return SolutionObjectMapper.convertToApi(satPO);
		} catch (Exception e) {
			setRollbackOnly();
			throw new SolutionServiceException(e);
		}
	}


	public void removeTypeDefinitionToSolution(String typeDefinitionName,
			Id solutionId) throws SolutionServiceException {
		try {
			// Only enabled rows match. Removing a type that is already disabled therefore fails as
			// not found and is wrapped in SolutionServiceException.
			SolutionAssetType_ satPO = getSolutionTypeDefinitionPO(typeDefinitionName, solutionId, true /*filter disabled*/);
			
			if (satPO.isSuppliedByVendor()) {
				/* hard delete not allowed for vendor supplied type definition */
				satPO.setEnabled(false);
				pm.updateObject(satPO);
			} else {
				/* not supplied by vendor: delete it for real */
				pm.deleteObject("SolutionAssetType_", satPO.getSolutionAssetTypeId());
			}
		} catch (Exception e) {
			setRollbackOnly();
			throw new SolutionServiceException(e);
		}
	}
	
	public ISolutionLayout createSolutionLayout(ISolutionLayout solutionLayout) throws SolutionServiceException {
		try {
			HashMap<String,Object> hm = new HashMap<String,Object>();
			hm.put("solutionVerId", Helper.convert(SolutionVerId.class, solutionLayout.getSolutionVersionId()));
			hm.put("solutionId", Helper.convert(SolutionId.class, solutionLayout.getSolutionId()));
			hm.put("name", solutionLayout.getName());
			hm.put("type", solutionLayout.getType());
			hm.put("isNotDefault", new Boolean(solutionLayout.isDefault()));
			// The layout must be a SolutionLayoutImpl, since its content is read through that
			// class. Any other implementation raises ClassCastException, which is wrapped. The
			// content is serialized to JSON text for storage.
			hm.put("layoutContent", SolutionUtil.writeAsJSON(((SolutionLayoutImpl)solutionLayout).getLayoutContent(), false));
			hm.put("isEnabled", new Boolean(solutionLayout.isEnabled()));
			hm.put("isSuppliedByVendor", new Boolean(solutionLayout.isSuppliedByVendor()));
			hm.put("lastModifiedOn", new Date());
			
			SolutionLayout_ solLayout = (SolutionLayout_)pm.createObject("SolutionLayout_", hm);
			return SolutionObjectMapper.convertToApi(solLayout);
		} catch (SolutionServiceException e) {
			setRollbackOnly();
			throw e;
		} catch (Exception e) {
			setRollbackOnly();
			throw new SolutionServiceException(e);
		}
	}


	public ISolutionLayout updateSolutionLayout(ISolutionLayout solutionLayout) throws SolutionServiceException {
		try {
			// As for solutions, the stored and incoming vendor flags are both checked before any
			// field is changed.
			checkIsSuppliedByVendor(getSolutionLayout(solutionLayout.getId()).isSuppliedByVendor()
					|| solutionLayout.isSuppliedByVendor());

			SolutionLayout_ solutionLayoutPO = (SolutionLayout_)pm.getObject("SolutionLayout_", 
					Helper.convert(SolutionId.class, solutionLayout.getId()));
			solutionLayoutPO.setSolutionVerId(Helper.convert(SolutionVerId.class, solutionLayout.getSolutionVersionId()));
			solutionLayoutPO.setSolutionId(Helper.convert(SolutionId.class, solutionLayout.getSolutionId()));
			solutionLayoutPO.setName(solutionLayout.getName());
			solutionLayoutPO.setEnabled(solutionLayout.isEnabled());
			solutionLayoutPO.setSuppliedByVendor(solutionLayout.isSuppliedByVendor());
			solutionLayoutPO.setType(solutionLayout.getType());
			solutionLayoutPO.setNotDefault(solutionLayout.isDefault());
			// The content is serialized again on each update, and the modified time is reset to
			// now.
			solutionLayoutPO.setLayoutContent(SolutionUtil.writeAsJSON(((SolutionLayoutImpl)solutionLayout).getLayoutContent(), false));
			solutionLayoutPO.setLastModifiedOn(new Date());
			solutionLayoutPO = (SolutionLayout_)pm.updateObject(solutionLayoutPO);
			return SolutionObjectMapper.convertToApi(solutionLayoutPO);
		} catch (SolutionServiceException e) {
			setRollbackOnly();
			throw e;
		} catch (Exception e) {
			setRollbackOnly();
			throw new SolutionServiceException(e);
		}
	}


	public void deleteSolutionLayout(Id solutionLayoutId) throws SolutionServiceException {
		try {
			// The layout is loaded first to read its vendor flag. An unknown id fails there,
			// before the delete is attempted.
			checkIsSuppliedByVendor(getSolutionLayout(solutionLayoutId).isSuppliedByVendor());

			pm.deleteObject("SolutionLayout_", Helper.convert(SolutionLayoutId.class, solutionLayoutId));
		} catch (Exception ex) {
			setRollbackOnly();
			throw new SolutionServiceException(ex);
		}
	}


	public List<ISolutionLayout> getSolutionLayouts(Id solutionId) throws SolutionServiceException {
		try {
			Criteria c = new Criteria();
			// Layouts are filtered by the string form of the solution id and ordered by name.
			c.addCondition("solutionId", "=", solutionId.toString());
			c.setOrderBy("name");
			
			List<SolutionLayout_> solutionLayoutPOs = pm.query("SolutionLayout_", c);
			List<ISolutionLayout> solutionLayouts = new ArrayList<ISolutionLayout>();
			
			for (SolutionLayout_ solutionLayoutPO : solutionLayoutPOs) {
				solutionLayouts.add(SolutionObjectMapper.convertToApi(solutionLayoutPO));
			}
			
			return solutionLayouts;
		} catch (SolutionServiceException e) {
			throw e;
		} catch (Exception ex) {
			throw new SolutionServiceException(ex);
		}
	}


	public ISolutionLayout getSolutionLayout(Id solutionLayoutId) throws SolutionServiceException {
		try {
			SolutionLayout_ solutionLayoutPO = (SolutionLayout_)pm.getObject("SolutionLayout_", 
					Helper.convert(SolutionLayoutId.class, solutionLayoutId));
			return SolutionObjectMapper.convertToApi(solutionLayoutPO);
		} catch (SolutionServiceException e) {
			throw e;
		} catch (Exception ex) {
			throw new SolutionServiceException(ex);
		}
	}


	private SolutionAssetType_ getSolutionTypeDefinitionPO(
			String typeDefinitionName, Id solutionId, boolean filterDisabled) throws Exception {
		// The row is keyed by type name and solution id, with enabled=true added when filtering.
		// Callers rely on this throwing PersistentObjectNotFoundException when no row matches.
		HashMap<String,Object> hm = new HashMap<String,Object>();
		hm.put("assetTypeName", typeDefinitionName);
		hm.put("solutionId", Helper.convert(SolutionId.class, solutionId));
		
		if (filterDisabled) {
			hm.put("isEnabled", true);
		}
		
		SolutionAssetType_ satPO = null;

		satPO = (SolutionAssetType_)pm.getObject("SolutionAssetType_", hm);
		
		return satPO;
	}
	
	public List<ISolutionAssetUsage> getNonProvisionedSolutionsAssetUsgae() throws SolutionServiceException {
		try {
			List<String> provisionedSolutions = null;
			// SELECTED_SOLUTIONS is a comma-separated list of provisioned solution names, with VRM
			// rewritten to TPRM to match the stored name. If it is absent or empty, a null list is
			// passed to the filter.
			String selectedSolutions = MountedProperties.getProperty("SELECTED_SOLUTIONS");
			if(selectedSolutions!=null && !selectedSolutions.isEmpty()) {
				String[] selectedSolutionsArray = selectedSolutions.split(",");
				if(selectedSolutionsArray!=null && selectedSolutionsArray.length>0) {
					provisionedSolutions = 
							Arrays.asList(selectedSolutionsArray).stream()
							.filter(Objects::nonNull)
							.map(s-> "VRM".equals(s)?"TPRM":s)
							.collect(Collectors.toList());
				}
			}
			// Level-0 object types are passed as exclusions to the query filter.
			List<String> excludedAssetTypesNames= AuroraEnv.getLevel0ObjectTypes();
			return buildSolutionAssetTypeUsage(getNonProvisonedSolutionAssetUsagePO(provisionedSolutions,excludedAssetTypesNames));
		} catch (Exception e) {
			throw new SolutionServiceException(e);
		}
	}
	private List<SolutionAssetType_> getNonProvisonedSolutionAssetUsagePO(List<String> provisionedSolutionNames,List<String> excludedAssetTypesNames)
			throws Exception {
		// The query filter receives both lists and returns the matching SolutionAssetType_ rows.
		return pm.queryFiltered("SolutionAssetType_", new SolutionAssetTypeFilter(provisionedSolutionNames,excludedAssetTypesNames));
	}
	private List<ISolutionAssetUsage> buildSolutionAssetTypeUsage(List<SolutionAssetType_> usagePO){
		// The property is read again here, and an absent value becomes an empty list. This list
		// decides which override solutions receive Custom Object types below.
		List<String> provisionedSolutionNames = Optional.ofNullable(MountedProperties.getProperty("SELECTED_SOLUTIONS"))
				.map(p -> Arrays.stream(p.split(",")).map(s -> "VRM".equals(s) ? "TPRM" : s).collect(Collectors.toList()))
				.orElse(new ArrayList<>());
		Map<String,SolutionAssetUsage> solutionUsage = new HashMap<>();
		// Rows are grouped by solution name. The first row of each name creates the entry, and
		// every row appends its asset type; for example, rows (A,x), (A,y), (B,z) give A:[x,y] and
		// B:[z].
		for(SolutionAssetType_ usage : usagePO) {
			String name = usage.getSolutionName();
			if(!solutionUsage.containsKey(name)) {
				SolutionAssetUsage sUsage = new SolutionAssetUsage();
				if(usage.getSolutionId()!=null)
					sUsage.setSolutionId(Helper.convert(usage.getSolutionId()));
				sUsage.setSolutionName(usage.getSolutionName());
				sUsage.setAssetTypeNames(new ArrayList<>());
				solutionUsage.put(name, sUsage);
			}
			solutionUsage.get(name).getAssetTypeNames().add(usage.getAssetTypeName());
		}
		Set<String> customObjectTypeOveride=AuroraEnv.getCustomObjectTypeOverride();
		
		// For each Custom Object type in the override set, every non-provisioned solution it maps
		// to gets that type. An entry is created for such a solution if needed, with a name but no
		// solution id.
		Optional.ofNullable(solutionUsage.get("Custom Object")).filter(Objects::nonNull)
		.map(SolutionAssetUsage::getAssetTypeNames).orElse(Collections.emptyList()).stream()
		.filter(o->customObjectTypeOveride.contains(o))
		.forEach(o->{
			Optional.ofNullable(AuroraEnv.getCustomObjectTypeOverrideSolution(o)).filter(Objects::nonNull)
			.orElse(Collections.emptySet()).forEach((Consumer<String>) s->{
				if(!provisionedSolutionNames.contains(s)) {
					if(!solutionUsage.containsKey(s)) {
						SolutionAssetUsage sUsage = new SolutionAssetUsage();
						sUsage.setAssetTypeNames(new ArrayList<>());
						sUsage.setSolutionName(s);
						solutionUsage.put(s, sUsage);
					}
					solutionUsage.get(s).getAssetTypeNames().add(o);
				}
			});
		});
		// The overridden types are removed from Custom Object only after the redistribution, which
		// reads them first. For example, Custom Object [t1,t2] with t1 mapped to unprovisioned S
		// gives S:[t1] and Custom Object:[t2]. If S were provisioned, t1 would disappear from the
		// result.
		Optional.ofNullable(solutionUsage.get("Custom Object")).filter(Objects::nonNull).map(SolutionAssetUsage::getAssetTypeNames)
		.orElse(Collections.emptyList()).removeIf(o->customObjectTypeOveride.contains(o));
		
		
		// TPRM is renamed back to VRM on output, reversing the rewrite applied to the property
		// values.
		return Optional.ofNullable(solutionUsage.values()).orElse(Collections.emptyList()).stream().filter(Objects::nonNull)
		.map(s->{if("TPRM".equals(s.getSolutionName()))s.setSolutionName("VRM");return s;})
		.collect(Collectors.toList());
	}
	
	private ISolution buildSolution(Solution_ solutionPO) throws Exception {
		SolutionVer_ solutionVerPO = null;
		// With no latest version id, the version lookup is skipped and the mapper receives null.
		if (solutionPO.getLatestVersionId() != null) {
			solutionVerPO = (SolutionVer_)pm.getObject("SolutionVer_", solutionPO.getLatestVersionId());
		}
		return SolutionObjectMapper.convertToApi(solutionPO, solutionVerPO);
	}
	
	
	// Objects flagged as supplied by vendor may only be changed in vendor mode
	private void checkIsSuppliedByVendor(boolean isSuppliedByVendor) throws IllegalOperationException {
		// Records that are not vendor supplied always pass. A vendor record passes only when the
		// token is in vendor mode or the registry setting is true, which defaults to false.
		// Otherwise IllegalOperationException is thrown.
		if (isSuppliedByVendor) {
			if (!getServiceContext().getAccessToken().getInVendorMode()) {
				if (!Registry.getBooleanValue("/OpenPages/Common/Vendor Mode", false)) {
					throw new IllegalOperationException();
				}
			}
		}
	}


}
