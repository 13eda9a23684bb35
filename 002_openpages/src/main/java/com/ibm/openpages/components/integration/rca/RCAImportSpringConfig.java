/*
 * Registers the RCA import Spring setup: it scans the controller package for components and
 * provides a single RCAImportConfigService bean built with its no-argument constructor.
 */
package com.ibm.openpages.components.integration.rca;

import com.ibm.openpages.integration.rca.config.RCAImportConfigService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(basePackages = { "com.ibm.openpages.integration.rca.controller" })
public class RCAImportSpringConfig {

	@Bean
	public RCAImportConfigService rcaImportConfigService() {

		RCAImportConfigService service = new RCAImportConfigService();
		return service;

	}

}
