/*
 * Controllers the tests call, together with the types they bind and throw. Api is a KimController
 * whose handlers cover each case the web tests probe: plain and ResultData returns, thrown
 * exceptions, parameter, body and path binding, the invocation context, and MyBatis-Plus queries
 * through UserMapper. GUARDED_CALLS is static state shared with WebJobsTest. Pages is a plain
 * Controller with one failing handler.
 */
package com.solmeno.boot.app;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.solmeno.boot.exception.BusinessException;
import com.solmeno.boot.web.context.InvocationContext;
import com.solmeno.boot.web.context.LocalInvocationContext;
import com.solmeno.boot.web.converter.result.domain.ResultData;
import com.solmeno.boot.web.mvc.annotation.AutoDetectHandlerMethod;
import com.solmeno.boot.web.mvc.annotation.KimController;
import com.solmeno.boot.web.mvc.annotation.KimPathVariable;
import com.solmeno.boot.web.resolver.error.WebStatusResolvable;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.method.HandlerMethod;

public class TestControllers {

	/**
	 * An exception that reports status 409 through getStatus.
	 */
	public static class StatusException extends RuntimeException implements WebStatusResolvable {
		private static final long serialVersionUID = 1L;

		@Override
		public int getStatus() {
			return 409;
		}
	}

	public static class Form {
		/**
		 * The constraint's message is the code test.name.required rather than display text.
		 */
		@NotBlank(message = "test.name.required")
		private String name;
		private Integer age;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getAge() {
			return age;
		}

		public void setAge(Integer age) {
			this.age = age;
		}
	}

	public static class Item {
		private Long id;
		private String name;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	@KimController
	public static class Api {
		/**
		 * Counts actual entries into guarded; it is static so a test can read it and atomic
		 * because requests may run on server threads.
		 */
		public static final AtomicInteger GUARDED_CALLS = new AtomicInteger();

		@Autowired
		private UserMapper userMapper;

		@GetMapping("/hello")
		public String hello() {
			return "Hello";
		}

		@GetMapping("/result")
		public ResultData<String> result() {
			// The trace id is left null on purpose; WebJobsTest expects the request's id to be
			// filled in.
			return new ResultData<>(null, "c1", "m1", "d1");
		}

		@GetMapping("/fail/business")
		public String business(@RequestParam String id) {
			// The id is passed as a message argument, which is how WebSettingsTest finds it inside
			// the message text.
			throw new BusinessException("test.order.missing", new Object[] { id });
		}

		@GetMapping("/fail/no-message")
		public String noMessage() {
			throw new BusinessException("test.no.such.code");
		}

		@GetMapping("/fail/unknown")
		public String unknown() {
			throw new IllegalStateException("boom");
		}

		@GetMapping("/fail/status")
		public String status() {
			throw new StatusException();
		}

		@GetMapping("/param")
		public String param(@RequestParam String id) {
			return id;
		}

		/**
		 * A raw Map body comes back exactly as sent, which lets the logged request and response
		 * bodies be compared.
		 */
		@PostMapping("/echo")
		public Map<String, Object> echo(@RequestBody Map<String, Object> body) {
			return body;
		}

		@PostMapping("/form")
		public String form(@RequestParam String name) {
			return name;
		}

		@GetMapping("/form-check")
		public String formCheck(@Valid Form form) {
			return form.getName();
		}

		@GetMapping("/dates")
		public List<Object> dates(@RequestParam LocalDate date, @RequestParam LocalDateTime dateTime,
				@RequestParam LocalTime time) {
			// toString gives ISO forms such as 2024-01-02T03:04:05, whatever format was used to
			// bind the value.
			return Arrays.asList(date.toString(), dateTime.toString(), time.toString());
		}

		@GetMapping("/context")
		public List<Object> context() {
			// The context exists only during the call, so it has to be read inside the handler.
			InvocationContext context = LocalInvocationContext.getContext();
			// String.valueOf turns a null zone into the text "null" instead of throwing.
			return Arrays.asList(context.getTraceId(), context.getLocale().toString(), String.valueOf(context.getTimeZone()));
		}

		/**
		 * Path variables override the body's fields, so PUT /items/7/path yields id 7 and name
		 * path.
		 */
		@PutMapping("/items/{id}/{name}")
		public Item items(@RequestBody @KimPathVariable Item item) {
			return item;
		}

		/**
		 * Only id is taken from the path, so name keeps the value from the body.
		 */
		@PutMapping("/items-id/{id}/{name}")
		public Item itemsId(@RequestBody @KimPathVariable("id") Item item) {
			return item;
		}

		@TestApplication.Guarded("test.guarded")
		@GetMapping("/guarded/{value}")
		public String guarded(@PathVariable String value) {
			// This line is reached only when no processor stopped the call, so the counter shows
			// whether the Guarded check worked.
			GUARDED_CALLS.incrementAndGet();
			return value;
		}

		/**
		 * The HandlerMethod is supplied through AutoDetectHandlerMethod; /handler returns the
		 * method's own name, handler.
		 */
		@GetMapping("/handler")
		public String handler(@AutoDetectHandlerMethod HandlerMethod handlerMethod) {
			return handlerMethod.getMethod().getName();
		}

		@GetMapping("/users/page")
		public IPage<User> page() {
			// Page(1, 2) asks MyBatis-Plus for the first page of two rows, and a null wrapper
			// applies no conditions.
			return userMapper.selectPage(new Page<>(1, 2), null);
		}

		@GetMapping("/users/maps")
		public List<Map<String, Object>> maps() {
			// Each row comes back as a map from column to value.
			return userMapper.selectMaps(null);
		}

		@GetMapping("/users/names")
		public List<String> names() {
			// A custom query declared on UserMapper, beyond the BaseMapper methods.
			return userMapper.selectNames();
		}
	}

	@Controller
	public static class Pages {
		@GetMapping("/page/fail")
		public String fail() {
			throw new IllegalStateException("page failed");
		}
	}
}
