package com.ibm.openpages.api.service.local.search;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.service.search.SearchResultId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Groups search engine results. A group holds:
 *   1. Min rank
 *   2. Max rank
 *   3. Maps of results keyed by OP Resource Id: rank, score and raw search result id
 *   
 * Groups sort by minimum rank, then maximum rank, then RLS enabled status.
 */
public class SearchResultGroup implements Comparable<SearchResultGroup> {
	
	/**
	 * minRank starts at the highest possible rank and maxRank at the lowest, so the first
	 * putResult sets both to its rank. An empty group keeps 999999999 and 0, and sorts after
	 * groups holding results.
	 */
	private static final int MIN_POSSIBLE_RANK = 0;
	private static final int MAX_POSSIBLE_RANK = 999999999;
	
	private int minRank = MAX_POSSIBLE_RANK;
	private int maxRank = MIN_POSSIBLE_RANK;
	private Set<Id> types; 
	private boolean rlsEnabled = false;
	//Key: OP Resource ID, Value: rank
	private Map<Id, Integer> rankedResults; 
	//Key: OP Resource ID, Value: score
	private Map<Id, Double> scores; 
	
	private Map<Id, SearchResultId> searchResultIds;
	
	//Constructors
	public SearchResultGroup(boolean securityRulesEnabled){
		this.rlsEnabled = securityRulesEnabled;
	}
	
	/**
	 * Get the full map of rank results
	 * @return
	 */
	public Map<Id, Integer> getResults() {
		// The maps stay null until the first putResult, so an empty group returns null from the
		// three map getters.
		return rankedResults;
	}
	
	/**
	 * Get full map of scores
	 * @return
	 */
	public Map<Id, Double> getScores() {
		return scores;
	}
	
	/**
	 * Get map of raw search resource search references
	 * @return
	 */
	public Map<Id, SearchResultId> getSearchResourceIds() {
		return searchResultIds;
	}

	/**
	 * Get the current size of the result map
	 * @return
	 */
	public int getSize() {
		// Reports 0 for a group with no results instead of reading the null map.
		int size = 0;
		if (rankedResults != null) {
			size = rankedResults.size();
		}
		return size;
	}    

	/**
	 * Add a type metadata, resource id, score, rank and original raw search id to the group
	 * @param typeId
	 * @param resourceId
	 * @param score
	 * @param rank
	 * @param searchResultId
	 */
	public void putResult(Id typeId, Id resourceId, double score, int rank, SearchResultId searchResultId) {
		//Metadata Collections
		if(!getTypes().contains(typeId))
			this.addType(typeId);
		
		//Result Maps
		if (rankedResults == null) {
			rankedResults = new HashMap<Id,Integer>();
		}
		// A repeated resource id overwrites its rank, score and raw id. The min and max ranks
		// still reflect the earlier rank as well.
		rankedResults.put(resourceId, rank);
		if (scores == null) {
			scores = new HashMap<Id,Double>();
		}
		scores.put(resourceId, score);
		//Raw search result id map
		if (searchResultIds == null) {
			searchResultIds = new HashMap<Id,SearchResultId>();
		}
		searchResultIds.put(resourceId, searchResultId);
		//Update Min/Max Rank Pointers
		if (rank < minRank) {
			minRank = rank;
		}
		if (rank > maxRank) {
			maxRank = rank;
		}
	}

	/**
	 * Sorts against other groups based on min rank, max rank then finally rls enabled status.
	 */
	@Override
	public int compareTo(SearchResultGroup otherGroup) {
		int sortOrder = 0;
		if (otherGroup != null) {
			// Ascending by minRank, then maxRank, then RLS status with false before true. A null
			// other group counts as smaller.
			sortOrder = Integer.compare(this.minRank, otherGroup.getMinRank());
			if(sortOrder == 0)
				sortOrder = Integer.compare(this.maxRank, otherGroup.getMaxRank());    
			if(sortOrder == 0)
				sortOrder = Boolean.compare(this.rlsEnabled, otherGroup.isRLSEnabled());
		} else
			sortOrder = 1; //other's null so this is bigger
		return sortOrder;
	}

	//Getters and setters
	
	public int getMinRank() {
		return minRank;
	}

	public int getMaxRank() {
		return maxRank;
	}

	public Set<Id> getTypes() {
		initialzeTypesSet();
		return types;
	}

	public void addType(Id type) {
		initialzeTypesSet();
		types.add(type);
	}

	private void initialzeTypesSet() {
		if (types == null) {
			Set<Id> newTypes = new HashSet<Id>();
			this.types = newTypes;
		}
	}

	/**
	 * A null set is accepted; the next getTypes or addType call replaces it with an empty set.
	 */
	public void setTypes(Set<Id> types) {
		this.types = types;
	}

	public boolean isRLSEnabled() {
		return rlsEnabled;
	}

	public void setRLSEnabled(boolean isRLSEnabled) {
		this.rlsEnabled = isRLSEnabled;
	}

	
	//Object Helper Methods

	@Override
	public String toString() {
		// The logged minScore and maxScore values are the group's min and max ranks.
		return "SearchResultGroup [" + "minScore=" + minRank + ", maxScore=" + maxRank
				+ ", numberResults=" + getSize() + ", " + (types != null ? "types=" + types + ", " : "") + "isRLSEnabled="
				+ rlsEnabled + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (rlsEnabled ? 1231 : 1237);
		long temp;
		// Int ranks are widened to double before bit-mixing, the same way equals compares them.
		// Scores and raw result ids are left out of both hashCode and equals.
		temp = Double.doubleToLongBits(maxRank);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(minRank);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((rankedResults == null) ? 0 : rankedResults.hashCode());
		result = prime * result + ((types == null) ? 0 : types.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof SearchResultGroup))
			return false;
		SearchResultGroup other = (SearchResultGroup) obj;
		if (this.rlsEnabled != other.rlsEnabled)
			return false;
		if (Double.doubleToLongBits(this.maxRank) != Double.doubleToLongBits(other.maxRank))
			return false;
		if (Double.doubleToLongBits(this.minRank) != Double.doubleToLongBits(other.minRank))
			return false;
		if (this.rankedResults == null) {
			if (other.rankedResults != null)
				return false;
		} else if (!this.rankedResults.equals(other.rankedResults))
			return false;
		if (this.types == null) {
			if (other.types != null)
				return false;
		} else if (!this.types.equals(other.types))
			return false;
		return true;
	}
	
}
