package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.AccessDeniedException;
import com.ibm.openpages.api.InvalidArgumentException;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.PasswordException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IRoleAssignment;
import com.ibm.openpages.api.security.IRoleTemplate;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.local.Messages;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.Group;
import com.openpages.sdk.security.PasswordPolicyException;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.security.User;
import com.openpages.sdk.security.role.RoleAssignment;
import com.openpages.sdk.security.role.RoleAssignmentOptions;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A user security principal.
 */
public class UserImpl extends SecurityPrincipalImpl implements IUser
{
    /**
     * The superclass fields are private, so this class keeps its own references to the same
     * services.
     */
    private SecurityService opSecurityService = null;
    private SecurityServiceImpl securityService = null;
    private IConfigurationService configurationService = null;
    private I18NService i18N = null;
    private User user = null;
    /**
     * False until the first setter runs; checkUpdate then replaces the wrapped user once and sets
     * this.
     */
    private boolean canUpdate = false;

    // added constants for display name format
    private static final String SEMICOLON = ";";
    /**
     * PERCENT and DELIMITER are both "%": DELIMITER splits the format, PERCENT recognises the
     * split token.
     */
    private static final String PERCENT = "%";
    private static final String DELIMITER = "%";
    private static final String OPEN_BRACE = "{";
    private static final String CLOSE_BRACE = "}";
    private static final String LASTNAME = "lastName";
    private static final String FIRSTNAME = "firstName";
    private static final String LOGIN = "login";
    private static final String EMAIL = "email";
    private static final String DESCRIPTION = "description";
    /**
     * Two-letter keys that follow a "%" in the display name format; each must be followed by ";"
     * before its trailing text.
     */
    private static final String LOGIN_KEY = "NM";
    private static final String EMAIL_KEY = "EM";
    private static final String FIRST_NAME_KEY = "FN";
    private static final String LAST_NAME_KEY = "LN";
    private static final String DESCRIPTION_KEY = "DN";
    private static final String UNDERSCORE = "_";
    private static final String SEPARATOR = " - ";
    private static final String INVALID_FORMAT_STRING = "-213";
    /**
     * Key used to look up the display name format in the application text.
     */
    private static final String DISPLAY_NAME_FORMAT = "com.display.name.format"; // 'name' of Display Name Option

    /**
     * Construct a user with an Actor.
     * 
     * @param user
     */
    UserImpl(User user, SecurityServiceImpl securityService)
    {
        // The superclass stores the actor and services before the fields below are set.
        super(user, securityService);

        // save services.
        this.securityService = securityService;
        this.opSecurityService = this.securityService.getOpSecurityService();
        this.configurationService = this.securityService.getConfigurationService();
        
        // save user.
        this.user = user;
        this.i18N = this.securityService.getOpI18N();
    }

    // ===============================================================
    // IUser methods
    // ===============================================================

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.security.IUser#getName()
     */
    public String getName()
    {
        return this.user.getName();
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.security.IUser#setName()
     */
    public void setName(String newName)
    {
        checkUpdate();
        // Changes only the wrapped user; nothing is saved until update() is called, as with the
        // other setters.
        this.user.setName(newName);
    }

    /**
     * Enable a user.
     */
    public void enable() 
    {
        // enable() and disable() save at once through update(), which also saves any earlier
        // setter changes held on the wrapped user.
        checkUpdate();
        this.user.setIsEnabled(true);
        update();
    }

    /**
     * Disable a user.
     */
    public void disable()
    {
        checkUpdate();
        this.user.setIsEnabled(false);
        update();
    }

    /**
     * <code>true<code> if the user is enabled, 
     * <code>false<code> if the user is disabled.
     */
    public boolean isEnabled()
    {
        return this.user.getIsEnabled();
    }

    /**
     * <code>true<code> if the user is deleted, 
     * <code>false<code> if the user is not deleted.
     */
    public boolean isDeleted()
    {
        return this.user.getIsDeleted();
    }

    /**
     * <code>true<code> if the user is hidden, 
     * <code>false<code> if the user is not hidden.
     */
    public boolean isHidden()
    {
        return this.user.getIsHidden();
    }

    /**
     * <code>true<code> if the user is editable, 
     * <code>false<code> if the user is not editable.
     */
    public boolean isEditable()
    {
        return this.user.getIsEditable();
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.security.IUser#getCreatedOn()
     */
    public Date getCreatedOn()
    {
        return this.user.getCreatedOn();
    }

    /**
     * Returns the current locale id of the user.
     * 
     * @return A Java Locale based on the current locale id of the authenticated user.
     * 
     * @throws ObjectNotFoundException
     * @throws AccessDeniedException
     */
    public Locale getLocale()
    {
		Locale locale = null;
		LocaleId opLocaleId = null;
		
        try {
        	// A user with no locale id gets null, not a default locale.
        	opLocaleId = user.getLocaleId();
        	if (opLocaleId != null)
        	{
        	    OpenpagesLocale opLocale = i18N.getLocale(opLocaleId);
        	    locale = opLocale.getJavaLocale();
        	}
	        return locale;
        } catch (LocaleNotFoundException ex) {
			throw new ObjectNotFoundException(Messages.getMessage(
					Messages.OP_API_ERR_OBJECT_NOT_FOUND, 
					new Object[]{opLocaleId}), ex);
        } catch (OpenpagesSessionException ex) {
            // Handle exception
			throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"getLocale"}), ex);
        } catch (OpenpagesServiceException ex) {
            // Handle exception
            throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"getLocale"}), ex);
        }
    }
    
    /**
     * Sets the locale id of the user.
     * 
     * @param locale
     *            The locale that is to be assigned to the user.
     * 
     * @throws ObjectNotFoundException
     */
    public void setLocale(Locale locale)
    {
    	checkUpdate();
    	
	    try {
	    	// The lookup key is Locale.toString(), e.g. Locale.US gives "en_US"; a null locale
	    	// fails here with NullPointerException.
	    	OpenpagesLocale opLocale = i18N.getLocale(locale.toString());
	        user.setLocaleId(opLocale.getLocaleId());
	    } catch (LocaleNotFoundException ex) {
			throw new ObjectNotFoundException(Messages.getMessage(
					Messages.OP_API_ERR_OBJECT_NOT_FOUND, 
					new Object[]{locale.toString()}), ex);
		} catch (OpenpagesSessionException ex) {
	        // Handle exception
			throw new OpenPagesException(Messages.getMessage(
	              Messages.OP_API_ERR_REQUEST_FAILED,
	              new Object[]{"setLocale"}), ex);
	    } catch (OpenpagesServiceException ex) {
	        // Handle exception
	        throw new OpenPagesException(Messages.getMessage(
	              Messages.OP_API_ERR_REQUEST_FAILED,
	              new Object[]{"setLocale"}), ex);
	    }
    }
    
    /**
     * Get the unique identifier.
     * 
     * @return Id
     *      The unique identifer
     */
    public Id getId() 
    {
        ActorId actorId = user.getActorId();
        // Example: an actor id of 1001 gives Id "1001".
        return new Id(String.valueOf(actorId.getId()));
    }

    public void changePassword(String newPassword) 
    {
		try {
			// Acts by login name directly on the service; it does not go through the wrapped user
			// or update().
			this.opSecurityService.changePassword(this.user.getName(), newPassword);
		} catch (PasswordPolicyException ex) {
			throw new PasswordException(ex);
        } catch (OpenpagesSessionException ex) {
            // Handle exception
			throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"changePassword"}), ex);
        } catch (OpenpagesServiceException ex) {
			// Only service error code -5500 becomes AccessDeniedException; any other code gets the
			// generic -3806 wrapper.
			if (ex.getCode()==-5500)
			{
                // Handle exception
                throw new AccessDeniedException(Messages.getMessage(
                      Messages.OP_API_ERR_ACCESS_DENIED,
                      new Object[]{"resetUserPassword"}), ex);
			}
            // Handle exception
            throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"changePassword"}), ex);
        }
    	
    }

    public boolean isMember(IGroup group)
    {
        return group.hasMember(this);
    }
    
    public void update()
    {
		try {
			// Sends the wrapped user, which after any setter is the object produced by clone() in
			// checkUpdate.
			this.opSecurityService.updateUser(this.user);
        } catch (ActorNotFoundException ex) {
			throw new ObjectNotFoundException(Messages.getMessage(
					Messages.OP_API_ERR_OBJECT_NOT_FOUND, 
					new Object[]{this.user.getActorId()}), ex);
		} catch (PasswordPolicyException ex) {
			throw new PasswordException(ex);
		} catch (OpenpagesSessionException ex) {
            // Handle exception
			throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"update"}), ex);
        } catch (OpenpagesServiceException ex) {
			// Same access-denied mapping as changePassword.
			if (ex.getCode()==-5500)
			{
                // Handle exception
                throw new AccessDeniedException(Messages.getMessage(
                      Messages.OP_API_ERR_ACCESS_DENIED,
                      new Object[]{"update"}), ex);
			}
            // Handle exception
            throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"update"}), ex);
        }
    	
    }

    public boolean isSecurityAdministrator()
    {
    	boolean isSecurityAdmin = false;
    	
		try {
			isSecurityAdmin = this.opSecurityService.isSecurityAdministrator(this.user.getActorId());
        } catch (OpenpagesSessionException ex) {
            // Handle exception
			throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"isSecurityAdministrator"}), ex);
        } catch (OpenpagesServiceException ex) {
            // Handle exception
            throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"isSecurityAdministrator"}), ex);
        }
        
        return isSecurityAdmin;
    }

    public String getFirstName()
    {
        return this.user.getFirstName();
    }

    public void setFirstName(String firstName)
    {
        checkUpdate();
        this.user.setFirstName(firstName);
    }

    public String getLastName()
    {
        return this.user.getLastName();
    }

    public void setLastName(String lastName)
    {
        checkUpdate();
        this.user.setLastName(lastName);
    }

    public String getMiddleName()
    {
        return this.user.getMiddleName();
    }

    public void setMiddleName(String middleName)
    {
        checkUpdate();
        this.user.setMiddleName(middleName);
    }

    public Date passwordCreatedOn()
    {
        return this.user.getPasswordCreatedOn();
    }

    public int passwordExpiresInDays()
    {
        return this.user.getPasswordExpiresInDays();
    }

    public void setPasswordExpiresInDays(Integer days)
    {
        checkUpdate();
        this.user.setPasswordExpiresInDays(days);
    }

    public boolean canChangePassword() 
    {
        return this.user.getIsFlagCanChangePassword();
    }

    public void setCanChangePassword(Boolean flag)
    {
        checkUpdate();
        this.user.setIsFlagCanChangePassword(flag);
    }

    public boolean isTemporaryPassword() 
    {
        return this.user.getIsTemporaryPassword();
    }

    public void setIsTemporaryPassword(Boolean flag)
    {
        checkUpdate();
        this.user.setIsTemporaryPassword(flag);
    }

    public boolean isPasswordChangeFromAdmin() 
    {
        return this.user.getIsPasswordChangeFromAdmin();
    }

	/**
	 * lock a user.
	 */
    public void lock() 
    {
		try {
			// Acts by actor id on the service; the wrapped user is not changed here.
			this.opSecurityService.lockUser(this.user.getActorId());
        } catch (OpenpagesSessionException ex) {
            // Handle exception
			throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"lock"}), ex);
        } catch (OpenpagesServiceException ex) {
            // Handle exception
            throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"lock"}), ex);
        }
	}

	/**
	 * unlock a user.
	 */
    public void unlock() 
    {
    	try {
			this.opSecurityService.unlockUser(this.user.getActorId());
        } catch (OpenpagesSessionException ex) {
            // Handle exception
			throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"unlock"}), ex);
        } catch (OpenpagesServiceException ex) {
            // Handle exception
            throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"unlock"}), ex);
        }
        
    }

    /**
     * Get the SDK User wrapped by this User.
     * @return  The wrapped SDK User
     */
    User getUser()
    {
        // After any setter this returns the object produced by clone() in checkUpdate, not the
        // User given to the constructor.
        return this.user;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.security.IUser#getGroups()
     */
    public Iterator<IGroup> getGroups()
    {
		List<IGroup> groups = new ArrayList<IGroup>();

        // get the groups from the wrapped user
        List<Group> opGroups = this.user.getGroups();
        Iterator<Group> groupIt = opGroups.iterator();
        while (groupIt.hasNext())
        {
        	Group opGroup = groupIt.next();
            IGroup group = new GroupImpl(opGroup, this.securityService);
            groups.add(group);
        }

        return groups.iterator();
    }

    public Iterator<IRoleAssignment> getRoleAssignments()
    {
        List<IRoleAssignment> assignments = new ArrayList<IRoleAssignment>();

		try {
			RoleAssignmentOptions options = new RoleAssignmentOptions();
			// Restricts the query to this user's actor id.
			options.addActorId(this.user.getActorId());
	        List<RoleAssignment> opAssignments = this.opSecurityService.getRoleAssignments(options);
	        Iterator<RoleAssignment> roleAssignmentIt = opAssignments.iterator();
	        while (roleAssignmentIt.hasNext()) {
	            RoleAssignment roleAssignment = roleAssignmentIt.next();
	            RoleAssignmentImpl assignment = new RoleAssignmentImpl(roleAssignment, this.securityService);
	            assignments.add(assignment);
	        }
		} catch (OpenpagesSessionException ex) {
            // Handle exception
			throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"getRoleAssignments"}), ex);
        } catch (OpenpagesServiceException ex) {
            // Handle exception
            throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"getRoleAssignments"}), ex);
        }
        return assignments.iterator();
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.security.IUser#getRoleTemplates()
     */
    public Iterator<IRoleTemplate> getRoleTemplates()
    {
        // Keyed by template id so a template reached through several assignments is returned once;
        // iteration order is not defined.
        Map<Long, IRoleTemplate> roleTemplates = new HashMap<Long, IRoleTemplate>();

        Iterator<IRoleAssignment> roleAssignmentIt = getRoleAssignments();
        while (roleAssignmentIt.hasNext())
        {
        	IRoleAssignment roleAssignment = roleAssignmentIt.next();
            IRoleTemplate roleTemplate = roleAssignment.getRoleTemplate();
            // The id string must parse as a long, otherwise NumberFormatException is thrown.
            roleTemplates.put(Long.parseLong(roleTemplate.getId().toString()), roleTemplate);
        }

        return roleTemplates.values().iterator();
    }

    /**
     * Return the Email address associated with the user/group.
     */
    public String getEmailAddress()
    {
    	return this.user.getEmailAddress();
    }

	/**
	 * Set the email address associated with the user.
	 */
    public void setEmailAddress(String emailAddress)
    {
    	checkUpdate();
    	this.user.setEmailAddress(emailAddress);
    }

    /**
     * Return the description associated with the user/group.
     * 
     * @return A description associated with the user/group.
     */
    public String getDescription()
    {
    	return this.user.getDescription();
    }

    /**
     * Set the description associated with the user/group.
     * 
     * @param description
     *            The description to be assigned to the user/group.
     */
    public void setDescription(String description)
    {
    	checkUpdate();
    	this.user.setDescription(description);
    }

    /**
     * The user's admin level.
     */
    public int getAdminLevel()
    {
        return this.user.getAdminLevel();
    }
    
    /**
     * 
     * @return boolean
     */
    public boolean isLocked() 
    {
    	return this.user.isLocked();
    }
    
    /**
     * Returns the date when the password was created, null if not set.
     */
    public Date getPasswordCreationDate()
    {
        return user.getPasswordCreatedOn();
    }
    
    /**
     * Return ids for the system security groups this user is a member of.
     */
    public List<Id> getGroupIds()
    {
        List<Id> groups = new ArrayList<Id>();
    	
        // get the groups from the wrapped user
        List<Group> opGroups = this.user.getGroups();
        Iterator<Group> groupIt = opGroups.iterator();
        
        while (groupIt.hasNext()) {
        	Group opGroup = groupIt.next();
        	// Example: a group actor id of 7 gives Id "7".
        	Id id = new Id(String.valueOf(opGroup.getActorId().getId()));
        	groups.add(id);
        }
    	
    	return groups;
    }
    
    private void checkUpdate()
    {
    	// Runs once: the first setter swaps the wrapped user for user.clone(), and every later
    	// setter and update() work on that object.
    	if (!this.canUpdate)
    	{
    		this.user = (User)this.user.clone();
    		this.canUpdate = true;
    	}
    }
    
    /**
     * Generate Display Name from admin Pref.
     */
    
    public String getDisplayName()
    {
    	// A null locale selects the default format text rather than a localised one.
    	return getDisplayName(null);
    }
    
    public String getDisplayName(Locale locale) 
    {
    	/*
    	 * Format is taken from admin options. If the first or last name is
    	 * missing, or the format has no fields, the login name is used.
    	 */

		// variables declaration
		String msgString = "";
		String actorLoginName = "";
		String actorFirstName = "";
		String actorLastName = "";
		String actorEmailAddress = "";
		String generatedName = null;
        boolean isLoginExists = false;
		Object[] objMsgArguments = null;
		
		// getting values of loginName, firstName, lastName and email address
		actorLoginName = user.getName();
		// Missing names and email become "" so they format as empty text instead of "null".
		actorFirstName = (user.getFirstName() == null) ? "" : user.getFirstName();
		actorLastName = (user.getLastName() == null) ? "" : user.getLastName();
		actorEmailAddress = (user.getEmailAddress() == null) ? "" : user.getEmailAddress();
		
		/*
		 * Fetching admin client options wrt locale to get the msgString and Params
		 * (if locale is not null else it would fetch default admin client options)
		 */
		String formatString = (locale != null) ? configurationService.getLocalizedApplicationText(
				DISPLAY_NAME_FORMAT, locale) : configurationService
				.getLocalizedApplicationText(DISPLAY_NAME_FORMAT);
		
		// a List which has all the information needed to form the displayName
		List<String> list = generateFieldsListFromFormatString(formatString);
		
		// variable to retrieve the msgString from the list
		msgString = list.get(0);
		
		// variable to form the resultant name
		String formedName = null;

		// variable to retrieve params from the list
		String textString = "";

		// A format with no fields, a list of one entry, falls back to the login name. Before
		// formatting, single quotes in the message are doubled so MessageFormat prints them as
		// apostrophes instead of treating them as quoting.
		if (list.size() > 1) {
			// forming a array of arguments for MessageFormat.format method
			objMsgArguments = new Object[list.size() - 1];
			for (int i = 1; i < list.size(); i++) {
				textString = list.get(i);
				// Arguments follow the field order from the parser; noting login here decides
				// whether it is appended later.
				if (textString.equals(LOGIN)) {
					objMsgArguments[i - 1] = actorLoginName;
					isLoginExists = true;
				} else if (textString.equals(EMAIL)) {
					objMsgArguments[i - 1] = actorEmailAddress;
				} else if (textString.equals(FIRSTNAME)) {
					objMsgArguments[i - 1] = actorFirstName;
				} else if (textString.equals(LASTNAME)) {
					objMsgArguments[i - 1] = actorLastName;
				} else if (textString.equals(DESCRIPTION)) {
					objMsgArguments[i - 1] = (user.getDescription() == null) ? "" : user.getDescription();
				}
			}

			// formation of name using MessageFormat.format method
			formedName = MessageFormat.format(msgString.replaceAll("'", "''"),
					objMsgArguments).trim();

			// checking for nulls wrt firstname and lastname
			if (StringUtil.isGood(actorFirstName)
					&& StringUtil.isGood(actorLastName)) {
				// a trailing "_" is stripped from the formed name
				if (formedName.endsWith(UNDERSCORE)) {
					// Example: format "%FN; %LN;_" for John Smith gives "John Smith_", cut to
					// "John Smith"; the underscore also stops the login from being appended.
					generatedName = formedName.substring(0, formedName.length() - 1);
				} else if (!isLoginExists) {
		                        // Example: format "%FN; %LN;" for John Smith with login jsmith
		                        // gives "John Smith - jsmith".
		                        generatedName = formedName + SEPARATOR + actorLoginName;
				} else {
					generatedName = formedName;
				}
			} else {
				// If either name fails StringUtil.isGood, the login name alone is used whatever
				// the format.
				generatedName = actorLoginName;
			}
		} else {
			generatedName = actorLoginName;
		}

		return generatedName;
	}

    
    /**
     * Generate a list containing various tokens used in the message format
     * string. The first entry is the message to be formatted; the following
     * entries are the names of the fields in clear text, in the order of the
     * arguments to be passed to the MessageFormat method.
     * 
     * @param format
     *            String.
     * @exception IllegalArgumentException
     *                This exception is raised if an invalid field name is
     *                specified in the format string or if trailing message
     *                delimiters are found.
     * @return List order of message arguments fields
     */
    private static List<String> generateFieldsListFromFormatString(String format) throws IllegalArgumentException {
		// Entry 0 holds the message and is filled in last; entries 1 to n name the fields in
		// argument order.
		ArrayList<String> retList = new ArrayList<String>();
		// Returning the delimiters as tokens lets the loop see each "%" and check that a field key
		// follows it.
		StringTokenizer strToken = new StringTokenizer(format, DELIMITER, true);
		String messageString = "";
		retList.add(messageString);
		int argCnt = 0;
		int sIndex = -1;
		String tokenString = "";
		String previousToken = "";

		while (strToken.hasMoreTokens()) {
			tokenString = strToken.nextToken();
			sIndex = tokenString.indexOf(SEMICOLON);

			// A field is a key right after "%" with a ";"; the text after ";" is kept literally,
			// so "FN; " adds "{n} " where n is the argument count so far.
			if (tokenString.startsWith(LOGIN_KEY) && previousToken.equals(PERCENT) && sIndex > -1) {
				messageString += OPEN_BRACE + argCnt + CLOSE_BRACE
						+ tokenString.substring(sIndex + 1);
				retList.add(LOGIN);
				argCnt++;
			} else if (tokenString.startsWith(EMAIL_KEY) && previousToken.equals(PERCENT) && sIndex > -1) {
				messageString += OPEN_BRACE + argCnt + CLOSE_BRACE
						+ tokenString.substring(sIndex + 1);
				retList.add(EMAIL);
				argCnt++;
			} else if (tokenString.startsWith(FIRST_NAME_KEY) && previousToken.equals(PERCENT) && sIndex > -1) {
				messageString += OPEN_BRACE + argCnt + CLOSE_BRACE + tokenString.substring(sIndex + 1);
				retList.add(FIRSTNAME);
				argCnt++;
			} else if (tokenString.startsWith(LAST_NAME_KEY) && previousToken.equals(PERCENT) && sIndex > -1) {
				messageString += OPEN_BRACE + argCnt + CLOSE_BRACE + tokenString.substring(sIndex + 1);
				retList.add(LASTNAME);
				argCnt++;
			} else if (tokenString.startsWith(DESCRIPTION_KEY) && previousToken.equals(PERCENT) && sIndex > -1) {
				messageString += OPEN_BRACE + argCnt + CLOSE_BRACE
						+ tokenString.substring(sIndex + 1);
				retList.add(DESCRIPTION);
				argCnt++;
			} else if(previousToken.equals(PERCENT) || sIndex > -1){
							throw new InvalidArgumentException(INVALID_FORMAT_STRING);
			} else if (!(tokenString.equals(PERCENT))) {
				messageString += tokenString;
			}
			previousToken = tokenString;
		}
		// A ";" left in a field's trailing text, or a format ending in "%", is rejected.
		sIndex = messageString.indexOf(SEMICOLON);
		if (sIndex > -1 ||previousToken.equals(PERCENT) || tokenString.equals(PERCENT)) {
		    throw new InvalidArgumentException(INVALID_FORMAT_STRING);
		} else{
	           // Example: "Name: %FN; %LN;" gives ["Name: {0} {1}", "firstName", "lastName"]; an
	           // empty format gives [""].
	           retList.set(0, messageString);
	           return retList;
		}
	}

    
}
