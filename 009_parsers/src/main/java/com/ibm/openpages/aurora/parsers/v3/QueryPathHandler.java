package com.ibm.openpages.aurora.parsers.v3;

import java.util.ArrayList;

/**
 * The Class QueryPathHandler.
 */
public class QueryPathHandler {

	ArrayList<String> pathList = new ArrayList<String>();
	String pathDirection;

	/**
	 * Instantiates a new query path handler.
	 *
	 * @param pathListStr
	 *            single-level path-string
	 * @param pathDirection
	 *            the path direction
	 */
	public QueryPathHandler(final String pathListStr, final String pathDirection) {
		this.addPathList(pathListStr);
		this.pathDirection = pathDirection;
	}

	/**
	 * Instantiates a new query path handler.
	 *
	 * @param pathListStr
	 *            single-level path-string
	 */
	public QueryPathHandler(final String pathListStr) {
		// pathDirection stays null with this constructor.
		this.addPathList(pathListStr);
	}

	/**
	 * Gets the path list.
	 *
	 * @return the path list
	 */
	public ArrayList<String> getPathList() {
		return this.pathList;
	}

	/**
	 * Gets the path direction.
	 *
	 * @return the path direction
	 */
	public String getPathDirection() {
		return this.pathDirection;
	}

	/**
	 * Adds the path list. Each "/"-separated element has its enclosing brackets stripped.
	 *
	 * @param pathString
	 *            single-level path-string
	 */
	void addPathList(final String pathString) {
		// Each element must have one bracket character on each side: "[A aa]/[B]/[C D]" gives "A
		// aa", "B", "C D". An element shorter than two characters makes substring throw.
		final String[] tokens = pathString.split("/");
		for (final String s : tokens) {
			pathList.add(s.substring(1, s.length() - 1));
		}
	}

	public static void main(final String[] args) {
		// Prints PATH_FUNCTION(A aa,B,C D,).
		final QueryPathHandler pathExp = new QueryPathHandler("[A aa]/[B]/[C D]", "PRIMARY_PARENT");
		pathExp.print();
	}

	/**
	 * Print.
	 */
	private void print() {
		System.out.print("PATH_FUNCTION(");
		for (final String s : pathList) {
			System.out.print(s + ",");
		}
		System.out.println(")");
	}
}
