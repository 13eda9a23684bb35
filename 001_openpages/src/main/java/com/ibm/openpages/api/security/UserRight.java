package com.ibm.openpages.api.security;

/**
 * Represents a user right in the system
 */

public enum UserRight {

   /**
    * when user has permission to Lock user accounts.
    */
   LOCK_USER_OR_GROUP, 
   
   /**
    * when user has permission to Unlock user accounts. 
    */
   UNLOCK_USER_OR_GROUP, 
   
   /**
    * when user has permission to Change passwords of users.
    */
   RESET_PASSWORD,
   
   /**
    * when user has permission to Assign roles to users. 
    */
   ASSIGN_ROLE, 
   
   /**
    * when user has permission to Revoke roles from users. 
    */
   REVOKE_ROLE, 
   
   /**
    * when user has permission to Find, retrieve, and view user and group details.
    */
   BROWSE_USERS_OR_GROUPS, 
   
   /**
    * when user has permission to Create users and groups.
    */
   CREATE_USERS_OR_GROUP, 
   
   /**
    * when user has permission to Modify user and group details. 
    */
   MODIFY_USER_OR_GROUP, 
   
   /**
    * when user has permission to Remove users and groups.
    */
   REMOVE_USER_OR_GROUP,
   
   /**
    * when user has permission to Enable a user or group.
    */
   ENABLE_USER_OR_GROUP, 
   
   /**
    * when user has permission to Disable a user or group. 
    */
   DISABLE_USER_OR_GROUP, 
   
   /**
    * when user has permission to Add users and groups to groups that the group administrator administers. 
    */
   ADD_GROUP_MEMBERSHIP, 
   
   /**
    * when user has permission to Remove users and groups from groups that the group administrator administers. 
    */
   REMOVE_GROUP_MEMBERSHIP,
   
   /**
    * when user has permission to Manage permissions for objects. 
    */
   MANAGE
}
