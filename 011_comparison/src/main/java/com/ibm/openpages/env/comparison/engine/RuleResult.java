/*
 * Holds one finding that a rule produced when comparing source and target: its category, element,
 * message, severity level, change type and identifying path, optional per-attribute differences
 * and nested child findings, plus line numbers in both files. The identifiers list is central:
 * getContext joins it into a path string that ordering, equality and hashing all use, and the
 * shorter constructors seed detailedContext from it. compareTo, equals and hashCode look at the
 * same scalar fields, so sorted and hashed collections agree, and attribute results, nested
 * results and detailedContext never affect any of them.
 */
package com.ibm.openpages.env.comparison.engine;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RuleResult implements Comparable<RuleResult> {

	/**
	 * This defaults to the category in the three shorter constructors; only the full constructor
	 * or setElementName makes it differ.
	 */
	private String element;
	private String category;
	private String message;
	private Level level;
	private Type type;
	/**
	 * This stays null unless passed to a constructor or set later, and toString prints it only
	 * when it is non-null.
	 */
	private List<AttributeResult> attrResults;
	/**
	 * Child results are printed by toString() and toString(true) through their own toString.
	 */
	private List<RuleResult> nestedResults;
	private List<String> identifiers; // the identification attributes, name, source, etc
	private Map<String,String> detailedContext;  // detailed context
	/**
	 * getLineNumber and setLineNumber expose this field; the shorter constructors take it from
	 * their lineNumber argument and leave targetLineNumber null until setTargetLineNumber is
	 * called.
	 */
	private Integer srcLineNumber;  // the line in the source file where this Rule applies
	private Integer targetLineNumber;  // the matching line in the target file where the Rule applies

	// Constructors
	public RuleResult(final List<String> identifiers, final String category, final String message, final Level level, final Type type, Integer lineNumber) {
		// This leaves attrResults, nestedResults and targetLineNumber null, and identifiers must
		// be non-null because the loop below iterates over it.
		super();
		this.identifiers = identifiers;
		this.category = category;
		this.element = category;
		this.message = message;
		this.level = level;
		this.type = type;
		this.attrResults = null;
		this.nestedResults = null;
		this.srcLineNumber = lineNumber;
		this.targetLineNumber = null;
		// A LinkedHashMap keeps the identifier order, and each id starts mapped to an empty
		// string; a repeated id keeps a single entry at its first position.
		detailedContext = new LinkedHashMap<String,String>();
		for(String id : identifiers)
			detailedContext.put(id, "");
	}

	/**
	 * Same as the shorter form, but it also attaches the attribute-level differences.
	 */
	public RuleResult(final List<String> identifiers, final String category, final String message, final Level level, final Type type, List<AttributeResult> attrResults, Integer lineNumber) {
		super();
		this.identifiers = identifiers;
		this.category = category;
		this.element = category;
		this.message = message;
		this.level = level;
		this.type = type;
		this.attrResults = attrResults;
		this.nestedResults = null;
		this.srcLineNumber = lineNumber;
		this.targetLineNumber = null;
		detailedContext = new LinkedHashMap<String,String>();
		for(String id : identifiers)
			detailedContext.put(id, "");
	}

	/**
	 * Adds nested child results to the attribute form; the target line still starts as null.
	 */
	public RuleResult(final List<String> identifiers, final String category, final String message, final Level level, final Type type, List<AttributeResult> attrResults, List<RuleResult> nestedResults, Integer lineNumber) {
		super();
		this.identifiers = identifiers;
		this.category = category;
		this.element = category;
		this.message = message;
		this.level = level;
		this.type = type;
		this.attrResults = attrResults;
		this.nestedResults = nestedResults;
		this.srcLineNumber = lineNumber;
		this.targetLineNumber = null;
		detailedContext = new LinkedHashMap<String,String>();
		for(String id : identifiers)
			detailedContext.put(id, "");
	}
	
	/**
	 * This is the only constructor that takes element, target line and context map separately; the
	 * map is stored as passed rather than seeded from identifiers, so it may be null or disagree
	 * with them.
	 */
	public RuleResult(final List<String> identifiers, 
			final String category, 
			final String element, 
			final String message, 
			final Level level, 
			final Type type, 
			final List<AttributeResult> attrResults, 
			final List<RuleResult> nestedResults, 
			final Integer lineNumber,
			final Integer targetLineNumber,
			final Map<String,String> detailedContext) {

		super();
		this.identifiers = identifiers;
		this.category = category;
		this.element = element;
		this.message = message;
		this.level = level;
		this.type = type;
		this.attrResults = attrResults;
		this.nestedResults = nestedResults;
		this.srcLineNumber = lineNumber;
		this.targetLineNumber = targetLineNumber;
		this.detailedContext = detailedContext;
	}

	// General Attribute accessors
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public List<AttributeResult> getAttrResults() {
		return attrResults;
	}

	public void setAttrResults(List<AttributeResult> attrResults) {
		this.attrResults = attrResults;
	}

	public List<RuleResult> getNestedResults() {
		return nestedResults;
	}

	public void setNestedResults(List<RuleResult> nestedResults) {
		this.nestedResults = nestedResults;
	}
	
	/**
	 * Joins the identifiers with " > " in list order; for example, ["Objects", "Risk", "Name"]
	 * gives "Objects > Risk > Name", an empty list gives "", and a null list throws
	 * NullPointerException.
	 */
	public String getContext() {
		StringBuilder sb = new StringBuilder();
		
		boolean isFirst = true;
		for (String id : identifiers) {
			if (isFirst) {
				isFirst = false;
			} else {
				sb.append(" > ");
			}
			sb.append(id);
		}
		
		return sb.toString();
	}

	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		// Null fields are omitted along with their labels, and each present scalar leaves a
		// trailing ", ", so message "x" with level WARN prints "RuleResult [message=x, level=WARN,
		// ]".
		sb.append("RuleResult [").
			 append(message != null ? "message="+message+", " : "").
			 append(srcLineNumber != null ? "srcLine="+srcLineNumber+", " : "").
			 append(targetLineNumber != null ? "targetLine="+targetLineNumber+", " : "").
			 append(level != null ? "level=" + level + ", " : "").
			 append(type != null ? "type=" + type + ", " : "").
			 append(identifiers != null ? "ids=" + identifiers + ", " : "").
			 append(category != null ? "category=" + category + ", " : "").
			 append(element != null ? "element=" + element + ", " : "").
			 append(attrResults != null ? "\n\tattrResults=" + attrResults : "").
			 append(nestedResults != null ? "\n\tnestedElements=" + nestedResults : "").
			 append("]");
		
		return sb.toString();
	} 

	/**
	 * Unlike toString(), this labels the source line "line=" and never shows the target line;
	 * nested results are appended only when includeNested is true.
	 */
	public String toString(boolean includeNested) {
		String text;
		text = new StringBuilder().append("[").
				 append(message != null ? "message="+message+", " : "").
				 append(srcLineNumber != null ? "line="+srcLineNumber+", " : "").
				 append(level != null ? "level=" + level + ", " : "").
				 append(type != null ? "type=" + type + ", " : "").
				 append(identifiers != null ? "ids=" + identifiers + ", " : "").
				 append(category != null ? "category=" + category + ", " : "").
				 append(element != null ? "element=" + element + ", " : "").
				 append(attrResults != null ? "\n\tattrResults=" + attrResults : "").toString();

			if (includeNested) {
				text = new StringBuilder().append(text).
						 append(nestedResults != null ? "\n\tnestedElements=" + nestedResults : "").
						 append("]").toString();
			} else {
				text = new StringBuilder().append(text).append("]").toString();
			}
		
		return text;
	} 
	
	
	/**
	 * Returns the stored list itself, so changing it changes getContext, and with it the ordering
	 * and hash of a result already held in a sorted set or hash map.
	 */
	public List<String> getIdentifiers() {
		return identifiers;
	}

	public void setIdentifiers(List<String> identifiers) {
		this.identifiers = identifiers;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getLineNumber() {
		return srcLineNumber;
	}

	public void setLineNumber(Integer lineNumber) {
		this.srcLineNumber = lineNumber;
	}

	public Integer getTargetLineNumber() {
		return targetLineNumber;
	}

	public void setTargetLineNumber(Integer targetLineNumber) {
		this.targetLineNumber = targetLineNumber;
	}

	public String getElementName() {
		return element;
	}

	public void setElementName(String element) {
		this.element = element;
	}

	/**
	 * Returns the live map rather than a copy, so callers that add entries change this result's
	 * context details.
	 */
	public Map<String, String> getDetailContext() {
		return detailedContext;
	}

	public void setDetailContext(Map<String, String> detailContext) {
		this.detailedContext = detailContext;
	}
	

	/**
	 * Orders by category, level, type, context path, message, element, source line and then target
	 * line, stopping at the first field that differs; a null field sorts before a non-null one.
	 */
	@Override
	public int compareTo(RuleResult o) {
		
		if (this == o)
			return 0;

		int comparison = 0;

		// Compare category
		if(category == null && o.category == null) {
			comparison = 0;
		} else if(category == null && o.category != null) {
			 // anything null is less than not-null
			comparison = -1;	
		} else if(o.category == null) {
			comparison = 1;
		} else {
			// String.compareTo is case-sensitive and lexicographic, so "Zeta" sorts before
			// "alpha".
			comparison = category.compareTo(o.category);
		}
		
		if (comparison != 0)
			return comparison;
		
		// Compare level
		if(level == null && o.level == null) {
			comparison = 0;
		} else if(level == null && o.level != null) {
			 // anything null is less than not-null
			comparison = -1;	
		} else if(o.level == null) {
			comparison = 1;
		} else {
			// Enum order follows declaration order, so ERROR sorts before WARN, and WARN before
			// INFO.
			comparison = level.compareTo(o.level);
		}
		
		if (comparison != 0)
			return comparison;
		
		// Compare type
		if(type == null && o.type == null) {
			comparison = 0;
		} else if(type == null && o.type != null) {
			 // anything null is less than not-null
			comparison = -1;	
		} else if(o.type == null) {
			comparison = 1;
		} else {
			// Likewise, ADD, UPDATE, NOTPRESENT, REMOVE and CONFLICT sort in that order.
			comparison = type.compareTo(o.type);
		}
		
		if (comparison != 0)
			return comparison;

		// Compare context
		String thisContext = this.getContext();
		String otherContext = o.getContext();
		if (thisContext == null && otherContext == null) {
			comparison = 0;
		} else if (thisContext == null && otherContext != null) {
			// null is less than non-null
			comparison = -1;
		} else {
			comparison = thisContext.compareTo(otherContext);
		}

		if (comparison != 0)
			return comparison;

		// Compare message
		if(message == null && o.message == null) {
			comparison = 0;
		} else if(message == null && o.message != null) {
			 // anything null is less than not-null
			comparison = -1;	
		} else if(o.message == null) {
			comparison = 1;
		} else {
			comparison = message.compareTo(o.message);
		}
		
		if (comparison != 0)
			return comparison;
	
		// Compare element
		if(element == null && o.element == null) {
			comparison = 0;
		} else if(element == null && o.element != null) {
			 // anything null is less than not-null
			comparison = -1;	
		} else if(o.element == null) {
			comparison = 1;
		} else {
			comparison = element.compareTo(o.element);
		}
		
		if (comparison != 0)
			return comparison;
		

		// Compare lines
		// Compare lineNumber
		if(srcLineNumber == null && o.srcLineNumber == null) {
			comparison = 0;
		} else if(srcLineNumber == null && o.srcLineNumber != null) {
			 // anything null is less than not-null
			comparison = -1;	
		} else if(o.srcLineNumber == null) {
			comparison = 1;
		} else {
			comparison = srcLineNumber.compareTo(o.srcLineNumber);
		}
		
		if (comparison != 0)
			return comparison;
	
		// Compare targetLineNumber
		if(targetLineNumber == null && o.targetLineNumber == null) {
			comparison = 0;
		} else if(targetLineNumber == null && o.targetLineNumber != null) {
			 // anything null is less than not-null
			comparison = -1;	
		} else if(o.targetLineNumber == null) {
			comparison = 1;
		} else {
			comparison = targetLineNumber.compareTo(o.targetLineNumber);
		}

		if (comparison != 0)
			return comparison;
		
		// Zero here means every compared field matched, which lines up with equals returning true.
		return comparison;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((category == null) ? 0 : category.hashCode());
		result = prime * result + ((element == null) ? 0 : element.hashCode());
		// Hashes the joined context rather than the list, to match equals, which compares context
		// strings; a null list contributes 0.
		result = prime * result
				+ ((identifiers == null) ? 0 : getContext().hashCode());
		result = prime * result + ((level == null) ? 0 : level.hashCode());
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result
				+ ((srcLineNumber == null) ? 0 : srcLineNumber.hashCode());
		result = prime * result
				+ ((targetLineNumber == null) ? 0 : targetLineNumber.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because instanceof is used, a subclass instance can equal a RuleResult that has the same
		// fields.
		if (!(obj instanceof RuleResult))
			return false;
		RuleResult other = (RuleResult) obj;
		if (category == null) {
			if (other.category != null)
				return false;
		} else if (!category.equals(other.category))
			return false;
		// Enum constants are singletons, so comparing references is enough for level and type.
		if (level != other.level)
			return false;
		if (type != other.type)
			return false;

		String thisContext = this.getContext();
		String otherContext = other.getContext();
		if (thisContext == null) {
			if (otherContext != null)
				return false;
		} else if (!thisContext.equals(otherContext))
			return false;
		
		if (element == null) {
			if (other.element != null)
				return false;
		} else if (!element.equals(other.element))
			return false;
		
		
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;

		if (srcLineNumber == null) {
			if (other.srcLineNumber != null)
				return false;
		} else if (!srcLineNumber.equals(other.srcLineNumber))
			return false;

		if (targetLineNumber == null) {
			if (other.targetLineNumber != null)
				return false;
		} else if (!targetLineNumber.equals(other.targetLineNumber))
			return false;

		return true;
	}




}
