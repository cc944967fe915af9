/*
 * Checks that the trace id of a failed request appears on the console and in both log files under
 * target/kim-logs, which are named after kim-test.
 */
package com.solmeno.boot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class LoggingTest extends WebTestSupport {

	@Test
	void logsToTheConsoleAndToFilesNamedAfterTheApplicationCodeWithTheTraceId(CapturedOutput output) throws Exception {
		// The trace id from the response body ties the log lines to this request.
		String traceId = getJson("/fail/unknown").get("traceId").asText();

		String info = new String(Files.readAllBytes(Paths.get("target/kim-logs/kim-test.log")), StandardCharsets.UTF_8);
		String error = new String(Files.readAllBytes(Paths.get("target/kim-logs/kim-test-error.log")), StandardCharsets.UTF_8);
		assertTrue(info.contains("[" + traceId + "]"));
		// The logger name is shortened to initials before the class name, and the line must be on
		// the console and also in the error file.
		assertTrue(output.getOut().contains("[" + traceId + "] c.s.b.w.m.p.e.AbstractMvcExceptionProcessor - boom"));
		assertTrue(error.contains("[" + traceId + "] c.s.b.w.m.p.e.AbstractMvcExceptionProcessor - boom"));
	}
}
