/*
 * Drives error handling through MockMvc and a real HTTP client, and directly through
 * DefaultReturnExceptionResolver and an anonymous AbstractExceptionResolver. Failures in handlers,
 * filters and binding must all become a JSON body with a UUID trace id, an error code and a
 * localized message. The status stays 200 unless the exception brings its own. mvc, rest, json,
 * getJson and the UUID pattern come from WebTestSupport.
 */
package com.solmeno.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeno.boot.configuration.property.KimProperties;
import com.solmeno.boot.exception.BusinessException;
import com.solmeno.boot.web.resolver.exception.AbstractExceptionResolver;
import com.solmeno.boot.web.resolver.exception.DefaultReturnExceptionResolver;

import java.util.Collections;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class ErrorHandlingTest extends WebTestSupport {

	@Test
	void handlerExceptionsBecomeLocalizedErrorBodies() throws Exception {
		// The X-Access-Lang header picks zh_CN, so the Chinese text is used, with 7 as its
		// argument.
		JsonNode business = json(get("/fail/business?id=7").header("X-Access-Lang", "zh_CN").accept(MediaType.APPLICATION_JSON));
		assertTrue(business.get("traceId").asText().matches(UUID));
		assertEquals("test.order.missing", business.get("code").asText());
		assertEquals("订单 7 不存在。", business.get("message").asText());

		// An exception with no code of its own gets the fallback code error.sys and its English
		// text.
		JsonNode unknown = getJson("/fail/unknown");
		assertEquals("error.sys", unknown.get("code").asText());
		assertEquals("System error, please try again later.", unknown.get("message").asText());

		// An empty name must become a bind error with its own code rather than error.sys.
		JsonNode bind = getJson("/form-check?name=");
		assertEquals("test.name.required", bind.get("code").asText());
		assertEquals("Name is required.", bind.get("message").asText());
	}

	@Test
	void statusIsTheConfiguredOneOrTheExceptionsOwn() throws Exception {
		// An unrecognised failure still answers 200 with the error in the body, while /fail/status
		// must keep its own 409.
		assertEquals(200, mvc.perform(get("/fail/unknown")).andReturn().getResponse().getStatus());
		assertEquals(409, mvc.perform(get("/fail/status")).andReturn().getResponse().getStatus());
	}

	@Test
	void declaredConvertersGiveTheirCodeAndMessageWithArguments() throws Exception {
		// A missing id parameter: the parameter name fills the message.
		JsonNode missing = getJson("/param");
		assertEquals("error.param", missing.get("code").asText());
		assertEquals("The required request parameter id is missing.", missing.get("message").asText());

		// /param must reject POST, and the method name fills the message.
		JsonNode method = json(post("/param?id=1").accept(MediaType.APPLICATION_JSON));
		assertEquals("error.method", method.get("code").asText());
		assertEquals("Request method POST is not supported.", method.get("message").asText());

		// Truncated JSON must give error.sys, while well-formed JSON whose id cannot be bound
		// gives error.json naming the field.
		JsonNode mapping = json(post("/echo").contentType(MediaType.APPLICATION_JSON).content("{\"a\":").accept(MediaType.APPLICATION_JSON));
		assertEquals("error.sys", mapping.get("code").asText());
		JsonNode field = json(put("/items/1/x", "{\"id\":\"x\"}"));
		assertEquals("error.json", field.get("code").asText());
		assertEquals("The field id of the request body could not be read.", field.get("message").asText());
	}

	/**
	 * Builds a JSON PUT that also asks for JSON back.
	 */
	private RequestBuilder put(String url, String body) {
		return MockMvcRequestBuilders.put(url)
				.contentType(MediaType.APPLICATION_JSON).content(body).accept(MediaType.APPLICATION_JSON);
	}

	@Test
	void messageCodeFirstThenTheErrorCodePatternThenTheFallbackText() {
		// A StaticMessageSource holds only the codes added below, so each lookup outcome is under
		// the test's control.
		StaticMessageSource messages = new StaticMessageSource();
		messages.addMessage("error.404", Locale.ENGLISH, "Not here");
		KimProperties properties = new KimProperties();
		// With the prefix "error", code 404 is looked up as error.404, which is present and gives
		// "Not here".
		properties.setErrorCodePrefix("error");
		DefaultReturnExceptionResolver resolver = new DefaultReturnExceptionResolver(properties, messages);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addPreferredLocale(Locale.ENGLISH);

		assertEquals("Not here", resolver.resolve("t", new BusinessException("404"), request, null, null).getMessage());
		// error.405 is absent, so the message is the lookup failure's own text, naming the bare
		// code 405.
		assertEquals("No message found under code '405' for locale 'en'.",
				resolver.resolve("t", new BusinessException("405"), request, null, null).getMessage());

		messages.addMessage("error.message.404", Locale.ENGLISH, "Not found");
		// Built without KimProperties; once error.message.404 is added, it must answer "Not found"
		// for code 404, not "Not here".
		AbstractExceptionResolver<String> plain = new AbstractExceptionResolver<String>("error.sys", messages) {
			@Override
			protected String resolve(String traceId, String errorCode, String errorMessage, Object errorData) {
				// Returns only the message, so the assertion sees the localized text alone.
				return errorMessage;
			}
		};
		assertEquals("Not found", plain.resolve("t", new BusinessException("404"), request, null, null));
	}

	@Test
	void filterExceptionsBecomeTheSameErrorBody() throws Exception {
		// A failure thrown from a filter, outside MVC, must still get a trace id and the error.sys
		// body.
		JsonNode body = getJson("/filter-fail");
		assertTrue(body.get("traceId").asText().matches(UUID));
		assertEquals("error.sys", body.get("code").asText());
		assertEquals("System error, please try again later.", body.get("message").asText());
	}

	@Test
	void pageRequestsToPageControllersGetTheServerErrorPage() throws Exception {
		HttpHeaders html = new HttpHeaders();
		html.setAccept(Collections.singletonList(MediaType.TEXT_HTML));
		// Goes through a real HTTP client asking for HTML, so the container's error page path runs
		// and must show the exception message with status 500.
		ResponseEntity<String> page = rest.exchange("/page/fail", HttpMethod.GET, new HttpEntity<>(html), String.class);
		assertTrue(page.getBody().contains("Whitelabel Error Page"), page.getBody());
		assertTrue(page.getBody().contains("page failed"), page.getBody());
		assertEquals(500, page.getStatusCodeValue(), page.getBody());

		// A request that accepts both HTML and JSON to a non-page endpoint still gets the JSON
		// body.
		assertEquals("error.sys", json(get("/fail/unknown").header("Accept", "text/html,application/json")).get("code").asText());

		// Requested through getJson, the page endpoint also gives the JSON error body.
		assertEquals("error.sys", getJson("/page/fail").get("code").asText());
	}
}
