/*
 * Sends requests to the shared test application through MockMvc and checks the web behaviour the
 * starter adds: a fresh trace id in every JSON body, wrapping of plain return values, date and
 * time binding, and the per-call invocation context. It also covers KimPathVariable binding,
 * invocation post-processors, handler-method injection, interceptor beans and static resources.
 * Most tests read the body as JSON through the helpers of WebTestSupport.
 */
package com.solmeno.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeno.boot.app.TestApplication.RecordingProcessor;
import com.solmeno.boot.app.TestControllers;
import com.solmeno.boot.web.context.LocalInvocationContext;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

class WebJobsTest extends WebTestSupport {

	/**
	 * The RecordingProcessor bean keeps only the last invocation and is shared by every test, so
	 * it is read right after the request under test.
	 */
	@Autowired
	private RecordingProcessor recordingProcessor;

	@Test
	void everyRequestGetsItsOwnTraceIdInTheBody() throws Exception {
		String first = getJson("/hello").get("traceId").asText();
		// A failing request also carries a trace id, and that id differs from the successful
		// request's.
		String second = getJson("/fail/unknown").get("traceId").asText();
		assertTrue(first.matches(UUID), first);
		assertTrue(second.matches(UUID), second);
		assertNotEquals(first, second);
	}

	@Test
	void returnValuesAreWrappedAndAReturnedResultDataOnlyGetsTheTraceId() throws Exception {
		JsonNode hello = getJson("/hello");
		assertEquals("Hello", hello.get("data").asText());
		// A plain String return value is wrapped as data, with code and message left null.
		assertTrue(hello.get("code").isNull());
		assertTrue(hello.get("message").isNull());

		// A returned ResultData whose trace id is null gets the request's id, while its code,
		// message and data stay as returned.
		JsonNode result = getJson("/result");
		assertTrue(result.get("traceId").asText().matches(UUID));
		assertEquals("c1", result.get("code").asText());
		assertEquals("m1", result.get("message").asText());
		assertEquals("d1", result.get("data").asText());
	}

	@Test
	void dateAndTimeParametersBindInTheConfiguredFormats() throws Exception {
		JsonNode data = getJson("/dates?date=2024-01-02&dateTime=2024-01-02 03:04:05&time=03:04:05").get("data");
		// Each value is bound from the query string and returned in its ISO toString form, so the
		// array shows what the binder parsed.
		assertEquals("[\"2024-01-02\",\"2024-01-02T03:04:05\",\"03:04:05\"]", data.toString());
	}

	@Test
	void theInvocationContextHoldsTheRequestsTraceIdAndLocaleOnlyDuringTheCall() throws Exception {
		// X-Access-Lang sets the locale the handler sees; the third element is the context's time
		// zone as text.
		JsonNode body = json(get("/context").header("X-Access-Lang", "zh_CN").accept(MediaType.APPLICATION_JSON));
		assertEquals(body.get("traceId").asText(), body.get("data").get(0).asText());
		assertEquals("zh_CN", body.get("data").get(1).asText());
		// String.valueOf turns a null zone into "null", so this shows that a zone was set.
		assertNotEquals("null", body.get("data").get(2).asText());
		// MockMvc runs the request on the test thread, so a null here shows the context was
		// cleared once the call ended.
		assertNull(LocalInvocationContext.getContext());
	}

	@Test
	void kimPathVariableBindsAllOrOnlyTheListedUriVariables() throws Exception {
		String item = "{\"id\":1,\"name\":\"body\"}";
		// With no names listed, both path variables override the body: id 7 and name path.
		JsonNode all = json(put("/items/7/path").contentType(MediaType.APPLICATION_JSON).content(item)).get("data");
		assertEquals(7, all.get("id").asLong());
		assertEquals("path", all.get("name").asText());

		// Listing only id binds just that variable, so the name from the body is kept.
		JsonNode listed = json(put("/items-id/7/path").contentType(MediaType.APPLICATION_JSON).content(item)).get("data");
		assertEquals(7, listed.get("id").asLong());
		assertEquals("body", listed.get("name").asText());
	}

	@Test
	void postProcessorsSeeEachCallAndAnAnnotatedOneStopsItWithTheErrorBody() throws Exception {
		getJson("/param?id=5");
		// The processor saw the call to param, with the raw query value "5" as its first argument.
		assertEquals("param", recordingProcessor.last.get().getMethod().getName());
		assertEquals("5", recordingProcessor.last.get().getArguments()[0]);

		// The count is read before the request, so the check holds whatever other tests have done.
		int calls = TestControllers.Api.GUARDED_CALLS.get();
		JsonNode guarded = getJson("/guarded/x");
		assertEquals("test.guarded", guarded.get("code").asText());
		// The Guarded processor stops the call before the handler runs, so the counter is
		// unchanged and the body carries the annotation's code.
		assertEquals(calls, TestControllers.Api.GUARDED_CALLS.get());
	}

	@Test
	void autoDetectHandlerMethodReceivesTheHandlingMethod() throws Exception {
		assertEquals("handler", getJson("/handler").get("data").asText());
	}

	@Test
	void interceptorBeansApplyToAllPaths() throws Exception {
		MockHttpServletResponse response = mvc.perform(get("/hello")).andReturn().getResponse();
		// Both kinds of interceptor bean ran for /hello without any path mapping being declared.
		assertEquals("yes", response.getHeader("X-Handler-Interceptor"));
		assertEquals("yes", response.getHeader("X-Web-Request-Interceptor"));
	}

	@Test
	void withoutAnUploadPathTheWorkingDirectoryIsNotServed() {
		// No upload path is set in this context, so a file in the working directory such as
		// pom.xml is not served.
		assertEquals(404, rest.getForEntity("/pom.xml", String.class).getStatusCodeValue());
	}
}
