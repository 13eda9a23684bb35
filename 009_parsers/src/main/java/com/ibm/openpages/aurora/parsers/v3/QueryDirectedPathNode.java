/*
 * Represents a path of object types with an operator and a direction text such as PARENT or CHILD,
 * holding one or more QueryPathHandler lists. setPathDirectionOptions must run first: it passes
 * the direction words to the TokenMap and sets directionDown, which picks the error raised for a
 * bad link. emit with a handler then checks each type and link against the map, adds the path
 * tokens and returns map.generate(); the one-argument emit returns null.
 */
package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.QueryParserException;
import com.ibm.openpages.aurora.parsers.TokenMap;

import java.util.ArrayList;

public class QueryDirectedPathNode extends AbstractQueryNode {

	private String pathOperator;
	private String pathDirection;

	private boolean directionDown = false;

	private ArrayList<QueryPathHandler> phObjList = new  ArrayList<QueryPathHandler>();
	
	public QueryDirectedPathNode (String pathOperator, String pathDirection, ArrayList<QueryPathHandler> phObjList) {
		this.pathOperator = pathOperator;
		this.pathDirection = pathDirection;	

		// The caller's list itself is stored, replacing the empty default list.
		this.phObjList = phObjList;
	}
	
	/**
	 * This form leaves pathDirection null, so setPathDirection must be called before
	 * setPathDirectionOptions, which splits it.
	 */
	public QueryDirectedPathNode(String pathOperator, ArrayList<String> pathStrList) {

		this.pathOperator = pathOperator;
		for(String pathStr:pathStrList)
		{
			phObjList.add(new QueryPathHandler(pathStr));
		} 	
	}
	
	@Override
	public Object emit(TokenMap map) throws Exception {
		return null;
	}

	public Object emit(TokenMap map, QueryPathHandler phObj) throws Exception {

		ArrayList<String> pathList = phObj.getPathList();
		String p = null, e = null;
		
		for (int i = 0; i < pathList.size(); i++) {
			e = pathList.get(i);

			if (!map.isValid(e)) { // we need to refer to tokenmap
									// schema here
				throw new QueryParserException(
						QueryParserException.ERROR_TYPE_DOES_NOT_EXIST, e);
			}

			// The first element of a multi-element path has no predecessor, so only its type is
			// checked; for [A, B, C] the links A-B and B-C are checked. A one-element path is
			// still checked, with a null source.
			if ((i > 0 || pathList.size() < 2)
					&& !map.isValidRelation(p, e)) {
				if (directionDown) {
					throw new QueryParserException(QueryParserException.ERROR_NOT_A_CHILD, p, e);
				} else {
					throw new QueryParserException(QueryParserException.ERROR_NOT_A_PARENT, e, p);
				}
			}
			p = e;
		}

		map.addPathTokens(pathOperator, pathList);

		// pathList must be non-empty, since element 0 is read here.
		if(!map.isValidPathStartElement(pathList.get(0)) ) {
			throw new QueryParserException(QueryParserException.ERROR_INVALID_PATH_START, this.getPathDirection()+" : "+"["+pathList.get(0)+"]");
		}
		
		return map.generate();
		
	}

	@Override
	public String print() {

		String s = getPathDirection();

		for(QueryPathHandler pObj: phObjList) {
			s = s + print(pObj);
		}
		
		return s;
	}

	public String print(QueryPathHandler phObj) {

		String s = "";
		ArrayList<String> pathList = phObj.getPathList();

		// Each path prints as its elements, each followed by a comma, so [A, B] gives "(A,B,)".
		s = s + "(";
		for (String p : pathList) {
			s = s + p + ",";
		}
		s = s + ")";

		return s;
	}

	public String getPathOperator () {
		return pathOperator;
	}
	
	public void setPathOperator (String pathOperator) {
		this.pathOperator = pathOperator;
	}
	
	public String getPathDirection () {
		return pathDirection;
	}
	
	public void setPathDirection (String pathDirection) {
		this.pathDirection = pathDirection;
	}
	
	public void setPathDirectionOptions(TokenMap map) throws QueryParserException {

		String pathDir = this.getPathDirection();

		// Words are split on whitespace and matched case-insensitively; unknown words are ignored,
		// and if both PARENT and CHILD appear the later one decides directionDown. Example:
		// "PRIMARY CHILD" calls setPrimaryPathOnly, then setDirectionDown, and sets directionDown
		// true.
		String[] tokens = pathDir.split("\\s+");

		for (String s : tokens) {

			if (s.equalsIgnoreCase("PRIMARY"))
				map.setPrimaryPathOnly();
			else if (s.equalsIgnoreCase("IMMEDIATE"))
				map.setImmediateOnly();
			else if (s.equalsIgnoreCase("PARENT")) {
				map.setDirectionUp();
				directionDown = false;
			}
			else if (s.equalsIgnoreCase("CHILD")) {
				map.setDirectionDown();
				directionDown = true;
			}
		}

	}

	public ArrayList<QueryPathHandler> getPathObjList (){
		return phObjList;
	}
	
	/**
	 * Only the first path handler is read, so the list must hold at least one handler with at
	 * least one element.
	 */
	public String getLastPathToken () {
		int last = phObjList.get(0).getPathList().size()-1;
		return phObjList.get(0).getPathList().get(last);
	}
	
	public String getFirstPathToken () {
		return phObjList.get(0).getPathList().get(0);
	}
}
