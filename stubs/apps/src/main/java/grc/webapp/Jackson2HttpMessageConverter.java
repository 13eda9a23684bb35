// The web program's Jackson 2 JSON converter of the UI components (beside the web layer, so their tests use it too).
package grc.webapp;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Writes JSON through the Jackson 2 mapper for the beans that carry Jackson 2 annotations (the Java API's
 * questionnaire beans the components hand back), on their class, a superclass or an interface; every other
 * bean is left to the Jackson 1 converter.
 */
public class Jackson2HttpMessageConverter extends MappingJackson2HttpMessageConverter {

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return isJackson2Bean(clazz) && super.canWrite(clazz, mediaType);
    }

    @Override
    public boolean canRead(Type type, Class<?> contextClass, MediaType mediaType) {
        return false;
    }

    private static boolean isJackson2Bean(Class<?> clazz) {
        if (clazz == null || clazz == Object.class) {
            return false;
        }
        for (Annotation annotation : clazz.getDeclaredAnnotations()) {
            if (annotation.annotationType().getName().startsWith("com.fasterxml.jackson.")) {
                return true;
            }
        }
        for (Class<?> type : clazz.getInterfaces()) {
            if (isJackson2Bean(type)) {
                return true;
            }
        }
        return isJackson2Bean(clazz.getSuperclass());
    }
}
