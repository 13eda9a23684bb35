/*
 * Reads a polymorphic FieldType from Jackson JSON by loading the whole object as a tree, reading
 * its "dataType" text and picking the concrete class registered under that name. The parser's
 * ObjectMapper then binds the chosen class from that same tree. Each deserialize call refills the
 * registry from DataType constants before the lookup. An absent or unknown type name yields null
 * rather than an exception.
 */
package com.ibm.openpages.api.rest.provider;

import com.ibm.openpages.api.marshalling.BooleanFieldType;
import com.ibm.openpages.api.marshalling.CurrencyFieldType;
import com.ibm.openpages.api.marshalling.DateFieldType;
import com.ibm.openpages.api.marshalling.EnumAnswersFieldType;
import com.ibm.openpages.api.marshalling.EnumFieldType;
import com.ibm.openpages.api.marshalling.FieldType;
import com.ibm.openpages.api.marshalling.FloatFieldType;
import com.ibm.openpages.api.marshalling.IdFieldType;
import com.ibm.openpages.api.marshalling.IntegerFieldType;
import com.ibm.openpages.api.marshalling.LargeStringFieldType;
import com.ibm.openpages.api.marshalling.MediumStringFieldType;
import com.ibm.openpages.api.marshalling.MultiEnumFieldType;
import com.ibm.openpages.api.marshalling.ReferenceFieldType;
import com.ibm.openpages.api.marshalling.StringFieldType;
import com.ibm.openpages.api.marshalling.UnlimitedStringFieldType;
import com.ibm.openpages.api.metadata.DataType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.deser.std.StdDeserializer;
import org.codehaus.jackson.node.ObjectNode;

public class FieldTypeDeserializer extends StdDeserializer<FieldType> {

	/**
	 * Maps a DataType string to its concrete class. Repeated puts of the same keys just overwrite,
	 * so refilling it on every call keeps it at fourteen entries.
	 */
	private Map<String, Class<? extends FieldType>> registry = new HashMap<String, Class<? extends FieldType>>();

	public FieldTypeDeserializer() {
		super(FieldType.class);
	}

	private void registerFieldTypes() {
		registry.put(DataType.INTEGER_TYPE.toString(), IntegerFieldType.class);
		registry.put(DataType.FLOAT_TYPE.toString(), FloatFieldType.class);
		registry.put(DataType.STRING_TYPE.toString(), StringFieldType.class);
		registry.put(DataType.MEDIUM_STRING_TYPE.toString(), MediumStringFieldType.class);
		registry.put(DataType.LARGE_STRING_TYPE.toString(), LargeStringFieldType.class);
		registry.put(DataType.UNLIMITED_STRING_TYPE.toString(), UnlimitedStringFieldType.class);
		registry.put(DataType.DATE_TYPE.toString(), DateFieldType.class);
		registry.put(DataType.CURRENCY_TYPE.toString(), CurrencyFieldType.class);
		registry.put(DataType.BOOLEAN_TYPE.toString(), BooleanFieldType.class);
		registry.put(DataType.ENUM_TYPE.toString(), EnumFieldType.class);
		registry.put(DataType.MULTI_VALUE_ENUM.toString(), MultiEnumFieldType.class);
		registry.put(DataType.REFERENCE_TYPE.toString(), ReferenceFieldType.class);
		registry.put(DataType.ID_TYPE.toString(), IdFieldType.class);
		registry.put(DataType.ENUM_ANSWERS_TYPE.toString(), EnumAnswersFieldType.class);
	}

	@Override
	public FieldType deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		this.registerFieldTypes();
		// Assumes the parser was created by an ObjectMapper; any other codec fails this cast with
		// ClassCastException.
		ObjectMapper mapper = (ObjectMapper) jp.getCodec();

		// The tree is read once so the type key can be inspected and the same content bound again
		// afterwards. A JSON array or scalar here fails the ObjectNode cast.
		ObjectNode root = (ObjectNode) mapper.readTree(jp);
		JsonNode fieldTypeNode = root.get("dataType");
		if (fieldTypeNode == null) {
			return null;
		}
		// Jackson returns null text for a non-string node, such as "dataType": 5.
		// registry.get(null) then finds nothing, so null is returned below.
		String dataType = fieldTypeNode.getTextValue();
		Class<? extends FieldType> classImpl = registry.get(dataType);
		if(classImpl == null){
			return null;
		}
		
		// Binds the full tree, including the dataType field, to the chosen class. For example, an
		// object whose dataType is DataType.DATE_TYPE's string becomes a DateFieldType.
		return mapper.readValue(root, classImpl);
	}

}
