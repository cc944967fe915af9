/*
 * Gives every subclass a toString listing its field values via reflection.
 */
package com.solmeno.boot.util.entity;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class Model {

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this);
    }
}
