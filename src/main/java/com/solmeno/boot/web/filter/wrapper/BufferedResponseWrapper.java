/*
 * Tees the response: each byte written goes to the real output stream and also into an in-memory
 * buffer, which toBufferedByteArray returns. The writer sits on the same tee stream, so text and
 * bytes land in one buffer in write order. The stream and the writer are each created on first use
 * and then reused.
 */
package com.solmeno.boot.web.filter.wrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Everything written through this wrapper still reaches the client, and a copy of it is kept.
 */
public class BufferedResponseWrapper extends HttpServletResponseWrapper {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private ServletOutputStream outputStream;

	private PrintWriter writer;

	public BufferedResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (outputStream == null) {
			// Created only on first use, so the real response's stream is fetched only if
			// something writes.
			outputStream = new TeeOutputStream(getResponse().getOutputStream());
		}
		return outputStream;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// Encodes with the character encoding in force at the first call; a later change of
			// encoding does not affect this writer.
			writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
		}
		return writer;
	}

	@Override
	public void flushBuffer() throws IOException {
		if (writer != null) {
			// Pushes characters held in the PrintWriter into the tee before the container flushes.
			writer.flush();
		}
		super.flushBuffer();
	}

	/**
	 * @return a copy of what has been written so far
	 */
	public byte[] toBufferedByteArray() {
		if (writer != null) {
			// Without this flush, text still held in the writer would be missing from the copy.
			writer.flush();
		}
		return buffer.toByteArray();
	}

	private class TeeOutputStream extends ServletOutputStream {

		private final ServletOutputStream original;

		TeeOutputStream(ServletOutputStream original) {
			this.original = original;
		}

		@Override
		public void write(int b) throws IOException {
			original.write(b);
			buffer.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			original.write(b, off, len);
			buffer.write(b, off, len);
		}

		@Override
		public void flush() throws IOException {
			// Only the client stream needs flushing; the byte buffer has nothing to flush.
			original.flush();
		}

		@Override
		public boolean isReady() {
			return original.isReady();
		}

		@Override
		public void setWriteListener(WriteListener writeListener) {
			original.setWriteListener(writeListener);
		}
	}
}
