/*
 * Used by ComponentsWeb.mvc, which registers this class in an annotation context over a mock
 * servlet context and builds the one dispatcher shared by every controller test. The component
 * scan finds the controllers and the interceptor, and the services declared here are built with
 * their no-argument constructors and injected by type. Adding converters in
 * configureMessageConverters replaces Spring's default list, so these three are the only ones
 * used.
 */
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

import grc.webapp.Jackson1HttpMessageConverter;
import grc.webapp.Jackson2HttpMessageConverter;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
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

    /**
     * Filled from the scanned context; startup fails if no bean of this type exists.
     */
    @Autowired
    private CommonModelDataInterceptor commonModelDataInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The only interceptor, with no path patterns, so it runs for every handled request.
        registry.addInterceptor(commonModelDataInterceptor);
    }

    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        // Converters are tried in list order; a String return value is written as UTF-8 text
        // before either Jackson converter is asked.
        converters.add(new StringHttpMessageConverter(StandardCharsets.UTF_8));
        converters.add(new Jackson2HttpMessageConverter());
        // The Jackson 1 converter comes last and takes what neither earlier converter writes.
        converters.add(new Jackson1HttpMessageConverter());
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

    /**
     * The loss-event session manager and app filter are declared here, alongside the questionnaire
     * and deck services.
     */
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
}
