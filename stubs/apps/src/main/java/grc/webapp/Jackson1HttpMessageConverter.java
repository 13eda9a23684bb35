// The web program's Jackson 1 JSON converter of the UI components (beside the web layer, so their tests use it too).
package grc.webapp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;

/**
 * Reads and writes JSON through the Jackson 1 mapper, whose annotations the UI components' beans carry;
 * also for text/html, which the components' exception resolver sets on error bodies.
 */
public class Jackson1HttpMessageConverter extends AbstractHttpMessageConverter<Object> {

    private final ObjectMapper mapper = new ObjectMapper();

    public Jackson1HttpMessageConverter() {
        super(StandardCharsets.UTF_8, MediaType.APPLICATION_JSON, MediaType.TEXT_HTML);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return true;
    }

    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage input) throws IOException {
        return mapper.readValue(input.getBody(), clazz);
    }

    @Override
    protected void writeInternal(Object value, HttpOutputMessage output) throws IOException {
        mapper.writeValue(output.getBody(), value);
    }
}
