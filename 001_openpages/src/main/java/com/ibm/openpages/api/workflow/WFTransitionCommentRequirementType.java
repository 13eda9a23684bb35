/*
 * Maps how far a transition asks for a comment, from none through optional to required, to ids 1
 * to 3.
 */
package com.ibm.openpages.api.workflow;

public enum WFTransitionCommentRequirementType {
    none (1),
    optional (2),
    required (3) ;

    private int id ;

    private WFTransitionCommentRequirementType (int id) { this.id = id ; }
    public int getId ()                                 { return this.id ; }

    /**
     * Searches the constants in order; an id outside 1 to 3 returns null rather than falling back
     * to none.
     */
    public static WFTransitionCommentRequirementType getValue (int id) {

        for (WFTransitionCommentRequirementType state : WFTransitionCommentRequirementType.values()) { 
            if (state.getId() == id)
                return state ;
        }

        return null ;
    }
}
