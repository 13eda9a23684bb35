// Stand-in for the outside serializer library's JAX-RS provider base: reads and writes JSON bodies through Jackson, with the filters its @JunoProvider names.
package com.ibm.juno.server.jaxrs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.ibm.juno.core.filter.BeanFilter;
import com.ibm.juno.core.filters.XMLGregorianCalendarFilter;
import com.ibm.juno.core.json.JsonSerializer;

/**
 * JSON bodies (application/json, text/json and their "+simple" forms) are handled when the
 * subclass's @JunoProvider names the JSON serializer or parser; other media types are left to
 * other providers, and so are streams, byte arrays, strings, files and streaming outputs. Beans are read and
 * written by their fields, as their JAXB binding does; a list left unset is written as the empty list its
 * getter gives.
 */
public class BaseProvider implements MessageBodyReader<Object>, MessageBodyWriter<Object> {

    private final ObjectMapper mapper = new ObjectMapper();
    private final boolean writesJson;
    private final boolean readsJson;

    protected BaseProvider() {
        JunoProvider config = getClass().getAnnotation(JunoProvider.class);
        List<Class<?>> serializers = Arrays.asList(config != null ? config.serializers() : new Class<?>[0]);
        List<Class<?>> parsers = Arrays.asList(config != null ? config.parsers() : new Class<?>[0]);
        // The simple variant writes the same standard JSON here, unlike Juno's simple serializer,
        // which writes lax JSON with single quotes.
        writesJson = serializers.contains(JsonSerializer.class) || serializers.contains(JsonSerializer.Simple.class);
        readsJson = parsers.contains(com.ibm.juno.core.json.JsonParser.class);

        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
        mapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);

        SimpleModule module = new SimpleModule();
        for (Class<?> filterClass : config != null ? config.filters() : new Class<?>[0]) {
            Object filter;
            try {
                filter = filterClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create filter " + filterClass.getName(), e);
            }
            // A filter of any other kind is built and then left unused here, unlike Juno, which
            // applies every filter a provider names.
            if (filter instanceof BeanFilter) {
                addSubTypes(module, (BeanFilter<?>) filter);
            } else if (filter instanceof XMLGregorianCalendarFilter) {
                addCalendar(module, (XMLGregorianCalendarFilter) filter);
            }
        }
        module.setSerializerModifier(new BeanSerializerModifier() {
            private static final long serialVersionUID = 1L;

            @Override
            public List<BeanPropertyWriter> changeProperties(SerializationConfig serializationConfig, BeanDescription beanDesc,
                    List<BeanPropertyWriter> properties) {
                for (BeanPropertyWriter property : properties) {
                    if (property.getType().isCollectionLikeType()) {
                        property.assignNullSerializer(new StdSerializer<Object>(Object.class) {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                                gen.writeStartArray();
                                gen.writeEndArray();
                            }
                        });
                    }
                }
                return properties;
            }
        });
        mapper.registerModule(module);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void addSubTypes(SimpleModule module, BeanFilter<?> filter) {
        Class beanClass = filter.getBeanClass();
        String property = filter.getSubTypeProperty();
        Map<String, Class<?>> byName = new HashMap<String, Class<?>>();
        for (Map.Entry<Class<?>, String> subType : filter.getSubTypes().entrySet()) {
            byName.put(subType.getValue(), subType.getKey());
        }
        module.addDeserializer(beanClass, new StdDeserializer<Object>(beanClass) {
            private static final long serialVersionUID = 1L;

            @Override
            public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                ObjectNode node = p.readValueAsTree();
                String name = node.path(property).asText(null);
                Class<?> subType = byName.get(name);
                if (subType == null) {
                    throw JsonMappingException.from(p, "Unknown " + property + " '" + name + "' for " + handledType().getName());
                }
                return p.getCodec().treeToValue(node, subType);
            }
        });
    }

    private static void addCalendar(SimpleModule module, XMLGregorianCalendarFilter filter) {
        module.addSerializer(XMLGregorianCalendar.class, new StdSerializer<XMLGregorianCalendar>(XMLGregorianCalendar.class) {
            private static final long serialVersionUID = 1L;

            @Override
            public void serialize(XMLGregorianCalendar value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                gen.writeString(filter.filter(value));
            }
        });
        module.addDeserializer(XMLGregorianCalendar.class, new StdDeserializer<XMLGregorianCalendar>(XMLGregorianCalendar.class) {
            private static final long serialVersionUID = 1L;

            @Override
            public XMLGregorianCalendar deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                try {
                    return filter.unfilter(p.getValueAsString());
                } catch (DatatypeConfigurationException | IllegalArgumentException e) {
                    throw JsonMappingException.from(p, "Not a date: " + p.getText(), e);
                }
            }
        });
    }

    private static boolean isJson(MediaType mediaType) {
        return mediaType != null && ("application".equals(mediaType.getType()) || "text".equals(mediaType.getType()))
                && ("json".equals(mediaType.getSubtype()) || "json+simple".equals(mediaType.getSubtype()));
    }

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return readsJson && isJson(mediaType);
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
        try {
            return mapper.readValue(entityStream, mapper.constructType(genericType != null ? genericType : type));
        } catch (JsonProcessingException e) {
            // a body that is no JSON of the bean is the client's error
            throw new WebApplicationException(e, Response.Status.BAD_REQUEST);
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return writesJson && isJson(mediaType) && !InputStream.class.isAssignableFrom(type) && type != byte[].class
                && type != String.class && !File.class.isAssignableFrom(type) && !StreamingOutput.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return -1;
    }

    @Override
    public void writeTo(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        mapper.writeValue(entityStream, t);
    }
}
