/*
 * Jackson deserializer that turns a JSON widget object into the DeckWidget subclass registered for
 * its "type" text. It reads the whole object as a tree, looks the type up in its registry and then
 * binds the same tree to that class. Widget types must be registered before deserializing.
 */
package com.ibm.openpages.components.deck;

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

public class DeckWidgetDeserializer extends StdDeserializer<DeckWidget> {

	/**
	 * Maps a widget type string to the concrete class to bind; a second registration of a type
	 * replaces the first.
	 */
	private Map<String, Class<? extends DeckWidget>> registry = new HashMap<String, Class<? extends DeckWidget>>();

	DeckWidgetDeserializer() {
		super(DeckWidget.class);
	}

	void registerWidget(String widgetType, Class<? extends DeckWidget> widgetClass) {
		registry.put(widgetType, widgetClass);
	}

	@Override
	public DeckWidget deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		ObjectMapper mapper = (ObjectMapper) jp.getCodec();
		ObjectNode root = (ObjectNode) mapper.readTree(jp);
		JsonNode widgetTypeNode = root.get("type");
		// Objects without a "type" field, or with an unregistered type below, yield null rather
		// than an error.
		if( widgetTypeNode == null ) {
			return null;
		}
		String widgetType = widgetTypeNode.getTextValue();

		Class<? extends DeckWidget> widgetClass = registry.get(widgetType);
		if( widgetClass == null ) {
			return null;
		}

		// Binds the already-read tree, so the "type" field is also set on the widget.
		return mapper.readValue(root, widgetClass);
	}
}
