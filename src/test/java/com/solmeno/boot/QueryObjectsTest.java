/*
 * Checks that PageSortQuery normalises its inputs: a null page number falls back to page 1 with
 * size 10, a camel-case sort field maps to a snake_case column, and sort orders become lower-case
 * asc or desc.
 */
package com.solmeno.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solmeno.boot.web.converter.result.domain.PageSortQuery;

import org.junit.jupiter.api.Test;

class QueryObjectsTest {

	@Test
	void pagesDefaultAndSortFieldsAndOrdersAreNormalised() {
		PageSortQuery query = new PageSortQuery();
		query.setPageNum(null);
		assertEquals(1L, query.getPageNum().longValue());
		assertEquals(10L, query.getPageSize().longValue());

		query.setSortField("createTime");
		assertEquals("create_time", query.getSortDataField());
		query.setSortField(null);
		assertNull(query.getSortDataField());

		query.setSortOrder("DESCEND");
		assertEquals("desc", query.getSortOrder());
		query.setSortOrder("asc");
		assertEquals("asc", query.getSortOrder());
		// An unrecognised order gives null rather than a default direction.
		query.setSortOrder("sideways");
		assertNull(query.getSortOrder());
	}
}
