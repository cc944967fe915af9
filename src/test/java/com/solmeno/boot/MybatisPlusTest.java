/*
 * Checks the MyBatis-Plus integration over HTTP: a paged select comes back as a Page inside the
 * result body, and mapper queries return names and map rows.
 */
package com.solmeno.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class MybatisPlusTest extends WebTestSupport {

	@Test
	void aSelectedPageComesBackAsAPageResult() throws Exception {
		JsonNode body = getJson("/users/page");
		assertTrue(body.get("traceId").asText().matches(UUID));
		JsonNode page = body.get("data");
		assertEquals(1, page.get("current").asLong());
		assertEquals(2, page.get("size").asLong());
		// Three users at two per page give two pages, and the first page holds two records.
		assertEquals(3, page.get("total").asLong());
		assertEquals(2, page.get("pages").asLong());
		assertEquals(2, page.get("records").size());
		assertEquals("ann", page.get("records").get(0).get("userName").asText());
	}

	@Test
	void defaultMapperXmlLoadsBesideTheConfiguredLocationAndMapKeysAreCamelCase() throws Exception {
		// The names must come back as a plain JSON array in this order.
		assertEquals("[\"ann\",\"bob\",\"cid\"]", getJson("/users/names").get("data").toString());
		JsonNode row = getJson("/users/maps").get("data").get(0);
		// Keys of a map row must be camel case, such as userName and createTime.
		assertEquals("ann", row.get("userName").asText());
		assertTrue(row.has("createTime"));
	}
}
