package com.ibm.openpages.api.metadata;

import com.ibm.openpages.api.Check;

import java.io.Serializable;

/**
 * The <code>Id</code> identifies the GRC SE element internal ID against which data is
 * retrieved.
 */

public class Id implements Serializable {

    private static final long serialVersionUID = -1953959702257701247L;

	private final long id;

    /**
     * Creates an internal id using the specified id string.
     *
	 * @param id the id in string format to create
	 * @throws NullPointerException if <code>id</code> is a <code>null</code> value.
     * @throws NumberFormatException if <code>id</code> is not good format number
     */
	public Id(String id) {

		Check.checkNotNull( id, "id cannot be null." );
		// Accepts zero and negative numbers, which isValid rejects. Text like "abc", or a value
		// beyond the long range, throws NumberFormatException. Both "007" and "7" yield equal Ids.
		this.id = Long.valueOf(id);
    }

    @Override
    public boolean equals(Object obj) {
		if (obj == null)
            return false;
		else if (false == obj instanceof Id)
			return false;
		else
			return ((Id) obj).id == id;
    }

	@Override
	public int hashCode() {

		int hash = 1;
		// Hashes the decimal text rather than the long. This stays consistent with equals, because
		// equal longs always print alike: "007" and "7" both hash as "7".
		hash = hash*31 + this.toString().hashCode();
		return ( hash );
    }

	/**
	 * Provides text representation of Id.
	 * @return value of Id.
	 */
	@Override
	public String toString(){
		return String.valueOf(id);
	}

	/**
	 * Checks whether the given string is a positive number.
	 *
	 * @param id the id in string format to check
	 * @return <code>true</code> if <code>id</code> parses to a number greater than zero; otherwise <code>false</code>
	 * @throws NullPointerException if <code>id</code> is a <code>null</code> value.
	 */
    public static boolean isValid(String id)
    {
		Check.checkNotNull( id, "id cannot be null." );

		try
		{
			// A value past the long range, such as "9223372036854775808", also ends in the catch
			// and returns false.
			long value = Long.valueOf(id);
			if ( value > 0){
				return true;
			}
			return false;
		} catch ( NumberFormatException e )
		{
			return false;
		}
	}
}
