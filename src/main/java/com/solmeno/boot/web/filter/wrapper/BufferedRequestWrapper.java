/*
 * Buffers the whole request body in memory at construction, so it can be read more than once. Form
 * POSTs are rebuilt from the parameter map, because reading the raw stream would stop the
 * container from parsing parameters. Other requests copy the input stream. The bytes feed one
 * shared ServletInputStream and the decoded text one BufferedReader, each marked at the start so a
 * caller can reset and read again.
 */
package com.solmeno.boot.web.filter.wrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;
import org.springframework.http.MediaType;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriUtils;

/**
 * Reads the request body once. getReader() and getInputStream() return the same resettable
 * objects over that body on each call.
 */
public class BufferedRequestWrapper extends HttpServletRequestWrapper {

	private final BufferedInputStream inputStream;

	private final BufferedReader reader;

	public BufferedRequestWrapper(HttpServletRequest request) throws IOException {
		super(request);
		// Without a declared encoding UTF-8 is used, both to decode the body and to rebuild form
		// text.
		Charset charset = request.getCharacterEncoding() == null ? StandardCharsets.UTF_8
				: Charset.forName(request.getCharacterEncoding());
		byte[] body;
		if (isFormPost(request)) {
			// The container parses form parameters from its own stream, so they are read first
			// and the body is rebuilt from them.
			body = toFormBody(request.getParameterMap(), charset).getBytes(charset);
		} else {
			// Drains the original stream; after this only the buffered copy can be read.
			body = IOUtils.toByteArray(request.getInputStream());
		}
		String text = new String(body, charset);
		this.inputStream = new BufferedInputStream(body);
		this.reader = new BufferedReader(new StringReader(text));
		// The mark limit exceeds the text length, so reset() still returns to the start after the
		// whole body has been read.
		this.reader.mark(text.length() + 1);
	}

	private static boolean isFormPost(HttpServletRequest request) {
		String contentType = request.getContentType();
		// Only POST with a form content type counts;
		// "application/x-www-form-urlencoded;charset=UTF-8" still matches because of startsWith.
		return contentType != null && "POST".equals(request.getMethod())
				&& contentType.startsWith(MediaType.APPLICATION_FORM_URLENCODED_VALUE);
	}

	private static String toFormBody(Map<String, String[]> parameters, Charset charset) {
		StringBuilder buf = new StringBuilder();
		for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
			for (String value : entry.getValue()) {
				// Each value of a repeated name becomes its own pair joined by '&', so name a with
				// values 1 and 2 gives "a=1&a=2". Names and values are percent-encoded in the
				// request charset.
				buf.append(buf.length() == 0 ? "" : "&").append(UriUtils.encode(entry.getKey(), charset));
				// An empty or null value leaves the bare key with no '=', so a parameter sent as
				// "a=" comes back as "a".
				if (StringUtils.hasLength(value)) {
					buf.append('=').append(UriUtils.encode(value, charset));
				}
			}
		}
		return buf.toString();
	}

	/**
	 * The same instance on every call; once it has been read, the next reader must call reset() to
	 * start over.
	 */
	@Override
	public ServletInputStream getInputStream() {
		return inputStream;
	}

	@Override
	public BufferedReader getReader() {
		return reader;
	}

	/**
	 * Adapts the byte array to ServletInputStream. reset() goes back to position 0, because the
	 * mark of ByteArrayInputStream starts there.
	 */
	private static class BufferedInputStream extends ServletInputStream {

		private final ByteArrayInputStream body;

		BufferedInputStream(byte[] body) {
			this.body = new ByteArrayInputStream(body);
		}

		@Override
		public int read() {
			return body.read();
		}

		@Override
		public int read(byte[] b, int off, int len) {
			return body.read(b, off, len);
		}

		@Override
		public synchronized void reset() {
			body.reset();
		}

		@Override
		public boolean isFinished() {
			// Finished once no bytes remain; a reset makes it unfinished again.
			return body.available() == 0;
		}

		@Override
		public boolean isReady() {
			// The data is already in memory, so a read never waits.
			return true;
		}

		@Override
		public void setReadListener(ReadListener readListener) {
			throw new UnsupportedOperationException();
		}
	}
}
