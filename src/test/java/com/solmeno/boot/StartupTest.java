/*
 * Verifies startup in two ways. An empty kim.application.code aborts the run with an
 * IllegalStateException. The kim.application properties of the inherited test context are copied
 * into KIM_APPLICATION_* system properties.
 */
package com.solmeno.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solmeno.boot.app.TestApplication;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;

class StartupTest extends WebTestSupport {

	@Test
	void startRequiresTheApplicationCodeAndCopiesTheApplicationProperties() {
		// WebApplicationType.NONE keeps this second context from opening a server, and the empty
		// code given as a command-line argument takes precedence over any configured value.
		IllegalStateException ex = assertThrows(IllegalStateException.class, () -> new SpringApplicationBuilder(
				TestApplication.class).web(WebApplicationType.NONE).run("--kim.application.code="));
		assertEquals("kim.application.code is required", ex.getMessage());

		// These properties were set when the inherited WebTestSupport context started, so they
		// hold the test application's configured values.
		assertEquals("kim-test", System.getProperty("KIM_APPLICATION_CODE"));
		assertEquals("kim-test", System.getProperty("KIM_APPLICATION_NAME"));
		assertEquals("kim-test", System.getProperty("KIM_APPLICATION_DESCRIPTION"));
		assertEquals("1.0.0", System.getProperty("KIM_APPLICATION_VERSION"));
		assertEquals("error.sys", System.getProperty("KIM_APPLICATION_ERROR_CODE"));
	}
}
