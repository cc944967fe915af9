/*
 * Exercises the starter's WildcardReloadableResourceBundleMessageSource. Bundles found in the
 * application and in folders are all served by one source. A locale file answers for its locale,
 * with the default file used for other locales, and a file inside a locale folder answers only for
 * that locale. The last test checks, through /context, the locale picked from the language header
 * against the default.
 */
package com.solmeno.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.solmeno.boot.i18n.WildcardReloadableResourceBundleMessageSource;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.http.MediaType;

class MessagesTest extends WebTestSupport {

	/**
	 * A locale the assertions expect to find no file of its own.
	 */
	private static final Locale FRENCH = Locale.FRANCE;

	@Autowired
	private MessageSource messageSource;

	@Test
	void theStartersMessageSourceServesEveryBundleWithTheApplicationsOwn() {
		assertTrue(messageSource instanceof WildcardReloadableResourceBundleMessageSource);
		assertEquals("Root message", message("test.root.message", Locale.US));
		assertEquals("System error, please try again later.", message("error.sys", Locale.US));
		assertEquals("Extra message", message("test.extra", Locale.US));
		assertEquals("Hello from the folder", message("test.greeting", Locale.US));
	}

	@Test
	void aBundleAnswersForItsLocaleAndItsDefaultFileForOthers() {
		assertEquals("订单 1 不存在。", messageSource.getMessage("test.order.missing", new Object[] { 1 }, Locale.CHINA));
		// French falls through to the default file, which holds the English text.
		assertEquals("Order 1 is missing.", messageSource.getMessage("test.order.missing", new Object[] { 1 }, FRENCH));
	}

	@Test
	void aFileInALocaleFolderAnswersForThatLocaleOnly() {
		assertEquals("来自目录的问候", message("test.greeting", Locale.CHINA));
		// Folder files are never registered as a default file, so a locale with no folder of its
		// own must get NoSuchMessageException.
		assertThrows(NoSuchMessageException.class, () -> message("test.greeting", FRENCH));
	}

	@Test
	void theLocaleHeaderPicksTheLocaleAndItsAbsenceTheDefault() throws Exception {
		// Without the header, data[1] holds the default locale, expected to be en_US here.
		assertEquals("en_US", getJson("/context").get("data").get(1).asText());
		assertEquals("zh", json(get("/context").header("X-Access-Lang", "zh").accept(MediaType.APPLICATION_JSON))
				.get("data").get(1).asText());
	}

	private String message(String code, Locale locale) {
		// Null arguments, so each message is returned as written.
		return messageSource.getMessage(code, null, locale);
	}
}
