/*
 * Unit tests for the starter's static helpers, run without an application context. They cover date
 * conversion in an explicit zone, reading URLs, methods, headers, parameters and cookies from mock
 * requests, and URL encoding. They also cover defensive array copies, system properties filled
 * from an Environment, and bean lookup across a parent and child bean factory. Each test builds
 * its own input, and the one system property it sets is cleared again, so the tests share no
 * state.
 */
package com.solmeno.boot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solmeno.boot.util.ArrayUtils;
import com.solmeno.boot.util.BeanFactoryUtils;
import com.solmeno.boot.util.DateUtils;
import com.solmeno.boot.util.PropertyUtils;
import com.solmeno.boot.util.WebUtils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.core.Ordered;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.mock.web.MockHttpServletRequest;

class UtilsTest {

	/**
	 * Tokyo is UTC+9 with no daylight saving, so its wall times map to a fixed offset in every
	 * month.
	 */
	private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");

	@Test
	void dateUtilsReadWallTimesInTheGivenZone() {
		Date date = DateUtils.toDate("2024-01-02 09:00:00", TOKYO, "yyyy-MM-dd HH:mm:ss");
		// 09:00 in Tokyo is 00:00 UTC on the same day, which shows the string is read in the given
		// zone and not the JVM's default.
		assertEquals(Instant.parse("2024-01-02T00:00:00Z"), date.toInstant());
		assertEquals("2024/01/02 09:00", DateUtils.toString(date, TOKYO, "yyyy/MM/dd HH:mm"));
		assertEquals(LocalDateTime.of(2024, 1, 2, 9, 0), DateUtils.toLocalDateTime(date, TOKYO));
		// A null zone gives null rather than falling back to a default zone, and now(null) does
		// the same.
		assertNull(DateUtils.toDate("2024-01-02 09:00:00", null, "yyyy-MM-dd HH:mm:ss"));
		assertNull(DateUtils.now(null));
	}

	@Test
	void webUtilsReadRequests() {
		MockHttpServletRequest request = new MockHttpServletRequest("PATCH", "/a");
		assertEquals("http://localhost/a", WebUtils.getFullRequestUrl(request));
		request.setQueryString("b=1");
		assertEquals("http://localhost/a?b=1", WebUtils.getFullRequestUrl(request));
		// PATCH counts as a method with a body; DELETE does not.
		assertTrue(WebUtils.hasBody(request));
		assertFalse(WebUtils.hasBody("DELETE"));

		// A mixed-case type followed by parameters is still recognised as multipart.
		request.setContentType("Multipart/form-data; boundary=x");
		assertTrue(WebUtils.isMultipartRequest(request));

		request.addParameter("lang", "param");
		// When a blank header shares the name, the request parameter's value is the one returned.
		request.addHeader("lang", " ");
		assertEquals("param", WebUtils.extractParameterFromRequest("lang", request));
		request.addHeader("X-Requested-With", "XMLHttpRequest");
		assertTrue(WebUtils.isAjaxRequest(request));

		request.setCookies(new Cookie("c", "first"), new Cookie("c", "second"));
		// With two cookies of the same name the first is returned; an absent name gives null.
		assertEquals("first", WebUtils.getCookieValue(request, "c"));
		assertNull(WebUtils.getCookieValue(request, "d"));

		// Form-style encoding turns the space into + and & into %26, and decoding reverses both;
		// an unknown charset name yields null instead of an exception.
		assertEquals("a+b%26c", WebUtils.encodingUrl("a b&c"));
		assertEquals("a b&c", WebUtils.decodingUrl("a+b%26c"));
		assertNull(WebUtils.encodingUrl("a", "no-such-charset"));
	}

	@Test
	void arraysAreCopiedAndEmptyOnesGiveNull() {
		String[] source = { "a" };
		// The copy is a new array with equal elements, while an empty array gives null rather than
		// an empty copy.
		assertNotSame(source, ArrayUtils.protectCopy(source));
		assertArrayEquals(source, ArrayUtils.protectCopy(source));
		assertNull(ArrayUtils.protectCopy(new Object[0]));
	}

	@Test
	void systemPropertiesAreNeverOverwritten() {
		// The property is set first, so the environment's value for p must not replace it; it is
		// cleared afterwards so later tests start without it.
		System.setProperty("KIM_UTILS_TEST", "given");
		PropertyUtils.setSystemProperty(new MockEnvironment().withProperty("p", "other"), "KIM_UTILS_TEST", "p");
		assertEquals("given", PropertyUtils.getSystemProperty("KIM_UTILS_TEST"));
		System.clearProperty("KIM_UTILS_TEST");
	}

	@Test
	void beansOfAncestorsAreSortedAndHiddenByChildBeansOfTheSameName() {
		DefaultListableBeanFactory parent = new DefaultListableBeanFactory();
		register(parent, "shared", 1);
		register(parent, "late", 3);
		DefaultListableBeanFactory child = new DefaultListableBeanFactory(parent);
		register(child, "shared", 0);
		child.registerSingleton("direct", (Ordered) () -> 2);

		// The child's shared bean (order 0) hides the parent's (order 1), leaving three beans
		// sorted by order: shared 0, direct 2, late 3.
		List<Ordered> beans = BeanFactoryUtils.beansOfTypeIncludingAncestors(child, Ordered.class);
		assertEquals(3, beans.size());
		assertEquals(0, beans.get(0).getOrder());
		assertEquals(2, beans.get(1).getOrder());
		assertEquals(3, beans.get(2).getOrder());
	}

	private static void register(DefaultListableBeanFactory factory, String name, int order) {
		// The supplier creates each bean as an Ordered lambda that returns the given order.
		Supplier<Ordered> bean = () -> () -> order;
		factory.registerBeanDefinition(name, new RootBeanDefinition(Ordered.class, bean));
	}
}
