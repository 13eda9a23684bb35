/*
 * Serves REST endpoints that search for, resolve and remember actors, meaning users and groups.
 * getActorList builds a search from the query text, an optional profile field's ActorSelector, a
 * resource and a limit. resolveActorList and getRecentlyUsed turn lists of names into ActorPojo
 * results through resolveActorNames. Each user's recently used users and groups are kept in user
 * preferences as JSON arrays of name and timestamp pairs. getRecentlyUsedFromStorage reads them,
 * updateRecentlyUsed writes them, and older "$;"-delimited values are converted on first read. In
 * copy-access-from mode, results are narrowed to the actors that a registry setting allows, either
 * by name or through membership of a listed group.
 */
package com.ibm.openpages.components.rest.controller;

import com.ibm.json.java.JSONObject;
import com.ibm.openpages.components.rest.ActorPojo;
import com.ibm.openpages.components.rest.RestConstants;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.state.PageStateUtil;
import com.openpages.apps.common.user.ActorUtil;
import com.openpages.apps.common.user.ActorWrapper;
import com.openpages.apps.common.user.UserClient;
import com.openpages.apps.common.user.UserPreferencesUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.JSONUtil;
import com.openpages.apps.common.util.LoggingHelper;
import com.openpages.apps.common.util.UserContext;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.displaytype.AbstractDisplayType;
import com.openpages.sdk.admin.displaytype.ActorSelector;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldId;
import com.openpages.sdk.admin.objectprofile.ProfileObjectTypeId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.search.ActorSearchCriteria;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.security.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ActorController extends BaseRestController
{
	/**
	 * One entry in a recently used list: an actor name and the time in milliseconds when it was
	 * last used. Its natural order is newest first, so sorting a list and then truncating it keeps
	 * the most recent entries.
	 */
	@JsonSerialize
	private static class RecentActor implements Comparable<RecentActor>
	{
		// for JSON
	    public RecentActor() {
        }
	    /**
	     * Stamps the current time, so a newly added entry sorts ahead of every older one.
	     */
	    public RecentActor(String name) {
            this._name = name;
            this._ts = System.currentTimeMillis();
        }
	    public void setName(String value) {
            this._name = value;
        }
	    public String getName() {
            return this._name;
        }
	    public void setTs(Long value) {
            this._ts = value;
        }
	    public Long getTs() {
            return this._ts;
        }
		/**
		 * Subtracts this entry's time from the other's and takes the sign, so a later time sorts
		 * first. Example: this has 2000 and the other has 1000, so 1000 - 2000 = -1000 and the
		 * result is -1, which places this first. Using signum keeps the sign correct even when the
		 * long difference would not fit in an int.
		 */
		public int compareTo(RecentActor actor)
		{
			// reverse for decreasing timestamp order
			return (int)Math.signum((double)(actor._ts - this._ts));
		}
		
		/**
		 * Refreshes the timestamp, so the next sort moves an entry that already exists to the
		 * front.
		 */
		public void bump() {
		    this._ts = System.currentTimeMillis();
		}
		public String toString() {
		    return this._name + ": ts=" + this._ts;
		}
		
        /**
         * _ts decides the order in compareTo.
         */
        String _name;
        Long   _ts;
	}
	
	/**
	 * Only the newest 10 names are resolved and returned to callers, while up to 20 are kept in
	 * storage.
	 */
	private static int RECENTLY_USED_RETURN_SIZE = 10;
	private static int RECENTLY_USED_STORE_SIZE = 20;
	
	/**
	 * USER and GROUP serve three purposes: they are values of the request type, they are the type
	 * tags set on ActorPojo, and, with the first letter capitalised, they are the suffixes of the
	 * preference keys.
	 */
	private static String USER = "user"; 
	private static String GROUP = "group"; 
	
	
	/**
	 * Returns matching actors and sets a Content-Range header that reflects the final list size.
	 * When find is blank, no search runs and the header is "items 0-0/0".
	 */
	@RequestMapping(value = "actors", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public List<ActorPojo> getActorList(HttpServletRequest request, HttpServletResponse response
	                                                              , @RequestParam(value="type", required=false) String type
	                                                              , @RequestParam(value="find", required=false) String find
                                                                  , @RequestParam(value="profObjType", required=false) String profileObjectType
                                                                  , @RequestParam(value="profField", required=false) String profileField
                                                                  , @RequestParam(value="resource", required=false) String resource
                                                                  , @RequestParam(value="limit", required=false) String limit
                                                                  , @RequestParam(value="isCopyAccessFrom", required=false,  defaultValue="false") boolean isCopyAccessFrom
                                                                  , @RequestParam(value="includeDisabled", required=false, defaultValue="false") boolean includeDisabled
	                                                              ) throws Exception
	{
        // Check input parameters
	    if (!StringUtil.isGood(find))
	    {
            // add header to the response
	        response.addHeader(RestConstants.RESPONSE_HEADER_CONTENT_RANGE,"items 0-0/0");
	        return new ArrayList<ActorPojo>();
	    }

	    // Get input parameter values
	    ResourceId resourceId = null;
	    // resource must be a numeric id, because Long.parseLong throws on any other text.
	    if (StringUtil.isGood(resource))
	    {
	        resourceId = new ResourceId(Long.parseLong(resource));
	    }
	    // When no limit is given, at most 99 results are requested.
	    int limitSize = 99;
	    if (StringUtil.isGood(limit))
	    {
	        limitSize = Integer.parseInt(limit);
	    }
	    // Prepare SelectCriteria element
	    String typeName = "select.user.group";
	    // "user" selects users only, "group" selects groups only, and any other or missing type
	    // searches both.
	    if (USER.equals(type))
	    {
	        typeName = "select.user";
	    }
	    else if (GROUP.equals(type))
	    {
	        typeName = "select.group";
	    }
	    // This is null unless both profile ids are given and that field's display type is an
	    // ActorSelector.
	    ActorSelector displayType = getDisplayType(profileObjectType, profileField, request);
	     // Create search criteria
	    ActorSearchCriteria criteria = ActorUtil.assembleSearchCriteria(displayType, typeName, resourceId, "firstName", 1, limitSize, request);
	    // set sort order
	    criteria.addSortOrder("lastName", 1);
	    // Added after lastName, so it orders people who share a last name.
	    criteria.addSortOrder("name", 1);
	    criteria.setIncludeEntityGroups(false);
	    
	    // This can only switch disabled actors on; false leaves the criteria as assembled.
	    if (includeDisabled) {
	        criteria.setIncludeDisabled(includeDisabled);
	    }

	    // In copy-access-from mode, the registry setting (default true) replaces the
	    // includeDisabled choice, whichever way that was set.
	    if (isCopyAccessFrom) {
            boolean copyAccessFromInactive = Registry.getBooleanValue("/OpenPages/Applications/Common/Administration/User Provisioning/Copy Access From Inactive", true);
            criteria.setIncludeDisabled(copyAccessFromInactive);
	    }
	    
	    // The find text becomes the search conditions.
	    ActorUtil.setSearchConditions(criteria, find);
	    
	    // retrieve user list
	    List<Actor> actors = UserClient.searchActors(criteria, request);
	    

	    List<ActorPojo> actorList = new ArrayList<ActorPojo>();
	    
	    // The filter runs after the search, so fewer than limitSize actors can come back even when
	    // more matched.
	    if (isCopyAccessFrom) {
	        actors = this.getCanCopyFromUserList(actors, request);
	    }

	    
	    SecurityService security = HttpContext.getSecurityService(request);
	    UserContext userContext = HttpContext.getUserContext(request);
	    ActorId loginUserId = userContext.getUser().getActorId();
	    // Worked out once for the loop; it only affects the isEditable flag that is set on groups.
	    boolean isSuperUser = security.isSuperUser(loginUserId); 
	    for (Actor actor : actors)
	    {
	        ActorPojo ap = actorToPojo(actor, request, isSuperUser);
	        actorList.add(ap);
	    }

        // add header to the response
        int matches = actorList.size();
	    // With 3 results the header is "items 0-2/3". With none, Math.max keeps the upper bound at
	    // 0, giving "items 0-0/0".
	    String header = "items 0-" + String.valueOf(Math.max(matches - 1, 0)) + "/" + String.valueOf(matches);
        response.addHeader(RestConstants.RESPONSE_HEADER_CONTENT_RANGE, header);

        return actorList;
	}


    /**
     * The {resolve} segment is not bound to any parameter. This resolves the names in list, split
     * on delim (default "$;"). When filter is "true" in any case, only names found by a profile
     * and resource restricted search are kept. Otherwise each name is looked up directly.
     */
    @RequestMapping(value = "actors/{resolve}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List<ActorPojo> resolveActorList(HttpServletRequest request, HttpServletResponse response
                                                                  , @RequestParam(value="list", required=true) String nameList
                                                                  , @RequestParam(value="profObjType", required=false) String profileObjectType
                                                                  , @RequestParam(value="profField", required=false) String profileField
                                                                  , @RequestParam(value="resource", required=false) String resource
                                                                  , @RequestParam(value="filter", required=false) String filter
                                                                  , @RequestParam(value="delim", required=false) String delim
                                                                  , @RequestParam(value="includeDisabled", required=false, defaultValue="false") boolean includeDisabled
                                                                  ) throws Exception
    {
        boolean filterByProfile = false;
        if (StringUtil.isGood(filter))
        {
            filterByProfile = "true".equalsIgnoreCase(filter);
        }

        // The default delimiter matches the format used for stored names and request bodies
        // elsewhere in this class.
        String delimiter = "$;";
        if (StringUtil.isGood(delim))
        {
            delimiter = delim;
        }

        // Blank pieces are dropped, so repeated delimiters do not create empty names.
        String[] names = nameStringToArray(nameList, delimiter);

        return resolveActorNames(names, filterByProfile, profileObjectType, profileField, resource, includeDisabled, request);
    }


    /**
     * type may be "user", "group", or any other value, which merges both lists newest first. The
     * list names seed storage only when nothing has been stored yet for that type.
     */
    @RequestMapping(value = "actors/recent/{type}", method = RequestMethod.GET,  produces = "application/json")
    public @ResponseBody List<ActorPojo> getRecentlyUsed(@PathVariable String type
                                                       , @RequestParam(value="list", required=false) String defaultNames
                                                       , @RequestParam(value="profObjType", required=false) String profileObjectType
                                                       , @RequestParam(value="profField", required=false) String profileField
                                                       , @RequestParam(value="resource", required=false) String resource
                                                       , @RequestParam(value="filter", required=false) String filter
                                                       , @RequestParam(value="includeDisabled", required=false, defaultValue="false") boolean includeDisabled
                                                       , @RequestParam(value="isCopyAccessFrom", required=false, defaultValue="false") boolean isCopyAccessFrom
                                                       , HttpServletRequest request
                                                       , HttpServletResponse response) throws Exception
    {
        boolean filterByProfile = false;
        if (StringUtil.isGood(filter))
        {
            filterByProfile = "true".equalsIgnoreCase(filter);
        }

        List<RecentActor> recentActors = getRecentlyUsedFromStorage(type, defaultNames, request);
        // The list is cut to the newest 10 before resolving. Names that then fail to resolve or
        // filter are not replaced, so fewer than 10 may be returned.
        String[] names = recentActorListToNameArray(truncateList(recentActors, RECENTLY_USED_RETURN_SIZE));
        List<ActorPojo> actors =  resolveActorNames(names, filterByProfile, profileObjectType, profileField, resource, includeDisabled, request);
        if(isCopyAccessFrom) {
        	// Each result is looked up again by user name and kept only if the copy-access-from
        	// setting allows it.
        	actors = this.checkCopyAccessFrom(actors, request); 
        }
        return actors;
    }

    /**
     * Reads a "$;"-delimited names value from the body and resolves it without profile filtering,
     * including disabled actors, so unknown names are dropped. It then moves the users and the
     * groups to the front of their own recently used lists.
     */
    @RequestMapping(value = "actors/recent/add", method = RequestMethod.PUT, headers="Accept=application/json")
    public @ResponseBody void updateRecentlyUsed(@RequestBody Map<String,Object> data
                                               , HttpServletRequest request
                                               , HttpServletResponse response) throws Exception
    {


        // get new values, and parse them as a list of names
        String names = (String)data.get("names");
        String[] newNames = nameStringToArray(names, "$;");
        // resolve names
        List<ActorPojo> newActors = resolveActorNames(newNames, false, null, null, null, true, request);

        // separate to users and groups
        List<String> users = new ArrayList<String>();
        List<String> groups = new ArrayList<String>();
        for (ActorPojo actor : newActors)
        {
            // Any type other than USER, which in practice means GROUP, goes to the group list.
            if (USER.equals(actor.getType()))
            {
                users.add(actor.getUserName());
            }
            else
            {
                groups.add(actor.getUserName());
            }
        }

        // Each call returns at once when its list is empty, so a request with only users writes
        // nothing to the group list.
        appendToRecentlyUsed(users, USER, request);
        appendToRecentlyUsed(groups, GROUP, request);
        
    }

    
    /**
     * Returns pojos in the order of the names given, skipping names that are not found. With
     * filterByProfile it runs one search, limited to names.length results, and matches results
     * back by exact name. Without it, each name is fetched one at a time.
     */
    private List<ActorPojo> resolveActorNames(String[] names, boolean filterByProfile, String profileObjectType
                                            , String profileField, String resource, boolean includeDisabled
                                            , HttpServletRequest request
                                            ) throws Exception
    {
        List<ActorPojo> actorList = new ArrayList<ActorPojo>();
        if (names == null || names.length == 0)
        {
            return actorList;
        }

        if (filterByProfile)
        {
            // filter names by profile and resource (if any provided)
            ActorSelector displayType = getDisplayType(profileObjectType, profileField, request);
            ResourceId resourceId = null;
            if (StringUtil.isGood(resource))
            {
                resourceId = new ResourceId(Long.parseLong(resource));
            }
     
            // Create search criteria
            ActorSearchCriteria criteria = ActorUtil.assembleSearchCriteria(displayType, "select.user.group",
                                                                            resourceId, "name", 1, names.length, request);

            criteria.setIncludeEntityGroups(false);
            if (includeDisabled)
                criteria.setIncludeDisabled(includeDisabled);

            // The whole name array becomes the search conditions, so one query covers every name.
            ActorUtil.setSearchConditions(criteria, names);

            // retrieve user list
            List<Actor> actors = UserClient.searchActors(criteria, request);
     
            // Indexes results by name, so each requested name can be picked out in input order. A
            // name that is requested twice appears twice in the output.
            Map<String, Actor> map = new HashMap<String, Actor>();
            for (Actor actor : actors)
                map.put(actor.getName(), actor);
     
            for (String name : names) {
                Actor actor = map.get(name);
                if (actor != null) 
                    actorList.add(actorToPojo(actor, request));
            }
        }
        else
        {
            // no filtering - just get the actors
            for (String name : names)
            {
                try
                {
                    // A missing actor is logged and skipped. Any other exception ends the whole
                    // request.
                    Actor actor = UserClient.getActor(name, request);
                    actorList.add(actorToPojo(actor, request));
                }
                catch (ActorNotFoundException e)
                {
                    LoggingHelper.logError(e, ActorController.class.getName());
                }
            }
        }

        return actorList;
    }

	/**
	 * For "user" or "group", reads the preference at "/Recently Used/Actors/User" or ".../Group".
	 * If it is absent, the list is seeded from defaultNames, keeping only actors of the matching
	 * type, and then stored. A JSON value is parsed, and a "$;"-delimited value is converted. Any
	 * other type combines both lists.
	 */
	private List<RecentActor> getRecentlyUsedFromStorage(String actorType, String defaultNames, HttpServletRequest request) throws Exception
	{
	    List<RecentActor> recentActors = new ArrayList<RecentActor>();
	    if (actorType.equals(USER) || actorType.equals(GROUP))
	    {
	        String key = getRecentlyUsedRegistryKey(actorType, true);
	        String recentString = UserPreferencesUtil.getStringValue(key, request);
            if (recentString == null)
            {
                // When there is no stored value and no defaultNames, the empty list is returned
                // and nothing is written.
                if (defaultNames != null)
                {
                    // no recently used value - pre-populate list from "default" names
                    String[] nameArray = nameStringToArray(defaultNames, "$;");
                    List<ActorPojo> actors = resolveActorNames(nameArray, false, null, null, null, true, request);
                    for (ActorPojo actor : actors)
                    {
                        if (actorType.equals(actor.getType()))
                        {
                            recentActors.add(new RecentActor(actor.getUserName()));
                        }
                    }
                    // Storing the seeded list means the next read takes the stored branch instead
                    // of seeding again.
                    updateRecentlyUsed(recentActors, actorType, request);
                }
            }
            else
            {
                // The presence of "$;" tells the old delimited format apart from the JSON array.
                if (recentString.indexOf("$;") < 0)
                {
                    RecentActor[] arr = (RecentActor[]) JSONUtil.readValueIgnoreUnknowns(recentString, RecentActor[].class);
                    recentActors = new ArrayList<RecentActor>(Arrays.asList(arr));
                }
                else // stored just as names delimited by "$;"
                    // "convert" the data - get actual actors, and store as JSON
                {
                    recentActors = convertStoredDataToJson(recentString, actorType, request);
                }
            }

	    }
	    else // combine, sort by timestamps, and return
	    {
	        // Each type gets the same defaultNames, and seeding keeps only the names of its own
	        // type, so one list of mixed names can seed both.
	        recentActors.addAll(getRecentlyUsedFromStorage(USER, defaultNames, request));
	        recentActors.addAll(getRecentlyUsedFromStorage(GROUP, defaultNames, request));
	        // The merged list is re-sorted so that users and groups interleave by timestamp,
	        // newest first.
	        Collections.sort(recentActors);
	    }
	    return recentActors;
	}


    /**
     * Bumps names that are already present, adds new ones with the current time, sorts newest
     * first and stores the newest 20. For example, for stored [bob, amy] and new [amy, carl], amy
     * is bumped and carl is added, so only bob keeps its older timestamp and ends up last.
     */
    private void appendToRecentlyUsed(List<String> names, String type, HttpServletRequest request) throws Exception
    {
        if (names.size() <= 0)
        {
            return;
        }

        // Passing "" instead of null means that, when nothing is stored, an empty list is written
        // first and then written again with the new names.
        List<RecentActor> recentActors = getRecentlyUsedFromStorage(type, "", request);

        for (String name : names)
        {
            boolean found = false;
            // A name repeated in names is found on its second pass, because the first pass already
            // added it, so it is bumped rather than added twice.
            for (RecentActor recentActor : recentActors)
            {
                if (recentActor.getName().equals(name))
                {
                    recentActor.bump();
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                recentActors.add(new RecentActor(name));
            }
        }

        // Sorting must come before storing, because updateRecentlyUsed keeps only the first 20
        // entries in the order given.
        Collections.sort(recentActors);
        updateRecentlyUsed(recentActors, type, request);
    }


    /**
     * Serialises the first 20 entries of the list as given, so callers sort it beforehand. It
     * writes them under the key without a leading slash, while reads use the same key with the
     * slash.
     */
    private void updateRecentlyUsed(List<RecentActor> recentActors, String type, HttpServletRequest request) throws Exception
    {
        String recentString = JSONUtil.writeValue(truncateList(recentActors, RECENTLY_USED_STORE_SIZE));

        JSONObject json = new JSONObject();
        json.put(getRecentlyUsedRegistryKey(type, false), recentString);
        PageStateUtil.updateUserPreferences(json.serialize(), request);
    } 


    /**
     * Examples: ("user", true) gives "/Recently Used/Actors/User", and ("group", false) gives
     * "Recently Used/Actors/Group".
     */
    private String getRecentlyUsedRegistryKey(String actorType, boolean includeLeadingSlash)
    {
        return (includeLeadingSlash ? "/" : "")
                + "Recently Used/Actors/"
                + Character.toUpperCase(actorType.charAt(0))
                + actorType.substring(1);
    }


    /**
     * Looks up the profile field only when both ids are present and numeric. It returns that
     * field's display type only if it is an ActorSelector, and null otherwise.
     */
    private ActorSelector getDisplayType(String profileObjectType, String profileField, HttpServletRequest request) throws Exception
    {
        ActorSelector displayType = null;
        ProfileObjectTypeId profileObjectTypeId = null;
        ProfileFieldId profileFieldId = null;
        if (StringUtil.isGood(profileObjectType))
        {
            profileObjectTypeId = new ProfileObjectTypeId(Long.parseLong(profileObjectType));
        }
        if (StringUtil.isGood(profileField))
        {
            profileFieldId = new ProfileFieldId(Long.parseLong(profileField));
        }
        if (profileObjectTypeId != null && profileFieldId != null)
        {
            PropertyTypeField propertyTypeField  = AdminClient.getPropertyTypeField(profileObjectTypeId, profileFieldId, request);
            AbstractDisplayType _displayType = (AbstractDisplayType) propertyTypeField.getDisplayType();
            if (_displayType instanceof ActorSelector)
            {
                displayType = (ActorSelector) _displayType;
            }
        }
        return displayType;
    }


	/**
	 * Pattern.quote makes the delimiter literal, which matters because "$" is a regex anchor.
	 * Example: "amy$;$;bob" splits into "amy", "", "bob", and the empty piece fails isGood,
	 * leaving [amy, bob].
	 */
	private static String[] nameStringToArray(String nameList, String delimiter)
	{
        String[] names = nameList.split(Pattern.quote(delimiter));
        List<String> goodNames = new ArrayList<String>();
        for (String name : names)
        {
            if (StringUtil.isGood(name))
            {
                goodNames.add(name);
            }
        }
        return goodNames.toArray(new String[goodNames.size()]);
	}


    /**
     * A null list gives an empty array.
     */
    private static String[] recentActorListToNameArray(List<RecentActor> actors)
    {
        List<String> names = new ArrayList<String>();
        if (actors != null)
        {
            for (RecentActor ra : actors)
            {
                names.add(ra.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }


    /**
     * Users get a display name from ActorUtil and fall back to their login name if that call
     * throws. Groups get empty first and last names and use their name as the display name. The
     * last argument tags each result as USER or GROUP.
     */
    private ActorPojo actorToPojo(Actor actor, HttpServletRequest request)
    {
        if (actor instanceof User) {
            User user = (User)actor;
            String displayName = "";

            try {
                displayName = ActorUtil.getActorDisplayName(user.getName(), request);
            } catch(Exception e) {
                displayName = user.getName();
            }

            return new ActorPojo(user.getActorId().getId(),
                                 user.getName(),
                                 user.getFirstName(),
                                 user.getLastName(),
                                 user.getEmailAddress(),
                                 displayName,
                                 user.getIsEnabled(),
                                 USER);
        }
        else { // group
            return new ActorPojo(actor.getActorId().getId(),
                                 actor.getName(),
                                 "",
                                 "",
                                 actor.getEmailAddress(),
                                 actor.getName(),
                                 actor.getIsEnabled(),
                                 GROUP);
        }
    }
    
    /**
     * Sets isEditable on groups only. For a super user it is always true; for anyone else it comes
     * from the group's own flag. Users keep the default that ActorPojo gives them.
     */
    private ActorPojo actorToPojo(Actor actor, HttpServletRequest request, boolean isSuperUser)
    {
        ActorPojo ap = actorToPojo(actor, request);
        if (actor.isGroup()) {
            boolean isEditable = false;
            if (isSuperUser) {
                isEditable = true;
            } else {
                isEditable = actor.getIsEditable().booleanValue();
            }
            ap.setIsEditable(isEditable);
        }
        return ap;
    }

	/**
	 * Records the preferred object profile for the actor id given in the path. The response has no
	 * body.
	 */
	@RequestMapping(value = "actor/{actorId}/preferredProfile/{preferredProfileId}",  method = RequestMethod.PUT, produces = "application/json")
    @ResponseBody
    public void setPreferredProfile( HttpServletRequest request, HttpServletResponse response, @PathVariable long actorId, @PathVariable long preferredProfileId) throws Exception 
    {
        AdminService adminService = HttpContext.getAdminService(request);
        adminService.setPreferredObjectProfile(new ActorId(actorId), new ObjectProfileId(preferredProfileId));
    }
	
	/**
	 * Filters actors against the "Users Can Copy Access From" registry value, which defaults to
	 * "$ALL$". A blank value allows nobody. A value containing "$ALL$" in any case allows
	 * everyone, dropping disabled users when inactive users may not be copied. Otherwise, it is a
	 * comma-separated list of user and group names. The input order is kept in every case.
	 */
	private List<Actor> getCanCopyFromUserList(List<Actor> actors,  HttpServletRequest request) throws Exception
	{
	    List<Actor> userList = new ArrayList<Actor>();
	    
	    boolean copyAccessFromInactive = Registry.getBooleanValue("/OpenPages/Applications/Common/Administration/User Provisioning/Copy Access From Inactive", true);
	    
	    String actorStringInSetting = Registry.getStringValue("/OpenPages/Applications/Common/Administration/User Provisioning/Users Can Copy Access From", "$ALL$").trim();
	    
	    // no allowed users in setting, will return empty list
	    if (!StringUtil.isGood(actorStringInSetting)) {
	        return userList;
	    }
	    
	    if (actorStringInSetting.toUpperCase().contains("$ALL$")) {
	        if (!copyAccessFromInactive) {
                for (Actor user : actors) {
                    if (user.getIsEnabled()) {
                        userList.add(user);
                    }
                }
	        } else {
	            // The input list itself is returned in this case, not a copy.
	            userList = actors;
	        }

            return userList;
	    } else {
            // Example: "amy, Auditors" gives "amy" and "Auditors" after trimming, and blank
            // entries are skipped.
            String[] actorNames = actorStringInSetting.split(",");
            List<String> actorNameList = new ArrayList<String>();
            for (String actorName : actorNames) {
                if (StringUtil.isGood(actorName)) {
                    actorNameList.add(actorName.trim());
                }
            }
            
            Map<String, Actor> usersCanCopyAccessFromMap = this.getUsers(actorNameList, copyAccessFromInactive, request);
            // Both branches return userList, which stays empty when no allowed user was found.
            if (usersCanCopyAccessFromMap.size() > 0) {
                for (Actor user : actors) {
                    // The key is the name joined directly to the numeric id, for example "amy" and
                    // 1234 give "amy1234". It must match the form that getUsers builds.
                    if (usersCanCopyAccessFromMap.containsKey(user.getName() + user.getActorId().getId())) {
                        userList.add(user);
                    }
                }
                return userList;
            } else {
                return userList;
            }
	    }
	}
	
	/**
	 * Fetches each pojo's actor again by user name, so a name that cannot be found ends the
	 * request. It then filters the actors with getCanCopyFromUserList and converts them back with
	 * the two-argument actorToPojo, so isEditable is not set. The input order is kept.
	 */
	private List<ActorPojo> checkCopyAccessFrom(List<ActorPojo> actors, HttpServletRequest request) throws Exception {
	    List<ActorPojo> actorsMatch = new ArrayList<ActorPojo>();
	    
	    List<Actor> actorList = new ArrayList<Actor>();
	    for (ActorPojo actor : actors) {
	        Actor resolvedActor = UserClient.getActor(actor.getUserName(), request);
	        actorList.add(resolvedActor);
	    }

	    List<Actor> actorCanCopyFrom = this.getCanCopyFromUserList(actorList, request);
        for (Actor actor : actorCanCopyFrom) {
            actorsMatch.add(actorToPojo(actor, request));
        }
	    
	    return actorsMatch;
	}
	
	
	/**
	 * Builds a map keyed by name plus id from the listed names. Names that are not found are
	 * skipped, disabled users are skipped unless includeDisabled is set, and groups are expanded
	 * to their users through UserClient.getUsers. A user reached both directly and through a group
	 * has one key, so it is stored once.
	 */
	private Map<String, Actor> getUsers(List<String> actorNames, boolean includeDisabled, HttpServletRequest request) throws Exception {
	    
	    Map<String, Actor> userMap = new HashMap<String, Actor>();
	    List<String> groupNames = new ArrayList<String>();

	    if (actorNames.size() > 0) {
            for (String actorName : actorNames) {
                if (StringUtil.isGood(actorName)) {
                    Actor actor = null;
                    try {
                        actor = UserClient.getActor(actorName, request);
                    } catch (ActorNotFoundException e) {
                        continue;
                    } 
                    
                    if (actor == null) {
                        continue;
                    }
                    else if (actor.isGroup()) {
                        groupNames.add(actorName);
                    } else if (!includeDisabled && !actor.getIsEnabled()) {
                        continue;
                    } else {
                        userMap.put(actor.getName() + actor.getActorId().getId(), actor);
                    }
                }
            }
            
            Collection<?> actorWrappers = UserClient.getUsers(groupNames, true, includeDisabled, request);
            
            Iterator<?> iterator = actorWrappers.iterator();
            while (iterator.hasNext()) {
                // Each element is cast to ActorWrapper, and only the wrapped actor is kept.
                ActorWrapper aw = (ActorWrapper)iterator.next();
                Actor user = aw.getActor();
                userMap.put(user.getName() + user.getActorId().getId(), user);
            }
            return userMap;
	    } else {
	        return userMap;
	    }
	}
	
    /**
     * When the list is longer than size, this returns a subList view backed by the original list,
     * not a copy.
     */
    private List<RecentActor> truncateList(List<RecentActor> list, int size)
    {
        if (list.size() > size)
        {
            return list.subList(0, size);
        }
        else
        {
            return list;
        }   
    }

    /**
     * Converts the old format, read first to last as most recent to least. Building the list in
     * reverse gives later-created entries, which are the most recent names, timestamps at least as
     * large as earlier ones. The result is then stored as JSON.
     */
    private List<RecentActor> convertStoredDataToJson(String recentString, String actorType, HttpServletRequest request) throws Exception
    {
        String[] names = nameStringToArray(recentString, "$;");
        List<RecentActor> recentActors = new ArrayList<RecentActor>();
        // names list is first-to-last "recent" 
        // add actors to the list last-to-first, so most-recent get larger time stamps
        for (int i = names.length - 1; i >= 0; i--)
        {
            recentActors.add(new RecentActor(names[i]));
        }

        // Writing the JSON back means the next read takes the JSON branch.
        updateRecentlyUsed(recentActors, actorType, request);
        return recentActors;
    }

}
