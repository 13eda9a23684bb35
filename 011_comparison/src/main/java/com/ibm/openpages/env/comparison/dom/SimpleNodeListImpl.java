/*
 * Holds DOM nodes in an ArrayList so code can build its own org.w3c.dom.NodeList: callers append
 * nodes with add and read them back by position through item and getLength, and equality and
 * hashing follow the list's contents.
 */
package com.ibm.openpages.env.comparison.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimpleNodeListImpl implements NodeList {

	/**
	 * Only the constructors assign this list and add appends to it, so nodes keep insertion order
	 * and duplicate or null nodes are kept as given.
	 */
	private List<Node> internalList ;
	
	
	/**
	* Default constructor. Uses default initial capacity for an ArrayList. 
	* 
	*/
	public SimpleNodeListImpl() {
		this.internalList = new ArrayList<Node>();
	}
	
	/**
	* Initial capacity constructor. Passes the initial capacity to the List implementation
	* 
	* @param initialCapacity the initial capacity of the list
	* 
	*/
	public SimpleNodeListImpl(final int initialCapacity) {
		this.internalList = new ArrayList<Node>(initialCapacity);
	}
	
	@Override
	public Node item(int index) {
		if (internalList == null)
			return null;
		// An index equal to or past the size returns null instead of throwing; for example, with
		// two nodes item(2) gives null.
		if (index < internalList.size())
			return internalList.get(index);
		else
			return  null;
	}

	@Override
	public int getLength() {
		return internalList.size();
	}

	public void add(Node item) {
		internalList.add(item);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((internalList == null) ? 0 : internalList.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Equality delegates to List.equals, so two instances match when they hold equal nodes in
		// the same order, which agrees with hashCode above.
		if (!(obj instanceof SimpleNodeListImpl))
			return false;
		SimpleNodeListImpl other = (SimpleNodeListImpl) obj;
		if (internalList == null) {
			if (other.internalList != null)
				return false;
		} else if (!internalList.equals(other.internalList))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("SimpleNodeListImpl [").append("internalList=").append(internalList).append("]").toString();
	}

}
