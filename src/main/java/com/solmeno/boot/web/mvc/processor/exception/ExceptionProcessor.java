/*
 * Contract for dealing with a failure outside a handler call, given its trace id; implementations
 * write a response or throw.
 */
package com.solmeno.boot.web.mvc.processor.exception;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ExceptionProcessor {

    void handle(String traceId, Throwable cause, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
