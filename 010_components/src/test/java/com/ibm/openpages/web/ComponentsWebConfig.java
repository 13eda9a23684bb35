package com.ibm.openpages.web;

import com.ibm.openpages.components.apps.AppFilterFactory;
import com.ibm.openpages.components.common.interceptor.CommonModelDataInterceptor;
import com.ibm.openpages.components.deck.DeckConfigService;
import com.ibm.openpages.components.deck.DeckFetchService;
import com.ibm.openpages.components.deck.DeckReportService;
import com.ibm.openpages.components.lossevent.LossEventAppFilter;
import com.ibm.openpages.components.lossevent.LossEventSessionManager;
import com.ibm.openpages.components.questionnaire.QuestionnairePersistenceService;
import com.ibm.openpages.components.rest.LifecycleService;
import com.openpages.apps.common.ApplicationConfigService;
import com.openpages.apps.common.ServiceHelper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * The UI components' Spring MVC set-up as the web program makes it: the scan that finds the controllers and the parts'
 * own configurations, the services they are given by type, the common interceptor, and the message converters
 * (text first, then the Java API's beans annotated for Jackson 2, then JSON written by the Jackson 1 mapper whose
 * annotations the components' beans carry).
 */
@Configuration
@EnableWebMvc
@ComponentScan("com.ibm.openpages.components")
public class ComponentsWebConfig implements WebMvcConfigurer {

    @Autowired
    private CommonModelDataInterceptor commonModelDataInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(commonModelDataInterceptor);
    }

    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        converters.add(new StringHttpMessageConverter(StandardCharsets.UTF_8));
        converters.add(new Jackson2Converter());
        converters.add(new Jackson1Converter());
    }

    @Bean
    public DeckConfigService deckConfigService() {
        return new DeckConfigService();
    }

    @Bean
    public DeckFetchService deckFetchService() {
        return new DeckFetchService();
    }

    @Bean
    public DeckReportService deckReportService() {
        return new DeckReportService();
    }

    @Bean
    public LifecycleService lifecycleService() {
        return new LifecycleService();
    }

    @Bean
    public QuestionnairePersistenceService questionnairePersistenceService() {
        return new QuestionnairePersistenceService();
    }

    @Bean
    public LossEventSessionManager lossEventSessionManager() {
        return new LossEventSessionManager();
    }

    @Bean
    public AppFilterFactory appFilterFactory() {
        return new AppFilterFactory();
    }

    @Bean
    public LossEventAppFilter lossEventAppFilter() {
        return new LossEventAppFilter();
    }

    @Bean
    public ServiceHelper serviceHelper() {
        return new ServiceHelper();
    }

    @Bean
    public ApplicationConfigService applicationConfigService() {
        return new ApplicationConfigService();
    }

    /** JSON out through the Jackson 2 mapper for the beans that carry Jackson 2 annotations (the API's questionnaires). */
    static class Jackson2Converter extends MappingJackson2HttpMessageConverter {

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

    /** JSON in and out through the Jackson 1 mapper; also for text/html, which the exception resolver sets on error bodies. */
    static class Jackson1Converter extends AbstractHttpMessageConverter<Object> {

        private final ObjectMapper mapper = new ObjectMapper();

        Jackson1Converter() {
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
}
