/*
 * Two demo endpoints: one greets by name, and one always fails with a business error that carries
 * a message key and the id as its argument.
 */
package com.solmeno.example;

import com.solmeno.boot.exception.BusinessException;
import com.solmeno.boot.web.mvc.annotation.KimController;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@KimController
public class GreetingController {

    @GetMapping("/hello")
    public String hello(@RequestParam(defaultValue = "world") String name) {
        // With no name parameter the default gives "Hello, world".
        return "Hello, " + name;
    }

    @GetMapping("/fail")
    public String fail(@RequestParam(defaultValue = "42") String id) {
        // The id, "42" when absent, is the exception's only message argument.
        throw new BusinessException("example.order.not-found", new Object[] { id });
    }
}
