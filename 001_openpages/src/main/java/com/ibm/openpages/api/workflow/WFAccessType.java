/*
 * Decides whether a workflow role may read, update or process a transition under one of four
 * access levels. Each constant fills two maps from six constructor flags, one map for subscribers
 * and one for others. canPerform then picks the map by role.
 */
package com.ibm.openpages.api.workflow;

import java.util.HashMap;
import java.util.Map;

public enum WFAccessType
{
    strict(true, true, true, false, false, false),
    /**
     * Flags run subscriber read, update and process, then other read, update and process; open
     * lets others read and update but not process.
     */
    open(true, true, true, true, true, false),
    standard(true, true, true, true, true, true),
    read(true, true, true, true, false, false);
    
    private final Map<WFAccess, Boolean> subscribers = new HashMap<WFAccess, Boolean>();
    private final Map<WFAccess, Boolean> others;
    
    public enum WFRole
    {
        Assignees(1),
        ProcessOwners(2),
        Subscribers(3),
        Others(4),
        SuperUsers(-1);
        
        private int id;
        
        private WFRole(int id)
        {
            this.id = id;
        }
        
        public int getId()
        {
            return id;
        }
    }
    
    public enum WFAccess
    {
        Read,
        Update,
        ProcessTransition;
    }
    
    private WFAccessType(boolean subscribersCanRead, boolean subscribersCanUpdate, boolean subscribersCanProcess, 
            boolean othersCanRead, boolean othersCanUpdate, boolean othersCanProcess)
    {
        subscribers.put(WFAccess.Read, subscribersCanRead);
        subscribers.put(WFAccess.Update, subscribersCanUpdate);
        subscribers.put(WFAccess.ProcessTransition, subscribersCanProcess);
        others = new HashMap<WFAccessType.WFAccess, Boolean>();
        others.put(WFAccess.Read, othersCanRead);
        others.put(WFAccess.Update, othersCanUpdate);
        others.put(WFAccess.ProcessTransition, othersCanProcess);
    }
    
    /**
     * Assignees, process owners and super users are allowed under every level, and a null role is
     * refused. Subscribers and others look up their map; for example, read with Others and Update
     * gives false.
     */
    public boolean canPerform(WFAccess access, WFRole role)
    {
        boolean permission = false;
        if(role != null)
        {
            switch(role)
            {
            case Assignees:
            case ProcessOwners:
            case SuperUsers:
                permission = true;
                break;
            case Subscribers:
                permission = subscribers.get(access);
                break;
            case Others:
                permission = others.get(access);
                break;
            default:
                break;
            }
        }
        return permission;
    }
}
