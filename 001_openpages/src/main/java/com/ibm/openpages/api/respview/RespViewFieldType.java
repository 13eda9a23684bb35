package com.ibm.openpages.api.respview;

/** Defines the types of fields on a view.*/
public enum RespViewFieldType {
	/**
	 * The arguments are (isRelationship, hasChildFields, optional isObjectFieldContainer). Every
	 * constant with isRelationship true also has hasChildFields true; versions and trendChartField
	 * have child fields without being relationships.
	 */
	object(false, false),	// a regular query result field
	group(false, true, true),	// a group of fields (querying/rendering is through the parent field list)
	tabGroup(false, true),	// a group of fields rendered in a tab and not block group
	help(false, false),		// guidance text or image
	children(true,true),	// display only one level down
	parents(true,true),		// display only one level up
	ancestors(true,true),	// display all levels up (ancestor chain)
	descendants(true,true),	// all nested levels
	siblings(true,true),	// siblings of this card
	other(true,true),		// other top level relationships that involve this object

	versions(false,true),

	fileUploader(false,false), // object that contains referenced content to a file
	referencedContent(false,false), // represent the content value of an object that is not
									// represented by file contents (like a memo, text, etc).
	trendChartField(false,true),

	tags(false,false), // Tag field for user flags

	/**
	 * Only group and comboField use the three-argument form with true, which makes them the only
	 * object field containers.
	 */
	comboField(false, true, true); // Combo box (select one, type)

	private boolean isRelationship;
	private boolean hasChildFields;
	private boolean isObjectFieldContainer;
	
	private RespViewFieldType(boolean rel, boolean children, boolean isObjectFieldContainer){
		this.isRelationship = rel;
		this.hasChildFields = children;
		this.isObjectFieldContainer = isObjectFieldContainer;
	}
	
	/**
	 * Two-argument constants always get isObjectFieldContainer false.
	 */
	private RespViewFieldType(boolean rel, boolean children) {
		this(rel, children, false);
	}
	
	public boolean isRelationship(){
		return isRelationship;
	}
	
	public boolean hasChildFields(){
		return hasChildFields;
	}

	/**
	 * Returns true if this field's object value should be placed in an intermediate field record
	 * when reading field attributes 
	 */
	
	public boolean isObjectFieldContainer()
	{
		return this.isObjectFieldContainer;
	}
}
