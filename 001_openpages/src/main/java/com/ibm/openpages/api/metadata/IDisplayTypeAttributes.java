package com.ibm.openpages.api.metadata;

import java.util.List;
import java.util.Map;

/**
 * Represents additional attributes that define how an object can be
 * configured. At present, <code>IDisplayTypeAttributes</code> can only
 * be used to indicate how an enumerated field should be rendered. For
 * example, red for the value "warning" and blue for "normal".
 */
public interface IDisplayTypeAttributes {

	/**
	 * Obtains a collection of one or more number range color objects. For example,
	 * for a single number range color object, the range specifies a color to use
	 * to indicate number values that fall between the top and bottom values, e.g.
	 * red when the value is between 0 and 20.
	 *
	 * @return a collection of one or more number range color objects, or null
	 */
	public List<INumberRangeColor> getNumberRangeColors();

	/**
	 * Obtains the colors that are associated with the enumerated value names.
	 * Each value name will be associated to a color. For example, red for the value "warning"
	 * and blue for "normal". The value is stored as an RGB hexadecimal value prefaced with the
	 * hash (#) symbol. For example, <code>#C0B0FC</code>.
	 *
	 * @return a map of enumerated value names to their associated colors.
	 */
	public Map<String, String> getEnumValueColors();

	/**
	 * Enables a particular number color to be associated a particular range of numbers.
	 */
	interface INumberRangeColor {

		/**
		 * Obtains the number that will act as the bottom number range.
		 *
		 * @return the number that will act as the bottom number range.
		 */
		public Long getBottom();

		/**
		 * Obtains the number that will act as the bottom number range. For <code>double</code>
		 * values.
		 *
		 * @return the number that will act as the bottom number range.
		 */
		public Double getBottomDouble();
		/**
		 * Obtains the number that will act as the top number range.
		 *
		 * @return the number that will act as the top number range.
		 */
		public Long getTop();

		/**
		 * Obtains the number that will act as the top number range. For <code>double</code>
		 * values.
		 *
		 * @return the number that will act as the top number range.
		 */
		public Double getTopDouble();

		/**
		 * Obtains the color to be associated with the top and bottom number range.
		 * The value is stored as an RGB hexadecimal value prefaced with the hash (#) symbol.
		 * For example, <code>#C0B0FC</code>.
		 *
		 * @return the color to be associated with the top and bottom number range.
		 */
		public String getColor();
	}
}
