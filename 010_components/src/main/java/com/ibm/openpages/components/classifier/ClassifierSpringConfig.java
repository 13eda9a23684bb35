package com.ibm.openpages.components.classifier;

import com.openpages.apps.common.classifier.ClassifierConfigService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * This Spring config defines the beans specific to the needs of
 * the Classifier module
 */

@Configuration
public class ClassifierSpringConfig {

	/**
	 * Declares the ClassifierConfigService bean that both classifier controllers receive by setter
	 * injection.
	 */
	@Bean
	public ClassifierConfigService classifierConfigService() {
		ClassifierConfigService configService = new ClassifierConfigService();
		return configService;
	}
}
