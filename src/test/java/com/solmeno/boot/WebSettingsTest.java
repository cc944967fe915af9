/*
 * Starts a separate application with kim settings on the command line and checks that they fill in
 * the matching Spring web settings: port, display name, locale, date format, and an upload folder
 * served as static files. It also shows that with a fixed locale resolver the X-Access-Lang header
 * does not change the language of error messages.
 */
package com.solmeno.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmeno.boot.app.TestApplication;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcProperties;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

class WebSettingsTest {

	@Test
	void kimSettingsFillTheUnsetWebSettingsAndAFixedLocaleIgnoresTheHeader(@TempDir File uploads) throws Exception {
		Files.write(new File(uploads, "upload.txt").toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
		int port;
		// Binding port 0 lets the operating system pick a free port; the socket is closed again so
		// the application can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}

		try (ServletWebServerApplicationContext context = (ServletWebServerApplicationContext) new SpringApplicationBuilder(
				TestApplication.class).run("--kim.web.port=" + port, "--kim.locale=zh_CN",
						"--kim.date-time-format=yyyy/MM/dd HH:mm", "--kim.web.upload-path=" + uploads,
						"--spring.mvc.locale-resolver=fixed")) {
			assertEquals(port, context.getWebServer().getPort());
			assertEquals("kim-test", context.getBean(ServerProperties.class).getServlet().getApplicationDisplayName());
			assertEquals(Locale.CHINA, context.getBean(WebMvcProperties.class).getLocale());
			assertEquals("yyyy/MM/dd HH:mm", context.getBean(WebMvcProperties.class).getDateFormat());

			RestTemplate rest = new RestTemplate();
			String root = "http://localhost:" + port;
			assertEquals("uploaded", rest.getForObject(root + "/upload.txt", String.class));

			HttpHeaders english = new HttpHeaders();
			english.set("X-Access-Lang", "en_US");
			String body = rest.exchange(root + "/fail/business?id=1", HttpMethod.GET, new HttpEntity<>(english), String.class).getBody();
			// The en_US header is ignored because the fixed resolver keeps zh_CN, so the message
			// comes back in Chinese with the id 1 filled in.
			assertEquals("订单 1 不存在。", new ObjectMapper().readTree(body).get("message").asText());
		}
	}
}
