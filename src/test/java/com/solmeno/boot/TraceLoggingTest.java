/*
 * Exercises RequestTraceLoggingFilter in two ways. Through the running server, it checks that the
 * request line, a selected header, both bodies and the trace id reach the log file while the
 * handler still receives the whole body. Directly on mock objects, it checks which parts each
 * TraceLevel writes to standard output. The private trace helper runs the filter once and reduces
 * the captured output to a bracketed summary, so each level is compared as a single string.
 */
package com.solmeno.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmeno.boot.web.TraceLevel;
import com.solmeno.boot.web.filter.RequestTraceLoggingFilter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@ExtendWith(OutputCaptureExtension.class)
class TraceLoggingTest extends WebTestSupport {

	@Test
	void logsTheRequestAndResponseWhileTheHandlerReadsTheWholeBody() throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set("Accept", "application/json");
		headers.set("X-Demo", "abc");
		// The JSON body holds non-ASCII text, so the test also shows that the body is read and
		// logged as UTF-8 and still reaches the controller intact.
		String body = rest.postForObject("/echo", new HttpEntity<>("{\"text\":\"你好\"}", headers), String.class);
		JsonNode answer = new ObjectMapper().readTree(body);
		String traceId = answer.get("traceId").asText();
		assertEquals("你好", answer.get("data").get("text").asText());

		// The whole file is read, so the assertions pass whichever line holds the entry.
		String log = new String(Files.readAllBytes(Paths.get("target/kim-logs/kim-test.log")), StandardCharsets.UTF_8);
		// Only X-Demo appears between the header brackets, not Content-Type or Accept, so only
		// some headers are logged; the response body must match exactly the JSON the client
		// received.
		assertTrue(log.contains("Start request by POST /echo, with ip:127.0.0.1, with headers[X-Demo:abc], with request body: {\"text\":\"你好\"}, with response body: " + body));
		// The trace id returned in the body must also tag the log line, which ties the response to
		// its log entry.
		assertTrue(log.contains("[" + traceId + "] kim.web.trace.logger"));

		HttpHeaders form = new HttpHeaders();
		form.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		parameters.add("name", "张三");
		// A form-encoded POST must still bind its parameter with the filter in the chain.
		String formBody = rest.postForObject("/form", new HttpEntity<>(parameters, form), String.class);
		assertEquals("张三", new ObjectMapper().readTree(formBody).get("data").asText());
	}

	@Test
	void eachLevelLogsItsOwnParts(CapturedOutput output) throws Exception {
		// LOW logs only the request line, MEDIUM adds the request body, and HIGH adds the response
		// body as well.
		assertEquals("[POST /x] [] []", trace(TraceLevel.LOW, output));
		assertEquals("[POST /x] [request body: 请求] []", trace(TraceLevel.MEDIUM, output));
		assertEquals("[POST /x] [request body: 请求] [response body: 响应]", trace(TraceLevel.HIGH, output));
	}

	private String trace(TraceLevel level, CapturedOutput output) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/x");
		request.setCharacterEncoding("UTF-8");
		request.setContent("请求".getBytes(StandardCharsets.UTF_8));
		request.addHeader("Accept", "application/json");
		HttpServlet echo = new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
				byte[] read = IOUtils.toByteArray(req.getInputStream());
				assertEquals("请求", new String(read, StandardCharsets.UTF_8));
				resp.setContentType("application/json");
				resp.getOutputStream().write("响应".getBytes(StandardCharsets.UTF_8));
			}
		};
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The output length before the call marks where this run's output starts, so lines from
		// earlier levels are not counted.
		int from = output.getOut().length();
		// The filter runs directly, outside the application context, with the echo servlet at the
		// end of the chain.
		new RequestTraceLoggingFilter(level, null, null).doFilter(request, response, new MockFilterChain(echo));
		// Whatever the level, the client must still receive the full response body.
		assertEquals("响应", response.getContentAsString(StandardCharsets.UTF_8));

		String line = output.getOut().substring(from);
		// Each part is reported only if its text appears in the new output; for MEDIUM, for
		// example, the third bracket stays empty.
		return "[" + (line.contains("Start request by POST /x") ? "POST /x" : "") + "] ["
				+ (line.contains("with request body: 请求") ? "request body: 请求" : "") + "] ["
				+ (line.contains("with response body: 响应") ? "response body: 响应" : "") + "]";
	}
}
