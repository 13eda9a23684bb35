/*
 * Enumerates the trigger event kinds, each paired with a dotted name. A name is resolved back to
 * its constant through a map that is filled lazily.
 */
package com.ibm.openpages.api.trigger.events;

import java.util.HashMap;

public enum TriggerEventType {

	CREATE_OBJECT("create.object"),
	CREATE_OBJECT_W_RELATIONS("create.object.with.relations"), 
	UPDATE_OBJECT("update.object"), 
	DELETE_OBJECTS("delete.objects"),
	SEARCH_OBJECTS("search.objects"),
	ASSOCIATE_OBJECTS("associate.objects"),
	DISASSOCIATE_OBJECTS("disassociate.objects"),
	REASSIGN_PRIMARY_PARENT("reassign.primary.parent"),
	MOVE_OBJECTS("move.objects"),
	MOVE_OBJECT("move.object"),
	RENAME_OBJECTS("rename.objects"),
	RENAME_OBJECT("rename.object"),
	COPY_OBJECT("copy.object"),
	COPY_OBJECTS("copy.objects"),
	QUERY_OBJECTS("query.objects");
	
	private String name;
	private static HashMap<String, TriggerEventType>allEventTypes = new HashMap<String, TriggerEventType>();
	
	
	TriggerEventType(String name){
		this.name = name;
	}
	
	public String getName(){
		return name; 
	}
	
	/**
	 * The method is synchronized so that the first caller fills the map from values() before any
	 * other caller reads it. A name with no match, such as "move.folder", yields null.
	 */
	public static synchronized TriggerEventType getEventForName(String name){

		if(allEventTypes.isEmpty()){
			TriggerEventType[] allEvents = TriggerEventType.values();
			for(TriggerEventType eventType: allEvents){
				allEventTypes.put(eventType.getName(), eventType);
			}
		}
		return allEventTypes.get(name);   
		
	}
	
}
