/*
 * Runs as a scheduled OpenPages job that copies CPD group membership into OpenPages users, groups
 * and profiles. execute drives everything in a fixed order: it gets a bearer token, lists CPD
 * groups, then fetches each non-excluded group's members and creates or updates the matching
 * OpenPages users. It then removes OpenPages members that CPD no longer lists, and finally
 * disables OpenPages users whose CPD account is not enabled. Every REST call goes through
 * sendHttpRequest, which retries on HTTP 429. cpdGroupUserMap carries the member lists from the
 * sync step to the reconcile step within one run.
 */
package com.ibm.openpages.ldapsync.cpd;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IProfile;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.AbstractScheduledProcess;
import com.ibm.openpages.api.scheduler.ISchedJobConfigurationItem;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.security.UserInfo;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.ISecurityService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class CPDLdapUserSyncJob extends AbstractScheduledProcess {
	
	/**
	 * Names of job configuration items, each read through getJobConfigurationItemValue with a
	 * fallback used when the item is absent or fails StringUtil.isGood.
	 */
	private static final String DEFAULT_PROFILE_CONFIG = "default_profile";
	private static final String EXCLUDE_GROUPS_CONFIG = "exclude_groups";
	private static final String CPD_HOST_CONFIG = "cpd_host";
	private static final String CPD_PASSWORD_CONFIG = "cpd_password";
	private static final String CPD_KEY_CONFIG = "cpd_key";
	private static final String CPD_USER_CONFIG = "cpd_user";

	private static final long serialVersionUID = -1637204908809086074L;	
	private Logger logger = LoggerFactory.getLogger(getClass());
		
	private ISecurityService securityService;
	private IConfigurationService configurationService;
	/**
	 * Static, so one RestTemplate is shared by every instance of this job.
	 */
	private static RestTemplate restTemplate = new RestTemplate();
	/**
	 * Together with retryInterval, an HTTP 429 is retried up to 5 times with 60000 ms between
	 * tries, so at most 6 attempts are made.
	 */
	private int maxRetry = 5;
	private long retryInterval = 1 * 60 * 1000;
	
	private static final String DEFAULT_CPD_HOST = "https://ibm-nginx-svc";
	
	/**
	 * Replaced in execute by the cpd_host item before any request is built, so the default only
	 * applies when that item is unset.
	 */
	private String cpdBaseHost = DEFAULT_CPD_HOST;	
	
	private String authUrl = "/icp4d-api/v1/authorize";
	
	private String groupsUrl = "/usermgmt/v2/groups";
	
	private String usersUrl = "/icp4d-api/v1/users";
	
	/**
	 * %d is filled with the numeric group id, so id "10001" yields
	 * /usermgmt/v2/groups/10001/members?include_user_details=true.
	 */
	private String membersUrl = "/usermgmt/v2/groups/%d/members?include_user_details=true";
	
	/**
	 * Maps each synced CPD group name to the usernames CPD listed for it; rebuilt at the start of
	 * each execute and read by reconcileUserMemberships.
	 */
	private Map<String, List<String>> cpdGroupUserMap;
	
  /**
   * @param processType - the scheduled process type
   */
  public CPDLdapUserSyncJob(int processType) {
    super(processType);
  }
  
  /**
   * Create a new CPD-LDAP user sync job
   */
  public CPDLdapUserSyncJob() {
    super(4);
    // Sets the job's display name.
    setName("CPD-LDAP User Sync");
  }

  @SuppressWarnings("boxing")
  public void execute() throws Exception {
    logMessage(4, "Processing CPD/LDAP User Synchronization" + " - " + "Started", 0);
    logger.info("CPD-LDAP User Sync started");
    ObjectMapper objectMapper = new ObjectMapper();
    
    // Reset per run so member lists from an earlier run never feed the reconcile step.
    cpdGroupUserMap = new HashMap<>();
    securityService = serviceFactory.createSecurityService();
    configurationService = serviceFactory.createConfigurationService();

    cpdBaseHost = getJobConfigurationItemValue(CPD_HOST_CONFIG, DEFAULT_CPD_HOST);


    // The token must be fetched first because every later request carries it in bearerTokenHeader.
    String bearerToken = authenticateCPD(objectMapper);
    HttpHeaders bearerTokenHeader = new HttpHeaders();
    bearerTokenHeader.setContentType(MediaType.APPLICATION_JSON);
    bearerTokenHeader.setBearerAuth(bearerToken);
    
    Map<String, String> groupMap = getGroups(objectMapper, bearerTokenHeader);
    
    Set<String> excludeGroups = new HashSet<>();
    // Splits a comma list and trims each name, so " Admins, Auditors" excludes "Admins" and
    // "Auditors". "All users" is excluded only when the item is unset; setting the item replaces
    // that default.
    String groupNamesConfig = getJobConfigurationItemValue(EXCLUDE_GROUPS_CONFIG, "All users");
    String[] groupNames = groupNamesConfig.split(",");
    for (String excludeGroupName : groupNames) {
    	if (StringUtil.isGood(excludeGroupName)) {
    		excludeGroups.add(excludeGroupName.trim());
    	}
    }
    
    String defaultProfileName = getJobConfigurationItemValue(DEFAULT_PROFILE_CONFIG, "Default");

    logMessage(8, "Identifying group members ", 11);
    // Excluded groups never enter cpdGroupUserMap, so their OpenPages memberships are left
    // untouched by the reconcile step too.
    for (String groupName : groupMap.keySet()) {
    	if (!excludeGroups.contains(groupName)) {
    		logger.info("sync Members Of Group: " + groupName);
    		syncMembersOfGroup(objectMapper, bearerTokenHeader, groupName, groupMap.get(groupName), defaultProfileName);
    	}
    	else {
    		logger.info("Group excluded: " + groupName);
    	}
    }

    logMessage(8, "Reconciling User Memberships", 31);
    // Must follow the member sync loop, since it relies on the lists that loop stored in
    // cpdGroupUserMap.
    reconcileUserMemberships();

    logMessage(8, "Update Disabled Users", 51);
    updateDisabledUsers(objectMapper, bearerTokenHeader);
    
    logMessage(16, "Processing CPD/LDAP User Synchronization" + " - " + "Completed", 100);
  }

	/**
	 * Lists all CPD users and disables in OpenPages each one whose current_account_status is not
	 * "enabled", compared ignoring case. It only disables and never re-enables a user.
	 */
	private void updateDisabledUsers(ObjectMapper objectMapper, HttpHeaders bearerTokenHeader)
			throws JsonMappingException, JsonProcessingException {
		HttpEntity<Map<String, String>> usersRequest = new HttpEntity<>(null, bearerTokenHeader);

      ResponseEntity<String> userResponse = get(cpdBaseHost + usersUrl, usersRequest, String.class,
          "Could not get users");
      
      JsonNode gJsonNode = objectMapper.readTree(userResponse.getBody());
      JsonNode resultsNode = gJsonNode.get("UsersInfo");
      // A missing or non-array UsersInfo node means nothing is disabled.
      if (resultsNode != null && resultsNode.isArray()) {
        for (JsonNode userNodes : resultsNode) {
        	String username = userNodes.get("username").asText();
        	String enabledString = userNodes.get("current_account_status").asText();

        	boolean userEnabled = false;


        	if (enabledString != null) {
        		userEnabled = "enabled".equalsIgnoreCase(enabledString);

        		if (! userEnabled) {
        			//if user not enabled, get user, and disable in OpenPages if enabled=true
        			try {
        				// A user unknown to OpenPages makes the lookup throw; this is logged at
        				// debug level and the loop moves on.
        				IUser user = securityService.getUser(username);
        				if (user.isEnabled()) {
        					logger.info("Disabling user in OpenPages " + username);
        					try {
        						user.disable();
        						logMessage(8, "Disabled user " + username, 60);
        					}
        					catch (Exception e) {
        						logger.error("Unable to disable user " + username);
        					}
        				}
        				else {
        					logger.info("User " + username + " already disabled");
        				}
        			}
        			catch (Exception e) {
        				logger.debug("Unable to get user " + username);
        			}
        		}
        	}


        }
      }
	}

	/**
	 * For each group synced this run, removes every OpenPages group member whose name is not in
	 * the CPD list for that group. Names are compared exactly, so case must match.
	 */
	private void reconcileUserMemberships() throws OpenpagesSessionException,
			OpenpagesServiceException, ActorNotFoundException {
		for (String syncGroup : cpdGroupUserMap.keySet()) {
			List<String> cpdUserMembers = cpdGroupUserMap.get(syncGroup);
			//load group	
			IGroup opGroup = null;
			try {
				opGroup = securityService.getGroup(syncGroup);
			}
			catch (Exception e) {
				logger.error(syncGroup + " not present. Memberships will not be reconciled.");
			}
			// A group missing in OpenPages is skipped, not created.
			if (opGroup == null) {
				continue;
			}
			Iterator<IUser> members = opGroup.getUsers();
			while (members.hasNext()) {
				ISecurityPrincipal member = members.next();
				String memberName = member.getName();
				if (! cpdUserMembers.contains(memberName)) {
					try {
						logMessage(8, "Removing membership for " + memberName + " in " + syncGroup, 40);

						// A failed removal is logged and the loop continues with the next member.
						opGroup.remove(member);
					}
					catch (Exception e) {
						logger.error("Unable to remove user membership for " + memberName, e);
						logMessage(8, "Error Removing membership for " + memberName + " " + e.getClass().getTypeName(), 40);
					}
				}
			}
		}		
	}

	/**
	 * Posts the username with either api_key or password to the authorize endpoint and returns the
	 * "token" field of the JSON reply. A configured api_key takes precedence, and the password is
	 * not sent then.
	 */
	private String authenticateCPD(ObjectMapper objectMapper)
			throws JsonProcessingException, JsonMappingException {
		logMessage(8, "Getting CPD token", 1);

		HttpHeaders LOGIN_HEADERS_JSON = new HttpHeaders();
		LOGIN_HEADERS_JSON.setContentType(MediaType.APPLICATION_JSON);
		
	    Map<String, String> body = new HashMap<>();
	    String userName = getJobConfigurationItemValue(CPD_USER_CONFIG, "admin");
	    String apiKey = getJobConfigurationItemValue(CPD_KEY_CONFIG, null);
	    String password = getJobConfigurationItemValue(CPD_PASSWORD_CONFIG, "password");	    
	    
	    body.put("username", userName);
	    
	    if (StringUtil.isGood(apiKey)) {
	    	body.put("api_key", apiKey);
	    }
	    else {
	    	body.put("password", password);	    	
	    }

	    HttpEntity<Map<String, String>> request = new HttpEntity<>(body, LOGIN_HEADERS_JSON);

	    // A non-200 reply or an HTTP error other than a retried 429 ends here with an exception,
	    // so execute stops before any sync work.
	    ResponseEntity<String> response = post(cpdBaseHost + authUrl, request, String.class, "Could not log into CPD");
	    JsonNode jsonNode = objectMapper.readTree(response.getBody());
	    String bearerToken = jsonNode.get("token").asText();
		logger.info("Login successful, access token fetched.");
		
		logMessage(8, "Token retrieved", 2);

		return bearerToken;
	}

	/**
	 * Fetches one group's members with user details, creates or updates each one in OpenPages, and
	 * records their usernames under groupName in cpdGroupUserMap. A missing results array stores
	 * an empty list, which makes the reconcile step remove every OpenPages member of that group.
	 */
	private void syncMembersOfGroup(ObjectMapper objectMapper, HttpHeaders bearerTokenHeader, String groupName, String groupId, String defaultProfileName) throws JsonProcessingException,
			JsonMappingException {
		HttpEntity<Map<String, String>> memberRequestRequest = new HttpEntity<>(null, bearerTokenHeader);

      // groupId comes from getGroups as text; a non-numeric id throws NumberFormatException here.
      ResponseEntity<String> memberResponse = get(String.format(cpdBaseHost + membersUrl, Long.parseLong(groupId)), memberRequestRequest, String.class,
          "Could not get members");
      JsonNode gJsonNode = objectMapper.readTree(memberResponse.getBody());
      JsonNode resultsNode = gJsonNode.get("results");
      List<String> usersInGroup = new ArrayList<>();
      int counter = 4;
      if (resultsNode != null && resultsNode.isArray()) {
        for (JsonNode userNodes : resultsNode) {
        	String uid = userNodes.get("uid").asText();
        	String username = userNodes.get("username").asText();
        	String displayName = userNodes.get("displayName").asText();
        	String email = userNodes.get("email").asText();
        	//if user not found in OpenPages, create user;
        	//if user associated to group, do not add as member;
        	
        	createOrUpdateUser(username, displayName, email, uid, counter++, groupName, defaultProfileName);
        	usersInGroup.add(username);

        }
      }
      
      cpdGroupUserMap.put(groupName, usersInGroup);
	}

	/**
	 * Returns CPD groups keyed by name with their id as value. If two groups share a name, the
	 * later one in the response overwrites the earlier.
	 */
	private Map<String, String> getGroups(ObjectMapper objectMapper, HttpHeaders bearerTokenHeader)
			throws JsonProcessingException, JsonMappingException {
		HttpEntity<Map<String, String>> groupRequest = new HttpEntity<>(null, bearerTokenHeader);
      
		logMessage(8, "Fetching CPD groups", 3);

		ResponseEntity<String> groupResponse = get(cpdBaseHost + groupsUrl, groupRequest, String.class, "Could not get groups");
      
      JsonNode gJsonNode = objectMapper.readTree(groupResponse.getBody());
      JsonNode resultsNode = gJsonNode.get("results");
      Map <String, String> groupMap = new HashMap<>();
      if (resultsNode != null && resultsNode.isArray()) {
        for (JsonNode groupNode : resultsNode) {
        	String groupId = groupNode.get("group_id").asText();
            String groupName = groupNode.get("name").asText();
            groupMap.put(groupName, groupId);
            logMessage(8, "Group: " + groupName + " (" + groupId + ")", 10);
        }
      }
		return groupMap;
	}

	/**
	 * Creates the user when lookup yields nothing, giving it the sync group and the default
	 * preferred profile. Otherwise it adds the missing group membership and associates the default
	 * profile if absent. Each group or profile failure is logged and does not stop the sync, but
	 * an exception from createUser propagates and ends the job.
	 */
	private void createOrUpdateUser(String userName, String displayName,
			String email, String uid, int counter, String syncGroup, String defaultProfile) {

		IUser user = null;
		
		
		try {
			// Any lookup exception is treated like a missing user, so the create branch runs.
			user = securityService.getUser(userName);
		} catch (Exception e) {
			logger.debug("Get User Error", e);
		}
		if (user == null) {
			List<IGroup> groupsToAdd = new ArrayList<>();
			String firstName="";
			String lastName="";
			if (StringUtil.isGood(displayName)) {
				// The first word becomes the first name and the rest is rejoined, so "Ana Maria
				// Lopez" gives "Ana" and "Maria Lopez", and "Ana" alone gives an empty last name.
				String[] names = displayName.split(" ");
				if (names.length > 0) {
					firstName = names[0];
				}
				if (names.length > 1) {
					StringBuilder lastNameBuilder = new StringBuilder();
					for (int i = 1; i < names.length; i++) {
						lastNameBuilder.append(names[i]);
						lastNameBuilder.append(" ");
					}
					lastName = lastNameBuilder.toString().trim();
				}
				
			}
			
			UserInfo newUserInfo = new UserInfo(userName, firstName, lastName, lastName, userName, Locale.US);
			// A blank or null CPD email is replaced with a fixed value before the user is created.
			if (email == null || ! StringUtil.isGood(email)) {
				newUserInfo.setEmail("placeholder@mail.example");
			}
			else {
				newUserInfo.setEmail(email);
			}
			
			try {
				IGroup parentGroup = securityService.getGroup(syncGroup);
				if (parentGroup != null) {
					groupsToAdd.add(parentGroup);					
				}
			}
			catch (Exception e) {
				logger.error(syncGroup + " not present. No group will be set.");
			}
			
			// If the group lookup failed, the user is created with an empty group list.
			user = securityService.createUser(newUserInfo, groupsToAdd);
			setUserProfile(defaultProfile, user);
			logMessage(8, "Created User: " + userName, 20);
		}
		else {
			//check if user is a member of the group, if not, add
			
			try {
				IGroup parentGroup = securityService.getGroup(syncGroup);
				if (parentGroup != null) {
					boolean isMemberAlready = checkCurrentMembership(userName, syncGroup, parentGroup);

					if (! isMemberAlready) {
						logger.info("Adding group " + syncGroup + " to user " + userName);
						parentGroup.addMember(user);
						logMessage(8, "Adding user membership for " + userName + " in " + syncGroup, 20);
					}
				}
			}
			catch (Exception e) {
				logger.error(syncGroup + " error. No group membership will be added.", e);
			}

			try {
				//add profile to user, if not associated already
				IProfile userProfile = configurationService.getProfile(defaultProfile);
				if (userProfile != null) {
					boolean isProfileAssociatedAlready = checkCurrentProfiles(user, userProfile);
					
					if (! isProfileAssociatedAlready) {
						logger.info("Adding profile " + defaultProfile + " to user " + userName);
						List<Id> profiles = new ArrayList<>(1);
						profiles.add(userProfile.getId());
						configurationService.associateProfilesToUser(user.getId(), profiles);
						logMessage(8, "Updated User profiles: " + userName, 20);
					}
				}
			}
			catch (Exception e) {
				logger.error(defaultProfile + " error. No profile will be added.", e);
			}
			
		}
	}

	/**
	 * Returns true when any profile already associated with the user has the same Id; a null
	 * profile list counts as not associated.
	 */
	private boolean checkCurrentProfiles(IUser user, IProfile userProfile) {
		boolean isProfileAssociatedAlready = false;
		
		List<IProfile> assocProfiles = configurationService.getProfiles(user);
		if (assocProfiles != null) {
			for (IProfile assocProfile : assocProfiles) {
				if (assocProfile.getId().equals(userProfile.getId())) {
					logger.info("User " + user.getName() + " already associated to " + userProfile.getName());
					isProfileAssociatedAlready = true;
					break;
				}
			}
		}
		return isProfileAssociatedAlready;
	}

	/**
	 * Scans the group's users for an exact name match and stops at the first hit; syncGroup is
	 * used only in the log line.
	 */
	private boolean checkCurrentMembership(String userName, String syncGroup, IGroup parentGroup) {
		Iterator<IUser> currentMembers = parentGroup.getUsers();
		boolean isMemberAlready = false;
		while (currentMembers.hasNext()) {
			IUser curMember = currentMembers.next();
			if (curMember.getName().equals(userName)) {
				logger.info("User " + userName + " already member of " + syncGroup);
				isMemberAlready = true;
				break;
			}
		}
		return isMemberAlready;
	}

	/**
	 * Sets the named profile as the user's preferred one. A null name, an unknown profile or any
	 * exception is logged, and the user is kept without a profile.
	 */
	private void setUserProfile(String defaultProfile, IUser user) {
		IProfile userProfile = null;
		try {
			if (defaultProfile != null) {
				userProfile = configurationService.getProfile(defaultProfile);
				if (userProfile != null) {
					configurationService.setPreferredProfile(userProfile, user);
				}
				else {
					logger.error("default_profile not present. No profile will be set.");
				}
			}
			else {
				logger.error("default_profile not specified. No profile will be set.");
			}
		}
		catch (Exception e) {
			logger.error("Unable to set user profile", e);
			userProfile = null;
		}
	}
	
	/**
	 * Gets job configuration item value
	 * 
	 * @param jobConfigurationItemName
	 * @param defaultValueIfEmpty
	 * @return String
	 */
	private String getJobConfigurationItemValue(final String jobConfigurationItemName, final String defaultValueIfEmpty) {
		
		
		// Returns the item's value when present and passing StringUtil.isGood, else the default.
		// The value of cpd_key or cpd_password is logged as asterisks, but the real value is
		// returned.
		ISchedJobConfigurationItem configurationItem = jobDetail.getJobConfiguration().getConfigurationItem(jobConfigurationItemName);
		if(configurationItem != null && StringUtil.isGood(configurationItem.getFieldValue())) {
			String safeValue = configurationItem.getFieldValue();

			if (jobConfigurationItemName.equals(CPD_KEY_CONFIG) || jobConfigurationItemName.equals(CPD_PASSWORD_CONFIG)) {
				safeValue = "*****";
			}
			logger.info("Using config " + jobConfigurationItemName + ": " + safeValue);
			return configurationItem.getFieldValue();

		}
		logger.info("Using config " + jobConfigurationItemName + ": " + defaultValueIfEmpty + " (Default config value used)");
		return defaultValueIfEmpty;
	}
	  
    /**
     * POST HTTP request
     */
    public <T> ResponseEntity<T> post(String url, HttpEntity<?> request, Class<T> responseType, String errMsg) {
        return sendHttpRequest(url, HttpMethod.POST, request, responseType, errMsg, 0);
    }

    /**
     * GET HTTP request
     */
    public <T> ResponseEntity<T> get(String url, HttpEntity<?> request, Class<T> responseType, String errMsg) {
        return sendHttpRequest(url, HttpMethod.GET, request, responseType, errMsg, 0);
    }

    /**
     * Sends an HTTP request, retrying when the server answers with too many requests.
     */
    public <T> ResponseEntity<T> sendHttpRequest(String url, HttpMethod method, HttpEntity<?> request,
            Class<T> responseType, String errMsg, int retry) {
        try {
            ResponseEntity<T> response = restTemplate.exchange(url, method, request, responseType);
            // Any status other than 200, such as 201 or 204, throws OpenPagesException; this is
            // not a HttpClientErrorException, so it is not retried.
            checkHttpOk(response, errMsg);
            return response;
        } catch (HttpClientErrorException e) {
            if (HttpStatus.TOO_MANY_REQUESTS == e.getStatusCode() && retry < maxRetry) {
                logger.error("Too many requests, sleeping 60s and trying {} more time(s)", maxRetry - retry);
                try {
                    Thread.sleep(retryInterval);
                } catch (InterruptedException ex) {
                    logger.error("Interrupted while waiting to resend HTTP request, continuing.", e);
                }
                return sendHttpRequest(url, method, request, responseType, errMsg, retry + 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Checks to see if an HTTP {@link ResponseEntity} returned an OK (200) status.
     */
    private void checkHttpOk(ResponseEntity<?> response, String message) throws OpenPagesException {
        if (response.getStatusCode() != HttpStatus.OK) {
            logger.error(message);
            logger.error("Status code: " + response.getStatusCodeValue());
            logger.error("Body: ");
            logger.error(response.getBody() == null ? "null" : response.getBody().toString());
            throw new OpenPagesException(message);
        }
    }
  
  
  /**
   * Logs the message and reports it to the job logger
   * @param status
   * @param formattedMsg
   * @param percentage
   */
  public void logMessage(int status, String formattedMsg, int percentage) {
    // Each message goes both to the class logger and to the job logger, where status and
    // percentage drive the job's progress record.
    logger.info(formattedMsg);
    getLogger().logMessage(status, formattedMsg, percentage);
  }

}
