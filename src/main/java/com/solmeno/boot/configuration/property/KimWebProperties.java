package com.solmeno.boot.configuration.property;

import com.solmeno.boot.util.ArrayUtils;
import com.solmeno.boot.web.TraceLevel;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.HttpStatus;

/**
 * Web Props
 *
 */
@ConfigurationProperties("kim.web")
public class KimWebProperties {
	private String host = "localhost";
	private int port = 8080;
	private String[] urlPattern = new String[] { "/*" };
	private WebTrace trace = new WebTrace();
	private String langHeader = "X-Access-Lang";
	/**
	 * Unset by default, so no folder is served until one is configured.
	 */
	private String uploadPath;
	private WebError error = new WebError();

	public static class WebError {
		/**
		 * When left unset this yields 200 OK, not an error status.
		 */
		private HttpStatus httpStatus = HttpStatus.OK;

		public HttpStatus getHttpStatus() {
			return httpStatus;
		}

		public void setHttpStatus(HttpStatus httpStatus) {
			this.httpStatus = httpStatus;
		}
	}

	public static class WebTrace {
		/**
		 * Tracing starts at LOW, and the header and cookie name lists start empty, so nothing
		 * extra is listed until configured.
		 */
		private TraceLevel level = TraceLevel.LOW;

		private String[] headers = new String[] {};

		private String[] cookies = new String[] {};

		public TraceLevel getLevel() {
			return level;
		}

		public void setLevel(TraceLevel level) {
			this.level = level;
		}

		public String[] getHeaders() {
			// Both array getters return the result of ArrayUtils.protectCopy rather than the field
			// itself.
			return ArrayUtils.protectCopy(headers);
		}

		public void setHeaders(String[] headers) {
			this.headers = headers;
		}

		public String[] getCookies() {
			return ArrayUtils.protectCopy(cookies);
		}

		public void setCookies(String[] cookies) {
			this.cookies = cookies;
		}

	}

	public WebError getError() {
		return error;
	}

	public void setError(WebError error) {
		this.error = error;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public String getLangHeader() {
		return langHeader;
	}

	public void setLangHeader(String langHeader) {
		this.langHeader = langHeader;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String[] getUrlPattern() {
		return urlPattern;
	}

	public void setUrlPattern(String[] urlPattern) {
		this.urlPattern = urlPattern;
	}

	public WebTrace getTrace() {
		return trace;
	}

	public void setTrace(WebTrace trace) {
		this.trace = trace;
	}

	public String getUploadPath() {
		// A trailing slash is always added if missing, so a file name can be appended directly,
		// e.g. "/data/up" gives "/data/up/". Unset stays null.
		return uploadPath == null || uploadPath.endsWith("/") ? uploadPath : uploadPath + "/";
	}

	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}
}
