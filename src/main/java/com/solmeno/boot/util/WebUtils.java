package com.solmeno.boot.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 汎用的なweb関連処理
 *
 */
public class WebUtils {
    /**
     * ロガー
     */
    private static Logger logger = LoggerFactory.getLogger(WebUtils.class);

    /**
     * 文字デフォルトエンコード
     */
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * クエリーパターンを含めて、アドレスのフルパスを取得する
     *
     * @param request
     *            httpServletRequest
     * @return フルパス
     */
    public static String getFullRequestUrl(HttpServletRequest request) {
        String queryString = request.getQueryString();
        StringBuffer requestUrl = request.getRequestURL();

        // '?' is added only for a non-empty query, and the query string is appended as received.
        return (StringUtils.isEmpty(queryString) ? requestUrl : requestUrl.append('?').append(queryString)).toString();

    }

    /**
     * URLのエンコード
     *
     * @param str URL
     * @return エンコードURL
     */
    public static String encodingUrl(String str) {
        return encodingUrl(str, DEFAULT_CHARSET);
    }

    /**
     * URLのエンコード
     *
     * @param str URL
     * @param enc 文字エンコード
     * @return エンコードURL
     */
    public static String encodingUrl(String str, String enc) {
        try {
            // An unknown charset name is logged and gives null. Spaces become '+', as in form
            // encoding, and a null str throws.
            return URLEncoder.encode(str, enc);
        } catch (UnsupportedEncodingException ex) {
            logger.error(ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * URLのデコード
     *
     * @param str URL
     * @return デコードURL
     */
    public static String decodingUrl(String str) {
        return decodingUrl(str, DEFAULT_CHARSET);
    }

    /**
     * URLのデコード
     *
     * @param str URL
     * @param enc 文字エンコード
     * @return デコードURL
     */
    public static String decodingUrl(String str, String enc) {
        try {
            // '+' decodes to a space. Malformed percent sequences throw IllegalArgumentException,
            // which is not caught here.
            return URLDecoder.decode(str, enc);
        } catch (UnsupportedEncodingException ex) {
            logger.error(ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * リクエストからcookieを取得する
     *
     * @param request httpServletRequest
     * @param name cookieの名称
     * @return リクエストにあるcookie
     */
    public static Cookie getCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }
        // The first cookie with the name is returned and later duplicates are ignored. name must
        // be non-null.
        for (Cookie cookie : cookies) {
            if (name.equals(cookie.getName())) {
                return cookie;
            }
        }

        return null;
    }

    /**
     * リクエストからcookieの値を取得する
     *
     * @param request httpServletRequest
     * @param name 名称
     * @return リクエストにあるcookie<br>
     * 存在しない時nullを返す
     */
    public static String getCookieValue(HttpServletRequest request, String name) {
        Cookie cookie = getCookie(request, name);

        return cookie == null ? null : cookie.getValue();
    }

    /**
     * sessionから値を取得する
     *
     * @param request httpServletRequest
     * @param name sessionの名称
     * @return session値
     */
    @SuppressWarnings(value = { "unchecked" })
    public static <T> T getSessionAttribute(HttpServletRequest request, String name) {

        // false keeps a read from creating a session; with no session the result is null.
        HttpSession session = request.getSession(false);

        // Unchecked cast: a type mismatch surfaces as ClassCastException at the caller's
        // assignment.
        return session != null ? (T) session.getAttribute(name) : null;
    }

    /**
     * sessionに値を設置する
     *
     * @param request httpServletRequest
     * @param name sessionの名称
     * @param value 設置の値
     */
    public static void setSessionAttribute(HttpServletRequest request, String name, Object value) {

        // Creates a session when the request has none.
        HttpSession session = request.getSession(true);

        session.setAttribute(name, value);
    }

    /**
     * ajaxリクエストの判断
     *
     * @param request
     *            httpServletRequest
     *
     * @return true:ajaxリクエスト<br>
     *         false:それ以外
     */
    public static boolean isAjaxRequest(HttpServletRequest request) {

        String requestedWith = request.getHeader("X-Requested-With");

        // Substring match, so any header value containing the token counts. A missing header gives
        // false.
        return StringUtils.contains(requestedWith, "XMLHttpRequest");

    }

    /**
     * http methodはbodyを持つ判断
     *
     * @param httpMethod httpメソッド
     * @return true :bodyを持つ<br>
     *         false :bodyを持たない
     */
    public static boolean hasBody(String httpMethod){
        // Matching is case-sensitive: lower-case names and methods such as HEAD or OPTIONS count
        // as having no body. A null method throws NullPointerException.
        switch (httpMethod){
            case "GET": return false;
            case "POST": return true;
            case "PUT": return true;
            case "DELETE": return false;
            case "PATCH": return true;
            default: return false;
        }
    }

    /**
     * http methodはbodyを持つ判断
     *
     * @param request
     *            httpServletRequest
     * @return true :bodyを持つ<br>
     *         false :bodyを持たない
     */
    public static boolean hasBody(HttpServletRequest request) {

        return hasBody(request.getMethod());

    }

    /**
     * multipartのリクエストであることを判断する
     *
     * @param request httpServletRequest
     * @return true:multipartのリクエスト<br>
     *         false :それ以外
     */
    public static boolean isMultipartRequest(HttpServletRequest request) {
        String contentType = request.getContentType();
        // Prefix match ignoring case, covering every multipart subtype.
        return (contentType != null && contentType.toLowerCase().startsWith("multipart/"));
    }

    /**
     *
     * headerまたはparameterからparameterを取得する
     *
     * @param parameter
     *            パラメーターの名称
     * @param httpRequest
     *            httpServletRequest
     * @return リクエストにあるparameterです
     */
    public static String extractParameterFromRequest(String parameter, HttpServletRequest httpRequest) {
        String value = httpRequest.getHeader(parameter);

        // The header takes precedence; the request parameter is read only when the header is
        // missing, empty or whitespace only.
        if (StringUtils.isBlank(value)) {
            value = httpRequest.getParameter(parameter);
        }
        return value;
    }

}
