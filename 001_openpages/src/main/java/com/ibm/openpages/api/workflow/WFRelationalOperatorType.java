/*
 * Lists the comparison operators a workflow condition can use, each with an id from 1 to 15, and
 * converts an id back to its operator.
 */
package com.ibm.openpages.api.workflow;

import java.util.stream.Stream;

public enum WFRelationalOperatorType {

    equals (1), 
    lessThan (2),
    greaterThan (3), 
    lessThanOrEqualTo (4), 
    greaterThanOrEqualTo (5), 
    in (6),
    like (7),
    contains (8),
    regex (9),
    empty (10),
    actorInGroup (11),
    inHierarchy (12),
    matchesAny (13),
    startsWith(14),
    endsWith(15);

	private int id;

	private WFRelationalOperatorType (int id)        { this.id = id ; }
	public int getId ()                  { return this.id ; }

	/**
	 * Streams all constants and keeps the first with the given id. Since ids are unique, at most
	 * one matches, and any id outside 1 to 15 gives null.
	 */
	public static WFRelationalOperatorType getValue (int id) {

        return Stream.of(WFRelationalOperatorType.values())
                .filter(type -> type.getId() == id
                ).findFirst().orElse(null);
	}
}
