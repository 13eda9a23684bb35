/*
 * Holds display settings for a type: colors keyed by enumeration value name, colors for numeric
 * ranges, and free-form additional attributes, and converts them to and from JSON with Jackson.
 * Jackson reads and writes the fields directly, ignoring getters and setters, and leaves out null
 * fields. Additional attributes are written as top-level properties, and any unrecognised property
 * in incoming JSON is stored back into that map. Setters copy incoming collections and getters
 * return read-only views, so callers never hold the internal collections.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.IDisplayTypeAttributes;
import com.openpages.aurora.util.MiscUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@JsonInclude(value=JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, getterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE)
public class DisplayTypeAttributesImpl implements IDisplayTypeAttributes
{
	/**
	 * One numeric band from bottom to top with its color; values are stored as Double, and the
	 * Long accessors truncate them.
	 */
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, getterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE)
	public static class NumberRangeItem implements INumberRangeColor, Serializable
	{
		private static final long serialVersionUID = -8640078807240534258L;

		private Double bottom;
		private Double top;
		private String color;

		/**
		 * Needed when Jackson builds range items from JSON, after which it fills the fields
		 * directly.
		 */
		public NumberRangeItem()
		{
		}

		public NumberRangeItem(Double bottom, Double top, String color)
		{
			this.bottom = bottom;
			this.top = top;
			this.color = color;
		}

		/**
		 * Both bounds are unboxed, so they must not be null here.
		 */
		public NumberRangeItem(Long bottom, Long top, String color)
		{
			this(new Double(bottom.longValue()), new Double(top.longValue()), color);
		}

		/**
		 * Copies the three references; Double and String are immutable, so the copy does not share
		 * changeable state.
		 */
		public NumberRangeItem(NumberRangeItem other)
		{
			this.bottom = other.bottom;
			this.top = other.top;
			this.color = other.color;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof NumberRangeItem))
				return false;

			NumberRangeItem other = (NumberRangeItem)obj;

			return (MiscUtil.safeEquals(bottom, other.bottom) &&
				MiscUtil.safeEquals(top, other.top) &&
				MiscUtil.safeEquals(color, other.color));
		}

		@Override
		public int hashCode()
		{
			return bottom != null ? bottom.hashCode() :
				0 +
				(top != null ? top.hashCode() : 0) * 3 +
				(color != null ? color.hashCode() : 0) * 7;
		}

		@Override
		public Long getBottom()
		{
			// longValue truncates toward zero, e.g. 2.9 gives 2 and -2.9 gives -2; a null bound
			// stays null.
			return (bottom != null ? Long.valueOf(bottom.longValue()) : null);
		}

		@Override
		public Double getBottomDouble()
		{
			// Returns the exact stored value, unlike getBottom.
			return bottom;
		}

		@Override
		public Long getTop()
		{
			return (top != null ? Long.valueOf(top.longValue()) : null);
		}

		@Override
		public Double getTopDouble()
		{
			return top;
		}

		@Override
		public String getColor()
		{
			return color;
		}
	}

	/**
	 * One mapper shared by every instance for both serializing and deserializing.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	public String serializeToJson() throws JsonGenerationException, JsonMappingException, IOException
	{
		// This prunes the object itself, so after serializing, equals, hashCode and isEmpty see
		// the pruned state. For example, additions {a=null} become null, and the JSON then carries
		// no extra properties.
		if (additions != null)
		{
			// Remove all entries that have a null value
			Iterator<Map.Entry<String, Object>> it = additions.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<String, Object> entry = it.next();
				if (entry.getValue() == null)
					it.remove();
			}

			if (additions.isEmpty())
			{
				additions= null;
			}
		}

		return mapper.writeValueAsString(this);
	}

	/**
	 * Unknown JSON properties reach setAdditionalAttribute, so the result's additions map holds
	 * every property that is not one of the two named fields.
	 */
	public static DisplayTypeAttributesImpl deserializeFromJson(String json) throws JsonParseException, JsonMappingException, IOException
	{
		return mapper.readValue(json, DisplayTypeAttributesImpl.class);
	}

	private Map<String, String> enumValueColors;

	/**
	 * Tells Jackson to build each list element as a NumberRangeItem, since the declared element
	 * type is an interface.
	 */
	@JsonDeserialize(contentAs = NumberRangeItem.class)
	private List<INumberRangeColor> numberRangeColors;

	/**
	 * Ignored as a field so the map is not written as one nested property; its entries are written
	 * flat through any().
	 */
	@JsonIgnore
	protected Map<String, Object> additions;

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof DisplayTypeAttributesImpl))
			return false;

		DisplayTypeAttributesImpl other = (DisplayTypeAttributesImpl)obj;

		// Range lists compare without regard to order, which matches the summed range hash below.
		return (MiscUtil.safeEquals(enumValueColors, other.enumValueColors) &&
			MiscUtil.safeEqualsAsUnorderedList(numberRangeColors, other.numberRangeColors) &&
			MiscUtil.safeEquals(additions, other.additions));
	}

	@Override
	public int hashCode()
	{
		// Range colors are summed so that the same ranges in another order hash alike.
		int rangeHash = 0;
		if (numberRangeColors != null)
		{
			for (INumberRangeColor item : numberRangeColors)
				rangeHash += (item != null ? item.hashCode() : 0);
		}

		return (enumValueColors != null ? enumValueColors.hashCode() : 0) +
			rangeHash * 3 +
			(additions != null ? additions.hashCode() : 0) * 7;
	}

	public boolean isEmpty()
	{
		// A null collection and an empty one count alike, so an object with only empty collections
		// is empty.
		return (
			(enumValueColors == null || enumValueColors.isEmpty()) &&
			(numberRangeColors == null || numberRangeColors.isEmpty()) &&
			(additions == null || additions.isEmpty()));
	}

	/**
	 * Return the additional attributes map, which may be null.
	 * 
	 * @return The additional attributes map
	 */
	@JsonAnyGetter
	public Map<String, Object> any()
	{
		return additions;
	}

	public Map<String, String> getEnumValueColors()
	{
		// A read-only view of the internal map, not a copy; writing through it is refused.
		return (enumValueColors != null ? Collections.unmodifiableMap(enumValueColors) : null);
	}

	public void setEnumValueColors(Map<String, String> enumValueColors)
	{
		if (enumValueColors != null)
		{
			// Copying means later changes to the caller's map do not reach this object.
			this.enumValueColors = new HashMap<String, String>(enumValueColors);
		}
		else
		{
			this.enumValueColors = null;
		}
	}

	public List<INumberRangeColor> getNumberRangeColors()
	{
		return (numberRangeColors != null ? Collections.unmodifiableList(numberRangeColors) : null);
	}

	public void setNumberRangeColors(List<INumberRangeColor> numberRangeColors)
	{
		if (numberRangeColors != null)
		{
			this.numberRangeColors = new ArrayList<INumberRangeColor>(numberRangeColors);
		}
		else
		{
			this.numberRangeColors = null;
		}
	}

	/**
	 * Get an additional attribute by name
	 * 
	 * @param name
	 *            A non-Null non-empty name
	 * @return The additional attribute; null if it has not been defined.
	 */
	public Object getAdditionalAttribute(String name)
	{
		// A null or empty name is rejected before the lookup; a missing map and a missing key both
		// give null.
		Check.checkArgument(name != null && !name.isEmpty(), "Additional attribute name cannot be null or empty");

		Object value = null;

		if (additions != null)
		{
			value = additions.get(name);
		}

		return value;
	}

	/**
	 * Set an additional attribute by name
	 * 
	 * @param name
	 *            A non-Null non-empty name
	 * @param value
	 *            The value
	 */
	@JsonAnySetter
	public void setAdditionalAttribute(String name, Object value)
	{
		Check.checkArgument(name != null && !name.isEmpty(), "Additional attribute name cannot be null or empty");

		// The map is created on the first set, so objects without extras keep it null and leave it
		// out of the JSON.
		if (additions == null)
		{
			additions = new HashMap<String, Object>();
		}

		// A null value is stored as given and is only removed when serializeToJson prunes the map.
		additions.put(name, value);
	}
}
