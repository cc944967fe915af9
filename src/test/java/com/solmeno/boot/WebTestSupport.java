/*
 * Base for the integration tests. Every subclass with this configuration reuses one cached
 * TestApplication context, so beans and static state persist between test classes. The helpers
 * perform a request through MockMvc, decode the body as UTF-8 and parse it as JSON.
 */
package com.solmeno.boot;

import com.solmeno.boot.app.TestApplication;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The test application with the starter on a real port; MockMvc runs the same filters and
 * DispatcherServlet.
 */
@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
public abstract class WebTestSupport {

	/**
	 * A pattern for a lower-case, hyphenated UUID, used to check trace ids.
	 */
	protected static final String UUID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

	@Autowired
	protected MockMvc mvc;

	@Autowired
	protected TestRestTemplate rest;

	protected JsonNode json(RequestBuilder request) throws Exception {
		// The body is decoded as UTF-8 explicitly, so non-ASCII text is not read with some other
		// default charset.
		String body = mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
		return new ObjectMapper().readTree(body);
	}

	protected JsonNode getJson(String url) throws Exception {
		return json(MockMvcRequestBuilders.get(url).accept(MediaType.APPLICATION_JSON));
	}
}
