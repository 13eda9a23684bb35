/*
 * Registers a Spring multipart resolver bean whose maximum upload size comes from FileClient, so
 * multipart requests above that byte limit fail when parsed.
 */
package com.ibm.openpages.components.configuration;

import com.openpages.apps.common.file.FileClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * Spring beans declared in Java.
 */
@Configuration
public class SpringJavaConfiguration {
	
	@Bean
    public CommonsMultipartResolver multipartResolver() {
        CommonsMultipartResolver mr = new CommonsMultipartResolver();
        // The limit is read once, when the bean is created.
        mr.setMaxUploadSize(FileClient.getMaxFileUploadSizeInBytes());
        return mr;
    }

}
